// Stand-in for media3's Timeline: the number of windows of what is set on the player.
package androidx.media3.common;

public final class Timeline {
    public final int windowCount;

    public Timeline(int windowCount) {
        this.windowCount = windowCount;
    }
}
