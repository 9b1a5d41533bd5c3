// Stand-in for media3's listener set: the listeners an event is sent to.
package app.core;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerSet {
   public interface Event {
      void invoke(Object listener);
   }

   private final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<>();

   public void add(Object listener) {
      this.listeners.add(listener);
   }

   /** Runs the event on every listener, in the order they were added; eventId only names the event. */
   public void sendEvent(int eventId, Event event) {
      for (Object listener : this.listeners) {
         event.invoke(listener);
      }
   }
}
