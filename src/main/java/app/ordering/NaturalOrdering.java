package app.ordering;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Static entry points that delegate natural-order comparison to kotlin.comparisons.
 */
public final class NaturalOrdering {


    public static int compare(Comparable comp1, Comparable comp2) {
        return ComparisonsKt.compareValues(comp1, comp2);
    }

    public static Comparator comparator() {

        return ComparisonsKt.naturalOrder();
    }
}
