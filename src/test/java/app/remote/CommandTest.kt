package app.remote

import app.model.player.PlaybackState
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CommandTest : AppTest() {
    /**
     * Counter behind the default ids, so the commands run sends within one test get c0, c1, c2 and
     * so on.
     */
    private var next = 0

    /** Sends a command and returns its final command.result. */
    private fun run(action: String, data: JSONObject = JSONObject(), expiresAt: String? = null, id: String = "c${next++}"): JSONObject {
        server.sendCommand(id, action, data, expiresAt)
        // Reads command.result messages until one has this id and a status other than executing,
        // so interim executing reports and results of other commands are passed over.
        while (true) {
            val result = message("command.result")
            if (result.getString("command_id") == id && result.getString("status") != "executing") return result
        }
    }

    /**
     * A succeeded result gives "ok"; any other status gives its code field, as in invalid_data for
     * a volume of 101.
     */
    private fun code(action: String, data: JSONObject = JSONObject()) =
        run(action, data).let { if (it.getString("status") == "succeeded") "ok" else it.getString("code") }

    @Test
    fun commandsRunAndReportTheirResults() {
        pair()
        for (id in listOf("a", "b")) server.putFile("/media/$id.mp4", ByteArray(3_000))
        // b's subtitle is not on the server.
        server.pushPlaylist(true, PlaylistTest.body(1, PlaylistTest.item("a", null), PlaylistTest.item("b", "gone")))
        val notices = ArrayList<ErrorReason>()
        // Collecting starts before any item plays, so the notice raised when b is reached is
        // caught.
        container().scope.launch { container().disconnectEvents.collect { notices.add(it) } }
        message("playlist.ack")
        val player = container().mediaPlayer

        // Playback commands are refused while the player is not in the foreground.
        assertEquals("app_in_background", code("play"))
        player.inForeground = true
        assertEquals("ok", code("play_item", JSONObject().put("item_id", "a")))
        // play_item was the second command sent, so its id is c1; it reported executing before the
        // succeeded result that run waited for.
        assertEquals("executing", server.messages("command.result").first { it.getString("command_id") == "c1" }.getString("status"))
        assertEquals("item_not_found", code("play_item", JSONObject().put("item_id", "zz")))
        assertEquals("ok", code("pause"))
        assertEquals(PlaybackState.PAUSED, player.state.value.state)
        assertEquals("ok", code("play"))
        assertEquals("ok", code("seek", JSONObject().put("position_ms", 1_000)))
        assertEquals("invalid_data", code("seek"))
        assertEquals("ok", code("set_volume", JSONObject().put("volume", 40)))
        assertEquals("invalid_data", code("set_volume", JSONObject().put("volume", 101)))
        assertEquals("ok", code("volume_up", JSONObject().put("step", 5)))
        assertEquals("ok", code("volume_down"))
        // The volume was set to 40, raised by 5 to 45, then lowered with no step to 35, so a step
        // of 10 is expected when none is given.
        assertEquals(35, player.volume)
        assertEquals("ok", code("mute", JSONObject().put("muted", true)))
        assertEquals("invalid_data", code("mute"))
        assertEquals("ok", code("set_repeat", JSONObject().put("mode", "all")))
        assertEquals("invalid_data", code("set_repeat", JSONObject().put("mode", "twice")))
        assertEquals("ok", code("set_shuffle", JSONObject().put("enabled", false)))
        assertEquals("ok", code("set_auto_play_next", JSONObject().put("enabled", true)))
        assertEquals("ok", code("set_subtitle", JSONObject().put("enabled", false)))
        assertEquals("unsupported", code("set_subtitle_delay", JSONObject().put("delay_ms", 100)))
        assertEquals("ok", code("next"))
        assertEquals("b", player.currentItem!!.id)
        // Moving to b, whose subtitle file is missing, raises exactly one notice.
        assertEquals(listOf(ErrorReason.SUBTITLE_UNAVAILABLE), notices)
        assertEquals("ok", code("previous"))
        assertEquals("a", player.currentItem!!.id)
        assertEquals("ok", code("stop"))
        assertEquals(PlaybackState.STOPPED, player.state.value.state)
        assertEquals("unsupported_action", code("dance"))

        val state = server.messages("player.state").last()
        assertEquals("stopped", state.getString("state"))
        assertEquals(35, state.getInt("volume"))
        // Still muted, because the later mute with no data was rejected and changed nothing.
        assertTrue(state.getBoolean("muted"))
        // The settings a command changed are kept with the stored playlist.
        assertEquals("ALL", container().playlistFlow.value!!.settings.repeat.name)
    }

    @Test
    fun duplicateAndExpiredCommandsAreAckedButNotRunAgain() {
        pair()
        // Waited for, so the first "same" is fully handled before its duplicate is sent.
        run("set_volume", JSONObject().put("volume", 20), id = "same")
        server.sendCommand("same", "set_volume", JSONObject().put("volume", 90), null)
        server.sendCommand("old", "set_volume", JSONObject().put("volume", 90), "2020-01-01T00:00:00Z")
        // Sent last and awaited, so the checks below run after the device has answered it.
        run("dance", id = "last")
        // Every send gets its own ack in the order sent, the duplicate and the expired one
        // included.
        assertEquals(listOf("same", "same", "old", "last"), server.messages("command.ack").map { it.getString("command_id") }.takeLast(4))
        // Still 20, because neither the duplicate nor the expired set_volume to 90 was applied.
        assertEquals(20, container().mediaPlayer.volume)
        assertNull(server.messages("command.result").firstOrNull { it.getString("command_id") == "old" })
    }
}
