// Stand-in for androidx.media3.common.Tracks: the current item's track groups, what is supported and selected.
package androidx.media3.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Tracks {
    public static final Tracks EMPTY = new Tracks(Collections.emptyList());

    /** One track group with the support and selection of each track. */
    public static final class Group {
        public final int length;
        public final TrackGroup mediaTrackGroup;
        private final boolean[] supported;
        private final boolean[] selected;

        public Group(TrackGroup mediaTrackGroup, boolean[] supported, boolean[] selected) {
            this.length = mediaTrackGroup.length;
            this.mediaTrackGroup = mediaTrackGroup;
            this.supported = supported.clone();
            this.selected = selected.clone();
        }

        public boolean isTrackSupported(int trackIndex) {
            return supported[trackIndex];
        }

        public boolean isTrackSelected(int trackIndex) {
            return selected[trackIndex];
        }

        @Override
        public boolean equals(Object o) {
            // Groups match only when they hold the very same TrackGroup object, while media3
            // compares the track groups by value.
            return o instanceof Group && ((Group) o).mediaTrackGroup == mediaTrackGroup
                    && Arrays.equals(((Group) o).supported, supported) && Arrays.equals(((Group) o).selected, selected);
        }

        @Override
        public int hashCode() {
            return (mediaTrackGroup.hashCode() * 31 + Arrays.hashCode(supported)) * 31 + Arrays.hashCode(selected);
        }
    }

    private final List<Group> groups;

    public Tracks(List<Group> groups) {
        // The caller's list is wrapped, not copied as in media3, so its later changes show
        // through.
        this.groups = Collections.unmodifiableList(groups);
    }

    public List<Group> getGroups() {
        return groups;
    }

    /** True when a track of this type is selected. */
    public boolean isTypeSelected(int trackType) {
        for (Group group : groups) {
            for (int i = 0; group.mediaTrackGroup.type == trackType && i < group.length; i++) {
                if (group.isTrackSelected(i)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Tracks && ((Tracks) o).groups.equals(groups);
    }

    @Override
    public int hashCode() {
        return groups.hashCode();
    }
}
