/*
 * A click listener that picks its action by kind: kind 7 casts target to a Dialog and dismisses
 * it, and every other kind casts target to a no-argument Kotlin function and calls it, so a target
 * of the wrong type throws ClassCastException on click.
 */
package app.widget;

import android.app.Dialog;
import android.view.View;

import kotlin.jvm.functions.Function0;

/** Kinds 5 and 6 run the target callback; kind 7 dismisses the target dialog. */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ActionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        if (kind == 7) {
            ((Dialog) target).dismiss();
        } else {
            ((Function0) target).invoke();
        }
    }
}
