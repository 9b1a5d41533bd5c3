// Stand-in for androidx.media3.datasource.cache.SimpleCache: whole bodies on disk, one file per cache key (URL).
package androidx.media3.datasource.cache;

import androidx.media3.database.StandaloneDatabaseProvider;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SimpleCache {
    private final File cacheDir;
    private boolean released;

    /** The evictor and the database are unused: files are found by name and never evicted. */
    public SimpleCache(File cacheDir, NoOpCacheEvictor evictor, StandaloneDatabaseProvider databaseProvider) {
        this.cacheDir = cacheDir;
    }

    /** After release the cache serves and takes nothing; its files stay on disk. */
    public synchronized void release() {
        released = true;
    }

    /** The complete body cached for key, or null. */
    synchronized File getCachedFile(String key) {
        File file = fileFor(key);
        return !released && file.isFile() ? file : null;
    }

    /** A new file to write key's body into; commitFile makes it the cached body. */
    synchronized File startFile(String key) throws IOException {
        if (released) {
            throw new IOException("The cache was released");
        }
        cacheDir.mkdirs();
        return File.createTempFile(name(key), ".part", cacheDir);
    }

    synchronized void commitFile(File file, String key) throws IOException {
        if (!file.renameTo(fileFor(key))) {
            throw new IOException("Can't commit " + file);
        }
    }

    private File fileFor(String key) {
        return new File(cacheDir, name(key) + ".bin");
    }

    private static String name(String key) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
