package app.pairing

import android.os.SystemClock
import app.remote.AppTest
import app.remote.PairedState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PairingTest : AppTest() {
    private val status get() = container().pairingClient.status.value

    @Test
    fun newTvShowsCodeAndPairs() {
        val credential = pair()
        val session = server.latestSession()
        assertEquals(container().deviceInfoStore.deviceName, session.request.getString("device_name"))
        assertEquals(server.device().token, credential.token)
        assertNotNull(message("pairing.ack"))
        assertEquals(PairedState(server.device().id), container().connectionState.value)
    }

    @Test
    fun countdownFallsAndExpiredSessionGetsNewCode() {
        await("the first code") { status is PairingCountdown }
        val initial = (status as PairingCountdown).code
        server.setPairingTtl(3_000)
        try {
            container().startSession()
            await("a countdown") { (status as? PairingCountdown)?.let { it.connected && it.code != initial } == true }
            val first = status as PairingCountdown
            assertEquals(server.latestSession().code, first.code)
            assertTrue(first.link.contains(first.code))
            await("a new code") { (status as? PairingCountdown)?.code.let { it != null && it != first.code } }
        } finally {
            server.setPairingTtl(600_000)
        }
    }

    @Test
    fun rateLimitKeepsRetryAfter() {
        await("the first code") { status is PairingCountdown }
        server.queueError("/v1/pairing-sessions", 429, "rate_limited", "Too many sessions", "120")
        container().startSession()
        await("the rate-limited error") { (status as? PairingError)?.reason == PairingErrorKind.RATE_LIMITED }
        val left = (status as PairingError).retryAt - SystemClock.elapsedRealtime()
        assertTrue("retry in $left ms", left in 110_000..120_000)
    }

    @Test
    fun refusedConnectionIsNetworkError() {
        System.setProperty("teleremote.server", "http://127.0.0.1:1")
        try {
            container().startSession()
            await("the network error") { (status as? PairingError)?.reason == PairingErrorKind.NETWORK }
        } finally {
            System.setProperty("teleremote.server", server.baseUrl())
        }
    }
}
