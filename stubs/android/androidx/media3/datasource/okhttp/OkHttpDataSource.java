// Stand-in for androidx.media3.datasource.okhttp.OkHttpDataSource: GETs the URI with the app's OkHttp client.
package androidx.media3.datasource.okhttp;

import android.net.Uri;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.HttpDataSource;
import java.io.IOException;
import java.io.InputStream;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttpDataSource implements HttpDataSource {
    private final Call.Factory callFactory;
    private final String userAgent;
    private Response response;
    private InputStream body;

    private OkHttpDataSource(Call.Factory callFactory, String userAgent) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
    }

    @Override
    public long open(Uri uri) throws IOException {
        Request.Builder request = new Request.Builder().url(uri.toString());
        if (userAgent != null) {
            request.header("User-Agent", userAgent);
        }
        // Connection failures leave as the raw IOException from OkHttp, while media3 wraps them in
        // an HttpDataSourceException.
        Response answer = callFactory.newCall(request.build()).execute();
        if (!answer.isSuccessful()) {
            answer.close();
            throw new InvalidResponseCodeException(answer.code(), answer.message());
        }
        response = answer;
        body = answer.body().byteStream();
        return answer.body().contentLength();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return body.read(buffer, offset, length);
    }

    @Override
    public void close() {
        if (response != null) {
            response.close();
        }
        response = null;
        body = null;
    }

    public static final class Factory implements DataSource.Factory {
        private final Call.Factory callFactory;
        private String userAgent;

        public Factory(Call.Factory callFactory) {
            this.callFactory = callFactory;
        }

        public Factory setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        @Override
        public OkHttpDataSource createDataSource() {
            return new OkHttpDataSource(callFactory, userAgent);
        }
    }
}
