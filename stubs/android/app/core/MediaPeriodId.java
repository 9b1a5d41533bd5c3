// Stand-in for media3's playback info: timeline, current period and positions.
package app.core;

import media.Timeline;
import source.PeriodKey;

/**
 * Holds only four of playback info's fields; media3's has many more.
 */
public final class MediaPeriodId {
   public final Timeline timeline;
   public final PeriodKey periodKey;
   public final long requestedPositionUs;
   public final long positionUs;

   public MediaPeriodId(Timeline timeline, PeriodKey periodKey, long requestedPositionUs, long positionUs) {
      this.timeline = timeline;
      this.periodKey = periodKey;
      this.requestedPositionUs = requestedPositionUs;
      this.positionUs = positionUs;
   }
}
