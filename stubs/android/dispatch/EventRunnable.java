// Stand-in for media3's analytics events that carry a time and a value.
package dispatch;

import analytics.AnalyticsCollector;
import analytics.EventTime;
import app.core.ListenerSet;

public final class EventRunnable implements ListenerSet.Event {
   public final EventTime eventTime;
   public final Object payload;
   public final int kind;

   public EventRunnable(EventTime eventTime, Object payload, int kind) {
      this.eventTime = eventTime;
      this.payload = payload;
      this.kind = kind;
   }

   @Override
   public void invoke(Object listener) {
      ((AnalyticsCollector.Listener)listener).onEvent(this.kind, this.eventTime, this.payload);
   }
}
