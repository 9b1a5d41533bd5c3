/*
 * Immutable snapshot of what a player screen shows: playback state, the current playlist item with
 * its index among count items, an optional duration, volume and mute, an optional error code,
 * subtitle visibility and the playlist settings. The constructor stores its ten arguments as
 * given. equals, hashCode and toString each cover all ten in that same order, so snapshots built
 * from equal values compare equal and hash alike.
 */
package app.model.ui;

import java.util.Set;

import app.model.player.PlaybackState;
import app.model.player.PlaylistItem;
import app.model.player.PlaylistSettings;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PlayerUiState {

    /**
     * Shared by all instances and left out of equals, hashCode and toString.
     */
    public static final Set<PlaybackState> activeStates = SetsKt.setOf(new PlaybackState[]{PlaybackState.PLAYING, PlaybackState.PAUSED, PlaybackState.BUFFERING, PlaybackState.ERROR});
    public final int count;
    /**
     * May be null; equals treats two nulls as equal, and hashCode counts null as 0.
     */
    public final Long durationMs;
    /**
     * May be null, and is handled like durationMs.
     */
    public final String errorCode;
    public final int index;
    /**
     * May be null, and is handled like durationMs.
     */
    public final PlaylistItem item;
    public final boolean muted;
    public final PlaybackState state;
    public final boolean subtitleShown;
    public final PlaylistSettings settings;
    public final int volume;

    public PlayerUiState(PlaybackState playbackState, PlaylistItem playlistItem, int index, int count, Long durationMs, int volume, boolean muted, String errorCode, boolean subtitleShown, PlaylistSettings playlistSettings) {
        this.state = playbackState;
        this.item = playlistItem;
        this.index = index;
        this.count = count;
        this.durationMs = durationMs;
        this.volume = volume;
        this.muted = muted;
        this.errorCode = errorCode;
        this.subtitleShown = subtitleShown;
        this.settings = playlistSettings;
    }

    /**
     * item, durationMs, errorCode and settings are compared with Intrinsics.areEqual, the others with == or !=.
     */
    public final boolean equals(Object that) {
        // A reference match returns at once; otherwise the first differing field returns false.
        if (this == that) {
            return true;
        }
        if (!(that instanceof PlayerUiState)) {
            return false;
        }
        PlayerUiState other = (PlayerUiState) that;
        if (state != other.state) {
            return false;
        }
        if (!Intrinsics.areEqual(item, other.item)) {
            return false;
        }
        if (index != other.index) {
            return false;
        }
        if (count != other.count) {
            return false;
        }
        if (!Intrinsics.areEqual(durationMs, other.durationMs)) {
            return false;
        }
        if (volume != other.volume) {
            return false;
        }
        if (muted != other.muted) {
            return false;
        }
        if (!Intrinsics.areEqual(errorCode, other.errorCode)) {
            return false;
        }
        if (subtitleShown != other.subtitleShown) {
            return false;
        }
        if (!Intrinsics.areEqual(settings, other.settings)) {
            return false;
        }
        return true;
    }

    /**
     * Folds each field in constructor order as h = 31 * h + fieldHash, counting null as 0 and
     * booleans as 1231 for true and 1237 for false, the values of Boolean.hashCode. Example: with
     * state hash s, a null item and index 2, the fold so far is (31s + 0) * 31 + 2.
     */
    public final int hashCode() {
        int itemHash = 0;
        int stateHash = this.state.hashCode() * 31;
        PlaylistItem playlistItem = this.item;
        if (playlistItem != null) {
            itemHash = playlistItem.hashCode();
        }
        int positionHash = (((((stateHash + itemHash) * 31) + index) * 31) + count) * 31;
        Long duration = this.durationMs;
        int errorHash = 0;
        int durationHash = (positionHash + (duration == null ? 0 : duration.hashCode())) * 31;
        int volumeValue = volume;
        int mutedHash;
        if (muted) {
            mutedHash = 1231;
        } else {
            mutedHash = 1237;
        }
        String error = this.errorCode;
        if (error != null) {
            errorHash = error.hashCode();
        }
        int combinedHash = (((durationHash + volumeValue) * 31 + mutedHash) * 31) + errorHash;
        int subtitleHash = 1231;
        if (!this.subtitleShown) {
            subtitleHash = 1237;
        }
        // settings is added last, with no further multiply, which closes the fold.
        return this.settings.hashCode() + ((combinedHash * 31) + subtitleHash) * 31;
    }

    public final String toString() {
        // Output starts with "Ui(" rather than the class name, for example Ui(state=PLAYING,
        // item=null, index=0, ...).
        StringBuilder sb = new StringBuilder("Ui(");
        sb.append("state=" + this.state + ", ");
        sb.append("item=" + this.item + ", ");
        sb.append("index=" + this.index + ", ");
        sb.append("count=" + this.count + ", ");
        sb.append("durationMs=" + this.durationMs + ", ");
        sb.append("volume=" + this.volume + ", ");
        sb.append("muted=" + this.muted + ", ");
        sb.append("errorCode=" + this.errorCode + ", ");
        sb.append("subtitleShown=" + this.subtitleShown + ", ");
        sb.append("settings=" + this.settings + ')');
        return sb.toString();
    }
}
