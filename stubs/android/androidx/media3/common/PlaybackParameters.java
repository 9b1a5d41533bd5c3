// Stand-in for media3's PlaybackParameters: the playback speed (this stand-in always plays at 1 and reports no change).
package androidx.media3.common;

public final class PlaybackParameters {
}
