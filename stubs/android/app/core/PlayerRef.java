// Stand-in for media3's reference from a component back to the player internals.
package app.core;

public final class PlayerRef {
   public final PlayerCore player;

   public PlayerRef(PlayerCore player) {
      this.player = player;
   }
}
