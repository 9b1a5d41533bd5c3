// Stand-in for media3's analytics events that carry a time and a value (ListenerSet sends them to no one).
package dispatch;

import analytics.EventTime;
import app.core.ListenerSet;

public final class EventRunnable implements ListenerSet.Event {
   public EventRunnable(EventTime eventTime, Object payload, int kind) {
   }
}
