package common;

import android.view.View;

import tv.teleremote.ir.ui.MainActivity;

/** Index 11 hides the activity's notice text once it has faded out. */
public final class TargetRunnable implements Runnable {
    public final int index;
    public final Object target;

    public TargetRunnable(int index, Object target) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final void run() {
        ((MainActivity) target).binding.fifth.setVisibility(View.GONE);
    }
}
