/*
 * Defaults describe a container holding exactly one element, the one returned by internalThis:
 * size 1, not empty, index 0 only, and a one-shot iterator. Multi-element implementations such as
 * ArrayListContainer replace these with their list methods, and the shared EMPTY_CONTAINER
 * overrides them to report nothing.
 */
package ro.evvono.dvt.optimized.collections;

import java.util.Iterator;

/**
 * A generic iterable list container with dedicated handling for empty or
 * single-element cases.
 */
public interface ListContainer<T> extends Iterable<T> {

    /**
     * Shared empty instance; its iterator comes from the default, which sees a null internalThis
     * and so yields nothing.
     */
    static final ListContainer EMPTY_CONTAINER=new ListContainer<Object>(){

        @Override
        public Object internalThis() {
           return null;
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public int size() {
            return 0;
        }

        @SuppressWarnings("unused")
		@Override
        public Object get(int index) {
            throw new RuntimeException("Unsupported opperation");
       
        }
        
    };

    static class OneValueIterator<T> implements Iterator<T> {

        protected boolean hasNext;
        private T element;

        public OneValueIterator(T value) {
            this.element = value;
            // A null value makes the iterator empty, so a single-element container holding null
            // iterates as empty.
            this.hasNext = value != null;
        }

        @Override
        public boolean hasNext() {
            return this.hasNext;
        }


        @Override
        public void remove() {
        	throw new RuntimeException("Unsupported opperation");
        }

        @Override
        public T next() {
            if (!this.hasNext) {
                throw new RuntimeException("Unsupported opperation");
            }

            this.hasNext = false;
            return this.element;
        }
    }

    default public boolean isEmpty() {
        return false;
    }

    @Override
    default public Iterator<T> iterator() {
        
        return new OneValueIterator<T>(internalThis());
    }

    public T internalThis();

    public static <K> ListContainer<K> emptyContainer(){
        return EMPTY_CONTAINER;
    }

    default public int size() {
        return 1;
    }

    default public T get(int index) {
        // Any index other than 0 throws, matching the default size of 1.
        if (index < 0 || index > 0) {
            throw new RuntimeException("Unsupported opperation");
        }
        return this.internalThis();
    }
}
