// Stand-in for media3's audio event value handed to the analytics listeners.
package audio;

public final class SessionEvent {
}
