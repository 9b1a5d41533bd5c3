// Stand-in for Guava's Iterables.getFirst / getLast as the endpoint picker uses them.
package collect;

import java.util.List;

public final class RandomUtils {
   public static Object firstOrDefault(List list, Object defaultValue) {
      return list.isEmpty() ? defaultValue : list.get(0);
   }

   public static Object last(List list) {
      return list.get(list.size() - 1);
   }
}
