/*
 * Receives Media3 player callbacks and turns a few of them into updates on a shared
 * PlaybackController. Errors become a PlaybackError that is stored on the controller and also used
 * to complete the pending selection. READY and ENDED states either resolve the pending selection
 * or start the next queued item. Track changes rerun subtitle selection. Several callbacks only
 * republish state, and the rest ignore their events. Each handler that changes controller state
 * ends with publishState(false).
 */
package app.model.ui;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException;
import app.model.player.ItemSelection;
import app.model.player.Playlist;
import app.model.player.PlaylistItem;
import app.model.player.RepeatMode;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import playback.PlaybackError;

/**
 * Bridges player events into the playback controller state.
 */
public final class PlayerListener implements Player.Listener {
    /**
     * The listener keeps no state of its own; every handler reads and writes this controller's
     * fields directly.
     */
    public final PlaybackController controller;

    public PlayerListener(PlaybackController controller) {
        this.controller = controller;
    }

    /**
     * Turns a player error into a PlaybackError with a short code and a message, stores it on the
     * controller, replaces any pending selection with one carrying that code and message, then
     * publishes.
     */
    @Override
    public final void onPlayerError(PlaybackException error) {
        Intrinsics.checkNotNullParameter(error, "error");
        // Set on both exits of the loop below, either by the cause-chain walk or by the errorCode
        // mapping.
        PlaybackError playerError;
        // The walk starts at the error itself, so an error that is itself one is reported by its
        // status code. The first InvalidResponseCodeException in the chain wins over error.errorCode,
        // giving a code built from "http_" and that status.
        Throwable cause = error;
        while (true) {
            // Reached only when no throwable in the cause chain is an InvalidResponseCodeException.
            if (cause == null) {
                String code;
                // Groups errorCode into a short code by kind, so 2002 gives network_error and 4003
                // gives unsupported_format. Code 2005 gives http_404 even though no HTTP status
                // was read.
                switch (error.errorCode) {
                    case 1002:
                        code = "behind_live_window";
                        break;
                    case 1003:
                    case 2001:
                    case 2002:
                        code = "network_error";
                        break;
                    case 2007:
                        code = "cleartext_not_permitted";
                        break;
                    case 2003:
                    case 3001:
                    case 3002:
                    case 3003:
                    case 3004:
                    case 4001:
                    case 4002:
                    case 4003:
                    case 4004:
                    case 4005:
                        code = "unsupported_format";
                        break;
                    case 2005:
                        code = "http_404";
                        break;
                    default:
                        // The range test covers 6000 through 6008, so 6008 gives drm_unsupported
                        // while 6009 falls through to playback_error. Any code matched by no case
                        // and outside that range, such as 2004 or 5001, also gives playback_error.
                        code = (6000 <= error.errorCode && error.errorCode < 6009) ? "drm_unsupported" : "playback_error";
                        break;
                }
                int errorCode = error.errorCode;
                // Builds a readable name for the message text. Each trailing else label pairs with
                // a leading test in reverse order, so -100 yields ERROR_CODE_DISCONNECTED and 7001
                // yields ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED. The nested switches cover the
                // rest and end in "custom error code" for values of at least 1000000 and "invalid
                // error code" otherwise.
                String errorCodeName = errorCode != -100
                        ? errorCode != -6
                        ? errorCode != -4
                        ? errorCode != -3
                        ? errorCode != -2
                        ? errorCode != 7000
                        ? errorCode != 7001
                        ? switch (errorCode) {
                    case -110 -> "ERROR_CODE_CONTENT_ALREADY_PLAYING";
                    case -109 -> "ERROR_CODE_END_OF_PLAYLIST";
                    case -108 -> "ERROR_CODE_SETUP_REQUIRED";
                    case -107 -> "ERROR_CODE_SKIP_LIMIT_REACHED";
                    case -106 -> "ERROR_CODE_NOT_AVAILABLE_IN_REGION";
                    case -105 -> "ERROR_CODE_PARENTAL_CONTROL_RESTRICTED";
                    case -104 -> "ERROR_CODE_CONCURRENT_STREAM_LIMIT";
                    case -103 -> "ERROR_CODE_PREMIUM_ACCOUNT_REQUIRED";
                    case -102 -> "ERROR_CODE_AUTHENTICATION_EXPIRED";
                    default -> switch (errorCode) {
                        case 1000 -> "ERROR_CODE_UNSPECIFIED";
                        case 1001 -> "ERROR_CODE_REMOTE_ERROR";
                        case 1002 -> "ERROR_CODE_BEHIND_LIVE_WINDOW";
                        case 1003 -> "ERROR_CODE_TIMEOUT";
                        case 1004 -> "ERROR_CODE_FAILED_RUNTIME_CHECK";
                        default -> switch (errorCode) {
                            case 2000 -> "ERROR_CODE_IO_UNSPECIFIED";
                            case 2001 -> "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED";
                            case 2002 -> "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT";
                            case 2003 -> "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE";
                            case 2004 -> "ERROR_CODE_IO_BAD_HTTP_STATUS";
                            case 2005 -> "ERROR_CODE_IO_FILE_NOT_FOUND";
                            case 2006 -> "ERROR_CODE_IO_NO_PERMISSION";
                            case 2007 -> "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED";
                            case 2008 -> "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE";
                            default -> switch (errorCode) {
                                case 3001 -> "ERROR_CODE_PARSING_CONTAINER_MALFORMED";
                                case 3002 -> "ERROR_CODE_PARSING_MANIFEST_MALFORMED";
                                case 3003 -> "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED";
                                case 3004 -> "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED";
                                default -> switch (errorCode) {
                                    case 4001 -> "ERROR_CODE_DECODER_INIT_FAILED";
                                    case 4002 -> "ERROR_CODE_DECODER_QUERY_FAILED";
                                    case 4003 -> "ERROR_CODE_DECODING_FAILED";
                                    case 4004 -> "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES";
                                    case 4005 -> "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED";
                                    case 4006 -> "ERROR_CODE_DECODING_RESOURCES_RECLAIMED";
                                    default -> switch (errorCode) {
                                        case 5001 -> "ERROR_CODE_AUDIO_TRACK_INIT_FAILED";
                                        case 5002 -> "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED";
                                        case 5003 -> "ERROR_CODE_AUDIO_TRACK_OFFLOAD_WRITE_FAILED";
                                        case 5004 -> "ERROR_CODE_AUDIO_TRACK_OFFLOAD_INIT_FAILED";
                                        default -> switch (errorCode) {
                                            case 6000 -> "ERROR_CODE_DRM_UNSPECIFIED";
                                            case 6001 -> "ERROR_CODE_DRM_SCHEME_UNSUPPORTED";
                                            case 6002 -> "ERROR_CODE_DRM_PROVISIONING_FAILED";
                                            case 6003 -> "ERROR_CODE_DRM_CONTENT_ERROR";
                                            case 6004 -> "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED";
                                            case 6005 -> "ERROR_CODE_DRM_DISALLOWED_OPERATION";
                                            case 6006 -> "ERROR_CODE_DRM_SYSTEM_ERROR";
                                            case 6007 -> "ERROR_CODE_DRM_DEVICE_REVOKED";
                                            case 6008 -> "ERROR_CODE_DRM_LICENSE_EXPIRED";
                                            default -> errorCode >= 1000000 ? "custom error code" : "invalid error code";
                                        };
                                    };
                                };
                            };
                        };
                    };
                }
                : "ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED"
                : "ERROR_CODE_VIDEO_FRAME_PROCESSOR_INIT_FAILED"
                : "ERROR_CODE_INVALID_STATE"
                : "ERROR_CODE_BAD_VALUE"
                : "ERROR_CODE_PERMISSION_DENIED"
                : "ERROR_CODE_NOT_SUPPORTED"
                : "ERROR_CODE_DISCONNECTED";
                // Example: errorCode 2001 with message "Unable to connect" gives code
                // network_error and message "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED: Unable to
                // connect". With a null message, trim drops only the trailing space, which leaves
                // the name followed by a colon.
                playerError = new PlaybackError(code, StringsKt.trim(errorCodeName + ": " +
                        (error.getMessage() != null ? error.getMessage() : "")).toString());
                break;
            } else {
                // Example: a status of 503 gives code http_503 and the message "Media server
                // answered HTTP 503", and no errorCode mapping runs.
                if (cause instanceof InvalidResponseCodeException) {
                    int statusCode = ((InvalidResponseCodeException) cause).responseCode;
                    playerError = new PlaybackError("http_" + statusCode, "Media server answered HTTP " + statusCode);
                    break;
                }
                // getCause returns null at the end of the chain, which sends the next pass into
                // the errorCode branch.
                cause = cause.getCause();
            }
        }
        // The error is set before completePending and publishState run, so it is already on the
        // controller during both calls.
        controller.error = playerError;
        String code = playerError.code;
        // These checks throw if either PlaybackError field is null, and they run after
        // controller.error has already been assigned.
        Intrinsics.checkNotNullParameter(code, "code");
        String text = playerError.message;
        Intrinsics.checkNotNullParameter(text, "message");
        // Only the first 500 characters of the message go into the selection, while
        // controller.error keeps the full text.
        controller.completePending(new ItemSelection(code, StringsKt.take(text, 500), false));
        controller.publishState(false);
    }

    /**
     * STATE_READY drops any pending selection, and STATE_ENDED may start the next queued item. Every state
     * change ends by publishing.
     */
    @Override
    public final void onPlaybackStateChanged(int state) {
        // READY and ENDED are tested separately but cannot both hold, so at most one branch runs
        // per call.
        if (state == Player.STATE_READY) {
            // Completes the pending selection with ItemSelection.NONE instead of a selection that
            // carries an error code.
            controller.completePending(ItemSelection.NONE);
        }
        if (state == Player.STATE_ENDED) {
            PlaylistItem item = controller.currentItem;
            // Auto-advance needs both a current item and the autoPlayNext setting. Without either,
            // ENDED only publishes.
            if (item != null && controller.getSettings().autoPlayNext) {
                String next = null;
                List<String> list = controller.playlistOrder;
                String id = item.id;
                // Wrapping past the last queue entry is allowed only in RepeatMode.ALL mode.
                boolean wrap = controller.getSettings().repeat == RepeatMode.ALL;
                PlaylistItem targetItem = null;
                if (!list.isEmpty()) {
                    // With order [a, b, c], current b gives c, and current c gives a only under
                    // RepeatMode.ALL, otherwise nothing. A current id that is missing from the
                    // order gives the first entry, a. An empty order gives nothing.
                    int index = list.indexOf(id);
                    if (index < 0) {
                        next = (String) CollectionsKt.first(list);
                    } else if (index + 1 < list.size()) {
                        next = list.get(index + 1);
                    } else if (wrap) {
                        next = (String) CollectionsKt.first(list);
                    }
                }
                String target = next;
                if (target != null) {
                    Playlist playlist = controller.playlist;
                    if (playlist != null) {
                        // The chosen id must still resolve in the loaded playlist. A missing
                        // playlist or an unknown id means nothing is started.
                        targetItem = playlist.findItem(target);
                    }
                    if (targetItem != null) {
                        PlaylistItem targetItemFinal = targetItem;
                        // launch does not wait for TrackSelectJob to finish, so the publishState
                        // call below can run before the next item has loaded.
                        BuildersKt.launch(controller.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TrackSelectJob(controller, targetItemFinal));
                    }
                }
            }
        }
        // Runs for every state, including BUFFERING and IDLE, after any handling above.
        controller.publishState(false);
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
        Intrinsics.checkNotNullParameter(tracks, "tracks");
        // selectSubtitle runs first, so the publish happens after the controller has been given
        // the new track set.
        controller.selectSubtitle(tracks);
        controller.publishState(false);
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        // Only republishes; the isPlaying value itself is not stored here.
        controller.publishState(false);
    }

    /**
     * Callbacks with empty bodies ignore their events and publish nothing. Only onPlayerError,
     * onPlaybackStateChanged, onTracksChanged, onIsPlayingChanged and the two play-when-ready
     * callbacks touch the playback session.
     */
    @Override
    public final void onAvailableCommandsChanged(Player.Commands availableCommands) {
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    }

    /**
     * Item transitions are not tracked here; onPlaybackStateChanged reads the current item from
     * controller.currentItem instead.
     */
    @Override
    public final void onMediaItemTransition(MediaItem mediaItem, int reason) {
    }

    @Override
    public final void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        // Republishes without storing the suppression reason, in the same way as
        // onIsPlayingChanged.
        controller.publishState(false);
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public final void onAudioAttributesChanged(AudioAttributes audioAttributes) {
    }

    @Override
    public final void onCues(CueGroup cueGroup) {
    }

    @Override
    public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
    }

    @Override
    public final void onAudioSessionIdChanged(int audioSessionId) {
    }

    @Override
    public final void onIsLoadingChanged(boolean isLoading) {
    }

    @Override
    public final void onRenderedFirstFrame() {
    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    /**
     * Left empty because errors are handled in onPlayerError, which the player calls with each new
     * error.
     */
    @Override
    public final void onPlayerErrorChanged(PlaybackException playbackException) {
    }

    /**
     * This list overload is empty like the CueGroup one, so this listener handles no subtitle
     * cues.
     */
    @Override
    public final void onCues(List<Cue> cues) {
    }

    @Override
    public final void onDeviceVolumeChanged(int deviceVolume, boolean isDeviceMuted) {
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        // Republishes without storing playWhenReady or the reason.
        controller.publishState(false);
    }

    @Override
    public final void onVolumeChanged(float volume) {
    }

    @Override
    public final void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
    }

    /**
     * Timeline changes are ignored; the next item comes from controller.playlistOrder, not from
     * the player's timeline.
     */
    @Override
    public final void onTimelineChanged(Timeline timeline, int reason) {
    }

    @Override
    public final void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public final void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
    }
}
