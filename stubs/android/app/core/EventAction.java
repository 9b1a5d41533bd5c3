// Stand-in for media3's analytics events that carry nothing but their kind (ListenerSet sends them to no one).
package app.core;

public final class EventAction implements ListenerSet.Event {
   public EventAction(int kind) {
   }
}
