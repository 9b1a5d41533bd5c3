// Stand-in for media3's analytics event time: when, and for which period.
package analytics;

import source.PeriodKey;

public final class EventTime {
   public final long realtimeMs;
   public final PeriodKey period;

   public EventTime(long realtimeMs, PeriodKey period) {
      this.realtimeMs = realtimeMs;
      this.period = period;
   }
}
