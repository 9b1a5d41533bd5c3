/*
 * Enumerates the playback states; each constant carries a lowercase label string spelling its
 * name.
 */
package app.model.player;

// ─────────────────────────────────────────────────────────────────────────────
// PlaybackState
// ─────────────────────────────────────────────────────────────────────────────
public enum PlaybackState {
    IDLE("idle"),
    PLAYING("playing"),
    PAUSED("paused"),
    BUFFERING("buffering"),
    STOPPED("stopped"),
    ERROR("error");

    /**
     * Holds the lowercase string given to the constructor, e.g. PAUSED has label "paused", while
     * name() stays uppercase.
     */
    public final String label;

    PlaybackState(String value) {
        this.label = value;
    }
}
