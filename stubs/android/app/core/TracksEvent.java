// Stand-in for media3's tracks-changed event (ListenerSet sends it to no one).
package app.core;

import androidx.media3.common.Tracks;

public final class TracksEvent implements ListenerSet.Event {
   public TracksEvent(Tracks tracks) {
   }
}
