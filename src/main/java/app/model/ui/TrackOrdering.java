package app.model.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import java.util.Comparator;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

public final class TrackOrdering {
    /**
     * Puts the preferred entries first and sorts the rest.
     */
    public static List<String> orderTracks(List<String> source, boolean languagePreferenceEnabled, List<String> priority, String languageOrNull) {
        Comparator COMPARATOR = ComparisonsKt.naturalOrder();
        {
            // With the preference off, the same source list comes back unchanged.
            if (!languagePreferenceEnabled) {
                return source;
            }

            Set languages = CollectionsKt.toSet(source);
            ArrayList orderedPriority = new ArrayList();

            // Priority entries that occur in source keep their priority order, and duplicates in
            // priority are kept.
            Iterator iter = priority.iterator();
            while (iter.hasNext()) {
                Object element = iter.next();
                String priorityLanguage = (String) element;

                if (languages.contains(priorityLanguage)) {
                    orderedPriority.add(element);
                }
            }

            // languageOrNull goes first only when no priority language occurs, and only if source
            // contains it.
            if (orderedPriority.isEmpty()) {
                ArrayList others = new ArrayList();

                Iterator sourceIter = source.iterator();
                while (sourceIter.hasNext()) {
                    Object element = sourceIter.next();
                    String language = (String) element;

                    if (!Intrinsics.areEqual(language, languageOrNull)) {
                        others.add(element);
                    }
                }

                List sortedOthers = CollectionsKt.sortedWith(others, COMPARATOR);
                String languageLocal = languageOrNull;

                boolean languageContained;
                if (languageLocal != null) {
                    languageContained = languages.contains(languageLocal);
                } else {
                    languageContained = false;
                }

                if (languageContained) {
                    List singleton = CollectionsKt.listOf(languageLocal);
                    source = CollectionsKt.plus(singleton, sortedOthers);
                    return source;
                }

                return sortedOthers;
            }

            Set orderedLanguages = CollectionsKt.toSet(orderedPriority);
            ArrayList others = new ArrayList();

            Iterator remainingIter = source.iterator();
            while (remainingIter.hasNext()) {
                Object element = remainingIter.next();
                String language = (String) element;

                if (!orderedLanguages.contains(language)) {
                    others.add(element);
                }
            }

            // For source [fr, en, de] and priority [de, en] the result is [de, en, fr]. Duplicates
            // of a priority language in source are dropped.
            return CollectionsKt.plus(orderedPriority, CollectionsKt.sortedWith(others, COMPARATOR));
        }
    }
}
