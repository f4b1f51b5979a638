package ro.evvono.dvt.utils;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Data structure that implements a lightweight version of arraylist
 */

public final class DVTArrayList<V extends IDVTListElement> implements Serializable, Iterable<V> {
    
    /** default serial version id */
    private static final long serialVersionUID = 3L;
    
    /** The array in case you don't have more elements than the max table size */
    private V[] vals;
    
    /**
     * Collection view over the inline array, used while there are at most MAX_TABLE_SIZE elements.
     */
    private final class Values extends AbstractCollection<V> {

        @Override
        public final Iterator<V> iterator() {
            return new ValueIterator();
        }

        @Override
        public final int size() {
            return DVTArrayList.this.size;
        }

        @Override
        public final boolean contains(Object o) {
            if (o == null) {
                return false;
            }
            
            final int oHash = o.hashCode();
            int entryHash;
            for (short i = 0; i < DVTArrayList.this.size; i++) {
                // Assumes slots 0..size-1 are non-null; a null element added with add() throws
                // NullPointerException here.
                entryHash = vals[i].hashCode();
                if (oHash == entryHash && vals[i].equals(o)) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public final void clear() {
            DVTArrayList.this.clear();
        }
    }

    
    /**
     * Basic operation iterator
     *
     */
    private final class ValueIterator implements Iterator<V> {
        
        int index = 0;
        
        @Override
        public boolean hasNext() {
            if (index < size) {
                return true;
            } 
            return false;
        }

        /**
         * basic remove - just offset to left
         */
        @Override
        public void remove() {
            // Shifts left from the last element returned (index - 1), then steps index back so
            // next() does not skip the element that moved into that slot.
            for (int i = index - 1; i < size - 1; i++) {
                vals[i] = vals[i + 1];
            }
            vals[size - 1] = null;
            // release the reservation
            size--;
            index--;
        }

        @Override
        public V next() {
            return vals[index++];
        }
        
    }

    /** number of elements stored in vals */
    private short size = 0;
    /** If the table is getting bigger the table is set to null and the table size to 0 */  
    private List<V> list;
    
    private static final short MAX_TABLE_SIZE = 2;     
    
    public DVTArrayList() {
        // Holds up to MAX_TABLE_SIZE (2) elements inline; the third add moves everything to an
        // ArrayList.
        vals = (V[]) new IDVTListElement[2];
        size = 0;
    }
    
    /**
     * gets a entry at one of the position of a list
     * 
     * @param i position
     * @return the entry or null if there is nothing there
     */
    public final V get(int i) {
        // When list is set, vals is null and size is 0; list holds all the elements.
        if (list != null) {
            return list.get(i);
        } else {
            if (i < size) {
                return vals[i];
            }
            return null;
        }
    }
    
    private final short index(V v) {
        
        final int oHash = v.hashCode();
        int entryHash;
        for (short i = 0; i < size; i++) {
            // Identity is tried first so the hash and equals calls are skipped for the same
            // object.
            if (vals[i] == v) {
                return i;
            }
            entryHash = vals[i].hashCode();
            if ((oHash == entryHash) && vals[i].equals(v)) {
                return i;
            }
        }
        
        // Returns size when not found; callers test index < size.
        return size;
    }
    
    public final int size() {
        if (list != null) {
            return list.size();
        } else {
            return size;
        }
    }
    
    public final boolean contains(V v) {
        if (list != null) {
            return list.contains(v);
        } else {
            if (index(v) < size) {
                return true;
            }
            
            return false;
        }
    }
    
    public final void add(V v) {
        
        if (list != null) {
            list.add(v);
        } else {
            // Example: with 2 stored, adding a third copies both into a list of capacity 4, then
            // adds v; order is kept.
            if (size == MAX_TABLE_SIZE) {
                // must rehang to a list and we restart
                list = new ArrayList<V>(MAX_TABLE_SIZE*2);
                for (int i = 0; i < size; i++) {
                    list.add(vals[i]);
                }
                list.add(v);
                vals = null;
                size = 0;
                
            } else {
                vals[size] = v;
                size++;
            }
            
        }
        
    }
    
    public final void add0(V v) {
        
        if (list != null) {
            list.add(0, v);
        } else {
            if (size == MAX_TABLE_SIZE) {
                // must rehang to a list and we restart
                list = new ArrayList<V>(MAX_TABLE_SIZE*2);
                // v goes first, then the existing elements, to match insert-at-front.
                list.add(v);
                for (int i = 0; i < size; i++) {
                    list.add(vals[i]);
                }
                vals = null;
                size = 0;
                
            } else {
                // Shifts right to open slot 0; size < MAX_TABLE_SIZE here, so vals[size] is in
                // range.
                for (int i = size; i > 0; i--) { 
                    vals[i] = vals[i-1];
                }
                
                vals[0] = v;
                size++;
            }
            
        }
        
    }
    
    /**
     * Remove the object located at a certain index
     * 
     * @param index the index at which to remove
     * @return the removed object
     */
    public final V remove(int index) {
        V removed = null;
        if (list != null) {
            removed = list.remove(index);
            
            // Goes back to the inline array once the list shrinks to 2 elements, e.g. 3 -> 2 after
            // one remove.
            if (list.size() == MAX_TABLE_SIZE) {
                vals = (V[])new IDVTListElement[MAX_TABLE_SIZE];
                list.toArray(vals);
                list = null;
                size = MAX_TABLE_SIZE;
            }
        } else {
            // An out-of-range index in array mode returns null instead of throwing, unlike list
            // mode.
            if (index < size) {
                removed = vals[index];
                for (int i = index; i < size - 1; i++) {
                    vals[i] = vals[i+1];
                }
                vals[size - 1] = null;
                size--;
            }
        }
        
        return removed;

    }
    
    public void remove(V entry) {
        if (list != null) {
            list.remove(entry);
            
            if (list.size() == MAX_TABLE_SIZE) {
                vals = (V[])new IDVTListElement[MAX_TABLE_SIZE];
                list.toArray(vals);
                list = null;
                size = MAX_TABLE_SIZE;
            }
        } else {
            // Removes only the first match, found by identity or by hash and equals.
            short index = index(entry);
            if (index < size) {
                for (int i = index; i < size - 1; i++) {
                    vals[i] = vals[i+1];
                }
                vals[size - 1] = null;
                size--;
            }
        }
    }
    

    /**
     * @return true если в таблице нет ни одной записи
     */
    public boolean isEmpty() {
        if (list != null) {
            return list.isEmpty();
        } else {
            if (size == 0) {
                return true;
            } 
            return false;
        }
    }
    
    /**
     * @return all the values added to this type
     */
    public Collection<V> values() {
        if (list != null) {
            // In list mode the backing list itself is returned, so changes to it change this
            // collection.
            return list;
        } else {
            return new Values();
        }
        
    }

    /**
     * Clear all the junk
     */
    public void clear() {
        list = null;
        vals = (V[]) new IDVTListElement[MAX_TABLE_SIZE];
        size = 0;        
    }
    
    /**
     * Cleans this collection (and also calls deepClean() for all its elements).
     */
    public void deepClean() {
        Collection<V> all = values();
        if (all == null) {
            clear();
            return;
        }
        for (V obj : all) {
            try {
                // One element that fails to clean does not stop the others from being cleaned.
                obj.deepClean();
            } catch (Exception e) {
                // ignored
            }
        }
        clear();

    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        DVTArrayList<V> result = new DVTArrayList<V>();
        if (list != null) {
            result.list = new ArrayList<V>(list);
        }
        result.size = size;
        if (vals != null) {
            // vals is null in list mode, so the copy is made only in array mode.
            result.vals = Arrays.copyOf(vals, MAX_TABLE_SIZE);
        }
        return result;
    }
    
    @Override
    public Iterator<V> iterator() {
        if (list != null) {
            return list.iterator();
        } else {
            return new ValueIterator();
        }
    }
}
