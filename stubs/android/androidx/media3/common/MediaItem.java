// Stand-in for androidx.media3.common.MediaItem: what to play (URI and sideloaded subtitles); the player reads
// nothing else of it.
package androidx.media3.common;

import android.net.Uri;
import java.util.Collections;
import java.util.List;

public final class MediaItem {
    public final Uri uri;
    public final List<SubtitleConfiguration> subtitleConfigurations;

    private MediaItem(Builder builder) {
        uri = builder.uri;
        subtitleConfigurations = builder.subtitleConfigurations;
    }

    public static final class Builder {
        private Uri uri;
        private List<SubtitleConfiguration> subtitleConfigurations = Collections.emptyList();

        /**
         * The media ID is dropped in this stub, unlike media3, whose MediaItem keeps it as
         * mediaId.
         */
        public Builder setMediaId(String mediaId) {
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

        /**
         * The metadata is dropped in this stub, unlike media3, which keeps it as mediaMetadata.
         */
        public Builder setMediaMetadata(MediaMetadata mediaMetadata) {
            return this;
        }

        public MediaItem build() {
            return new MediaItem(this);
        }
    }

    /** A subtitle file played beside the media as its own text track (the player shows no text, so its file is not read). */
    public static final class SubtitleConfiguration {
        public final String id;
        public final String mimeType;
        public final String language;
        public final int selectionFlags;

        private SubtitleConfiguration(Builder builder) {
            id = builder.id;
            mimeType = builder.mimeType;
            language = builder.language;
            selectionFlags = builder.selectionFlags;
        }

        public static final class Builder {
            private String id;
            private String mimeType;
            private String language;
            private int selectionFlags;

            /**
             * The URI is not stored in this stub, unlike media3, where a subtitle configuration
             * keeps its uri.
             */
            public Builder(Uri uri) {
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
