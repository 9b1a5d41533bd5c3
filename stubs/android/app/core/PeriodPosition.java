// Stand-in for media3's playback info update: how many pending operations it covers and an optional seek.
package app.core;

public final class PeriodPosition {
   public int count;
   public boolean hasState;
   public int position;
   public Object info;
}
