package ro.evvono.dvt.optimized.collections;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

/**
 * Array based stack that is also a list seen from the top: index 0 (and {@link #getFirst()}, and
 * the first element of an iteration) is the top, the last index is the bottom. push, pop and peek
 * work on the top in constant time.
 */
public class Stack<E> extends AbstractList<E> implements RandomAccess {

	/** the bottom at index 0, the top at size - 1 */
	private Object[] fElements;

	private int fSize;

	public Stack() {
		fElements = new Object[8];
	}

	/**
	 * A stack with the elements of the collection, the first one on top.
	 */
	public Stack(Collection<? extends E> c) {
		Object[] items = c.toArray();
		fElements = new Object[Math.max(8, items.length)];
		fSize = items.length;
		for (int i = 0; i < items.length; i++) {
			// Reversed copy, so items[0] lands at fSize - 1, the top. For example, [a, b, c] is
			// stored as [c, b, a], and get(0) returns a.
			fElements[fSize - 1 - i] = items[i];
		}
	}

	public void push(E e) {
		if (fSize == fElements.length) {
			// Doubles the capacity. It starts at 8 or more, so it never stays at zero.
			fElements = Arrays.copyOf(fElements, fSize * 2);
		}
		fElements[fSize++] = e;
		modCount++;
	}

	/**
	 * @throws NoSuchElementException
	 *             if empty
	 */
	@SuppressWarnings("unchecked")
	public E pop() {
		if (fSize == 0) {
			throw new NoSuchElementException();
		}
		E top = (E) fElements[--fSize];
		// Clears the freed slot so the stack keeps no reference to the popped element.
		fElements[fSize] = null;
		modCount++;
		return top;
	}

	/**
	 * @return the top, or null if empty
	 */
	@SuppressWarnings("unchecked")
	public E peek() {
		return fSize == 0 ? null : (E) fElements[fSize - 1];
	}

	/**
	 * @return the top
	 * @throws NoSuchElementException
	 *             if empty
	 */
	public E getFirst() {
		if (fSize == 0) {
			throw new NoSuchElementException();
		}
		return get(0);
	}

	/**
	 * @return the bottom
	 * @throws NoSuchElementException
	 *             if empty
	 */
	public E getLast() {
		if (fSize == 0) {
			throw new NoSuchElementException();
		}
		return get(fSize - 1);
	}

	@SuppressWarnings("unchecked")
	@Override
	public E get(int index) {
		if (index < 0 || index >= fSize) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + fSize); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// List index 0 is the top. With size 3, index 0 reads slot 2 and index 2 reads slot 0.
		return (E) fElements[fSize - 1 - index];
	}

	@Override
	public int size() {
		return fSize;
	}
}
