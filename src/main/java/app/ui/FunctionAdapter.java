/*
 * Turns each emitted value into a direct update of its target's views, and emit returns
 * Unit.INSTANCE without suspending. The notice branch swaps in a message, fades it in and replaces
 * the previous notice job. The connection branch stores the state on the HomePresenter, toggles
 * its ready and replaced views and calls updateStatus. The player branch stores the new
 * PlayerUiState on the PlayerScreen, fills its text, pushes its hide deadlines forward on changes
 * and finally calls render. equals and hashCode are both built from functionReference(), so the
 * two agree.
 */
package app.ui;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import app.databinding.HomeScreenBinding;
import app.databinding.PlayerScreenBinding;
import app.model.player.PlaybackState;
import app.model.player.PlaylistItem;
import app.model.ui.PlayerUiState;
import app.remote.ConnectingState;
import app.remote.ConnectionReplaced;
import app.remote.ConnectionRetrying;
import app.remote.ConnectionState;
import app.remote.ErrorReason;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.FlowCollector;

import tv.teleremote.ir.R;
import tv.teleremote.ir.ui.MainActivity;

/**
 * One collector class serving three targets, picked by kind: 0 takes ErrorReason values for a
 * MainActivity, 1 takes ConnectionState values for a HomePresenter, and any other kind takes
 * PlayerUiState values for a PlayerScreen. The target and the emitted values must have the types
 * that kind expects, or the casts throw ClassCastException.
 */
public final class FunctionAdapter implements FlowCollector {
    /**
     * Every method switches on kind. Any value other than 0 or 1 takes the player branch.
     */
    public final int kind;
    /**
     * Must be a MainActivity for kind 0, a HomePresenter for kind 1, and a PlayerScreen otherwise.
     * The casts in functionReference and emit enforce this.
     */
    public final Object target;

    public FunctionAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Builds a new reference on each call, bound to target and naming the owner class and method.
     * In this class only equals and hashCode call it.
     */
    public final FunctionReferenceImpl functionReference() {
        switch (kind) {
            case 0:
                return new FunctionReferenceImpl(1, (MainActivity) target, MainActivity.class, "showNotice", "showNotice(Ltv/teleremote/ir/session/TvSession$Notice;)V", 0);
            case 1:
                return new FunctionReferenceImpl(1, (HomePresenter) target, HomePresenter.class, "renderConnection", "renderConnection(Ltv/teleremote/ir/session/DeviceConnection$Status;)V", 0);
            default:
                return new FunctionReferenceImpl(1, (PlayerScreen) target, PlayerScreen.class, "render", "render(Ltv/teleremote/ir/player/PlayerController$Ui;)V", 0);
        }
    }

    /**
     * An obj that is not a FunctionAdapter returns false before any reference is built. Adapters
     * of different kinds name different owner classes, so their references differ.
     */
    @Override
    public final boolean equals(Object obj) {
        switch (kind) {
            case 0:
                return obj instanceof FlowCollector && obj instanceof FunctionAdapter && functionReference().equals(((FunctionAdapter) obj).functionReference());
            case 1:
                return obj instanceof FlowCollector && obj instanceof FunctionAdapter && functionReference().equals(((FunctionAdapter) obj).functionReference());
            default:
                return obj instanceof FlowCollector && obj instanceof FunctionAdapter && functionReference().equals(((FunctionAdapter) obj).functionReference());
        }
    }

    /**
     * Derived from the same reference as equals, so adapters that are equal hash alike.
     */
    @Override
    public final int hashCode() {
        switch (kind) {
            case 0:
                return functionReference().hashCode();
            case 1:
                return functionReference().hashCode();
            default:
                return functionReference().hashCode();
        }
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        switch (kind) {
            case 0: {
                ErrorReason notice = (ErrorReason) obj;
                MainActivity activity = (MainActivity) target;
                int marker = MainActivity.initMarker;
                // Messages are looked up by ordinal, so reordering ErrorReason changes which text is
                // shown. An ordinal outside 0..4 throws, so each new constant needs a branch here.
                int ordinal = notice.ordinal();
                int message;
                if (ordinal == 0) {
                    message = R.string.notice_device_removed;
                } else if (ordinal == 1) {
                    message = R.string.notice_disconnected;
                } else if (ordinal == 2) {
                    message = R.string.notice_credential_revoked;
                } else if (ordinal == 3) {
                    message = R.string.notice_disconnect_failed;
                } else if (ordinal == 4) {
                    message = R.string.notice_subtitle_unavailable;
                } else {
                    throw new NoWhenBranchMatchedException();
                }
                // Only the newest notice job is kept in noticeJob. The earlier one is cancelled
                // before it is replaced.
                Job previousJob = activity.noticeJob;
                // noticeJob is null until the first notice, so there is nothing to cancel then.
                if (previousJob != null) {
                    previousJob.cancel(null);
                }
                // Fade in the notice text
                ((TextView) activity.binding.fifth).setText(message);
                // Cancelling the running animation and resetting alpha to 0 makes a notice that
                // arrives mid-fade restart its fade from invisible.
                activity.binding.fifth.animate().cancel();
                activity.binding.fifth.setAlpha(0.0f);
                activity.binding.fifth.setVisibility(View.VISIBLE);
                activity.binding.fifth.animate().alpha(1.0f).setDuration(250L).start();
                // The launched job is stored so that the next notice cancels it above.
                activity.noticeJob = activity.launch(new MainActivityTask(activity, 9));
                return Unit.INSTANCE;
            }
            case 1: {
                ConnectionState connectionState = (ConnectionState) obj;
                HomePresenter homePresenter = (HomePresenter) target;
                HomeScreenBinding homeScreenBinding = (HomeScreenBinding) homePresenter.view;
                // The state is stored before the views change, so updateStatus() below reads the new
                // value.
                homePresenter.state = connectionState;
                // Replaced is decided by equality with the ConnectionReplaced singleton.
                boolean replaced = connectionState.equals(ConnectionReplaced.INSTANCE);
                // Example: a ConnectingState with attempt 0 is not offline, one with attempt 1 is,
                // and any ConnectionRetrying is offline.
                boolean offline = connectionState instanceof ConnectionRetrying || (connectionState instanceof ConnectingState
                        && ((ConnectingState) connectionState).attempt > 0);
                View readyContent = homeScreenBinding.readyContent;
                View replacedActions = homeScreenBinding.replacedActions;
                // Ready content shows only when the link is neither
                // replaced nor offline.
                readyContent.setVisibility(!replaced && !offline ? View.VISIBLE : View.GONE);
                Context context = (Context) homePresenter.context;
                int messageId = R.string.home_offline_message;
                // Replaced takes precedence over offline. A state that is neither gets the ready
                // message.
                if (replaced) {
                    messageId = R.string.home_replaced_message;
                } else if (!offline) {
                    messageId = R.string.home_ready_message;
                }
                homeScreenBinding.statusMessage.setText(context.getString(messageId));
                // Visibility is read before it changes, so focus moves to the replaced actions
                // only on the transition into replaced, not on each repeated replaced value.
                boolean wasVisible = replacedActions.getVisibility() == View.VISIBLE;
                replacedActions.setVisibility(replaced ? View.VISIBLE : View.GONE);
                if (replaced && !wasVisible) {
                    replacedActions.requestFocus();
                }
                // Runs last, after state and the views above are set.
                homePresenter.updateStatus();
                return Unit.INSTANCE;
            }
            default: {
                PlayerUiState playerUiState = (PlayerUiState) obj;
                PlayerScreen playerScreen = (PlayerScreen) target;
                Context context = playerScreen.context;
                int volume = playerUiState.volume;
                int count = playerUiState.count;
                boolean muted = playerUiState.muted;
                PlaybackState playbackState = playerUiState.state;
                PlayerUiState previousUi = playerScreen.ui;
                // previousUi is captured before the overwrite so the change checks below compare
                // with the last state. It is null on the first value.
                playerScreen.ui = playerUiState;
                PlaylistItem playlistItem = playerUiState.item;
                PlayerScreenBinding binding = playerScreen.binding;
                String title = playlistItem != null ? playlistItem.displayName() : null;
                // A null item or a null display name both show an empty title.
                binding.title.setText(title == null ? "" : title);
                int index;
                String counterText;
                // Example: count 10 and index 3 give the player_counter text built from 3 and 10.
                // An index of 0 or less, or a count of 0, leaves the counter empty.
                if (count > 0 && (index = playerUiState.index) > 0) {
                    counterText = context.getString(R.string.player_counter, Integer.valueOf(index), Integer.valueOf(count));
                } else {
                    counterText = "";
                }
                binding.counter.setText(counterText);
                binding.subtitleBadge.setVisibility(playerUiState.subtitleShown ? View.VISIBLE : View.GONE);
                // Ordinal 2 shows paused, 3 buffering and 5 error. Every other ordinal shows the
                // playing text.
                int ordinal = playbackState.ordinal();
                int stateText = R.string.player_state_playing;
                if (ordinal == 2) {
                    stateText = R.string.player_state_paused;
                } else if (ordinal == 3) {
                    stateText = R.string.player_state_buffering;
                } else if (ordinal == 5) {
                    stateText = R.string.player_state_error;
                }
                binding.stateLabel.setText(context.getString(stateText));
                binding.bufferingIndicator.setVisibility(playbackState == PlaybackState.BUFFERING ? View.VISIBLE : View.GONE);
                binding.pausedIndicator.setVisibility(playbackState == PlaybackState.PAUSED ? View.VISIBLE : View.GONE);
                binding.errorPanel.setVisibility(playbackState == PlaybackState.ERROR ? View.VISIBLE : View.GONE);
                // The error texts are only rewritten in ERROR. In other states they keep their old
                // values while errorPanel stays hidden.
                if (playbackState == PlaybackState.ERROR) {
                    String errorCode = playerUiState.errorCode;
                    // A null code is treated as empty. It then falls to the generic message and
                    // the label shows an empty code.
                    if (errorCode == null) {
                        errorCode = "";
                    }
                    int errorText;
                    // Several codes share a message: cleartext_not_permitted reuses the invalid
                    // URL text and drm_unsupported the unsupported text. Any unknown code gets the
                    // generic text.
                    switch (errorCode) {
                        case "invalid_url":
                            errorText = R.string.error_invalid_url;
                            break;
                        case "unsupported_format":
                            errorText = R.string.error_unsupported;
                            break;
                        case "network_error":
                            errorText = R.string.error_network;
                            break;
                        case "http_401":
                            errorText = R.string.error_auth;
                            break;
                        case "http_403":
                            errorText = R.string.error_forbidden;
                            break;
                        case "http_404":
                            errorText = R.string.error_not_found;
                            break;
                        case "cleartext_not_permitted":
                            errorText = R.string.error_invalid_url;
                            break;
                        case "drm_unsupported":
                            errorText = R.string.error_unsupported;
                            break;
                        default:
                            errorText = R.string.error_generic;
                            break;
                    }
                    binding.errorMessage.setText(errorText);
                    binding.errorCodeLabel.setText(context.getString(R.string.player_error_code, errorCode));
                }
                PlaylistItem previousItem;
                String previousId;
                if (previousUi != null && (previousItem = previousUi.item) != null) {
                    previousId = previousItem.id;
                } else {
                    previousId = null;
                }
                // The overlay deadline moves 4000 ms ahead when the item id or the playback
                // state changes. This includes the first value, because the previous state then
                // reads as null.
                if (!Intrinsics.areEqual(previousId, playlistItem != null ? playlistItem.id : null)
                        || (previousUi != null ? previousUi.state : null) != playbackState) {
                    // Example: at elapsed time 10000 ms the deadline becomes 14000 ms, and render
                    // keeps the overlay up while playing until then.
                    playerScreen.overlayHideAt = SystemClock.elapsedRealtime() + 4000L;
                }
                // The volume indicator is refreshed only when volume or mute changed since the
                // last state, never on the first one. volumeHideAt is the deadline render uses
                // for volumeIndicator.
                if (previousUi != null && (previousUi.volume != volume || previousUi.muted != muted)) {
                    // The 2500 ms deadline is compared with the clock by render, which hides
                    // volumeIndicator once it passes.
                    playerScreen.volumeHideAt = SystemClock.elapsedRealtime() + 2500L;
                    binding.volumeIndicator.setText(muted ? context.getString(R.string.player_muted)
                            : context.getString(R.string.player_volume, Integer.valueOf(volume)));
                    binding.volumeIndicator.setCompoundDrawablesRelativeWithIntrinsicBounds(muted ? R.drawable.ic_volume_off : R.drawable.ic_volume, 0, 0, 0);
                }
                // Called after ui and both deadlines are updated, so it sees the new state.
                playerScreen.render();
                return Unit.INSTANCE;
            }
        }
    }
}
