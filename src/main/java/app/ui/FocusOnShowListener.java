/*
 * A dialog show listener that requests focus for the given PairingDialog's focusTarget each time
 * the dialog is shown.
 */
package app.ui;

import android.content.DialogInterface;

import app.dialog.PairingDialog;

public final class FocusOnShowListener implements DialogInterface.OnShowListener {
    public final PairingDialog pairingDialog;

    public FocusOnShowListener(PairingDialog pairingDialog) {
        this.pairingDialog = pairingDialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        PairingDialog pairingDialog = this.pairingDialog;
        pairingDialog.focusTarget.requestFocus();
    }
}
