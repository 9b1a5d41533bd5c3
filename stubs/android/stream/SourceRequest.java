// Stand-in for media3's load request: the Uri that was loaded.
package stream;

import android.net.Uri;

public final class SourceRequest {
   public final Uri uri;

   public SourceRequest(Uri uri) {
      this.uri = uri;
   }
}
