// Stand-in for media3's playlist timeline: the children's timelines one after another.
package app.core;

import media.Timeline;

public final class ArrayTimeline extends Timeline {
   public Timeline[] timelines;
}
