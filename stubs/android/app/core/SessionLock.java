// Stand-in for media3's decoder counters: TaskRunner takes their lock and hands them to the analytics event.
package app.core;

public final class SessionLock {
}
