package adapter

import app.model.player.PlaylistItem
import app.model.ui.PlaybackController
import kotlinx.coroutines.launch

/** The playlist row click listener. Kind 2, the only one the app makes: [target] is the player, which plays the row. */
class ListAdapterConfig(val kind: Int, val target: Any) {
    fun onItemClick(item: PlaylistItem) {
        val player = target as PlaybackController
        player.scope.launch { player.loadItem(item) }
    }
}
