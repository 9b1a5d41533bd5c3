// Stand-in for media3's analytics collector. No analytics listener is registered in this app, so the events it
// is sent reach no one.
package analytics;

import app.core.ListenerSet;
import source.PeriodKey;

public final class AnalyticsCollector {
   public static final class PeriodQueue {
      public Object currentPeriod;
   }

   public final PeriodQueue queue = new PeriodQueue();

   public EventTime createEventTime(PeriodKey period) {
      return new EventTime();
   }

   public void sendEvent(EventTime eventTime, int eventId, ListenerSet.Event event) {
   }
}
