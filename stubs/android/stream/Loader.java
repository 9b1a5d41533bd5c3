// Stand-in for media3's playlist tracker as a load callback: its playlist bundles by Uri.
package stream;

import android.net.Uri;

import java.util.HashMap;

import cache.CacheEntry;

public final class Loader {
   public static final class Tracker {
      public final HashMap<Uri, CacheEntry> entries = new HashMap<>();
   }

   public final Tracker tracker = new Tracker();
}
