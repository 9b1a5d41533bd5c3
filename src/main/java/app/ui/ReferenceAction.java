/*
 * Wraps a no-argument action bound to a receiver, and kind chooses which one runs. Kind 0 inflates
 * the confirm layout, checks its four child views, sets disconnect texts, wires cancel and confirm
 * listeners and shows a themed Dialog. The activity's activeDialog is set to that Dialog before
 * show. Any other kind resets the attempt count and calls connect, but only when a device token
 * exists and the state is not ConnectionOnline. Both paths return Unit.INSTANCE.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

import app.dialog.PairingDialog;
import app.remote.AppContainer;
import app.remote.ConnectionOnline;
import app.remote.DeviceLink;
import app.widget.ActionClickListener;

import tv.teleremote.ir.R;
import tv.teleremote.ir.ui.MainActivity;

/**
 * A no-argument callable bound to the receiver. Kind 0 shows the disconnect confirmation on a
 * MainActivity; any other kind reconnects the deviceLink of an AppContainer.
 */
public final class ReferenceAction extends FunctionReferenceImpl implements Function0 {
    public final int kind;

    public ReferenceAction(int arity, Object receiver, Class owner, String name, String signature, int flags, int extraFlags, int kind) {
        super(arity, receiver, owner, name, signature, flags);
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // receiver is the bound receiver that the constructor passed to FunctionReferenceImpl.
        Object target = receiver;
        switch (kind) {
            case 0: {
                MainActivity mainActivity = (MainActivity) target;
                int marker = MainActivity.initMarker;
                // Inflated without a parent. The root is used as the Dialog's content view further
                // down.
                View view = mainActivity.getLayoutInflater().inflate(R.layout.dialog_confirm, null, false);
                // Each missingId update precedes its lookup, so the exception names the first
                // child the layout lacks. Example: a missing message view reports message.
                int missingId = R.id.cancel_button;
                Button cancelButton = (Button) view.findViewById(R.id.cancel_button);
                if (cancelButton != null) {
                    missingId = R.id.confirm_button;
                    Button confirmButton = (Button) view.findViewById(R.id.confirm_button);
                    if (confirmButton != null) {
                        missingId = R.id.message;
                        TextView messageView = (TextView) view.findViewById(R.id.message);
                        if (messageView != null) {
                            missingId = R.id.title;
                            TextView titleView = (TextView) view.findViewById(R.id.title);
                            if (titleView != null) {
                                LinearLayout linearLayout = (LinearLayout) view;
                                // Groups the views for FocusOnShowListener, which the dialog's
                                // show listener uses below.
                                PairingDialog pairingDialog = new PairingDialog(linearLayout, cancelButton, confirmButton, messageView, titleView);
                                titleView.setText(R.string.disconnect_title);
                                messageView.setText(R.string.disconnect_message);
                                confirmButton.setText(R.string.disconnect_confirm);
                                Dialog dialog = new Dialog(mainActivity, R.style.Theme_TeleRemote_Dialog);
                                dialog.setContentView(linearLayout);
                                Typography.applyFonts(linearLayout);
                                Typography.align(linearLayout);
                                // Cancel gets only the dialog. Confirm gets the dialog and the
                                // activity.
                                cancelButton.setOnClickListener(new ActionClickListener(7, dialog));
                                confirmButton.setOnClickListener(new DialogClickListener(0, dialog, mainActivity));
                                dialog.setOnShowListener(new FocusOnShowListener(pairingDialog));
                                // Stored before show, so the activity holds the dialog from the
                                // moment it appears.
                                mainActivity.activeDialog = dialog;
                                dialog.show();
                                return Unit.INSTANCE;
                            }
                        }
                    }
                }
                throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
            }
            default: {
                // Reads the container's sessionManager field, which holds the DeviceLink.
                DeviceLink deviceLink = ((AppContainer) target).sessionManager;
                // Reconnect when a device is set and the link is not online
                if (deviceLink.deviceToken != null && !Intrinsics.areEqual(deviceLink.state.getValue(), ConnectionOnline.INSTANCE)) {
                    // The count restarts at 0 before each manual connect. With no token, or when
                    // already online, nothing changes.
                    deviceLink.attemptCount = 0;
                    deviceLink.connect();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
