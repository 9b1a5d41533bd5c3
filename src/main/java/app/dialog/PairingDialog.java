package app.dialog;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of layout/dialog_confirm. The cancel button takes the focus when the dialog shows, so a
 * stray press of the remote's OK key does not unpair the TV.
 */
public final class PairingDialog {
    public final LinearLayout root;
    public final Button focusTarget;
    public final Button confirmButton;
    public final TextView message;
    public final TextView title;

    public PairingDialog(LinearLayout root, Button cancelButton, Button confirmButton, TextView message, TextView title) {
        this.root = root;
        this.focusTarget = cancelButton;
        this.confirmButton = confirmButton;
        this.message = message;
        this.title = title;
    }
}
