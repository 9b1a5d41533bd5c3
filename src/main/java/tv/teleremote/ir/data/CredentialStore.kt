package tv.teleremote.ir.data

import android.content.Context
import android.content.SharedPreferences
import app.codec.StoreSerializer

/** Keeps the device credential in its own preferences; cleared when the TV returns to pairing. */
class CredentialStore(context: Context, private val serializer: StoreSerializer) {
    @JvmField val prefs: SharedPreferences = context.getSharedPreferences("credential", Context.MODE_PRIVATE)

    fun save(credential: DeviceCredential) {
        prefs.edit().putString("credential", serializer.encodeCredential(credential)).commit()
    }

    fun load(): DeviceCredential? = serializer.decodeCredential(prefs.getString("credential", null))
}
