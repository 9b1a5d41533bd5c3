/*
 * Value type capturing one moment of playback, from state and current item to volume, mute and
 * error details, all in final fields. withoutPosition derives a copy with the position cleared,
 * and equals, hashCode and toString cover every field. Two snapshots that differ only in position
 * therefore compare equal once both have passed through withoutPosition.
 */
package app.model.player;

import kotlin.jvm.internal.Intrinsics;

/**
 * Instantánea del estado de reproducción.
 */
public final class PlaybackSnapshot {

    public final PlaybackState state;
    public final String currentItemId;

    /**
     * Position and duration may be null; withoutPosition always produces a null positionMs.
     */
    public final Long positionMs;
    public final Long durationMs;
    public final int volume;
    public final boolean muted;
    public final String errorCode;
    public final String errorMessage;

    public PlaybackSnapshot(PlaybackState state, String currentItemId, Long positionMs, Long durationMs, int volume, boolean muted, String errorCode, String errorMessage) {
        this.state = state;
        this.currentItemId = currentItemId;
        this.positionMs = positionMs;
        this.durationMs = durationMs;
        this.volume = volume;
        this.muted = muted;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Builds a new snapshot from every field of the input except positionMs, which becomes null;
     * the input object is not changed.
     */
    public static PlaybackSnapshot withoutPosition(PlaybackSnapshot snapshot) {
        return new PlaybackSnapshot(
                snapshot.state,
                snapshot.currentItemId,
                null,
                snapshot.durationMs,
                snapshot.volume,
                snapshot.muted,
                snapshot.errorCode,
                snapshot.errorMessage
        );
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlaybackSnapshot)) return false;
        PlaybackSnapshot other = (PlaybackSnapshot) o;
        // state is an enum, so reference comparison is enough; the nullable fields go through
        // Intrinsics.areEqual, which treats two nulls as equal and otherwise calls equals.
        return state == other.state
                && Intrinsics.areEqual(currentItemId, other.currentItemId)
                && Intrinsics.areEqual(positionMs, other.positionMs)
                && Intrinsics.areEqual(durationMs, other.durationMs)
                && volume == other.volume
                && muted == other.muted
                && Intrinsics.areEqual(errorCode, other.errorCode)
                && Intrinsics.areEqual(errorMessage, other.errorMessage);
    }

    @Override
    public final int hashCode() {
        // state is dereferenced without a null check, so it must be non-null here; the nullable
        // fields contribute 0 when null.
        int result = state.hashCode();
        result = result * 31 + (currentItemId == null ? 0 : currentItemId.hashCode());
        result = result * 31 + (positionMs == null ? 0 : positionMs.hashCode());
        result = result * 31 + (durationMs == null ? 0 : durationMs.hashCode());
        result = result * 31 + volume;
        // The 1231 and 1237 values match Boolean.hashCode for true and false.
        result = result * 31 + (muted ? 1231 : 1237);
        result = result * 31 + (errorCode == null ? 0 : errorCode.hashCode());
        result = result * 31 + (errorMessage == null ? 0 : errorMessage.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "PlaybackSnapshot(state=" + state + ", currentItemId=" + currentItemId + ", positionMs=" + positionMs
                + ", durationMs=" + durationMs + ", volume=" + volume + ", muted=" + muted + ", errorCode=" + errorCode
                + ", errorMessage=" + errorMessage + ")";
    }

}
