// Stand-in for androidx.media3.datasource.DataSource: reads the bytes at a URI (the player's data-source chain).
package androidx.media3.datasource;

import android.net.Uri;
import java.io.IOException;

public interface DataSource {
    /** Opens uri; returns its length in bytes, or -1 when unknown. */
    long open(Uri uri) throws IOException;

    /** Reads up to length bytes; -1 at the end of the data. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
