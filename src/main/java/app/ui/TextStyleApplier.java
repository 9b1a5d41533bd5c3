package app.ui;

import android.graphics.Typeface;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Applied to a TextView together with a flag. Views tagged "latin" are left unchanged.
 */
public final class TextStyleApplier implements Function2 {
    public final boolean boldEnabled;
    public final boolean startAligned;

    public TextStyleApplier(boolean boldEnabled, boolean startAligned) {
        this.boldEnabled = boldEnabled;
        this.startAligned = startAligned;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        TextView textView = (TextView) obj;
        boolean flag = (Boolean) obj2;
        if (!Intrinsics.areEqual(textView.getTag(), "latin")) {
            if (this.boldEnabled) {
                Typeface typeface = textView.getTypeface();
                // Which replacement typeface is set depends on whether the current one is bold.
                textView.setTypeface((typeface != null && typeface.isBold()) ? Typography.bold : Typography.regular);
            }
            // Start-gravity text follows the view's layout direction
            if (this.startAligned && !flag && (textView.getGravity() & 0x800007) == 8388611) {
                textView.setTextAlignment(5);
            }
        }
        return Unit.INSTANCE;
    }
}
