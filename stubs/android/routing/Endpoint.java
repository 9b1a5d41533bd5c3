// Stand-in for media3's BaseUrl as the endpoint picker reads it: an id, a priority group and a weight.
package routing;

public final class Endpoint {
   public final String id;
   public final int group;
   public final int weight;

   public Endpoint(String id, int group, int weight) {
      this.id = id;
      this.group = group;
      this.weight = weight;
   }
}
