/*
 * Checks that a first run pairs through the test server and that a second AppContainer built on
 * the same application restores the stored credential and the player settings. Three commands set
 * volume 30, mute on and subtitles off, each awaited through its command.result before the
 * restart; the restarted container must then pair, go online and report those settings.
 */
package app.remote

import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.teleremote.ir.TeleRemoteApp

class AppStartTest : AppTest() {
    @Test
    fun newUserPairsAndARestartKeepsCredentialAndSettings() {
        assertEquals(PairingState.INSTANCE, container().connectionState.value)
        await("a pairing session") { server.latestSession() != null }
        assertEquals("android", server.latestSession().request.getString("platform"))
        pair()
        for ((action, data) in listOf("set_volume" to JSONObject().put("volume", 30), "mute" to JSONObject().put("muted", true),
            "set_subtitle" to JSONObject().put("enabled", false))) {
            server.sendCommand(action, action, data, null)
            // Results for other commands are skipped until the one whose command_id equals this
            // action arrives, since the action name is used as the command id.
            while (message("command.result").getString("command_id") != action) continue
        }

        // The app's start again, on what the first run stored.
        val restarted = AppContainer(container().appContext as TeleRemoteApp)
        restarted.scope.launch { restarted.validateCredential() }
        try {
            await("paired again") { restarted.connectionState.value is PairedState }
            await("online again") { restarted.linkState.value == ConnectionOnline.INSTANCE }
            assertEquals(30, restarted.mediaPlayer.volume)
            assertTrue(restarted.mediaPlayer.muted)
            assertFalse(restarted.mediaPlayer.subtitlesEnabled)
        } finally {
            // Only the restarted container is disconnected here; AppTest's stopApp disconnects the
            // application's own container.
            restarted.sessionManager.disconnect()
        }
    }
}
