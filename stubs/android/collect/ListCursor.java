// Stand-in for the media3 list cursor that Lazy keeps an empty one of.
package collect;

import java.util.List;

public final class ListCursor {
   public final List<?> items;

   public ListCursor(List<?> items) {
      this.items = items;
   }
}
