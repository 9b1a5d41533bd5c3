package app.core

/** Waits between retries: 1 s, 2 s, 4 s ... doubling per attempt, at most 60 s. */
object Backoff {
    @JvmStatic
    fun delay(attempt: Int): Long = (1000L shl attempt.coerceIn(0, 6)).coerceAtMost(60_000L)
}
