package app.api

import app.command.CommandExecutor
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
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject

internal suspend fun RemoteApi.requestJson(request: Request): JSONObject? {
    val response = client.newCall(request).awaitResponse()
    response.use { res ->
        val body = res.body?.string().orEmpty()
        if (!res.isSuccessful) throw parseError(res, body)
        // An empty or blank body yields null rather than an error. Unparseable JSON surfaces as an
        // IOException.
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
    try {
        sessionSource.executeJson(
            RemoteApi.postRequest(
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

internal suspend fun CommandExecutor.executeCommand(event: PlaybackEvent) {
    val commandId = event.id
    // Only command types get an "executing" record, but every event gets a final record.
    if (PlaybackActions.commandTypes.contains(event.type)) {
        record(target = commandId, phase = "executing", reason = null, detail = null)
    }
    val result = try {
        actionHandler.dispatch(event)
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        ItemSelection(
            itemId = "internal_error",
            label = error.javaClass.simpleName.take(500),
            focused = false,
        )
    }
    record(
        target = commandId,
        phase = if (result.focused) "succeeded" else "failed",
        reason = result.itemId,
        detail = result.label,
    )
}

internal suspend fun AppContainer.fetchReachablePcDeviceName(token: String) {
    try {
        // A null name leaves pairing state unchanged. Only a 401 resets pairing, other ApiError
        // codes are ignored, and exceptions other than ApiError and IOException propagate.
        deviceLookup.fetchReachablePcDeviceName(token)?.let(pairingState::setReachablePcName)
    } catch (error: ApiError) {
        if (error.code == 401) resetToPairing(ErrorReason.CREDENTIAL_REVOKED)
    } catch (_: IOException) {
        // Discovery failures are ignored.
    }
}
