// Stand-in for media3's load request: the Uri that was loaded.
package stream;

import android.net.Uri;

public final class SourceRequest {
   public Uri uri;
}
