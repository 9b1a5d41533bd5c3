// Stand-in for media3's Cue: one piece of subtitle text (the stand-in player gives none).
package androidx.media3.common.text;

public final class Cue {
}
