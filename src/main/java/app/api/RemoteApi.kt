/*
 * Wraps the backend's HTTP API in suspend calls that share one OkHttpClient. Each call builds a
 * Request, either a GET with a bearer header or a JSON POST from buildPostRequest, and sends it
 * through executeRequest on the IO dispatcher. executeRequest turns any unsuccessful status into
 * the ApiError from parseError, and parses any non-blank body as a JSONObject. Pairing-session
 * creation sends no token, while the device, subtitle and unpair calls all need one. awaitResponse
 * is a separate bridge from OkHttp's callback API to coroutines.
 */
package app.api

import app.device.DeviceInfo
import app.time.ExpiryParser
import app.util.optStringOrNull
import app.util.optional
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException

class RemoteApi(
    val client: OkHttpClient,
) {
    suspend fun createPairingSession(
        device: DeviceInfo,
    ): PairingSession {
        val body =
            JSONObject()
                .put("device_name", device.deviceName)
                .put("platform", device.deviceType)
                .put("model", optional(device.model))
        val response = executeRequest(buildPostRequest("/v1/pairing-sessions", body, null))
        // A blank body comes back as null, and pairing cannot go on without a session, so null is
        // treated as a failure.
        if (response !is JSONObject) throw IOException("empty pairing session response")
        // A missing field throws JSONException from getString, and it is rewrapped here, so
        // callers only have to handle IOException or ApiError. An unparseable expires_at also ends
        // in IOException.
        return try {
            PairingSession(
                id = response.getString("session_id"),
                pairingCode = response.getString("pairing_code"),
                secret = response.getString("session_secret"),
                expiresAt = ExpiryParser.parse(response.getString("expires_at")) ?: throw IOException("bad expires_at"),
                pairingLink = response.getString("qr_payload"),
            )
        } catch (e: JSONException) {
            throw IOException("malformed pairing session", e)
        }
    }

    suspend fun fetchDeviceName(token: String): String? {
        val builder = Request.Builder().url(ApiUrls.build("/v1/device"))
        builder.addAuthHeader(token)
        val response = executeRequest(builder.get().build())
        // Returns null when the server sends an empty body.
        if (response !is JSONObject) return null
        return response.optStringOrNull("name")
    }

    suspend fun downloadSubtitle(
        token: String,
        path: String,
        target: File,
    ) {
        // This check runs before any request is built. For example, "/v1/subtitles/../device"
        // fails here with IllegalArgumentException.
        require(path.startsWith("/v1/subtitles/") && !path.contains("..")) { "unexpected download path" }
        val builder = Request.Builder().url(ApiUrls.build(path))
        builder.addAuthHeader(token)
        val request = builder.get().build()
        saveSubtitle(request, target)
    }

    internal suspend fun unpairDevice(token: String) {
        // The response body is ignored, but a non-success status still throws ApiError from
        // executeRequest.
        executeRequest(buildPostRequest("/v1/device/unpair", JSONObject(), token))
    }

    // Runs the call off the main thread; returns the JSON body, or null when the body is empty.
    private suspend fun executeRequest(request: Request): JSONObject? =
        withContext(Dispatchers.IO) {
            // use closes the response on every path, including when parseError's result is thrown.
            client.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    throw parseError(response, body)
                }
                // JSONObject throws JSONException if a non-blank body is not a JSON object.
                if (body.isBlank()) null else JSONObject(body)
            }
        }

    private fun Request.Builder.addAuthHeader(token: String) {
        addHeader("Authorization", "Bearer $token")
    }

    internal fun buildPostRequest(
        path: String,
        body: JSONObject,
        token: String?,
    ): Request {
        val builder =
            Request.Builder()
                .url(ApiUrls.build(path))
                .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
        if (token != null) {
            builder.addAuthHeader(token)
        }
        return builder.build()
    }

    internal fun parseError(
        response: Response,
        body: String,
    ): ApiError {
        val errorObject =
            try {
                // Expects a shape like {"error":{"code":"x","message":"y"}}. A non-JSON body, such
                // as an HTML error page, gives null here.
                JSONObject(body).optJSONObject("error")
            } catch (e: JSONException) {
                null
            }
        val code = errorObject?.optStringOrNull("code")
        // If the error has no message, it falls back to the status, such as "HTTP 503".
        val message = errorObject?.optStringOrNull("message") ?: "HTTP ${response.code}"
        val retryAfterHeader = response.header("Retry-After")
        // Only the delta-seconds form is read, so "120" becomes 120. The date form of Retry-After
        // gives null.
        val retryAfterSeconds = retryAfterHeader?.toLongOrNull()
        return ApiError(response.code, code, message, retryAfterSeconds)
    }

    private companion object {
        val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }
}

/** Runs the call on OkHttp's threads and resumes with its response; cancelling cancels the call. */
internal suspend fun Call.awaitResponse(): Response =
    suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { cancel() }
        enqueue(object : Callback {
            // If the coroutine was already cancelled, the onCancellation lambda closes the
            // undelivered response.
            override fun onResponse(call: Call, response: Response) = continuation.resume(response) { _, _, _ -> response.close() }

            override fun onFailure(call: Call, e: IOException) = continuation.resumeWith(Result.failure(e))
        })
    }
