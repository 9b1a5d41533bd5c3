// Stand-in for media3's playback info update: how many pending operations it covers and an optional seek.
package app.core;

public final class PeriodPosition {
   public final int count;
   public final boolean hasState;
   public final int position;
   public final Object info;

   public PeriodPosition(int count, boolean hasState, int position, Object info) {
      this.count = count;
      this.hasState = hasState;
      this.position = position;
      this.info = info;
   }
}
