package tv.teleremote.ir.data

/** The device's credential from pairing or rotation. */
data class DeviceCredential(
    @JvmField val deviceId: String,
    @JvmField val token: String,
    @JvmField val version: Long,
)
