package app.ui;

import android.app.Dialog;
import android.support.v4.media.session.b_2;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import a.a_2;
import g4.d_2;
import i3.Function0;
import j3.Intrinsics;
import j3.h_2;
import w2.Unit;

import app.dialog.PairingDialog;
import app.remote.AppContainer;
import app.remote.ConnectionOnline;
import app.remote.DeviceLink;
import app.widget.ActionClickListener;

import tv.teleremote.ir.R;
import tv.teleremote.ir.ui.MainActivity;

/**
 * A no-argument callable bound to the receiver in i. Kind 0 shows the disconnect confirmation on a
 * MainActivity; any other kind reconnects the deviceLink of an AppContainer.
 */
public final class ReferenceAction extends h_2 implements Function0 {
    public final int kind;

    public ReferenceAction(int arity, Object receiver, Class owner, String name, String signature, int flags, int extraFlags, int kind) {
        super(arity, receiver, owner, name, signature, flags, extraFlags);
        this.kind = kind;
    }

    @Override
    public final Object h() {
        Object obj = i;
        switch (kind) {
            case 0: {
                MainActivity mainActivity = (MainActivity) obj;
                int marker = MainActivity.initMarker;
                View view = mainActivity.getLayoutInflater().inflate(R.layout.dialog_confirm, null, false);
                // missingId always holds the id being looked up, so the exception below names the
                // first view the layout lacks.
                int missingId = R.id.cancel_button;
                Button button = (Button) b_2.k(view, R.id.cancel_button);
                if (button != null) {
                    missingId = R.id.confirm_button;
                    Button button2 = (Button) b_2.k(view, R.id.confirm_button);
                    if (button2 != null) {
                        missingId = R.id.message;
                        TextView textView = (TextView) b_2.k(view, R.id.message);
                        if (textView != null) {
                            missingId = R.id.title;
                            TextView textView2 = (TextView) b_2.k(view, R.id.title);
                            if (textView2 != null) {
                                LinearLayout linearLayout = (LinearLayout) view;
                                PairingDialog pairingDialog = new PairingDialog(linearLayout, button, button2, textView, textView2);
                                textView2.setText(R.string.disconnect_title);
                                textView.setText(R.string.disconnect_message);
                                button2.setText(R.string.disconnect_confirm);
                                // The dialog is built only once all four views were found.
                                Dialog dialog = new Dialog(mainActivity, R.style.Theme_TeleRemote_Dialog);
                                dialog.setContentView(linearLayout);
                                a_2.b(linearLayout);
                                d_2.c(linearLayout);
                                button.setOnClickListener(new ActionClickListener(7, dialog));
                                button2.setOnClickListener(new DialogClickListener(0, dialog, mainActivity));
                                // The show listener receives the whole binding and runs only after
                                // dialog.show().
                                dialog.setOnShowListener(new FocusOnShowListener(pairingDialog));
                                // activeDialog is assigned before show(), so it holds the dialog
                                // while it is on screen.
                                mainActivity.activeDialog = dialog;
                                dialog.show();
                                return Unit.INSTANCE;
                            }
                        }
                    }
                }
                // Reached only when one of the lookups returned null.
                throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
            }
            default: {
                DeviceLink deviceLink = ((AppContainer) obj).deviceLink;
                // Reconnect when a device is set and the link is not online
                if (deviceLink.device != null && !Intrinsics.a(deviceLink.status.g(), ConnectionOnline.INSTANCE)) {
                    // A manual reconnect starts a fresh retry count, not one carried over from
                    // earlier failures.
                    deviceLink.retryCount = 0;
                    deviceLink.connect();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
