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
     * Puts the previous order's surviving ids first and sorts the rest.
     */
    public static List<String> orderTracks(List<String> sourceIds, boolean shuffleEnabled, List<String> previousOrder, String currentIdOrNull) {
        Comparator COMPARATOR = ComparisonsKt.naturalOrder();
        {
            // With shuffle off, the same sourceIds list comes back unchanged.
            if (!shuffleEnabled) {
                return sourceIds;
            }

            Set sourceIdSet = CollectionsKt.toSet(sourceIds);
            ArrayList orderedPriorIds = new ArrayList();

            // Previous-order ids that occur in sourceIds keep their previous order, and duplicates in
            // previousOrder are kept.
            Iterator previousIter = previousOrder.iterator();
            while (previousIter.hasNext()) {
                Object element = previousIter.next();
                String previousId = (String) element;

                if (sourceIdSet.contains(previousId)) {
                    orderedPriorIds.add(element);
                }
            }

            // currentIdOrNull goes first only when no previous-order id occurs, and only if sourceIds
            // contains it.
            if (orderedPriorIds.isEmpty()) {
                ArrayList others = new ArrayList();

                Iterator idIter = sourceIds.iterator();
                while (idIter.hasNext()) {
                    Object element = idIter.next();
                    String language = (String) element;

                    if (!Intrinsics.areEqual(language, currentIdOrNull)) {
                        others.add(element);
                    }
                }

                List sortedOthers = CollectionsKt.sortedWith(others, COMPARATOR);
                String languageLocal = currentIdOrNull;

                boolean currentContained;
                if (languageLocal != null) {
                    currentContained = sourceIdSet.contains(languageLocal);
                } else {
                    currentContained = false;
                }

                if (currentContained) {
                    List singleton = CollectionsKt.listOf(languageLocal);
                    sourceIds = CollectionsKt.plus(singleton, sortedOthers);
                    return sourceIds;
                }

                return sortedOthers;
            }

            Set orderedIds = CollectionsKt.toSet(orderedPriorIds);
            ArrayList others = new ArrayList();

            Iterator remainingIter = sourceIds.iterator();
            while (remainingIter.hasNext()) {
                Object element = remainingIter.next();
                String id = (String) element;

                if (!orderedIds.contains(id)) {
                    others.add(element);
                }
            }

            // For sourceIds [c, a, b] and previousOrder [b, a] the result is [b, a, c]. Duplicates
            // of a previous-order id in sourceIds are dropped.
            return CollectionsKt.plus(orderedPriorIds, CollectionsKt.sortedWith(others, COMPARATOR));
        }
    }
}
