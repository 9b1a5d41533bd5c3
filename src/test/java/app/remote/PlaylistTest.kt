package app.remote

import app.model.player.RepeatMode
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PlaylistTest : AppTest() {
    private val playlist get() = container().playlistFlow.value

    @Test
    fun playlistsAreKeptByRevisionAndSubtitlesCachedAndCleanedUp() {
        pair()
        // Served at the download path that item gives subtitle s1.
        server.putFile("/v1/subtitles/s1.srt", "1\n00:00:00,000 --> 00:00:01,000\nHi\n".toByteArray())
        server.pushPlaylist(true, body(5, item("a", "s1"), item("b", null)))
        assertEquals(5L, message("playlist.ack").getLong("revision"))
        assertEquals(listOf("a", "b"), playlist!!.items.map { it.id })
        assertEquals(playlist, container().mediaPlayer.playlist)
        await("the subtitle file") { container().settingsStore.diskCache.find("s1") != null }

        // This update has revision 4, older than the stored 5, so it is not applied; the one with
        // 6 is, which leaves only b.
        server.pushPlaylist(false, body(4, item("c", null)))
        server.pushPlaylist(false, body(6, item("b", null)))
        assertEquals(6L, message("playlist.ack").getLong("revision"))
        assertEquals(listOf("b"), playlist!!.items.map { it.id })
        // No item uses s1 any longer, so its cached file is removed and the deletion is reported.
        assertNull(container().settingsStore.diskCache.find("s1"))
        val deleted = message("subtitle.cache.deleted")
        assertEquals("s1", deleted.getJSONArray("subtitle_ids").getString(0))
        assertEquals(0, container().settingsStore.storage.prefs.getStringSet("pending_subtitle_confirmations", null)!!.size)

        // A snapshot applies whatever its revision, and what is stored (settings too) is shown again after a restart.
        server.pushPlaylist(true, body(2, item("d", null)).apply { getJSONObject("settings").put("repeat", "all") })
        assertEquals(2L, message("playlist.ack").getLong("revision"))
        val restarted = AppContainer(container().appContext as tv.teleremote.ir.TeleRemoteApp)
        // A new container over the same app reads the stored playlist back.
        assertEquals(listOf("d"), restarted.playlistFlow.value!!.items.map { it.id })
        assertEquals(RepeatMode.ALL, restarted.playlistFlow.value!!.settings.repeat)
    }

    companion object {
        fun item(id: String, subtitle: String?): JSONObject =
            JSONObject().put("id", id).put("media_type", "video").put("title", "Item $id")
                .put("media_url", server.baseUrl() + "/media/$id.mp4").put("duration_ms", 4_000)
                .put("subtitle", subtitle?.let { JSONObject().put("id", it).put("format", "srt").put("download_path", "/v1/subtitles/$it.srt") } ?: JSONObject.NULL)

        fun body(revision: Long, vararg items: JSONObject): JSONObject =
            JSONObject().put("device_id", server.device().id).put("revision", revision)
                .put("settings", JSONObject().put("repeat", "off").put("shuffle", false).put("auto_play_next", true))
                .put("items", JSONArray(items.toList()))
    }
}
