// Stand-in for media3's holder of one media source's timeline in the playlist.
package app.core;

import media.Timeline;

public final class PeriodHolder {
   public Timeline timeline;
}
