// Stand-in for media3's playlist bundle: one media playlist, loaded now or on its handler. The app plays no
// media playlists, so a load fetches nothing.
package cache;

import android.net.Uri;
import android.os.Handler;

import app.core.TaskRunner;

public final class CacheEntry {
   public Uri uri;
   public Handler handler;
   // a load is posted and has not run yet
   public boolean loading;

   /** Loads now, or posts one load (TaskRunner type 5) unless one is already waiting. */
   public void reload(boolean immediately) {
      if (immediately) {
         load(this.uri);
      } else if (!this.loading) {
         this.loading = true;
         this.handler.post(new TaskRunner(5, this, this.uri));
      }
   }

   public void load(Uri uri) {
   }
}
