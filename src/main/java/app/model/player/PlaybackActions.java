package app.model.player;

import java.util.Set;

import x2.w_2;

// ─────────────────────────────────────────────────────────────────────────────
// Acciones
// ─────────────────────────────────────────────────────────────────────────────
public abstract class PlaybackActions {

    /**
     * Only these four exact lowercase strings belong to the set.
     */
    public static final Set<String> commands = w_2.S(new String[]{"play", "next", "previous", "play_item"});

}
