// Stand-in for media3's analytics event time; no listener reads one here, so it holds nothing.
package analytics;

public final class EventTime {
}
