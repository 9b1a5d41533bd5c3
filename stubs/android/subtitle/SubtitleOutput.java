// Stand-in for media3's CuesWithTiming: cues with their start and duration.
package subtitle;

import java.util.List;

public final class SubtitleOutput {
   public final List cues;
   public final long startTimeUs;
   public final long durationUs;

   public SubtitleOutput(List cues, long startTimeUs, long durationUs) {
      this.cues = cues;
      this.startTimeUs = startTimeUs;
      this.durationUs = durationUs;
   }
}
