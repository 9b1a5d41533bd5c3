// Stand-in for media3's Timeline: its periods by uid, each with its start in the window.
package media;

import java.util.HashMap;
import java.util.Map;

public class Timeline {
   public final Map<Object, Long> periodOffsetsUs = new HashMap<>();

   public boolean isEmpty() {
      return this.periodOffsetsUs.isEmpty();
   }

   /** Fills period with the period of that uid; an unknown uid throws. */
   public Period getPeriod(Object periodUid, Period period) {
      Long offsetUs = this.periodOffsetsUs.get(periodUid);
      if (offsetUs == null) {
         throw new IllegalArgumentException("no period " + periodUid);
      }
      period.positionInWindowUs = offsetUs;
      return period;
   }
}
