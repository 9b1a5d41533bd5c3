// Stand-in for media3's posted audio event: sends the event to the player's analytics on the dispatcher's thread.
package audio;

import analytics.AnalyticsCollector;
import analytics.EventTime;
import dispatch.EventRunnable;
import source.PeriodKey;

public final class SessionTask implements Runnable {
   public final SessionHolder holder;
   public final SessionEvent event;
   public final int kind;

   public SessionTask(SessionHolder holder, SessionEvent event, int kind) {
      this.holder = holder;
      this.event = event;
      this.kind = kind;
   }

   @Override
   public void run() {
      AnalyticsCollector analytics = this.holder.listener.player.analytics;
      EventTime eventTime = analytics.createEventTime((PeriodKey)analytics.queue.currentPeriod);
      analytics.sendEvent(eventTime, this.kind, new EventRunnable(eventTime, this.event, this.kind));
   }
}
