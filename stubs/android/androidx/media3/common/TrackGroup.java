// Stand-in for androidx.media3.common.TrackGroup: formats of one track type offered together.
package androidx.media3.common;

public final class TrackGroup {
    public final int type;
    public final int length;
    private final Format[] formats;

    public TrackGroup(int type, Format... formats) {
        this.type = type;
        this.length = formats.length;
        this.formats = formats;
    }

    public Format getFormat(int index) {
        return formats[index];
    }
}
