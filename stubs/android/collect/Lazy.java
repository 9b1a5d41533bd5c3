// Stand-in for the media3 lazy holder HomePresenter keeps a Registry in.
package collect;

import java.util.Collections;

public final class Lazy {
   public static final ListCursor EMPTY_CURSOR = new ListCursor(Collections.emptyList());

   public final Object value;

   private Lazy(Object value) {
      this.value = value;
   }

   public static Lazy of(Object value) {
      return new Lazy(value);
   }
}
