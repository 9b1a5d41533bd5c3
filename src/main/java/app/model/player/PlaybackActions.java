/*
 * Holds the fixed set of command strings accepted for playback: play, next, previous and
 * play_item.
 */
package app.model.player;

import java.util.Set;

import kotlin.collections.SetsKt;

// ─────────────────────────────────────────────────────────────────────────────
// Acciones
// ─────────────────────────────────────────────────────────────────────────────
public abstract class PlaybackActions {

    /**
     * Membership checks use String equality, so they are exact and case-sensitive.
     */
    public static final Set<String> commands = SetsKt.setOf(new String[]{"play", "next", "previous", "play_item"});

}
