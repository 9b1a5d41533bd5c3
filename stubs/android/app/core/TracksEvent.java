// Stand-in for media3's tracks-changed event: tells a Player.Listener the new tracks.
package app.core;

import androidx.media3.common.Player;
import androidx.media3.common.Tracks;

public final class TracksEvent implements ListenerSet.Event {
   public final Tracks tracks;

   public TracksEvent(Tracks tracks) {
      this.tracks = tracks;
   }

   @Override
   public void invoke(Object listener) {
      ((Player.Listener)listener).onTracksChanged(this.tracks);
   }
}
