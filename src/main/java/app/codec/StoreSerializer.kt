/*
 * Converts the device credential and the playlist to JSON text for storage, and back again. The
 * playlist is written under the same keys that parsePlaylist reads from server messages, so
 * decoding reuses that parser and reads back each field written here.
 */
package app.codec

import app.model.player.Playlist
import app.util.optional
import app.util.parsePlaylist
import org.json.JSONArray
import org.json.JSONObject
import tv.teleremote.ir.data.DeviceCredential

/** Turns what the stores keep into JSON text and back, in the server's own playlist form. */
class StoreSerializer {
    fun encodeCredential(credential: DeviceCredential): String =
        JSONObject()
            .put("device_id", credential.deviceId)
            .put("device_token", credential.token)
            .put("credential_version", credential.version)
            .toString()

    fun decodeCredential(text: String?): DeviceCredential? {
        // Null text, or text that is not a JSON object, gives null instead of throwing.
        val json = text?.let { runCatching { JSONObject(it) }.getOrNull() } ?: return null
        // An absent or empty device_id or device_token makes the whole call return null. An absent
        // credential_version reads as 0.
        return DeviceCredential(
            json.optString("device_id").ifEmpty { return null },
            json.optString("device_token").ifEmpty { return null },
            json.optLong("credential_version"),
        )
    }

    fun encodePlaylist(playlist: Playlist): String {
        val items = JSONArray()
        for (item in playlist.items) {
            // Subtitle and auth become nested objects only when they are set. Otherwise optional
            // puts JSON null, so the key is still written.
            val subtitle = item.subtitle?.let {
                JSONObject().put("id", it.id).put("format", it.format).put("download_path", it.downloadPath)
            }
            val auth = item.auth?.let { JSONObject().put("username", it.username).put("password", it.password) }
            items.put(
                JSONObject()
                    .put("id", item.id)
                    .put("position", item.position)
                    .put("media_type", item.mediaType)
                    .put("title", optional(item.title))
                    .put("media_url", item.mediaUrl)
                    .put("duration_ms", optional(item.durationMs))
                    .put("subtitle", optional(subtitle))
                    .put("auth", optional(auth))
                    .put("created_at", optional(item.createdAt)),
            )
        }
        // Repeat is stored as the lowercased enum name, e.g. ALL as "all", which is the spelling
        // RepeatMode.parse accepts.
        val settings = JSONObject()
            .put("repeat", playlist.settings.repeat.name.lowercase())
            .put("shuffle", playlist.settings.shuffle)
            .put("auto_play_next", playlist.settings.autoPlayNext)
        return JSONObject()
            .put("device_id", playlist.deviceId)
            .put("revision", playlist.revision)
            .put("settings", settings)
            .put("items", items)
            .put("updated_at", optional(playlist.updatedAt))
            .toString()
    }

    /**
     * Malformed text, or a playlist that lacks a required key, gives null; PrefsHolder.load then
     * reports no stored playlist.
     */
    fun decodePlaylist(text: String?): Playlist? =
        text?.let { runCatching { JSONObject(it) }.getOrNull() }?.let(::parsePlaylist)
}
