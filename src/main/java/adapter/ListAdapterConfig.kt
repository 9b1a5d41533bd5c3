package adapter

import app.model.player.PlaylistItem
import app.model.ui.PlaybackController
import kotlinx.coroutines.launch

/** The playlist row click listener. Kind 2, the only one the app makes: [player] plays the row. */
class ListAdapterConfig(val kind: Int, val player: PlaybackController) {
    fun onItemClick(item: PlaylistItem) {
        player.scope.launch { player.loadItem(item) }
    }
}
