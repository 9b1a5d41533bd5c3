/*
 * The single activity inflates activity_main, wraps its pairing, home and player screens and the
 * notice view in a LayoutBinding of kind 0, builds a presenter for each screen over the
 * container's PlaybackController, and starts MainActivityTask indexes 1 to 8 in a main-thread
 * scope. showScreen switches which of the three screens is visible. onStart and onStop tell the
 * player whether the activity is in the foreground, and onDestroy cancels the tasks and dismisses
 * any open dialog.
 */
package tv.teleremote.ir.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import app.databinding.HomeScreenBinding;
import app.databinding.PairingScreenBinding;
import app.databinding.PlayerScreenBinding;
import app.model.ui.PlaybackController;
import app.remote.AppContainer;
import app.ui.HomePresenter;
import app.ui.MainActivityTask;
import app.ui.PlayerScreen;
import app.ui.ReferenceAction;
import app.ui.Screen;
import app.ui.Screens;
import app.ui.Typography;
import app.views.LayoutBinding;

import kotlin.NoWhenBranchMatchedException;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import tv.teleremote.ir.R;
import tv.teleremote.ir.TeleRemoteApp;

/**
 * The one activity: shows one of the three screens and runs MainActivityTask 1 to 8, which keep the
 * screens in step with the app's state.
 */
public final class MainActivity extends Activity {
    /** Read by the listeners and collectors before they touch an activity; nothing sets it. */
    public static int initMarker;

    /** The activity's views: first to third the PAIRING, HOME and PLAYER screens, fifth the notice. */
    public LayoutBinding binding;
    /**
     * The app-wide container, read in onCreate; onDestroy cancels only uiScope and the dialog, so
     * nothing held by this container is stopped with the activity.
     */
    public AppContainer session;
    public HomePresenter pairingScreen;
    public HomePresenter homeScreen;
    public PlayerScreen playerScreen;
    /**
     * MainScope dispatches on the main thread, so all eight tasks run there; cancelling it in
     * onDestroy stops them together.
     */
    public final CoroutineScope uiScope = CoroutineScopeKt.MainScope();
    public Job noticeJob;
    /**
     * Dismissed in onDestroy when non-null, so an open dialog does not outlive the activity's
     * window.
     */
    public Dialog activeDialog;
    /**
     * The screen last passed to showScreen; null until the first call, so the first non-null
     * screen always goes through.
     */
    public Screen currentScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = ((TeleRemoteApp) getApplication()).getContainer();
        PlaybackController player = session.mediaPlayer;
        View root = getLayoutInflater().inflate(R.layout.activity_main, null);
        // Slot fourth is null for kind 0; the activity uses only the three screens and the notice.
        binding = new LayoutBinding(root, root.findViewById(R.id.pairing_screen), root.findViewById(R.id.home_screen),
                root.findViewById(R.id.player_screen), null, root.findViewById(R.id.notice), 0);
        setContentView(root);
        // Fonts are applied once over the whole attached tree, before any presenter is built.
        Typography.applyFonts(root);
        pairingScreen = new HomePresenter(new PairingScreenBinding(binding.first));
        // The two ReferenceAction arguments give the home presenter two actions: this activity's
        // confirmDisconnect and the container's reconnect.
        homeScreen = new HomePresenter(new HomeScreenBinding(binding.second), player,
                new ReferenceAction(0, this, MainActivity.class, "confirmDisconnect", "confirmDisconnect()V", 0, 0, 0),
                new ReferenceAction(0, session, AppContainer.class, "reconnect", "reconnect()V", 0, 0, 1));
        PlayerScreenBinding playerBinding = new PlayerScreenBinding(binding.third);
        // The player view is bound to the controller's underlying player before PlayerScreen takes
        // over the same binding.
        playerBinding.playerView.setPlayer(player.getPlayer());
        playerScreen = new PlayerScreen(playerBinding, player, playerBinding.subtitleView);
        // The tasks start only after all three screens and their presenters exist, so any task may
        // touch any of them.
        for (int index = 1; index <= 8; index++) {
            launch(new MainActivityTask(this, index));
        }
    }

    /** Runs {@code task} in uiScope. */
    public final Job launch(MainActivityTask task) {
        // DEFAULT start with the main dispatcher schedules the task rather than running it inside
        // onCreate.
        return BuildersKt.launch(uiScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, task);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set on start and cleared on stop, giving the player a foreground flag that matches the
        // activity's visibility.
        session.mediaPlayer.inForeground = true;
    }

    @Override
    protected void onStop() {
        // The flag is cleared before super.onStop runs.
        session.mediaPlayer.inForeground = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancelling first stops every task before the dialog is dismissed and the activity is
        // torn down.
        CoroutineScopeKt.cancel(uiScope, null);
        if (activeDialog != null) {
            activeDialog.dismiss();
        }
        super.onDestroy();
    }

    /** Shows {@code screen} and hides the other two; the shown screen takes the focus. */
    public final void showScreen(Screen screen) {
        // Asking for the current screen again is a no-op, so focus is not requested a second time.
        if (screen == currentScreen) {
            return;
        }
        currentScreen = screen;
        View shown;
        // caseOfScreen maps each Screen ordinal to 1, 2 or 3; any other value throws
        // NoWhenBranchMatchedException after currentScreen has already been changed.
        switch (Screens.caseOfScreen[screen.ordinal()]) {
            case 1:
                shown = binding.first;
                break;
            case 2:
                shown = binding.second;
                break;
            case 3:
                shown = binding.third;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        // Every screen but the chosen one becomes GONE, so exactly one takes layout space.
        for (View view : new View[]{binding.first, binding.second, binding.third}) {
            view.setVisibility(view == shown ? View.VISIBLE : View.GONE);
        }
        shown.requestFocus();
    }
}
