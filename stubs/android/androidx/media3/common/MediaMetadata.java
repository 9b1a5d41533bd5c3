// Stand-in for androidx.media3.common.MediaMetadata: an item's title, which the stand-in player never shows.
package androidx.media3.common;

public final class MediaMetadata {
    public static final class Builder {
        public Builder setTitle(CharSequence title) {
            return this;
        }

        public MediaMetadata build() {
            return new MediaMetadata();
        }
    }
}
