// Stand-in for media3's Timeline.Period: where a period starts in its window.
package media;

public final class Period {
   public long positionInWindowUs;
}
