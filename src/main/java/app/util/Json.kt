/*
 * Reads and writes the JSON shapes exchanged with the server. There are helpers that keep explicit
 * nulls, a playlist parser that gives null when a required key is missing or mistyped, and the
 * player-state serializer.
 */
package app.util

import app.model.player.PlaybackSnapshot
import app.model.player.Playlist
import app.model.player.PlaylistItem
import app.model.player.PlaylistSettings
import app.model.player.RepeatMode
import app.model.player.SubtitleRef
import app.model.ui.DigestAuthenticator
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** The string at [name], or null when it is absent, JSON null or not a string. */
fun JSONObject.optStringOrNull(name: String): String? = opt(name) as? String

/** A value for JSONObject.put that writes JSON null instead of dropping the key. */
fun optional(value: Any?): Any = value ?: JSONObject.NULL

fun toJsonArray(values: Iterable<*>): JSONArray = JSONArray().also { array -> values.forEach { array.put(it) } }

/** The playlist body of playlist.snapshot / playlist.updated, or null when it is not one. */
fun parsePlaylist(body: JSONObject): Playlist? =
    try {
        val settingsJson = body.optJSONObject("settings")
        // Without a settings object the defaults apply. With one, a missing or unknown repeat
        // falls back to OFF, shuffle to false and auto_play_next to true.
        val settings = if (settingsJson == null) {
            PlaylistSettings.DEFAULT
        } else {
            PlaylistSettings(
                RepeatMode.parse(settingsJson.optString("repeat")) ?: RepeatMode.OFF,
                settingsJson.optBoolean("shuffle", false),
                settingsJson.optBoolean("auto_play_next", true),
            )
        }
        // items, device_id and revision are required. The get calls throw JSONException when one
        // is absent or of the wrong type, and the catch below turns that into null.
        val itemsJson = body.getJSONArray("items")
        val items = (0 until itemsJson.length()).map { index ->
            val item = itemsJson.getJSONObject(index)
            // A subtitle object needs id, format and download_path, and an auth object needs
            // username. A lack of any of these fails the whole playlist; the password may be
            // absent.
            val subtitle = item.optJSONObject("subtitle")?.let {
                SubtitleRef(it.getString("id"), it.getString("format"), it.getString("download_path"))
            }
            val auth = item.optJSONObject("auth")?.let {
                DigestAuthenticator(it.getString("username"), it.optString("password"))
            }
            // position defaults to the array index, so a third item without one gets 2. media_type
            // defaults to "video", and a missing or null duration_ms becomes null.
            PlaylistItem(
                item.getString("id"),
                item.optInt("position", index),
                item.optString("media_type", "video"),
                item.optStringOrNull("title"),
                item.getString("media_url"),
                if (item.isNull("duration_ms")) null else item.getLong("duration_ms"),
                subtitle,
                auth,
                item.optStringOrNull("created_at"),
            )
        }
        Playlist(body.getString("device_id"), body.getLong("revision"), settings, items, body.optStringOrNull("updated_at"))
    } catch (e: JSONException) {
        // Only JSONException is caught, so any other exception reaches the caller.
        null
    }

/** The player.state message body. */
fun PlaybackSnapshot.toJson(): JSONObject =
    JSONObject()
        .put("state", state.label)
        .put("item_id", optional(currentItemId))
        .put("position_ms", optional(positionMs))
        .put("duration_ms", optional(durationMs))
        .put("volume", volume)
        .put("muted", muted)
        .put("error_code", optional(errorCode))
        .put("error_message", optional(errorMessage))
