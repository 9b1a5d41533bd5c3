/*
 * Value type for playlist playback options: repeat mode, shuffle and auto-advance. DEFAULT means
 * repeat off, no shuffle and auto-play on. copy builds a variant in which a bit mask decides,
 * field by field, whether the source value is kept or the argument is taken.
 */
package app.model.player;

public final class PlaylistSettings {

    public static final PlaylistSettings DEFAULT = new PlaylistSettings(RepeatMode.OFF, false, true);

    public final RepeatMode repeat;
    public final boolean shuffle;
    public final boolean autoPlayNext;

    public PlaylistSettings(RepeatMode repeat, boolean shuffle, boolean autoPlayNext) {
        this.repeat = repeat;
        this.shuffle = shuffle;
        this.autoPlayNext = autoPlayNext;
    }

    // Cada bit activo de `mask` conserva el valor correspondiente de `settings` en lugar del argumento.
    public static PlaylistSettings copy(PlaylistSettings settings, RepeatMode repeat, boolean shuffle, boolean autoPlayNext, int mask) {
        // Bit 1 guards repeat, bit 2 shuffle and bit 4 autoPlayNext; for example, mask 5 keeps
        // repeat and autoPlayNext from settings and takes only the shuffle argument, while mask 0
        // takes all three arguments.
        RepeatMode newRepeat = (mask & 1) != 0 ? settings.repeat : repeat;
        boolean newShuffle = (mask & 2) != 0 ? settings.shuffle : shuffle;
        boolean newAutoPlayNext = (mask & 4) != 0 ? settings.autoPlayNext : autoPlayNext;
        return new PlaylistSettings(newRepeat, newShuffle, newAutoPlayNext);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlaylistSettings)) return false;
        PlaylistSettings other = (PlaylistSettings) o;
        return repeat == other.repeat
                && shuffle == other.shuffle
                && autoPlayNext == other.autoPlayNext;
    }

    @Override
    public final int hashCode() {
        // repeat must be non-null; each boolean contributes 1231 or 1237, matching
        // Boolean.hashCode.
        return (repeat.hashCode() * 31 + (shuffle ? 1231 : 1237)) * 31 + (autoPlayNext ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return "PlaylistSettings(repeat=" + repeat + ", shuffle=" + shuffle + ", autoPlayNext=" + autoPlayNext + ")";
    }

}
