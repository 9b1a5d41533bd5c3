// Stand-in for androidx.media3.datasource.cache.NoOpCacheEvictor: the cache keeps every file (nothing is evicted).
package androidx.media3.datasource.cache;

public final class NoOpCacheEvictor {
    public NoOpCacheEvictor() {}
}
