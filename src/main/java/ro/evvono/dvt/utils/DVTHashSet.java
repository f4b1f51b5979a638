/*
 * Stores elements in a power-of-two array of singly linked buckets. Each node keeps its spread
 * hash, so lookup, removal and resize compare and reindex without calling hash again. add doubles
 * the table before it would pass three quarters full. The iterator walks the buckets in order and
 * checks a modification counter that add, remove and clear bump.
 */
package ro.evvono.dvt.utils;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import ro.evvono.dvt.optimized.collections.ExtendedSet;

/**
 * Hash set with separate chaining whose hash function can be replaced by overriding
 * {@link #hash(Object)} (e.g. with identity hashes). Elements are equal when they are the same
 * object or equals says so. Null is allowed. It can return the stored element equal to a given
 * one ({@link #get(Object)}).
 */
public class DVTHashSet<K> extends AbstractSet<K> implements ExtendedSet<K>, Serializable {

	private static final long serialVersionUID = 1L;

	private static final float LOAD_FACTOR = 0.75f;

	private static final class Node implements Serializable {
		private static final long serialVersionUID = 1L;
		final Object key;
		final int hash;
		Node next;

		Node(Object key, int hash, Node next) {
			this.key = key;
			this.hash = hash;
			this.next = next;
		}
	}

	private Node[] table;

	private int size;

	private transient int modCount;

	public DVTHashSet(int capacity) {
		// Picks the smallest power of two, at least 4, that holds capacity at the load factor; for
		// example, capacity 10 needs ceil(13.33) = 14, which gives 16.
		int n = 4;
		int needed = (int) Math.ceil(Math.max(capacity, 1) / LOAD_FACTOR);
		while (n < needed) {
			n <<= 1;
		}
		table = new Node[n];
	}

	/**
	 * The hash code used for the element; null has hash 0.
	 */
	public int hash(Object obj) {
		return obj == null ? 0 : obj.hashCode();
	}

	private static int spread(int h) {
		// Folds the high 16 bits into the low ones, because the bucket index keeps only the low
		// bits of the hash.
		return h ^ (h >>> 16);
	}

	private static boolean same(Object a, Object b) {
		return a == b || (a != null && a.equals(b));
	}

	private Node find(Object o) {
		int h = spread(hash(o));
		for (Node node = table[h & (table.length - 1)]; node != null; node = node.next) {
			if (node.hash == h && same(node.key, o)) {
				return node;
			}
		}
		return null;
	}

	@Override
	public boolean contains(Object o) {
		return find(o) != null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public K get(K value) {
		Node node = find(value);
		return node == null ? null : (K) node.key;
	}

	@Override
	public boolean add(K e) {
		if (find(e) != null) {
			return false;
		}
		// Grows before inserting, so the index below is taken against the new table; with 16
		// buckets, adding a 13th element resizes because 13 > 12.
		if (size + 1 > table.length * LOAD_FACTOR) {
			resize();
		}
		int h = spread(hash(e));
		int index = h & (table.length - 1);
		table[index] = new Node(e, h, table[index]);
		size++;
		modCount++;
		return true;
	}

	private void resize() {
		Node[] old = table;
		Node[] bigger = new Node[old.length << 1];
		for (Node head : old) {
			Node node = head;
			while (node != null) {
				Node next = node.next;
				// Doubling adds one bit to the mask, so each node lands at its old index or at
				// that index plus the old length; prepending rebuilds each chain in reversed
				// order.
				int index = node.hash & (bigger.length - 1);
				node.next = bigger[index];
				bigger[index] = node;
				node = next;
			}
		}
		table = bigger;
	}

	@Override
	public boolean remove(Object o) {
		int h = spread(hash(o));
		int index = h & (table.length - 1);
		Node previous = null;
		for (Node node = table[index]; node != null; previous = node, node = node.next) {
			if (node.hash == h && same(node.key, o)) {
				if (previous == null) {
					table[index] = node.next;
				} else {
					previous.next = node.next;
				}
				size--;
				modCount++;
				return true;
			}
		}
		return false;
	}

	@Override
	public void clear() {
		if (size > 0) {
			java.util.Arrays.fill(table, null);
			size = 0;
			modCount++;
		}
	}

	@Override
	public int size() {
		return size;
	}

	@Override
	public Iterator<K> iterator() {
		return new Iterator<K>() {
			private int bucket = -1;
			// Field initializers run in order, so bucket is already -1 when advance first scans
			// for a non-empty bucket.
			private Node next = advance(null);
			private Node last;
			private int expectedModCount = modCount;

			private Node advance(Node from) {
				if (from != null && from.next != null) {
					return from.next;
				}
				while (++bucket < table.length) {
					if (table[bucket] != null) {
						return table[bucket];
					}
				}
				return null;
			}

			@Override
			public boolean hasNext() {
				return next != null;
			}

			@SuppressWarnings("unchecked")
			@Override
			public K next() {
				if (modCount != expectedModCount) {
					throw new ConcurrentModificationException();
				}
				if (next == null) {
					throw new NoSuchElementException();
				}
				last = next;
				next = advance(next);
				return (K) last.key;
			}

			@Override
			public void remove() {
				if (last == null) {
					throw new IllegalStateException();
				}
				if (modCount != expectedModCount) {
					throw new ConcurrentModificationException();
				}
				// Removes through the set, then syncs the expected count so this iterator's own
				// removal is not taken as a concurrent change.
				DVTHashSet.this.remove(last.key);
				expectedModCount = modCount;
				last = null;
			}
		};
	}
}
