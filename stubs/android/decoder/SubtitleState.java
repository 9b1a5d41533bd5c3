// Stand-in for media3's PGS cue builder state: the palette, the bitmap data and the sizes read so far.
package decoder;

import media.ParsableBuffer;

public final class SubtitleState {
   public final int[] colors = new int[256];
   public final ParsableBuffer buffer = new ParsableBuffer();
   public boolean hasPalette;
   public int frameWidth;
   public int frameHeight;
   public int offsetX;
   public int offsetY;
   public int bitmapWidth;
   public int bitmapHeight;
}
