// Stand-in for media3's SubtitleParser.OutputOptions; the decoder here gives every cue, so it holds nothing.
package subtitle;

public final class SubtitleInputOptions {
}
