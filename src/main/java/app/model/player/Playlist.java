/*
 * Value type for one device's playlist: a revision number, settings, the ordered items and an
 * optional update stamp. withSettings derives a copy that replaces only the settings and shares
 * the same items list. findItem does a linear lookup by id, and subtitleIds collects the distinct
 * subtitle ids that items reference. equals and hashCode cover every field.
 */
package app.model.player;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class Playlist {
    public final String deviceId;
    public final long revision;

    public final PlaylistSettings settings;

    public final List<PlaylistItem> items;
    public final String updatedAt;

    public Playlist(String deviceId, long revision, PlaylistSettings settings, List<PlaylistItem> items, String updatedAt) {
        this.deviceId = deviceId;
        this.revision = revision;
        this.settings = settings;
        // The list reference is stored as given, so changes made through the caller's reference
        // show up in this playlist.
        this.items = items;
        this.updatedAt = updatedAt;
    }

    public static Playlist withSettings(Playlist playlist, PlaylistSettings settings) {
        return new Playlist(playlist.deviceId, playlist.revision, settings, playlist.items, playlist.updatedAt);
    }

    /**
     * Scans in list order and returns the first item whose id matches, or null when none does;
     * with duplicate ids the earliest wins, and a null id matches an item whose id is null.
     */
    public final PlaylistItem findItem(String id) {
        for (PlaylistItem item : this.items) {
            if (Intrinsics.areEqual(item.id, id)) return item;
        }
        return null;
    }

    /**
     * Items without a subtitle, or whose subtitle id is null, are skipped; the set drops repeats,
     * e.g. subtitle ids a, a, b yield {a, b} in first-seen order.
     */
    public final Set<String> subtitleIds() {
        List<String> result = new ArrayList<>();
        for (PlaylistItem item : this.items) {
            SubtitleRef subtitleRef = item.subtitle;
            String subtitleId = subtitleRef != null ? subtitleRef.id : null;
            if (subtitleId != null) result.add(subtitleId);
        }
        return CollectionsKt.toSet(result);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Playlist)) return false;
        Playlist other = (Playlist) o;
        return Intrinsics.areEqual(deviceId, other.deviceId)
                && revision == other.revision
                && Intrinsics.areEqual(settings, other.settings)
                && Intrinsics.areEqual(items, other.items)
                && Intrinsics.areEqual(updatedAt, other.updatedAt);
    }

    @Override
    public final int hashCode() {
        // deviceId, settings and items are dereferenced without null checks, while a null
        // updatedAt contributes 0.
        int result = deviceId.hashCode();
        result = result * 31 + Long.hashCode(revision);
        result = result * 31 + settings.hashCode();
        result = result * 31 + items.hashCode();
        result = result * 31 + (updatedAt == null ? 0 : updatedAt.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "Playlist(deviceId=" + deviceId + ", revision=" + revision + ", settings=" + settings + ", items=" + items
                + ", updatedAt=" + updatedAt + ")";
    }

}
