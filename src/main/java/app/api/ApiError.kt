package app.api

import java.io.IOException

/** An error answer of the server: HTTP [code], its error code and message, and Retry-After in seconds. */
class ApiError(
    val code: Int,
    val errorCode: String?,
    message: String,
    val retryAfterSeconds: Long?,
) : IOException(message)

/** A pairing session the server created. */
data class PairingSession(
    val id: String,
    val pairingCode: String,
    val secret: String,
    val expiresAt: Long,
    val pairingLink: String,
)
