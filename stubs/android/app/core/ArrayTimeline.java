// Stand-in for media3's playlist timeline: the children's timelines one after another.
package app.core;

import java.util.HashMap;
import java.util.Map;

import media.Timeline;

public final class ArrayTimeline extends Timeline {
   public final Timeline[] timelines;

   public ArrayTimeline(Timeline... timelines) {
      super(periodsOf(timelines));
      this.timelines = timelines;
   }

   private static Map<Object, Long> periodsOf(Timeline[] timelines) {
      Map<Object, Long> periods = new HashMap<>();
      for (Timeline timeline : timelines) {
         periods.putAll(timeline.periodOffsetsUs);
      }
      return periods;
   }
}
