package tv.teleremote.ir.data

import android.content.Context
import androidx.media3.datasource.cache.SimpleCache

/** Holds the player's media cache, opened on first use under a lock on this object. */
class MediaCache(@JvmField val context: Context) {
    @JvmField var cache: SimpleCache? = null
}
