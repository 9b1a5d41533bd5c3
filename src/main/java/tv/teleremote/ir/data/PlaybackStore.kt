package tv.teleremote.ir.data

import android.content.Context
import android.content.SharedPreferences

/** Player settings that persist: volume, mute and the subtitle switch. */
class PlaybackStore(context: Context) {
    @JvmField val sharedPreferences: SharedPreferences = context.getSharedPreferences("playback", Context.MODE_PRIVATE)
}
