package app.remote

import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.coroutines.Continuation

/**
 * The device link's timers after auth.ok. Kind 1 is the heartbeat: every [millis] the player's state
 * goes to the server. Kind 0 is the offline watchdog: a link that heard nothing for [millis] is
 * closed and reconnected.
 */
class ConnectionWatchdog private constructor(
    private val link: DeviceLink,
    private val millis: Long,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    constructor(millis: Long, link: DeviceLink, completion: Continuation<*>?, kind: Int) : this(link, millis, kind)

    constructor(link: DeviceLink, millis: Long, completion: Continuation<*>?) : this(link, millis, 0)

    override suspend fun invoke(scope: CoroutineScope) {
        while (true) {
            if (kind == 1) {
                delay(millis)
                link.container.mediaPlayer.publishState(true)
                continue
            }
            val idle = SystemClock.elapsedRealtime() - link.lastActivity
            if (idle >= millis) {
                val socket = link.socket
                socket?.close()
                link.onSocketClosed(socket, 1001)
                return
            }
            delay(millis - idle)
        }
    }
}
