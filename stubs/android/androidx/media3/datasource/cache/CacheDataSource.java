// Stand-in for androidx.media3.datasource.cache.CacheDataSource: serves a cached body, else reads upstream and caches it.
package androidx.media3.datasource.cache;

import android.net.Uri;
import androidx.media3.datasource.DataSource;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class CacheDataSource implements DataSource {
    public static final int FLAG_IGNORE_CACHE_ON_ERROR = 2;

    private final SimpleCache cache;
    private final DataSource upstream;
    private final int flags;
    private CacheDataSink sink;
    private FileInputStream cached;
    private boolean upstreamOpen;

    private CacheDataSource(SimpleCache cache, DataSource upstream, CacheDataSink sink, int flags) {
        this.cache = cache;
        this.upstream = upstream;
        this.sink = sink;
        this.flags = flags;
    }

    @Override
    public long open(Uri uri) throws IOException {
        // The whole URI string is the key, and a body is cached only whole, while media3 stores
        // byte ranges as separate spans and can serve a cached part while reading the rest
        // upstream.
        String key = uri.toString();
        File file = cache.getCachedFile(key);
        if (file != null) {
            try {
                cached = new FileInputStream(file);
                return file.length();
            } catch (IOException e) {
                ignoreOrThrow(e);
            }
        }
        long length = upstream.open(uri);
        upstreamOpen = true;
        if (sink != null) {
            try {
                sink.open(key);
            } catch (IOException e) {
                sink = null;
                ignoreOrThrow(e);
            }
        }
        return length;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (cached != null) {
            return cached.read(buffer, offset, length);
        }
        int read = upstream.read(buffer, offset, length);
        if (sink != null) {
            try {
                if (read == -1) {
                    sink.close();
                    sink = null;
                } else {
                    sink.write(buffer, offset, read);
                }
            } catch (IOException e) {
                sink.discard();
                sink = null;
                ignoreOrThrow(e);
            }
        }
        return read;
    }

    @Override
    public void close() throws IOException {
        // A body not read to its end is dropped here, while media3 keeps the spans already written
        // in its cache.
        if (sink != null) {
            sink.discard();
            sink = null;
        }
        if (cached != null) {
            cached.close();
            cached = null;
        }
        if (upstreamOpen) {
            upstreamOpen = false;
            upstream.close();
        }
    }

    /** With FLAG_IGNORE_CACHE_ON_ERROR a cache failure only bypasses the cache. */
    private void ignoreOrThrow(IOException e) throws IOException {
        if ((flags & FLAG_IGNORE_CACHE_ON_ERROR) == 0) {
            throw e;
        }
    }

    public static final class Factory implements DataSource.Factory {
        private SimpleCache cache;
        private DataSource.Factory upstreamFactory;
        private CacheDataSink.Factory sinkFactory;
        private int flags;

        public Factory setCache(SimpleCache cache) {
            this.cache = cache;
            return this;
        }

        public Factory setUpstreamDataSourceFactory(DataSource.Factory upstreamFactory) {
            this.upstreamFactory = upstreamFactory;
            return this;
        }

        public Factory setCacheWriteDataSinkFactory(CacheDataSink.Factory sinkFactory) {
            this.sinkFactory = sinkFactory;
            return this;
        }

        public Factory setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        @Override
        public CacheDataSource createDataSource() {
            return new CacheDataSource(cache, upstreamFactory.createDataSource(),
                    sinkFactory == null ? null : sinkFactory.createDataSink(), flags);
        }
    }
}
