/*
 * Declares an interface for objects that expose an opaque tag and a media timeline.
 */
package app.core;

import media.Timeline;

public interface MediaItemHolder {
   Object getTag();

   Timeline getTimeline();
}
