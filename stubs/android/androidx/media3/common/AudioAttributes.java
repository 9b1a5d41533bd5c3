// Stand-in for androidx.media3.common.AudioAttributes: the content type the player is built with, which the
// stand-in player, playing no sound, doesn't read.
package androidx.media3.common;

public final class AudioAttributes {
    public static final class Builder {
        public Builder setContentType(int contentType) {
            return this;
        }

        public AudioAttributes build() {
            return new AudioAttributes();
        }
    }
}
