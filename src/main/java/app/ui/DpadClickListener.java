package app.ui;

import android.view.KeyEvent;
import android.view.View;

public final class DpadClickListener implements View.OnKeyListener {
    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
        // Click on release of D-pad center, Enter, gamepad A/Select or numpad Enter
        if (keyEvent.getAction() == 1 && keyEvent.getRepeatCount() == 0
                && (keyCode == 23 || keyCode == 66 || keyCode == 96 || keyCode == 109 || keyCode == 160)) {
            // Only key-up (action 1) with no repeat is consumed; key-down events fall through to
            // other handlers.
            v.performClick();
            return true;
        }
        return false;
    }
}
