// Stand-in for androidx.media3.exoplayer.source.MediaSource: an item and the data sources that read it.
package androidx.media3.exoplayer.source;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;

public final class MediaSource {
    public final DataSource.Factory dataSourceFactory;
    private final MediaItem mediaItem;

    MediaSource(MediaItem mediaItem, DataSource.Factory dataSourceFactory) {
        this.mediaItem = mediaItem;
        this.dataSourceFactory = dataSourceFactory;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }
}
