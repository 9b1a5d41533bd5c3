// Stand-in for media3's Cue: text or a bitmap. Nothing here draws a cue, so its placement is not kept.
package text;

import android.graphics.Bitmap;
import android.text.Layout;

public final class SubtitleCue {
   public final CharSequence text;
   public final Bitmap bitmap;

   public SubtitleCue(CharSequence text, Layout.Alignment textAlignment, Layout.Alignment multiRowAlignment, Bitmap bitmap, float line, int lineType, int lineAnchor, float position, int positionAnchor, int textSizeType, float textSize, float size, float bitmapHeight, boolean windowColorSet, int windowColor, int verticalType, float shearDegrees) {
      this.text = text;
      this.bitmap = bitmap;
   }
}
