// Stand-in for media3's CueGroup: the cues shown at one time (the stand-in player gives none).
package androidx.media3.common.text;

public final class CueGroup {
}
