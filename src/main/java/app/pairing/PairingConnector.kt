/*
 * Pairs a device by creating a pairing session through the API, then keeping a pairing socket open
 * until that session yields a credential, is rejected or runs out. connectWithRetry loops on
 * session creation: each API or IO failure publishes a PairingError with the next retry time and
 * waits out a backoff that signal can cut short. awaitPairing reconnects the socket after each
 * disconnect until the session's end, publishing PairingCountdown states to status. disconnect
 * cancels connectJob and sends a cancel for any session still held.
 */
package app.pairing

import android.os.SystemClock
import app.api.ApiError
import app.api.ApiUrls
import app.api.PairingSession
import app.api.RemoteApi
import app.api.cancel
import app.core.Backoff
import app.device.DeviceInfo
import app.net.ConnectionTracker
import app.socket.DeviceSocket
import device.PairingDialog
import tv.teleremote.ir.data.DeviceCredential
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import java.io.IOException
import kotlin.jvm.internal.Ref
import okhttp3.OkHttpClient
import org.json.JSONObject

class PairingConnector(
    internal val api: RemoteApi,
    private val transport: OkHttpClient,
    private val clock: ConnectionTracker,
    private val deviceInfo: DeviceInfo,
    val scope: CoroutineScope,
    private val stateSink: (DeviceCredential) -> Unit,
    private val resultSink: (DeviceCredential) -> Unit,
) {

    /**
     * disconnect cancels and clears this job.
     */
    var connectJob: Job? = null

    val mutableStatus = MutableStateFlow<PairingState>(PairingIdle)

    val status: StateFlow<PairingState> = mutableStatus

    // Wakes up a pending retry wait before its delay has run out.
    internal val signal = Channel<Unit>(Channel.CONFLATED)

    /**
     * Holds the session only while awaitPairing runs on it, so disconnect cancels just a session
     * still in use.
     */
    private var session: PairingSession? = null

    fun disconnect() {
        connectJob?.cancel()
        connectJob = null

        // Clearing the field before launching means a second disconnect finds null and returns
        // without cancelling the same session again.
        val current = session ?: return
        session = null

        scope.launch { cancel(current) }
    }

    suspend fun connectWithRetry() {
        var attempt = 0

        while (true) {
            val created = try {
                api.createPairingSession(deviceInfo)
            } catch (e: ApiError) {
                // A 429 response counts as RATE_LIMITED and every other code as SERVER.
                val kind = if (e.code == 429) PairingErrorKind.RATE_LIMITED
                else PairingErrorKind.SERVER
                val retryAfter = e.retryAfterSeconds
                // The server's wait in seconds is clamped to 1 to 300 seconds: 600 becomes 300000
                // ms and 0 becomes 1000 ms.
                val delayMs = if (retryAfter != null) {
                    (retryAfter * 1000).coerceIn(1000L, 300000L)
                } else {
                    Backoff.delay(attempt)
                }
                // attempt grows only on failures and is reset to 0 once a session is created.
                attempt++
                val next = SystemClock.elapsedRealtime() + delayMs

                // Drop a stale wake-up so the wait below is not skipped.
                signal.tryReceive()
                mutableStatus.value = PairingError(
                    kind,
                    e.message ?: "HTTP ${e.code}",
                    next,
                )

                // Ends early if signal receives a value, otherwise after delayMs; the loop then
                // tries to create a session again.
                withTimeoutOrNull(delayMs) { signal.receive() }
                continue
            } catch (e: IOException) {
                // delay is taken before the increment, so the first failure uses Backoff.delay(0).
                val delayMs = Backoff.delay(attempt)
                val next = SystemClock.elapsedRealtime() + delayMs
                attempt++

                signal.tryReceive()
                mutableStatus.value = PairingError(
                    PairingErrorKind.NETWORK,
                    null,
                    next,
                )

                withTimeoutOrNull(delayMs) { signal.receive() }
                continue
            }

            session = created
            attempt = 0

            // Null means rejected or expired, and the loop then creates a fresh session.
            val result = awaitPairing(created)
            if (result != null) {
                session = null
                resultSink(result)
                return
            }

            session = null
        }
    }

    private suspend fun awaitPairing(session: PairingSession): DeviceCredential? {
        // end is a shared ref, so the loop condition and the timeouts below read whatever value
        // the handler may have set.
        val end = Ref.LongRef().apply { element = session.expiresAt }
        val startedAt = clock.now()
        // Counts reconnect backoffs across all sockets of this one session.
        val attempts = Ref.IntRef()

        publishStatus(session, startedAt, end, false)

        while (clock.now() < end.element) {
            // Each socket gets its own channel, so frames from a closed socket never reach the
            // next handler.
            val events = Channel<SocketFrame>(Channel.UNLIMITED)
            val payload = JSONObject()
                .put("session_id", session.id)
                .put("session_secret", session.secret)
            val socket = DeviceSocket(
                transport,
                ApiUrls.build("/v1/ws/pairing"),
                payload,
                clock,
                PairingDialog(9, { frame: SocketFrame -> events.trySend(frame) }),
            )
            socket.connect()

            try {
                // Once the session has run out, remaining is 0 and the timeout returns null at
                // once, which counts as Rejected.
                val remaining = (end.element - clock.now()).coerceAtLeast(0L)
                val handler = PairingSocketHandler(events, attempts, this, socket, end, session, startedAt)
                val outcome = withTimeoutOrNull(remaining) { handler.awaitResult() }
                    ?: PairingSocketEvent.Rejected
                when (outcome) {
                    is PairingSocketEvent.Paired -> return outcome.result
                    PairingSocketEvent.Rejected -> return null
                    PairingSocketEvent.Disconnected -> {
                        publishStatus(session, startedAt, end, false)
                        // Post-increment makes the first disconnect wait Backoff.delay(0).
                        val backoff = Backoff.delay(attempts.element++)
                        val left = (end.element - clock.now()).coerceAtLeast(0L)

                        // Reconnect after the backoff, never past the session's end.
                        withTimeoutOrNull(minOf(backoff, left)) { signal.receive() }
                    }
                }
            } finally {
                // Runs on every exit, including the returns above and cancellation.
                socket.close()
            }
        }

        return null
    }

    /**
     * expiresAt is read when called, so a later change to the ref shows only on the next call.
     */
    fun publishStatus(session: PairingSession, startedAt: Long, expiresAt: Ref.LongRef, connected: Boolean) {
        mutableStatus.value = PairingCountdown(
            session.pairingCode,
            session.pairingLink,
            startedAt,
            expiresAt.element,
            connected,
        )
    }

    /**
     * The final credential goes to resultSink instead, inside connectWithRetry.
     */
    fun storeCredential(credential: DeviceCredential) {
        stateSink(credential)
    }
}
