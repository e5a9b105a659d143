package app.ordering;

import java.util.Comparator;

/**
 * Static entry points that delegate natural-order comparison to OrderingImpl.
 */
public final class NaturalOrdering extends BaseOrdering {


    public static int compare(Comparable comp1, Comparable comp2) {
        return OrderingImpl.compare(comp1, comp2);
    }

    public static Comparator comparator() {

        return OrderingImpl.comparator();
    }
}
