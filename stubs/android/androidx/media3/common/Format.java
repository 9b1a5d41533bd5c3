// Stand-in for androidx.media3.common.Format: the few fields of a track's format the app reads.
package androidx.media3.common;

public final class Format {
    public final String id;
    public final String sampleMimeType;
    public final String language;
    public final int selectionFlags;

    public Format(String id, String sampleMimeType, String language, int selectionFlags) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.language = language;
        this.selectionFlags = selectionFlags;
    }
}
