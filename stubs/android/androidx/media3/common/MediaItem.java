// Stand-in for androidx.media3.common.MediaItem: what to play (id, URI, sideloaded subtitles, title).
package androidx.media3.common;

import android.net.Uri;
import java.util.Collections;
import java.util.List;

public final class MediaItem {
    public final String mediaId;
    public final Uri uri;
    public final List<SubtitleConfiguration> subtitleConfigurations;
    public final MediaMetadata mediaMetadata;

    private MediaItem(Builder builder) {
        mediaId = builder.mediaId;
        uri = builder.uri;
        subtitleConfigurations = builder.subtitleConfigurations;
        mediaMetadata = builder.mediaMetadata;
    }

    public static final class Builder {
        private String mediaId = "";
        private Uri uri;
        private List<SubtitleConfiguration> subtitleConfigurations = Collections.emptyList();
        private MediaMetadata mediaMetadata = new MediaMetadata.Builder().build();

        public Builder setMediaId(String mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setSubtitleConfigurations(List<SubtitleConfiguration> subtitleConfigurations) {
            this.subtitleConfigurations = Collections.unmodifiableList(subtitleConfigurations);
            return this;
        }

        public Builder setMediaMetadata(MediaMetadata mediaMetadata) {
            this.mediaMetadata = mediaMetadata;
            return this;
        }

        public MediaItem build() {
            return new MediaItem(this);
        }
    }

    /** A subtitle file played beside the media as its own text track. */
    public static final class SubtitleConfiguration {
        public final Uri uri;
        public final String id;
        public final String mimeType;
        public final String language;
        public final int selectionFlags;

        private SubtitleConfiguration(Builder builder) {
            uri = builder.uri;
            id = builder.id;
            mimeType = builder.mimeType;
            language = builder.language;
            selectionFlags = builder.selectionFlags;
        }

        public static final class Builder {
            private final Uri uri;
            private String id;
            private String mimeType;
            private String language;
            private int selectionFlags;

            public Builder(Uri uri) {
                this.uri = uri;
            }

            public Builder setId(String id) {
                this.id = id;
                return this;
            }

            public Builder setMimeType(String mimeType) {
                this.mimeType = mimeType;
                return this;
            }

            public Builder setLanguage(String language) {
                this.language = language;
                return this;
            }

            public Builder setSelectionFlags(int selectionFlags) {
                this.selectionFlags = selectionFlags;
                return this;
            }

            public SubtitleConfiguration build() {
                return new SubtitleConfiguration(this);
            }
        }
    }
}
