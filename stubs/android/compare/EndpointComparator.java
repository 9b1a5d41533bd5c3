// Stand-in for media3's comparator of endpoints (R8 folded it with others by kind): lower group first, then by id.
package compare;

import java.util.Comparator;

import routing.Endpoint;

public final class EndpointComparator implements Comparator<Endpoint> {
   /** Only the endpoint order is used here, whatever the kind. */
   public EndpointComparator(int kind) {
   }

   @Override
   public int compare(Endpoint first, Endpoint second) {
      int byGroup = Integer.compare(first.group, second.group);
      return byGroup != 0 ? byGroup : first.id.compareTo(second.id);
   }
}
