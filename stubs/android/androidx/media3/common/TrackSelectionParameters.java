// Stand-in for androidx.media3.common.TrackSelectionParameters: the text-track choices the app makes.
package androidx.media3.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Unlike media3's TrackSelectionParameters, this stub defines no equals or hashCode, so two
 * instances holding the same choices compare unequal.
 */
public final class TrackSelectionParameters {
    public static final TrackSelectionParameters DEFAULT = new Builder(null).build();

    public final Map<TrackGroup, TrackSelectionOverride> overrides;
    public final Set<Integer> disabledTrackTypes;
    public final List<String> preferredTextLanguages;
    public final boolean selectUndeterminedTextLanguage;

    private TrackSelectionParameters(Builder builder) {
        overrides = Collections.unmodifiableMap(new LinkedHashMap<>(builder.overrides));
        disabledTrackTypes = Collections.unmodifiableSet(new HashSet<>(builder.disabledTrackTypes));
        preferredTextLanguages = builder.preferredTextLanguages;
        selectUndeterminedTextLanguage = builder.selectUndeterminedTextLanguage;
    }

    public Builder buildUpon() {
        return new Builder(this);
    }

    public static final class Builder {
        private final Map<TrackGroup, TrackSelectionOverride> overrides = new LinkedHashMap<>();
        private final Set<Integer> disabledTrackTypes = new HashSet<>();
        private List<String> preferredTextLanguages = Collections.emptyList();
        private boolean selectUndeterminedTextLanguage;

        private Builder(TrackSelectionParameters from) {
            if (from != null) {
                overrides.putAll(from.overrides);
                disabledTrackTypes.addAll(from.disabledTrackTypes);
                preferredTextLanguages = from.preferredTextLanguages;
                selectUndeterminedTextLanguage = from.selectUndeterminedTextLanguage;
            }
        }

        public Builder setTrackTypeDisabled(int trackType, boolean disabled) {
            if (disabled) {
                disabledTrackTypes.add(trackType);
            } else {
                disabledTrackTypes.remove(trackType);
            }
            return this;
        }

        public Builder setPreferredTextLanguages(String... languages) {
            // The codes are kept exactly as given, while media3's builder normalizes each language
            // code first, so a differently written tag will not match a track's language here.
            preferredTextLanguages = Collections.unmodifiableList(Arrays.asList(languages.clone()));
            return this;
        }

        public Builder setSelectUndeterminedTextLanguage(boolean select) {
            selectUndeterminedTextLanguage = select;
            return this;
        }

        public Builder clearOverridesOfType(int trackType) {
            overrides.keySet().removeIf(group -> group.type == trackType);
            return this;
        }

        /** Replaces the overrides of the override's track type with this one. */
        public Builder setOverrideForType(TrackSelectionOverride override) {
            clearOverridesOfType(override.getType());
            overrides.put(override.mediaTrackGroup, override);
            return this;
        }

        public TrackSelectionParameters build() {
            return new TrackSelectionParameters(this);
        }
    }
}
