/*
 * Value type for one playlist entry, holding media metadata, an optional subtitle reference and an
 * optional DigestAuthenticator. displayName picks a readable label from the title or the media
 * URL. equals, hashCode and toString cover all nine fields.
 */
package app.model.player;

import app.model.ui.DigestAuthenticator;

import java.net.URI;
import java.net.URLDecoder;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PlaylistItem {
    public final String id;
    public final int position;
    public final String mediaType;
    public final String title;
    public final String mediaUrl;
    public final Long durationMs;
    public final SubtitleRef subtitle;
    public final DigestAuthenticator auth;
    public final String createdAt;

    public PlaylistItem(String id, int position, String mediaType, String title, String mediaUrl, Long durationMs, SubtitleRef subtitle, DigestAuthenticator auth, String createdAt) {
        this.id = id;
        this.position = position;
        this.mediaType = mediaType;
        this.title = title;
        this.mediaUrl = mediaUrl;
        this.durationMs = durationMs;
        this.subtitle = subtitle;
        this.auth = auth;
        this.createdAt = createdAt;
    }


    /**
     * Devuelve el nombre de visualización del item.
     *
     * Prioridad:
     * 1. `title` recortado, si no queda vacío.
     * 2. último segmento del path en la URL (decodificado).
     * 3. `mediaUrl` como fallback.
     *
     * Si `mediaUrl` no es una URI válida, el fallo es inofensivo: se devuelve `mediaUrl` sin cambios.
     */
    public final String displayName() {
        String nameFromUrl = null;
        String url = mediaUrl;
        if (title != null) {
            // A title made only of whitespace trims to empty and falls through to the URL.
            String trimmedTitle = StringsKt.trim(title).toString();
            if (trimmedTitle.length() > 0) {
                return trimmedTitle;
            }
        }
        try {
            // getRawPath keeps percent escapes so they are decoded exactly once below; an opaque
            // URI such as "mailto:x" has no path and yields null.
            String path = new URI(url).getRawPath();
            String lastSegment = null;
            if (path != null) {
                // Trailing slashes are stripped first, so "/media/show/" gives "show"; when no
                // slash remains, the whole trimmed path is used, and "/media/a%20b.mp4" gives
                // "a%20b.mp4".
                lastSegment = StringsKt.substringAfterLast(StringsKt.trimEnd(path, '/'), '/', StringsKt.trimEnd(path, '/'));
            }
            // URLDecoder also turns '+' into a space, so "a%20b+c.mp4" becomes "a b c.mp4"; a
            // malformed escape throws and lands in the catch.
            String decodedSegment = URLDecoder.decode(lastSegment != null ? lastSegment : "", "UTF-8");
            // A blank segment, for example from the path "/", which trims to an empty string,
            // counts as having no name.
            nameFromUrl = !StringsKt.isBlank(decodedSegment) ? decodedSegment : null;
        } catch (Exception e) {
            // Both URI syntax errors and decoding failures fall back to returning mediaUrl
            // unchanged.
            nameFromUrl = null;
        }
        return nameFromUrl != null ? nameFromUrl : url;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlaylistItem)) return false;
        PlaylistItem other = (PlaylistItem) o;
        return Intrinsics.areEqual(id, other.id)
                && position == other.position
                && Intrinsics.areEqual(mediaType, other.mediaType)
                && Intrinsics.areEqual(title, other.title)
                && Intrinsics.areEqual(mediaUrl, other.mediaUrl)
                && Intrinsics.areEqual(durationMs, other.durationMs)
                && Intrinsics.areEqual(subtitle, other.subtitle)
                && Intrinsics.areEqual(auth, other.auth)
                && Intrinsics.areEqual(createdAt, other.createdAt);
    }

    @Override
    public final int hashCode() {
        // The hash is built with the usual multiplier of 31; id, mediaType and mediaUrl are
        // dereferenced directly and must be non-null, and each nullable field adds 0 when null.
        int result = ((id.hashCode() * 31 + position) * 31 + mediaType.hashCode()) * 31;
        result = ((result + (title == null ? 0 : title.hashCode())) * 31 + mediaUrl.hashCode()) * 31;
        result = (result + (durationMs == null ? 0 : durationMs.hashCode())) * 31;
        result = (result + (subtitle == null ? 0 : subtitle.hashCode())) * 31;
        result = (result + (auth == null ? 0 : auth.hashCode())) * 31;
        return result + (createdAt == null ? 0 : createdAt.hashCode());
    }

    @Override
    public final String toString() {
        return new StringBuilder("PlaylistItem(id=").append(id).append(", position=").append(position)
                .append(", mediaType=").append(mediaType).append(", title=").append(title).append(", mediaUrl=").append(mediaUrl)
                .append(", durationMs=").append(durationMs).append(", subtitle=").append(subtitle).append(", auth=").append(auth)
                .append(", createdAt=").append(createdAt).append(")").toString();
    }


}
