/*
 * Keeps unique elements in insertion order using a HashMap from each element to a node in a
 * circular doubly linked list anchored on a sentinel header. The map gives constant-time
 * membership, duplicate rejection and removal by value, while the list gives ordering, access to
 * the first element and iteration. add appends at the tail, add0 inserts at the head, and get0 and
 * remove0 read or take the head. A modification counter makes iterators fail fast when the set
 * changes other than through the iterator's own remove.
 */
package ro.evvono.dvt.utils;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Special set structure with following features:
 * <ul>
 * <li>offers easy iterator</li>
 * <li>offers constant operations for get and remove first item</li>
 * <li>offers constant add when inserting the same element again</li>
 * </ul>
 * 
 * <p>
 * Note that this implementation is not synchronized.
 * */
public class IndexedLinkedHashSet<E> implements Iterable<E> {

	private static final class Entry<E> {
		final E key;
		Entry<E> before, after;

		Entry(E key) {
			this.key = key;
		}
	}

	private final HashMap<E, Entry<E>> map;
	/**
	 * Sentinel node: header.after is the first element and header.before the last; when the set is
	 * empty both point at the header itself, so linking never meets null.
	 */
	private final Entry<E> header = new Entry<E>(null);
	private int size;
	private int modCount;

	public IndexedLinkedHashSet() {
		this.map = new HashMap<>();
		initHeader();
	}

	public IndexedLinkedHashSet(int initialCapacity, float loadFactor) {
		this.map = new HashMap<>(initialCapacity, loadFactor);
		initHeader();
	}

	private void initHeader() {
		header.before = header.after = header;
	}

	public int size() {
		return size;
	}

	public boolean isEmpty() {
		if (size == 0) {
			return true;
		}

		return false;
	}

	public boolean contains(E e) {
		return map.containsKey(e);
	}

	public boolean add(E e) {
		if (map.containsKey(e)) {
			return false;
		}

		Entry<E> entry = new Entry<>(e);
		map.put(e, entry);
		// Linking before the header places the entry at the tail; for example, with [a, b], adding
		// c gives [a, b, c].
		linkBefore(entry, header);
		size++;
		modCount++;
		return true;
	}

	public boolean add0(E e) {
		if (map.containsKey(e)) {
			return false;
		}

		Entry<E> entry = new Entry<>(e);
		map.put(e, entry);
		// Linking before the first entry puts the new element at the head; on an empty set
		// header.after is the header, so this behaves like add.
		linkBefore(entry, header.after);
		size++;
		modCount++;
		return true;
	}

	public E get0() {
		if (size == 0) {
			throw new NoSuchElementException();
		}
		
		return header.after.key;
	}

	public E remove0() {
		if (size == 0) {
			throw new NoSuchElementException();
		}
		
		Entry<E> first = header.after;
		unlink(first);
		map.remove(first.key);
		size--;
		modCount++;
		return first.key;
	}

	public boolean remove(E e) {
		Entry<E> entry = map.remove(e);

		if (entry == null) {
			return false;
		}

		unlink(entry);
		size--;
		modCount++;
		return true;
	}

	public void clear() {
		map.clear();
		initHeader();
		size = 0;
		modCount++;
	}

	private static <E> void linkBefore(Entry<E> e, Entry<E> existing) {
		e.after = existing;
		e.before = existing.before;
		existing.before.after = e;
		existing.before = e;
	}

	private static <E> void unlink(Entry<E> e) {
		e.before.after = e.after;
		e.after.before = e.before;
		// Clearing the removed node's links drops its references into the list.
		e.after = e.before = null;
	}

	public Iterator<E> iterator() {
		return new Iterator<E>() {
			private Entry<E> next = header.after;
			private Entry<E> lastReturned;
			private int expectedModCount = modCount;

			public boolean hasNext() {
				if (next != header) {
					return true;
				}

				return false;
			}

			public E next() {
				if (modCount != expectedModCount) {
					throw new ConcurrentModificationException();
				}

				if (next == header) {
					throw new NoSuchElementException();
				}

				lastReturned = next;
				next = next.after;
				return lastReturned.key;
			}

			public void remove() {
				if (lastReturned == null) {
					throw new IllegalStateException();
				}

				if (modCount != expectedModCount) {
					throw new ConcurrentModificationException();
				}

				map.remove(lastReturned.key);
				unlink(lastReturned);
				size--;
				modCount++;
				expectedModCount = modCount;
				lastReturned = null;
			}
		};
	}
}
