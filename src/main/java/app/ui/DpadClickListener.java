package app.ui;

import static android.view.KeyEvent.ACTION_UP;
import static android.view.KeyEvent.KEYCODE_BUTTON_A;
import static android.view.KeyEvent.KEYCODE_BUTTON_SELECT;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_ENTER;
import static android.view.KeyEvent.KEYCODE_NUMPAD_ENTER;

import android.view.KeyEvent;
import android.view.View;

public final class DpadClickListener implements View.OnKeyListener {
    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
        // Click on release of D-pad center, Enter, gamepad A/Select or numpad Enter
        if (keyEvent.getAction() == ACTION_UP && keyEvent.getRepeatCount() == 0
                && (keyCode == KEYCODE_DPAD_CENTER || keyCode == KEYCODE_ENTER || keyCode == KEYCODE_BUTTON_A || keyCode == KEYCODE_BUTTON_SELECT || keyCode == KEYCODE_NUMPAD_ENTER)) {
            // Only key-up with no repeat is consumed; key-down events fall through to
            // other handlers.
            v.performClick();
            return true;
        }
        return false;
    }
}
