/*
 * Routes a click to one of two actions chosen by the int type. Type 0 dismisses the Dialog held in
 * target, disables the primary button of the MainActivity held in argument, and launches a
 * MainActivityTask on it. Any other type passes the PlaylistItem in argument to the listener of
 * the PlaylistAdapter in target. Target and argument are cast according to the type, so callers
 * must pair them to match.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import app.model.player.PlaylistItem;

import app.databinding.HomeScreenBinding;

import kotlin.jvm.internal.Intrinsics;

import tv.teleremote.ir.ui.MainActivity;

public final class DialogClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;
    public final Object argument;

    public DialogClickListener(int type, Object target, Object argument) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View v) {
        int type = this.type;
        Object argument = this.argument;
        Object target = this.target;
        switch (type) {
            case 0:
                ((Dialog) target).dismiss();
                MainActivity mainActivity = (MainActivity) argument;
                HomePresenter homePresenter = mainActivity.homeScreen;
                if (homePresenter == null) {
                    // An unset homeScreen throws here, after the dialog has already been
                    // dismissed.
                    Intrinsics.throwUninitializedPropertyAccessException("homeScreen");
                    throw null;
                }
                ((HomeScreenBinding) homePresenter.view).primaryButton.setEnabled(false);
                mainActivity.launch(new MainActivityTask(mainActivity, 0));
                return;
            default:
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) target;
                PlaylistItem playlistItem = (PlaylistItem) argument;
                playlistAdapter.listener.onItemClick(playlistItem);
                return;
        }
    }
}
