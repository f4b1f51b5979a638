package ro.evvono.dvt.utils;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Composite comparator that for each pair of elements, iterates through its comparators, and
 * returns the result of the first comparator that returns something different from zero 
 */
public class CompositeComparator<T> implements Comparator<T> {
    
    /**
     * Insertion order sets priority: the first comparator added decides unless it returns 0.
     * Adding the same comparator twice has no effect.
     */
    private Set<Comparator<T>> fComparators = new LinkedHashSet<Comparator<T>>();
    
    public void add(Comparator<T> comp) {
        if (comp != null) {
            fComparators.add(comp);
        }
    }

    @Override
    public int compare(T w1, T w2) {
        // With no comparators every pair counts as equal.
        if (fComparators == null || fComparators.isEmpty()) {
            return 0;
        }
        int res;
        for (Comparator<T> c : fComparators) {
            res = c.compare(w1, w2);
            if (res != 0) {
                return res;
            }
        }
        return 0;
    }
}
