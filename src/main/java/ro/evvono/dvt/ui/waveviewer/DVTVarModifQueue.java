package ro.evvono.dvt.ui.waveviewer;

import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

/**
 * A queue of signal value modifications changes for one signal. A change is a timestamp-value tuple on the signal ({{@link TimeEvent}}).
 * The queue stores all the changes from the beginning of simulation until the end of simulation.
 * <p/>
 * The queue also stores one or more anchors for faster lookup of the changes. If the queue would not have an anchor stored, each time a
 * signal value is retrieved, we would have to iterate the entire queue from beginning.
 * The number of anchors stored depend on the constant ANCHORS_DISTANCE and on the number of values in the queue. Typically, if the queue has 100.000
 * values, we should have around 10 anchors.
 * To select which anchor should be used, a start time is stored; iteration begins at the last anchor placed before that time.
 */
public class DVTVarModifQueue<E extends TimeEvent> implements Iterable<E> {

	/**
	 * An anchor is placed whenever the number of stored values is a multiple of this, so values 0,
	 * 10000, 20000 and so on each start an anchor.
	 */
	private static int ANCHORS_DISTANCE = 10000;

	private static class Node<E> {
		E item;
		Node<E> next;
		Node<E> prev;

		Node(E element) {
			item = element;
		}
	}

	private Node<E> first;
	private Node<E> last;

	private int size;
	// we need a TreeMap so we can do lower and higher conditional lookups
	private TreeMap<Long, Node<E>> anchors = new TreeMap<Long, Node<E>>();
	/**
	 * Defaults to 0, so iteration starts at the head until a start time is set.
	 */
	private long startTime;
	// When set, it is returned as first value instead of the head of the queue
	public E firstValue;

	/**
	 * Set the time to start from when accessing values
	 *
	 * @param startTime iteration starts from the last anchor placed before this point in time
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public E getFirstValue() {
		if (firstValue != null) {
			return firstValue;
		}
		if (first == null) {
			return null;
		}
		return  first.item;
	}

	public E getLastValue() {
		if (last == null) {
			return null;
		}
		return last.item;
	}

	public boolean isEmpty() {
		if(size == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Assuming the given value is the last in the queue, add it to the end of the queue.
	 * If the added value time is less than the last existing value, nothing happens.
	 */
	public void addLast(E element) {
		Node<E> newNode = new Node<E>(element);
		// Out-of-order values are dropped silently; equal times are accepted.
		if (last != null && last.item.getTime() > element.getTime()) {
			return;
		}
		// A value equal to the current tail replaces it instead of growing the queue, so size is
		// not incremented on this path.
		if (last != null && last.item.equals(element)) {
			replaceLast(newNode);
			return;
		}
		// we check against size because we want to put a new anchor *before* adding a value
		if(size % ANCHORS_DISTANCE == 0) {
			anchors.put(element.getTime(), newNode);
		}
		if (last == null) {
			first = newNode;
			last = newNode;
		} else {
			last.next = newNode;
			newNode.prev = last;
			last = newNode;
		}
		size++;
	}

	/**
	 * Unlinks the current tail and links the new node in its place; the old tail's anchor entry,
	 * if any, is overwritten only when both share a time.
	 */
	private void replaceLast(Node<E> newNode) {
		// we check against size because we want to put a new anchor *before* adding the value
		// note that here we do size - 1 because, before adding newNode we actually have size-1 items in list
		if((size - 1) % ANCHORS_DISTANCE == 0) {
			anchors.put(newNode.item.getTime(), newNode);
		}
		last = last.prev;
		if (last == null) {
			first = newNode;
			last = newNode;
		} else {
			last.next = newNode;
			newNode.prev = last;
			last = newNode;
		}
	}

	/**
	 * Retrieves and removes the last value in the queue. If the queue is empty, null is returned.
	 */
	public E pollLast() {
		if (isEmpty()) {
			return null;
		}
		E item = last.item;
		long lastTime = item.getTime();
		// Anchors are keyed by time, so removing the tail drops whichever anchor shares its time.
		if (anchors.get(lastTime) != null) {
			anchors.remove(lastTime);
		}
		last = last.prev;
		if (last != null) {
			last.next = null;
		}
		else {
			first = null;
		}
		size--;
		return item;
	}

	/**
	 * Gets the number of elements in the queue. This is the number of modifications of the signal.
	 */
	public int size() {
		return size;
	}

	/**
	 * Clears the content of the queue.
	 */
	public void clear() {
		startTime = 0;
		anchors.clear();
		// After clear the anchors map is empty and size is reset, so the queue can be reused.
		size = 0;
		first = null;
		last = null;
	}

	/**
	 * Create an iterator starting from a given node
	 * @param startNode the start node from where the iterator starts
	 */
	private final Iterator<E> createIteratorFromStartNode(final Node<E> startNode) {
		return new Iterator<E>() {
			private Node<E> current;

			{
				this.current = startNode;
			}

			@Override
			public boolean hasNext() {
				return this.current != null;
			}

			@Override
			public E next() {
				if (current == null) {
					throw new NoSuchElementException();
				}
				E item = current.item;
				current = current.next;
				return item;
			}
		};
	}

	/**
	 * Iterate from the last anchor placed before the start time (or from the first value) to end of the queue
	 *
	 * @return an iterator over the modification events
	 */
	@Override
	public Iterator<E> iterator() {
		// lowerEntry is strictly below startTime, so an anchor placed exactly at startTime is not
		// used; with no such anchor iteration begins at the head.
		Map.Entry<Long, Node<E>> startEntry = anchors.lowerEntry(startTime);
		Node<E> startNode = startEntry != null ? startEntry.getValue() : first;

		return createIteratorFromStartNode(startNode);
	}

	/**
	 * Convert the queue to a string representation
	 *
	 * @return a string representation of the queue
	 */
	@Override
	public String toString() {
		// Always starts at the head, ignoring startTime and firstValue.
		return Lists.newArrayList(createIteratorFromStartNode(first)).toString();
	}

}
