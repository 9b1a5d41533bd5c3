// Stand-in for androidx.media3.common.AudioAttributes: the content type the player is built with.
package androidx.media3.common;

public final class AudioAttributes {
    public final int contentType;

    private AudioAttributes(int contentType) {
        this.contentType = contentType;
    }

    public static final class Builder {
        private int contentType;

        public Builder setContentType(int contentType) {
            this.contentType = contentType;
            return this;
        }

        public AudioAttributes build() {
            return new AudioAttributes(contentType);
        }
    }
}
