// Stand-in for androidx.media3.database.StandaloneDatabaseProvider: the cache needs no index database here.
package androidx.media3.database;

import android.content.Context;

public final class StandaloneDatabaseProvider {
    public StandaloneDatabaseProvider(Context context) {}
}
