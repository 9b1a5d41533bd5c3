package app.pairing

// Runs one of the connector's background jobs, chosen by label.
class PairingTask(
    private val connector: PairingConnector,
    private val label: Int,
) {
    /**
     * Labels 0 and 1 wait for one signal; any other label runs connectWithRetry.
     */
    suspend operator fun invoke() {
        when (label) {
            0 -> connector.signal.receive()
            1 -> connector.signal.receive()
            else -> connector.connectWithRetry()
        }
    }
}
