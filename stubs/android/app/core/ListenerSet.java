// Stand-in for media3's listener set. Nothing in this app registers a listener with one, so the events sent to
// it reach no one.
package app.core;

public final class ListenerSet {
   /** An event for the set's listeners. */
   public interface Event {
   }

   /** eventId only names the event. */
   public void sendEvent(int eventId, Event event) {
   }
}
