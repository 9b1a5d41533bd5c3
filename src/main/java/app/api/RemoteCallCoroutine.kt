/*
 * Suspending helpers for remote calls: one reads an HTTP response into a JSON object or throws,
 * and the others cancel a pairing session, run a playback command while recording its status, and
 * refresh the device name. `RemoteCallCoroutine` is a suspend function object that picks
 * `executeCommand` or `refreshDeviceName` by `index`, casting its two untyped arguments to the
 * types that branch needs. The command path records a final status for every outcome except
 * cancellation. The device-name path returns the app to pairing on a 401 response.
 */
package app.api

import app.command.CommandClient
import app.model.player.ItemSelection
import app.model.player.PlaybackActions
import app.model.player.PlaybackEvent
import app.model.player.SubtitleRef
import app.model.ui.PlaybackController
import app.pairing.PairingConnector
import app.remote.AppContainer
import app.remote.ErrorReason
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject

/**
 * The body is read before the status check so `parseError` gets the error text. A blank body
 * returns null. Unparseable JSON is rethrown as `IOException`, so callers handle one failure type
 * for bad transport and bad content.
 */
internal suspend fun RemoteApi.requestJson(request: Request): JSONObject? {
    val response = client.newCall(request).awaitResponse()
    response.use { res ->
        val body = res.body?.string().orEmpty()
        if (!res.isSuccessful) throw parseError(res, body)
        return body.takeIf { it.isNotBlank() }?.let { raw ->
            try {
                JSONObject(raw)
            } catch (e: JSONException) {
                throw IOException("malformed response", e)
            }
        }
    }
}

internal suspend fun PairingConnector.cancel(session: PairingSession) {
    // The server's reply is discarded, and any exception, including HTTP errors thrown by
    // `requestJson`, is swallowed here.
    try {
        api.requestJson(
            api.buildPostRequest(
                "/v1/pairing-sessions/cancel",
                JSONObject()
                    .put("session_id", session.id)
                    .put("session_secret", session.secret),
                null,
            ),
        )
    } catch (_: Exception) {
        // Cancellation is best-effort.
    }
}

internal suspend fun PlaybackController.onSubtitleDemand(subtitle: SubtitleRef): File? =
    dataSourceHolder.fetchSubtitle(subtitle)

internal suspend fun CommandClient.executeCommand(event: PlaybackEvent) {
    val commandId = event.id
    // Only actions in `PlaybackActions.commands` get an "executing" record before running; other
    // actions get only the final record.
    if (PlaybackActions.commands.contains(event.action)) {
        record(commandId = commandId, status = "executing", code = null, message = null)
    }
    val result = try {
        actionHandler(event)
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        ItemSelection(
            "internal_error",
            error.javaClass.simpleName.take(500),
            false,
        )
    }
    // The status follows `result.success`; for example, the result built from a caught exception
    // passes false and is recorded as "failed".
    record(
        commandId = commandId,
        status = if (result.success) "succeeded" else "failed",
        code = result.code,
        message = result.message,
    )
}

internal suspend fun AppContainer.refreshDeviceName(token: String) {
    try {
        remoteApi.fetchDeviceName(token)?.let { _deviceName.value = it }
    } catch (error: ApiError) {
        // A 401 means the credential was revoked, so the app goes back to pairing. Other API
        // errors and all `IOException`s leave the current name unchanged.
        if (error.code == 401) resetToPairing(ErrorReason.CREDENTIAL_REVOKED)
    } catch (_: IOException) {
        // Discovery failures are ignored.
    }
}

/** The remote call TaskRunner launches: index 3 runs a command, 4 fetches the device name. */
class RemoteCallCoroutine(
    private val first: Any,
    private val second: Any,
    completion: kotlin.coroutines.Continuation<*>?,
    private val index: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Any index other than 3 takes the device-name branch. Arguments of the wrong types throw
        // `ClassCastException`.
        when (index) {
            3 -> (second as CommandClient).executeCommand(first as PlaybackEvent)
            else -> (first as AppContainer).refreshDeviceName(second as String)
        }
    }
}
