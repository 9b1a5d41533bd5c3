package app.model.player;

import app.core.k0_2;

import j3.i_2;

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
        return i_2.a(id, other.id)
                && i_2.a(format, other.format)
                && i_2.a(downloadPath, other.downloadPath);
    }

    @Override
    public final int hashCode() {
        // id and downloadPath are hashed without null checks, so both must be non-null.
        // downloadPath is added without a final multiply by 31.
        int result = k0_2.f(id.hashCode() * 31, 31, format);
        return downloadPath.hashCode() + result;
    }

    @Override
    public final String toString() {
        return k0_2.i(new StringBuilder("SubtitleRef(id=").append(id).append(", format=").append(format)
                .append(", downloadPath="), downloadPath, ")");
    }

}
