// Stand-in for media3's Timeline: what is set on the player (the stand-in player reports no timeline changes).
package androidx.media3.common;

public final class Timeline {
}
