// Stand-in for androidx.media3.datasource.cache.CacheDataSink: writes a body into the cache as it is read.
package androidx.media3.datasource.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class CacheDataSink {
    private final SimpleCache cache;
    private String key;
    private File file;
    private FileOutputStream out;

    private CacheDataSink(SimpleCache cache) {
        this.cache = cache;
    }

    void open(String key) throws IOException {
        this.key = key;
        file = cache.startFile(key);
        out = new FileOutputStream(file);
    }

    void write(byte[] buffer, int offset, int length) throws IOException {
        out.write(buffer, offset, length);
    }

    /** The whole body was written: it becomes the cached copy. */
    void close() throws IOException {
        out.close();
        cache.commitFile(file, key);
    }

    /** The body was not read to its end: what was written is dropped. */
    void discard() {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (IOException ignored) {
            // The file is deleted anyway.
        }
        file.delete();
    }

    public static final class Factory {
        private SimpleCache cache;

        public Factory setCache(SimpleCache cache) {
            this.cache = cache;
            return this;
        }

        public CacheDataSink createDataSink() {
            return new CacheDataSink(cache);
        }
    }
}
