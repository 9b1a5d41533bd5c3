package app.ui;

import android.app.Dialog;
import android.view.View;

import app.model.player.PlaylistItem;

import app.databinding.HomeScreenBinding;

import kotlin.jvm.internal.Intrinsics;

import tv.teleremote.ir.ui.MainActivity;

/**
 * Type 0 handles a dialog confirm on the main activity. Any other type forwards a playlist item
 * click to the adapter's listener.
 */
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
        int i = this.type;
        Object obj = this.argument;
        Object obj2 = this.target;
        switch (i) {
            case 0:
                ((Dialog) obj2).dismiss();
                MainActivity mainActivity = (MainActivity) obj;
                int flags = MainActivity.initMarker;
                HomePresenter homePresenter = mainActivity.homeScreen;
                // Reaching this before homeScreen is assigned throws an uninitialized-property
                // exception.
                if (homePresenter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("homeScreen");
                    throw null;
                }
                ((HomeScreenBinding) homePresenter.view).primaryButton.setEnabled(false);
                mainActivity.launch(new MainActivityTask(mainActivity, 0));
                return;
            default:
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) obj2;
                PlaylistItem playlistItem = (PlaylistItem) obj;
                playlistAdapter.listener.onItemClick(playlistItem);
                return;
        }
    }
}
