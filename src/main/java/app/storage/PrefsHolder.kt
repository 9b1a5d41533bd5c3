package app.storage

import android.content.Context
import android.content.SharedPreferences
import app.codec.StoreSerializer
import app.model.player.Playlist

/** The stored playlist (and the pending subtitle confirmations) in the app's preferences. */
class PrefsHolder(context: Context, private val serializer: StoreSerializer) {
    @JvmField val prefs: SharedPreferences = context.getSharedPreferences("playlist", Context.MODE_PRIVATE)

    fun save(playlist: Playlist) {
        prefs.edit().putString("playlist", serializer.encodePlaylist(playlist)).apply()
    }

    fun load(): Playlist? = serializer.decodePlaylist(prefs.getString("playlist", null))
}
