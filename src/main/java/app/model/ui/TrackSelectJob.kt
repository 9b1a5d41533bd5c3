package app.model.ui

import app.model.player.PlaylistItem
import kotlinx.coroutines.CoroutineScope

/** The task PlayerListener launches when an item ends: it loads the next item of the order. */
class TrackSelectJob(
    @JvmField val controller: PlaybackController,
    @JvmField val item: PlaylistItem,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        controller.loadItem(item)
    }
}
