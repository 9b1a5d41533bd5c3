package app.ui;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kotlin.jvm.functions.Function2;

/**
 * The app's typefaces, and TextStyleApplier run over every TextView of a view tree. The flag it gets
 * tells whether the layout already chose the view's text alignment.
 */
public final class Typography {
    public static final Typeface regular = Typeface.DEFAULT;
    public static final Typeface bold = Typeface.DEFAULT_BOLD;

    /** Sets the app's typefaces on the tree's text. */
    public static void applyFonts(View root) {
        applyTo(root, new TextStyleApplier(true, false));
    }

    /** Makes start-aligned text follow the views' layout direction. */
    public static void align(View root) {
        applyTo(root, new TextStyleApplier(false, true));
    }

    private static void applyTo(View view, Function2 applier) {
        if (view instanceof TextView) {
            applier.invoke(view, view.getTextAlignment() != View.TEXT_ALIGNMENT_GRAVITY);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTo(group.getChildAt(i), applier);
            }
        }
    }
}
