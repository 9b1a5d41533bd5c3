package app.pairing

import support.Message
import tv.teleremote.ir.data.DeviceCredential
import org.json.JSONObject

/** What the PAIRING screen shows. */
sealed interface PairingState

/** A pairing session is being asked for. */
object PairingIdle : PairingState

/** A session's code and link, counting down from [startedAt] to [expiresAt]; [connected] once its socket is authenticated. */
data class PairingCountdown(
    @JvmField val code: String,
    @JvmField val link: String,
    @JvmField val startedAt: Long,
    @JvmField val expiresAt: Long,
    @JvmField val connected: Boolean,
) : PairingState

/** Creating a session failed; the next try is at [retryAt] (elapsedRealtime). */
data class PairingError(
    @JvmField val reason: PairingErrorKind,
    @JvmField val message: String?,
    @JvmField val retryAt: Long,
) : PairingState

enum class PairingErrorKind { NETWORK, RATE_LIMITED, SERVER }

/** A frame of the pairing socket as the connector reads it. */
sealed interface SocketFrame {
    class Message(val message: SocketMessage) : SocketFrame
    class Closed(val code: Int) : SocketFrame
}

class SocketMessage(message: Message) {
    val type: String = message.type
    val payload: JSONObject = message.body
}

/** How one pairing socket ended: paired, rejected (the session is over) or disconnected (try again). */
sealed interface PairingSocketEvent {
    class Paired(val result: DeviceCredential) : PairingSocketEvent
    object Rejected : PairingSocketEvent
    object Disconnected : PairingSocketEvent
}
