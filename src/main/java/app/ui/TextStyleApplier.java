/*
 * Applies the app's typefaces and start alignment to one TextView, as a Function2 taking the view
 * and a Boolean. boldEnabled enables the typeface swap and startAligned the alignment change.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Applied to a TextView together with whether its layout chose its text alignment. Views tagged
 * "latin" are left unchanged.
 */
public final class TextStyleApplier implements Function2 {
    public final boolean boldEnabled;
    public final boolean startAligned;

    public TextStyleApplier(boolean boldEnabled, boolean startAligned) {
        this.boldEnabled = boldEnabled;
        this.startAligned = startAligned;
    }

    @Override
    public final Object invoke(Object view, Object alignment) {
        TextView textView = (TextView) view;
        // Unboxing throws NullPointerException if alignment is null.
        boolean alignmentChosen = (Boolean) alignment;
        if (!Intrinsics.areEqual(textView.getTag(), "latin")) {
            if (this.boldEnabled) {
                Typeface typeface = textView.getTypeface();
                // A bold current face maps to Typography.bold. Any other face, including a null
                // one, maps to Typography.regular.
                textView.setTypeface((typeface != null && typeface.isBold()) ? Typography.bold : Typography.regular);
            }
            // Start-gravity text follows the view's layout direction
            if (this.startAligned && !alignmentChosen && (textView.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.START) {
                textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            }
        }
        return Unit.INSTANCE;
    }
}
