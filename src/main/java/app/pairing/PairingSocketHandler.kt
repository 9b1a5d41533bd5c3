/*
 * Reads pairing socket frames and turns them into one final event: Paired, Rejected or
 * Disconnected. The attempt counter and expiry are Ref holders shared with the caller, so updates
 * made here are seen outside. On auth.ok, onMessage publishes status through the connector. On a
 * complete pairing.completed, it stores the credential, then acknowledges it, then finishes.
 */
package app.pairing

import android.util.Log
import app.api.PairingSession
import app.socket.DeviceSocket
import app.time.ExpiryParser
import app.util.optStringOrNull
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import tv.teleremote.ir.data.DeviceCredential

internal class PairingSocketHandler(
    private val events: ReceiveChannel<SocketFrame>,
    private val attempts: Ref.IntRef,
    private val connector: PairingConnector,
    private val socket: DeviceSocket,
    private val expiresAtMillis: Ref.LongRef,
    private val session: PairingSession,
    private val startedAtMillis: Long,
) {
    // Reads socket frames until pairing completes or the socket closes.
    suspend fun awaitResult(): PairingSocketEvent {
        // onMessage returns null for messages that do not end pairing, so the loop keeps
        // receiving. receive throws if the channel is closed.
        while (true) {
            val result: PairingSocketEvent? =
                when (val frame = events.receive()) {
                    is SocketFrame.Message -> onMessage(frame.message)
                    is SocketFrame.Closed ->
                        if (frame.code == 4411) PairingSocketEvent.Rejected else PairingSocketEvent.Disconnected
                }
            if (result != null) return result
        }
    }

    private suspend fun onMessage(message: SocketMessage): PairingSocketEvent? {
        val payload = message.payload
        when (message.type) {
            "auth.ok" -> {
                // A successful auth resets the shared retry counter.
                attempts.element = 0
                val expiresAt = ExpiryParser.parse(payload.optStringOrNull("expires_at"))
                // If expires_at is missing or unparseable, the previous expiry is kept.
                if (expiresAt != null) {
                    expiresAtMillis.element = expiresAt
                }
                connector.publishStatus(session, startedAtMillis, expiresAtMillis, true)
            }

            "pairing.completed" -> {
                val deviceId = payload.optStringOrNull("device_id")
                // A credential is built only when both device_id and device_token are present.
                // credential_version defaults to 0 when absent.
                val credential =
                    if (deviceId != null) {
                        payload.optStringOrNull("device_token")?.let { deviceToken ->
                            DeviceCredential(deviceId, deviceToken, payload.optLong("credential_version"))
                        }
                    } else {
                        null
                    }
                if (credential != null) {
                    // NonCancellable lets the store finish even if the awaiting coroutine is
                    // cancelled after the server has completed pairing.
                    withContext(NonCancellable) {
                        connector.storeCredential(credential)
                    }
                    // The ack goes out only after the credential has been stored.
                    socket.send("pairing.ack", JSONObject())
                    return PairingSocketEvent.Paired(credential)
                }
            }

            "error" -> Log.w("TeleRemote", "pairing socket error: " + payload.optString("code"))
        }
        // This covers auth.ok, error, unknown types and an incomplete pairing.completed.
        return null
    }
}
