// Stand-in for androidx.media3.ui.SubtitleView: where subtitles sit; keeps the bottom padding it is given.
package androidx.media3.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SubtitleView extends View {
    private float bottomPaddingFraction = 0.08f;

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The share of the view's height kept free below the subtitles. */
    public void setBottomPaddingFraction(float fraction) {
        if (bottomPaddingFraction != fraction) {
            bottomPaddingFraction = fraction;
            invalidate();
        }
    }
}
