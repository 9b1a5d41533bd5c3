package app.pairing

import android.os.SystemClock
import app.api.ApiError
import app.api.PairingSession
import app.api.RemoteApi
import app.config.AppConfig
import app.config.Endpoints
import app.core.Backoff
import app.core.Clock
import app.model.PairingResult
import app.net.PairingSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import java.io.IOException
import org.json.JSONObject
import q3.u0_2
import y3.v_2

internal class PairingConnector(
    private val sessionSource: RemoteApi,
    private val transport: v_2,
    private val clock: Clock,
    private val config: AppConfig,
    private val scope: CoroutineScope,
    private val stateSink: u0_2,
    private val resultSink: u0_2,
) {

    var connectJob: Job? = null

    private val statusChannel = MutableStateFlow<PairingState>(PairingState.PairingIdle)

    val status: StateFlow<PairingState> = statusChannel

    // Wakes up a pending retry wait before its delay has run out.
    private val signal = Channel<Unit>(Channel.CONFLATED)

    private var session: PairingSession? = null

    fun disconnect() {
        connectJob?.cancel()
        connectJob = null

        val current = session ?: return
        session = null

        scope.launch { sessionSource.unpairDevice(current) }
    }

    suspend fun connectWithRetry() {
        var attempt = 0

        while (true) {
            val created = try {
                sessionSource.createPairingSession(config)
            } catch (e: ApiError) {
                val kind = if (e.status == 429) PairingErrorKind.RATE_LIMITED
                else PairingErrorKind.SERVER
                val retryAfter = e.retryAfterSeconds
                // Retry-After is in seconds. It is clamped to 1 s to 5 min, so 600 becomes 300000
                // ms and 0 becomes 1000 ms.
                val d = if (retryAfter != null) {
                    (retryAfter * 1000).coerceIn(1000L, 300000L)
                } else {
                    Backoff.delay(attempt)
                }
                attempt++
                val next = SystemClock.elapsedRealtime() + d

                // Drop a stale wake-up so the wait below is not skipped.
                signal.tryReceive()
                statusChannel.value = PairingState.PairingError(
                    kind,
                    e.message ?: "HTTP ${e.status}",
                    next,
                )

                // Resumes early if signalled. On timeout the loop simply tries again.
                withTimeoutOrNull(d) { signal.receive() }
                continue
            } catch (e: IOException) {
                val d = Backoff.delay(attempt)
                val next = SystemClock.elapsedRealtime() + d
                attempt++

                signal.tryReceive()
                statusChannel.value = PairingState.PairingError(
                    PairingErrorKind.NETWORK,
                    null,
                    next,
                )

                withTimeoutOrNull(d) { signal.receive() }
                continue
            }

            session = created
            // A created session resets the count, so a later creation failure starts from the
            // first backoff step.
            attempt = 0

            val result = awaitPairing(created)
            if (result != null) {
                // Clearing the session before handing over the result means a later disconnect()
                // does not unpair a completed pairing.
                session = null
                resultSink.a(result)
                return
            }

            // The session ended without pairing, so the loop creates a new one.
            session = null
        }
    }

    private suspend fun awaitPairing(session: PairingSession): PairingResult? {
        val end = session.expiresAt
        val startedAt = clock.now()
        var attempt = 0

        fun publishStatus(connected: Boolean) {
            statusChannel.value = PairingState.PairingCountdown(
                session.pairingCode,
                session.pairingLink,
                startedAt,
                end,
                connected,
            )
        }

        publishStatus(false)

        while (clock.now() < end) {
            // A fresh channel per connection keeps events from an earlier, closed socket out of
            // this wait.
            val events = Channel<PairingOutcome>(Channel.UNLIMITED)
            val payload = JSONObject()
                .put("session_id", session.id)
                .put("session_secret", session.secret)
            val socket = PairingSocket(
                transport,
                Endpoints.url("/v1/ws/pairing"),
                payload,
                clock,
            ) { events.trySend(it) }
            socket.connect()

            try {
                // Once the session has run out, remaining is 0 and the timeout returns null at
                // once, which counts as Expired.
                val remaining = (end - clock.now()).coerceAtLeast(0L)
                val outcome = withTimeoutOrNull(remaining) { events.receive() }
                    ?: PairingOutcome.Expired
                when (outcome) {
                    is PairingOutcome.Paired -> return outcome.result
                    PairingOutcome.Expired -> return null
                    PairingOutcome.Retry -> {
                        publishStatus(false)
                        val backoff = Backoff.delay(attempt++)
                        val left = (end - clock.now()).coerceAtLeast(0L)

                        // Reconnect after the backoff, never past the session's end.
                        withTimeoutOrNull(minOf(backoff, left)) { signal.receive() }
                    }
                }
            } finally {
                // Runs on every exit, including a return with a result and cancellation, so no
                // socket outlives its attempt.
                socket.close()
            }
        }

        return null
    }

}
