package ro.evvono.dvt.utils;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

/**
 * Stores zero, one or many elements in one field to save memory: null when empty, the element
 * itself when single, a backing collection when larger.
 */
public abstract class OptimizedCollection<K> implements Collection<K>, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The objects may be: <br/>
	 * {@code null}, {@code K}, {@code Collection<K>}
	 */
	protected Object elements = null;

	@Override
	public final int size() {
		Object elems = elements;
		if (elems == null) {
			return 0;
		}
		if (elems instanceof Collection) {
			return ((Collection<?>) elems).size();
		}
		return 1;
	}

	@Override
	public final boolean isEmpty() {
		Object elems = elements;
		if (elems == null) {
			return true;
		}
		if (elems instanceof Collection) {
			return ((Collection<?>) elems).isEmpty();
		}
		return false;
	}

	@Override
	public final boolean contains(Object o) {
		Object elems = elements;
		if (elems == null) {
			return false;
		}
		if (elems instanceof Collection) {
			return ((Collection<?>) elems).contains(o);
		}
		// A single stored element is compared with its own equals, so o may be null.
		if (elems.equals(o)) {
			return true;
		}
		return false;
	}

	/**
	 * Iterates the single stored element; remove clears the whole collection since it holds only
	 * that element.
	 */
	protected class OneValueIterator implements Iterator<K> {
		protected boolean hasNext = true;

		@Override
		public boolean hasNext() {
			if (!hasNext)
				return false;
			if (elements != null)
				return true;
			return false;
		}

		@Override
		public void remove() {
			elements = null;
		}

		@SuppressWarnings("unchecked")
		@Override
		public K next() {
			hasNext = false;
			return (K) elements;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public final Iterator<K> iterator() {
		Object elems = elements;
		if (elems == null) {
			// With no elements this iterator reports no next element at once.
			return new OneValueIterator();
		}
		if (elems instanceof Collection) {
			return ((Collection<K>) elems).iterator();
		}
		return new OneValueIterator();
	}

	@Override
	public final Object[] toArray() {
		if (elements == null) {
			return new Object[0];
		}
		if (elements instanceof Collection) {
			return ((Collection<?>) elements).toArray();
		}
		return new Object[] { elements };
	}

	@SuppressWarnings("unchecked")
	@Override
	public final <T> T[] toArray(T[] a) {
		if (elements == null) {
			// An empty collection returns a unchanged and does not write a null terminator into
			// it.
			return a;
		}
		if (elements instanceof Collection) {
			return ((Collection<K>) elements).toArray(a);
		}
		// A longer array is reused with only slot 0 written; a zero-length one is replaced by a
		// one-slot array of the same component type.
		if (a.length == 0) {
			a = (T[]) Array.newInstance(a.getClass().getComponentType(), 1);
		}
		a[0] = (T) elements;
		return a;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean add(K e) {
		Object elems = elements;
		if (elems == null) {
			elements = e;
			return true;
		}
		if (elems instanceof Collection) {
			return ((Collection<K>) elems).add(e);
		}
		// Capacity 3 leaves room for one more element before the backing collection grows.
		Collection<K> collection = initializeCollection(3);
		collection.add((K) elems);
		collection.add(e);
		elements = collection;
		return true;
	}
	
	/**
	 * Initializes the underlying collection with the minimum size requested,
	 * once at least 2 values were added
	 * 
	 * <br/><br/>It returns a {@code Collection<K>} object. Not necessary that the
	 * returned object should it be of the type List, or Set. 
	 * 
	 * <br/>To save more memory, the underlying collection classes could be
	 * replaced with the ones provided in the DVT library.
	 * 
	 * <br/><br/> You can find how an initialization of a collection should be done
	 * in the subclasses of this class
	 * 
	 * @param minSize: the minimum size requested by the caller
	 */
	abstract Collection<K> initializeCollection(int minSize);

	@SuppressWarnings("unchecked")
	@Override
	public final boolean remove(Object o) {
		Object elems = elements;
		if (elems == null) {
			return false;
		}
		if (elems instanceof Collection) {
			boolean result = ((Collection<K>) elems).remove(o);
			// Collapses back to single-element form so one element is never held in a collection.
			if (result && ((Collection<K>) elems).size() == 1) {
				elements = ((Collection<?>) elems).iterator().next();
			}
			return result;
		}
		if (elems.equals(o)) {
			elements = null;
			return true;
		}
		return false;
	}

	// TODO implement
	@Override
	public boolean containsAll(Collection<?> c) {
		throw new NotImplemented("Method 'containsAll(Collection c))' is not implemented");
	}

	@SuppressWarnings("unchecked")
	@Override
	public final boolean addAll(Collection<? extends K> c) {
		Collection<K> collection = null;
		Object elems = elements;
		if (elems == null) {
			// Adding an empty collection reports true although nothing changed.
			if (c.isEmpty()) {
				return true;
			}
			if (c.size() == 1) {
				elements = c.iterator().next();
				return true;
			}
			// The extra slot and the floor of 4 leave room for later adds without immediate
			// growth.
			collection = initializeCollection(Math.max(c.size()+1, 4));
			collection.addAll(c);
			// A set backing may reduce c to one element after duplicates, so the single form is
			// restored.
			if (collection.size() == 1) {
				elements = collection.iterator().next();
				return true;
			}
			elements = collection;
			return true;
		}
		if (elems instanceof Collection) {
			return ((Collection<K>) elems).addAll(c);
		}
		// because we have at least one object and we add at least
		// one object we will need a minimum size of 2
		collection = initializeCollection(Math.max(c.size()+2, 4));
		collection.add((K) elems);
		collection.addAll(c);
		// With a set backing, c may only repeat the stored element, leaving size 1.
		if (collection.size() == 1) {
			elements = collection.iterator().next();
			return true;
		}
		elements = collection;
		return true;
	}

	/**
	 * Thrown by the methods that are not implemented.
	 */
	static class NotImplemented extends RuntimeException {

		private static final long serialVersionUID = 1L;

		public NotImplemented(String message) {
			super(message);
		}

	}
	
	
	// TODO implement
	@Override
	public boolean removeAll(Collection<?> c) {
		throw new NotImplemented("Method 'removeAll(Collection c)' is not implemented");
	}

	// TODO implement
	@Override
	public boolean retainAll(Collection<?> c) {
		throw new NotImplemented("Method 'retainAll(Collection c)' is not implemented");
	}

	@SuppressWarnings("rawtypes")
	@Override
	public final void clear() {
		Object elems = elements;
		if (elems instanceof Collection) {
			((Collection) elems).clear();
		}
		elements = null;
	}

	@Override
	public final int hashCode() {
		Object elems = elements;
		if (elems == null) {
			// The empty hash is 1, matching List.hashCode of an empty list.
			return 1;
		}
		if (elems instanceof Collection) {
			return ((Collection<?>) elems).hashCode();
		}
		return elems.hashCode();
	}

	@Override
	public final boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof Collection)) {
			return false;
		}
		int thisSize = this.size();
		int otherSize = ((Collection<?>) other).size();
		if (thisSize != otherSize) {
			return false;
		}
		// Compares element by element in iteration order, so two sets with different order are
		// unequal.
		if (thisSize > 0) {
			Iterator<K> thisIterator = this.iterator();
			Iterator<?> otherIterator = ((Collection<?>) other).iterator();
			K o1;
			Object o2;
			do {
				if (!thisIterator.hasNext())
					return true;
				o1 = thisIterator.next();
				o2 = otherIterator.next();
			} while (o1 == null ? o2 == null : o1.equals(o2));
			return false;
		}
		return true;
	}

	/**
	 * Cascades deepClean to stored elements that support it, then empties this collection; cleanup
	 * errors are swallowed.
	 */
	public void deepClean() {
		Object elems = elements;
		if (elems == null) {
			return;
		}
		if (elems instanceof Collection) {
			try {
				for (Iterator<?> iterator = ((Collection<?>) elems).iterator(); iterator.hasNext();) {
					Object e = iterator.next();
					if (e instanceof IDVTListElement) {
						((IDVTListElement) e).deepClean();
					}
				}
				((Collection<?>) elems).clear();
			} catch (Exception e) {
				// errors while cleaning are ignored
			}
		}
		if (elems instanceof IDVTListElement) {
			((IDVTListElement) elems).deepClean();
		}
		elements = null;
	}

	@Override
	public String toString() {
		Object elems = elements;
		if (elems == null) {
			return "[]";
		}
		if (elems instanceof Collection) {
			return ((Collection<?>) elems).toString();
		}
		// else we have only one object
		return new StringBuilder("[").append(elems.toString()).append("]").toString();
	}
}
