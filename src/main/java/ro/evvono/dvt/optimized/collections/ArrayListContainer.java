/*
 * ArrayList that also satisfies ListContainer, with one shared empty instance handed out by
 * empty() under any element type.
 */
package ro.evvono.dvt.optimized.collections;

import java.util.ArrayList;

public class ArrayListContainer<E> extends ArrayList<E> implements ListContainer<E> {

    private static final long serialVersionUID = 1L;
    public static final ArrayListContainer<?> EMPTY_CONTAINER=new ArrayListContainer<>(0);

    @SuppressWarnings("unchecked")
	public final static <E> ArrayListContainer<E> empty(){
        return (ArrayListContainer<E>) EMPTY_CONTAINER;
    }
    
    public ArrayListContainer(int sz) {
        super(sz);
    }

    @Override
    public E internalThis() {
        throw new RuntimeException("Unsupported opperation");
    }
    
    /**
     * Deserialization maps any empty list back to EMPTY_CONTAINER, so empty lists read from a
     * stream collapse to the shared instance.
     */
    private Object readResolve() {
    	if (this.size()==0) {
    		return EMPTY_CONTAINER;
    	} else {
    		return this;
    	}
    }

}
