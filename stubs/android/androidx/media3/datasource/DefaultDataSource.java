// Stand-in for androidx.media3.datasource.DefaultDataSource: local files itself, everything else upstream.
package androidx.media3.datasource;

import android.content.Context;
import android.net.Uri;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class DefaultDataSource implements DataSource {
    private final DataSource.Factory baseDataSourceFactory;
    private FileInputStream file;
    private DataSource base;

    private DefaultDataSource(DataSource.Factory baseDataSourceFactory) {
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public long open(Uri uri) throws IOException {
        // Only file URIs and scheme-less paths are read locally, and asset, content, data and
        // resource URIs go upstream, while media3 serves those schemes itself.
        if (uri.getScheme() == null || uri.getScheme().equals("file")) {
            File source = new File(uri.getPath());
            // A missing file throws FileNotFoundException.
            file = new FileInputStream(source);
            return source.length();
        }
        base = baseDataSourceFactory.createDataSource();
        return base.open(uri);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return file != null ? file.read(buffer, offset, length) : base.read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        if (file != null) {
            file.close();
        }
        if (base != null) {
            base.close();
        }
        file = null;
        base = null;
    }

    public static final class Factory implements DataSource.Factory {
        private final DataSource.Factory baseDataSourceFactory;

        public Factory(Context context, DataSource.Factory baseDataSourceFactory) {
            this.baseDataSourceFactory = baseDataSourceFactory;
        }

        @Override
        public DefaultDataSource createDataSource() {
            return new DefaultDataSource(baseDataSourceFactory);
        }
    }
}
