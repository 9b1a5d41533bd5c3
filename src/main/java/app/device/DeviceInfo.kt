package app.device

/** What the TV tells the server about itself when pairing. */
data class DeviceInfo(
    val deviceName: String,
    val deviceType: String,
    val model: String?,
)
