package app.remote

import android.net.ConnectivityManager
import android.os.Looper
import app.databinding.HomeScreenBinding
import kotlinx.coroutines.launch
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows
import standin.ServerStandIn
import tv.teleremote.ir.ui.MainActivity

class DeviceLinkTest : AppTest() {
    /**
     * Read through container() on every use rather than kept.
     */
    private val link get() = container().sessionManager

    @Test
    fun pairedTvGoesOnlineAndSendsCapabilities() {
        pair()
        val capabilities = message("device.capabilities").getJSONObject("capabilities")
        assertTrue(capabilities.getBoolean("seek"))
        assertEquals("0.2.0", capabilities.getString("app_version"))
        assertEquals(server.device().token, server.messages("auth").last().getString("device_token"))
    }

    @Test
    fun heartbeatReportsAndASilentServerIsLeft() {
        server.setHeartbeat(5, 5)
        pair()
        // Counts are taken after pairing, so the waits below see only the heartbeats and the
        // reconnect that follow.
        val states = server.messages("player.state").size
        val auths = server.messages("auth").size
        // Nothing comes from the server: two heartbeats go out, then the link is closed after 10 s.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10_500))
        await("two heartbeats") { server.messages("player.state").size >= states + 2 }
        // Exactly one more auth, because the link opens a single new socket after leaving the
        // silent one.
        await("a new socket") { server.messages("auth").size == auths + 1 }
        await("online again") { link.state.value == ConnectionOnline.INSTANCE }
    }

    @Test
    fun replacedWaitsForTheReconnectButton() {
        pair()
        server.closeDevice(ServerStandIn.CLOSE_REPLACED, "replaced")
        await("replaced") { link.state.value == ConnectionReplaced.INSTANCE }
        // Three seconds later it is still replaced, because no reconnect happens on its own.
        idle(3_000)
        assertEquals(ConnectionReplaced.INSTANCE, link.state.value)
        val home = HomeScreenBinding(Robolectric.buildActivity(MainActivity::class.java).setup().get().binding.second)
        idle(600)
        assertEquals("This TV was opened in another session. Reconnect to use it here.", home.statusMessage.text)
        // The secondary button is the reconnect the status message asks for.
        home.secondaryButton.performClick()
        await("online again") { link.state.value == ConnectionOnline.INSTANCE }
    }

    @Test
    fun networkComingBackReconnects() {
        pair()
        server.closeDevice(ServerStandIn.CLOSE_REPLACED, "replaced")
        await("replaced") { link.state.value == ConnectionReplaced.INSTANCE }
        val connectivity = container().appContext.getSystemService(ConnectivityManager::class.java)!!
        // Every registered network callback is told that the active network is available, as when
        // the network comes back; that alone brings a replaced link online.
        for (callback in Shadows.shadowOf(connectivity).networkCallbacks) callback.onAvailable(connectivity.activeNetwork!!)
        await("online again") { link.state.value == ConnectionOnline.INSTANCE }
    }

    @Test
    fun rotatedCredentialIsStoredAndUsedNextTime() {
        pair()
        val rotated = server.rotateCredential()
        // The new token is saved without a reconnect, and its version comes from the rotated
        // credential.
        await("the new token stored") { container().credentialStore.load()?.token == rotated.token }
        assertEquals(rotated.credentialVersion, container().credentialStore.load()!!.version)
        // Closing with 1011 makes the link retry rather than wait or return to pairing.
        server.closeDevice(1011, "restart")
        await("retrying") { link.state.value is ConnectionRetrying }
        await("online again") { link.state.value == ConnectionOnline.INSTANCE }
        // The reconnect authenticates with the rotated token.
        assertEquals(rotated.token, server.messages("auth").last().getString("device_token"))
    }

    @Test
    fun serverUnpairAndRevokeReturnToPairing() {
        val notices = ArrayList<ErrorReason>()
        // Collecting starts before pairing, so both disconnect notices are caught.
        container().scope.launch { container().disconnectEvents.collect { notices.add(it) } }
        pair()
        server.unpair("requested_by_device")
        await("pairing") { container().connectionState.value == PairingState.INSTANCE }
        // The device acknowledges the server's unpair and then forgets its credential.
        assertNotNull(message("device.unpair.ack"))
        assertNull(container().credentialStore.load())
        pair()
        server.closeDevice(ServerStandIn.CLOSE_REVOKED, "revoked")
        await("pairing") { container().connectionState.value == PairingState.INSTANCE }
        // The unpair gives DISCONNECTED and the revoke gives CREDENTIAL_REVOKED, in that order.
        assertEquals(listOf(ErrorReason.DISCONNECTED, ErrorReason.CREDENTIAL_REVOKED), notices)
        // A revoke returns to pairing without leaving the pairing client in an error.
        assertFalse(container().pairingClient.status.value is app.pairing.PairingError)
    }
}
