// Stand-in for media3's BaseUrl as the endpoint picker reads it: an id, a priority group and a weight.
package routing;

public final class Endpoint {
   public String id;
   public int group;
   public int weight;
}
