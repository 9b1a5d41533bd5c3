// Stand-in for androidx.media3.common.Player: the player calls and listener callbacks the app uses.
package androidx.media3.common;

/**
 * Only part of media3's Player is declared in this stub, so an implementation needs only these
 * methods, while the real interface also requires calls such as play, setMediaItem and release.
 */
public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;
    int REPEAT_MODE_OFF = 0;
    int PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST = 1;

    /** The commands a player offers (this stand-in offers all and never reports a change). */
    final class Commands {
    }

    /** Where playback was before and after a discontinuity (this stand-in reports none). */
    final class PositionInfo {
    }

    /** Player events; every callback is optional. */
    interface Listener {
        default void onPlayerError(PlaybackException error) {}

        default void onPlaybackStateChanged(int playbackState) {}

        default void onTracksChanged(Tracks tracks) {}

        default void onIsPlayingChanged(boolean isPlaying) {}

        default void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {}

        default void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {}

        // Events this stand-in never raises; listeners may still override them.
        default void onAvailableCommandsChanged(Commands availableCommands) {}
        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}
        default void onPositionDiscontinuity(PositionInfo oldPosition, PositionInfo newPosition, int reason) {}
        default void onCues(androidx.media3.common.text.CueGroup cueGroup) {}
        default void onCues(java.util.List<androidx.media3.common.text.Cue> cues) {}
        default void onTimelineChanged(Timeline timeline, int reason) {}
        default void onMediaItemTransition(MediaItem mediaItem, int reason) {}
        default void onRepeatModeChanged(int repeatMode) {}
        default void onAudioAttributesChanged(AudioAttributes audioAttributes) {}
        default void onMediaMetadataChanged(MediaMetadata mediaMetadata) {}
        default void onAudioSessionIdChanged(int audioSessionId) {}
        default void onIsLoadingChanged(boolean isLoading) {}
        default void onRenderedFirstFrame() {}
        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}
        default void onPlayerErrorChanged(PlaybackException error) {}
        default void onDeviceVolumeChanged(int volume, boolean muted) {}
        default void onVolumeChanged(float volume) {}
        default void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {}
        default void onSurfaceSizeChanged(int width, int height) {}
        default void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {}
    }

    void addListener(Listener listener);

    void prepare();

    void stop();

    void clearMediaItems();

    int getPlaybackState();

    boolean getPlayWhenReady();

    void setPlayWhenReady(boolean playWhenReady);

    int getPlaybackSuppressionReason();

    int getRepeatMode();

    void setRepeatMode(int repeatMode);

    float getVolume();

    void setVolume(float volume);

    long getDuration();

    long getCurrentPosition();

    boolean isCurrentMediaItemSeekable();

    void seekTo(long positionMs);

    Tracks getCurrentTracks();

    TrackSelectionParameters getTrackSelectionParameters();

    void setTrackSelectionParameters(TrackSelectionParameters parameters);
}
