/*
 * Value type naming a subtitle by id, format and download path, with field-wise equals, hashCode
 * and toString; Playlist.subtitleIds gathers the ids of these objects.
 */
package app.model.player;

import kotlin.jvm.internal.Intrinsics;

public final class SubtitleRef {

    public final String id;
    public final String format;
    public final String downloadPath;

    public SubtitleRef(String id, String format, String downloadPath) {
        this.id = id;
        this.format = format;
        this.downloadPath = downloadPath;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SubtitleRef)) return false;
        SubtitleRef other = (SubtitleRef) o;
        return Intrinsics.areEqual(id, other.id)
                && Intrinsics.areEqual(format, other.format)
                && Intrinsics.areEqual(downloadPath, other.downloadPath);
    }

    @Override
    public final int hashCode() {
        // All three fields are dereferenced, so none may be null; the result equals (id*31 +
        // format)*31 + downloadPath, with no multiply after the last term.
        int result = (id.hashCode() * 31 + format.hashCode()) * 31;
        return downloadPath.hashCode() + result;
    }

    @Override
    public final String toString() {
        return new StringBuilder("SubtitleRef(id=").append(id).append(", format=").append(format)
                .append(", downloadPath=").append(downloadPath).append(")").toString();
    }

}
