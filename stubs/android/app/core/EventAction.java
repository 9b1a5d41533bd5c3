// Stand-in for media3's analytics events that carry nothing but their kind.
package app.core;

import analytics.AnalyticsCollector;

public final class EventAction implements ListenerSet.Event {
   public final int kind;

   public EventAction(int kind) {
      this.kind = kind;
   }

   @Override
   public void invoke(Object listener) {
      ((AnalyticsCollector.Listener)listener).onEvent(this.kind, null, null);
   }
}
