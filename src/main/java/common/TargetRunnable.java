package common;

import android.view.View;

import tv.teleremote.ir.ui.MainActivity;

/** Index 11 hides the activity's notice text once it has faded out. */
public final class TargetRunnable implements Runnable {
    public final int index;
    public final MainActivity activity;

    public TargetRunnable(int index, MainActivity activity) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.binding.fifth.setVisibility(View.GONE);
    }
}
