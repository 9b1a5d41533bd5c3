package app.net

/** The app's clock: wall time in milliseconds. */
open class ConnectionTracker {
    open fun now(): Long = System.currentTimeMillis()
}
