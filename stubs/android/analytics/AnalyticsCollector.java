// Stand-in for media3's analytics collector: stamps events with a time and period and sends them to its listeners.
package analytics;

import android.os.SystemClock;

import app.core.ListenerSet;
import source.PeriodKey;

public final class AnalyticsCollector {
   public interface Listener {
      void onEvent(int kind, EventTime eventTime, Object payload);
   }

   public static final class PeriodQueue {
      public Object currentPeriod;
   }

   public final PeriodQueue queue = new PeriodQueue();
   public final ListenerSet listeners = new ListenerSet();

   public EventTime createEventTime(PeriodKey period) {
      return new EventTime(SystemClock.elapsedRealtime(), period);
   }

   /** The event carries what it passes on (eventTime included, where it has one). */
   public void sendEvent(EventTime eventTime, int eventId, ListenerSet.Event event) {
      this.listeners.sendEvent(eventId, event);
   }
}
