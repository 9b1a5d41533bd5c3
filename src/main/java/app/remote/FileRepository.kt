package app.remote

import app.api.RemoteApi
import app.api.loadSubtitleFile
import app.model.player.Playlist
import app.model.player.PlaylistSettings
import app.model.player.SubtitleRef
import app.storage.PrefsHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tv.teleremote.ir.data.DiskCache
import java.io.File

/**
 * The playlist the server pushed (stored, and published to the player and HOME) and its subtitle
 * files: on disk, or downloaded once per subtitle id with the device token ([primary]); a 401 there
 * runs [fallback].
 */
class FileRepository(
    @JvmField val storage: PrefsHolder,
    @JvmField val diskCache: DiskCache,
    @JvmField val remoteSource: RemoteApi,
    @JvmField val scope: CoroutineScope,
    @JvmField val primary: () -> Any?,
    @JvmField val fallback: () -> Any?,
) {
    /** Active and finished subtitle downloads by subtitle id. */
    @JvmField val downloads = LinkedHashMap<String, Job>()

    @JvmField val playlistState = MutableStateFlow(storage.load())

    @JvmField val currentPlaylist: StateFlow<Playlist?> = playlistState

    /** The subtitle's file, from the disk cache or downloaded now; null when it can't be had. */
    suspend fun fetchSubtitle(subtitle: SubtitleRef): File? = diskCache.find(subtitle.id) ?: fetchFile(subtitle)

    /** Joins the subtitle's active download, or starts one. */
    @Suppress("UNCHECKED_CAST")
    suspend fun fetchFile(subtitle: SubtitleRef): File? {
        val active = downloads[subtitle.id]?.takeIf { it.isActive } as Deferred<File?>?
        val download = active ?: scope.async { loadSubtitleFile(subtitle) }.also { downloads[subtitle.id] = it }
        return download.await()
    }

    /** Keeps changed playlist settings with the stored playlist. */
    fun updateSettings(settings: PlaylistSettings) {
        val updated = Playlist.withSettings(playlistState.value ?: return, settings)
        storage.save(updated)
        playlistState.value = updated
    }
}
