package app.command

import app.model.player.ItemSelection
import app.model.player.PlaybackEvent
import app.net.ConnectionTracker
import app.remote.LimitedMap
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Runs the server's player commands: the ids already seen, the clock for expiry, the command runner
 * ([actionHandler]) and the sender of messages to the server.
 */
class CommandClient(
    @JvmField val clock: ConnectionTracker,
    @JvmField val scope: CoroutineScope,
    @JvmField val actionHandler: suspend (PlaybackEvent) -> ItemSelection,
    @JvmField val sender: (String, JSONObject) -> Boolean,
) {
    @JvmField val seenCommands = LimitedMap()

    /** Sends a command's progress to the server as command.result. */
    fun record(commandId: String, status: String, code: String?, message: String?) {
        sender(
            "command.result",
            JSONObject().put("command_id", commandId).put("status", status).put("code", code).put("message", message),
        )
    }
}
