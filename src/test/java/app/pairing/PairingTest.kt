/*
 * Robolectric tests of pairing run from the app's start against the ServerStandIn set up by
 * AppTest: a fresh TV gets a code and pairs, a countdown runs down and an expired session is
 * replaced, a 429 keeps its retry time, and a refused connection becomes a network error.
 * statusText builds a MainActivity to read the status line the PAIRING screen shows for the
 * current status.
 */
package app.pairing

import android.os.SystemClock
import android.widget.TextView
import app.databinding.PairingScreenBinding
import app.remote.AppTest
import app.remote.PairedState
import org.robolectric.Robolectric
import tv.teleremote.ir.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PairingTest : AppTest() {
    /**
     * Read afresh on each access, so await conditions see the current pairing status.
     */
    private val status get() = container().pairingClient.status.value

    /** The PAIRING screen's status line, as MainActivity shows it. */
    private fun statusText(): String {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // 600 ms of idling lets the activity's tasks fill the screen before its text is read.
        idle(600)
        return (PairingScreenBinding(activity.binding.first).statusText as TextView).text.toString()
    }

    @Test
    fun newTvShowsCodeAndPairs() {
        val credential = pair()
        val session = server.latestSession()
        assertEquals(container().deviceInfo.deviceName, session.request.getString("device_name"))
        assertEquals(server.device().token, credential.token)
        assertNotNull(message("pairing.ack"))
        assertEquals(PairedState(server.device().id), container().connectionState.value)
    }

    @Test
    fun countdownFallsAndExpiredSessionGetsNewCode() {
        await("the first code") { status is PairingCountdown }
        val initial = (status as PairingCountdown).code
        // An 8 s lifetime makes the session expire within the 10 s waits; finally restores 600 s
        // for the other tests.
        server.setPairingTtl(8_000)
        try {
            container().startPairing()
            await("a countdown") { (status as? PairingCountdown)?.let { it.connected && it.code != initial } == true }
            val first = status as PairingCountdown
            assertEquals(server.latestSession().code, first.code)
            assertTrue(first.link.contains(first.code))
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val expires = PairingScreenBinding(activity.binding.first).expiresText as TextView
            idle(600)
            val before = expires.text.toString()
            idle(1_100)
            // With under 10 s left the text starts with 0:0, e.g. 0:07; 1.1 s later it must
            // compare lower as a string, such as 0:06.
            assertTrue("$before then ${expires.text}", before.startsWith("Code expires in 0:0") && expires.text.toString() < before)
            // A code different from first shows the expired session was replaced by a new one.
            await("a new code") { (status as? PairingCountdown)?.code.let { it != null && it != first.code } }
        } finally {
            server.setPairingTtl(600_000)
        }
    }

    @Test
    fun rateLimitKeepsRetryAfter() {
        await("the first code") { status is PairingCountdown }
        // The queued 429 carries 120 as its retry delay, and the following startPairing meets it.
        server.queueError("/v1/pairing-sessions", 429, "rate_limited", "Too many sessions", "120")
        container().startPairing()
        await("the rate-limited error") { (status as? PairingError)?.reason == PairingErrorKind.RATE_LIMITED }
        val left = (status as PairingError).retryAt - SystemClock.elapsedRealtime()
        // The retry time is 120 s after the error, so after the waits at most 10 s have gone: 110
        // 000 to 120 000 ms.
        assertTrue("retry in $left ms", left in 110_000..120_000)
        // The regex accepts 100 to 119 seconds, i.e. the same window as shown on screen.
        assertTrue(statusText(), statusText().matches(Regex("Too many attempts. Retrying in 1[01][0-9] s")))
    }

    @Test
    fun refusedConnectionIsNetworkError() {
        // Loopback port 1 refuses connections; finally points the property back at the test
        // server.
        System.setProperty("teleremote.server", "http://127.0.0.1:1")
        try {
            container().startPairing()
            await("the network error") { (status as? PairingError)?.reason == PairingErrorKind.NETWORK }
            assertTrue(statusText(), statusText().startsWith("No connection. Retrying in"))
        } finally {
            System.setProperty("teleremote.server", server.baseUrl())
        }
    }
}
