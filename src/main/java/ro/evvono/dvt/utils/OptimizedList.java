/*
 * A list that holds no element, one element stored directly in the inherited elements field, or an
 * ArrayListContainer once it must hold more. Index methods delegate to the container when one is
 * present. With a single stored value they accept only index 0, except add, which also accepts 1
 * to append. Removing elements until one remains can unwrap that element from the container again.
 * Single-value iteration uses OneValueListIterator, which reads and writes the same elements
 * field, so changes made through it act on the list.
 */
package ro.evvono.dvt.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import ro.evvono.dvt.optimized.collections.ArrayListContainer;

public class OptimizedList<E> extends OptimizedCollection<E> implements List<E> {

	private static final long serialVersionUID = 1L;

	// TODO implement
	@Override
	public boolean addAll(int index, Collection<? extends E> c) {
		throw new NotImplemented("Method 'addAll(int index, Collection<? extends E> c)' is not implemented");
	}

	protected OptimizedList() {
	}

	protected OptimizedList(int capacity) {
		// A capacity of 0 or 1 leaves the list empty without a container.
		if (capacity > 1) {
			elements = initializeCollection(capacity);
		}
	}

	@SuppressWarnings("unchecked")
	protected OptimizedList(Collection<? extends E> c) {
		if (c.isEmpty()) {
			return;
		}
		if (c.size() == 1) {
			elements = c.iterator().next();
			return;
		}
		elements = initializeCollection(c.size());
		Object elems = elements;
		((List<E>) elems).addAll(c);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final E get(int index) {
		Object elems = elements;
		if (elems == null) {
			throw new ArrayIndexOutOfBoundsException();
		}
		if (elems instanceof List) {
			return ((List<E>) elems).get(index);
		}
		if (index > 0) {
			throw new ArrayIndexOutOfBoundsException();
		}
		return (E) elems;
	}
	
	/**
	 * Specialized lookup for lists where the searched element is most likely
	 * stored near the end. The search goes backwards from the last element.
	 *
	 * @param searchIterationsLimit how many elements before the last one are searched
	 * @param object the element to look for
	 * @return the stored element equal to {@code object} closest to the end of the
	 * list, or {@code null} if none was found
	 */
	@SuppressWarnings("unchecked")
	public final E get(int searchIterationsLimit, E object) {
		// A null argument returns null at once, so null elements are never found.
		if (object == null) {
			return null;
		}
		Object elems = elements;
		if (elems == null) {
			return null;
		}
		if (elems instanceof List) {
			List<E> list = (List<E>) elems;
			int maxIndex = list.size()-1;
			// Example: 10 elements and a limit of 3 give maxIndex 9 and minIndex 6, so indexes 9,
			// 8, 7 and 6 are checked; a limit of 0 checks only the last element.
			int minIndex = Math.max(0, maxIndex - searchIterationsLimit);
			for (int i = maxIndex; i >= minIndex; i--) {
				E existing = list.get(i);
				if (object.equals(existing))
					return existing;
			}
			return null;
		} else {
			// A single stored value is compared whatever the limit is.
			if (elems.equals(object)) {
				return (E) elems;
			} else {
				return null;
			}
		}	
	}

	@SuppressWarnings("unchecked")
	@Override
	public final E set(int index, E element) {
		Object elems = elements;
		if (elems == null) {
			throw new ArrayIndexOutOfBoundsException();
		}
		if (elems instanceof List) {
			return ((List<E>) elems).set(index, element);
		}
		if (index > 0) {
			throw new ArrayIndexOutOfBoundsException();
		}
		elements = element;
		return (E) elems;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void add(int index, E element) {
		Object elems = elements;
		if (elems == null && index > 0) {
			throw new ArrayIndexOutOfBoundsException();
		}
		// An empty list takes index 0 by storing the element directly.
		if (elems == null && index == 0) {
			elements = element;
			return;
		}
		if (elems instanceof List) {
			((List<E>) elems).add(index, element);
			return;
		}
		if (index > 1 ) {
			throw new ArrayIndexOutOfBoundsException();
		}
		// Example: when the list holds a, add(0, b) builds [a] and then inserts to give [b, a],
		// while add(1, b) gives [a, b].
		List<E> list = initializeCollection(4);
		list.add((E) elems);
		list.add(index, element);
		elements = list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final E remove(int index) {
		Object elems = elements;
		if (elems == null) {
			throw new ArrayIndexOutOfBoundsException();
		}
		if (elems instanceof List) {
			E result = ((List<E>) elems).remove(index);
			// Unwraps the last remaining element. A removed null value skips this step, and an
			// emptied container stays in place.
			if (result != null && ((List<E>) elems).size() == 1) {
				elements = ((List<E>) elems).get(0);
			}
			return result;
		}
		if (index > 0) {
			throw new ArrayIndexOutOfBoundsException();
		}
		// With one stored value, an index not above 0 clears the list and returns that value.
		Object temp = elems;
		elements = null;
		return (E) temp;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final int indexOf(Object o) {
		Object elems = elements;
		if (elems == null) {
			return -1;
		}
		if (elems instanceof List) {
			return ((List<E>) elems).indexOf(o);
		}
		if (elems.equals(o)) {
			return 0;
		}
		return -1;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final int lastIndexOf(Object o) {
		Object elems = elements;
		if (elems == null) {
			return -1;
		}
		if (elems instanceof List) {
			return ((List<E>) elems).lastIndexOf(o);
		}
		if (elems.equals(o)) {
			return 0;
		}
		return -1;
	}

	/**
	 * hasNext acts as the cursor: true places it before the single element (index 0), and false
	 * places it after the element (index 1).
	 */
	private final class OneValueListIterator extends OneValueIterator implements ListIterator<E> {

		public OneValueListIterator(int index) {
			// Only positions 0 and 1 exist around a single element.
			if (index > 1 || index < 0) {
				throw new IndexOutOfBoundsException();
			}
			if (index == 1) {
				super.hasNext = false;
			}
		}

		@Override
		public final boolean hasPrevious() {
			return !super.hasNext;
		}

		@SuppressWarnings("unchecked")
		@Override
		public final E previous() {
			// Moves the cursor back before the element, so a following next returns it again.
			super.hasNext = true;
			return (E) elements;
		}

		@Override
		public final int nextIndex() {
			// After remove has cleared the element, the position reports 0 again.
			return (super.hasNext) ? 0 : ((elements == null) ? 0 : 1);
		}

		@Override
		public final int previousIndex() {
			return (super.hasNext) ? -1 : ((elements == null) ? -1 : 0);
		}

		@Override
		public final void set(E e) {
			// Writes straight into the list's elements field, replacing its single value.
			elements = e;

		}

		@Override
		public void add(E e) {
			throw new NotImplemented("Method 'add(E e)' is not implemented");

		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public final ListIterator<E> listIterator() {
		Object elems = elements;
		if (elems instanceof List) {
			return ((List<E>) elems).listIterator();
		}
		if (elems == null) {
			return Collections.<E> emptyList().listIterator();
		}
		return new OneValueListIterator(0);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final ListIterator<E> listIterator(int index) {
		Object elems = elements;
		if (elems instanceof List) {
			return ((List<E>) elems).listIterator(index);
		}
		if (elems == null) {
			return Collections.<E> emptyListIterator();
		}
		return new OneValueListIterator(index);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final List<E> subList(int fromIndex, int toIndex) {
		// Equal indexes return an empty list before any bounds check.
		if (fromIndex == toIndex) {
			return Collections.<E> emptyList();
		}
		if (fromIndex < 0 || toIndex > this.size() || toIndex < fromIndex) {
			throw new IndexOutOfBoundsException();
		}
		Object elems = elements;
		if (elems == null) {
			return Collections.<E> emptyList();
		}
		if (elems instanceof List) {
			return ((List<E>) elems).subList(fromIndex, toIndex);
		}
		// With one stored value the only nonempty range is 0 to 1, so the list itself is returned
		// and changes made through it affect this list.
		return this;
	}

	@Override
	final List<E> initializeCollection(int capacity) {
		return new ArrayListContainer<E>(capacity);
	}
}
