// Stand-in for media3's audio renderer as the owner of an event dispatcher.
package audio;

public final class Owner {
   public SessionHolder eventDispatcher;
}
