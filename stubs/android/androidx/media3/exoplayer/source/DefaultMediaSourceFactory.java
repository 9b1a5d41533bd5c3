// Stand-in for androidx.media3.exoplayer.source.DefaultMediaSourceFactory: pairs an item with the data-source chain.
package androidx.media3.exoplayer.source;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;

/**
 * Only wraps item and factory; media3 builds a format-specific source.
 */
public final class DefaultMediaSourceFactory {
    private final DataSource.Factory dataSourceFactory;

    public DefaultMediaSourceFactory(DataSource.Factory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }

    public MediaSource createMediaSource(MediaItem mediaItem) {
        return new MediaSource(mediaItem, dataSourceFactory);
    }
}
