package app.model.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import x2.j_2;

public final class TrackOrdering {
    /**
     * Puts the preferred entries first and sorts the rest.
     */
    public static List orderTracks(List source, boolean languagePreferenceEnabled, List priority, String languageOrNull) {
        k3.c_2 COMPARATOR = k3.d_2.h;
        {
            // With the preference off, the same source list comes back unchanged.
            if (!languagePreferenceEnabled) {
                return source;
            }

            Set languages = x2.i_2.W(source);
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

                    if (!j3.i_2.a(language, languageOrNull)) {
                        others.add(element);
                    }
                }

                List sortedOthers = j_2.L(others, COMPARATOR);
                String languageLocal = languageOrNull;

                boolean languageContained;
                if (languageLocal != null) {
                    languageContained = languages.contains(languageLocal);
                } else {
                    languageContained = false;
                }

                if (languageContained) {
                    List singleton = a.a_2.w(languageLocal);
                    source = x2.i_2.R(singleton, sortedOthers);
                    return source;
                }

                return sortedOthers;
            }

            Set orderedLanguages = x2.i_2.W(orderedPriority);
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
            return x2.i_2.R(orderedPriority, j_2.L(others, COMPARATOR));
        }
    }
}
