package ro.evvono.dvt.utils.benchmark;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import ro.evvono.dvt.test.TestHelper;

/**
 * Simple counter mechanism.
 * Each counter is attached to a tag.
 * Counters can be incremented, reset to 0 and printed.
 * <p>
 * This class uses the same tag convention as {@link StopWatch}, therefore counters can be grouped
 * under common prefixes and accessed all at once.
 */
public class Counter {
	
	/**
	 * The counter value.
	 */
	private long count;
	/**
	 * The tag associated with this counter.
	 */
	private String tag;
	
	/**
	 * The map of created counters. Keys are the associated tags.
	 */
	private static Map<String, Counter> counters = new LinkedHashMap<>();
	
	/**
	 * Construct a counter with the associated tag.
	 * @param tag counter's tag.
	 */
	public Counter(String tag) {
		this.tag = tag;
	}
	
	/**
	 * Get a counter with the specified tag. If the counter does not exist, it will be created.
	 * @param tag	tag of the counter; must be unique.
	 * @return	counter with the specified tag.
	 */
	public static Counter get(String tag) {
		// A null tag falls back to the current thread name, so each thread gets its own counter.
		if (tag == null) {
			tag = Thread.currentThread().getName();
		}
		
		// Lookup and insertion are not atomic and the map is unsynchronized, so concurrent first
		// use of a tag can create two counters.
		Counter c = counters.get(tag);
		if (c == null) {
			c = new Counter(tag);
			counters.put(tag, c);
		}
		
		return c;
	}
	
	/**
	 * Increase the counter with the specified tag. If the counter does not exist, it will be created.
	 * @param tag counter tag.
	 */
	public static void inc(String tag) {
		get(tag).count++;
	}
	
	/**
	 * Print the value of the counter with the specified tag to the output stream.
	 * @param tag		counter's tag to be printed.
	 * @param message	the message to accompany the printed counter value.
	 */
	public static void print(String tag, String message) {
		// A non-empty message is bracketed; null and empty both print no message part.
		if ((message != null) && (!message.isEmpty())) {
			message = "[" + message + "] ";
		} else {
			message = "";
		}
		
		// Printing an unknown tag creates a zero counter as a side effect.
		Counter c = Counter.get(tag);
		TestHelper.out.println("[CNT]" + c.tag + " " + message + " " + c.count);
	}
	
	/**
	 * Print all active counters. Their value will be printed on separate lines.
	 * @param prefix prefix which will be used to filter tags; can be null or empty - in which case all active counters will be printed.
	 */
	public static void printAll(String prefix) {
		if (prefix == null) {
			prefix = "";
		}
		
		TestHelper.out.println("=========== Counter report ===========");
		// Iterates in creation order because the map is a LinkedHashMap.
		for (String key : counters.keySet()) {
			if (key.startsWith(prefix)) {
				print(key, "");
			}
		}
		TestHelper.out.println("======================================");
	}
	
	/**
	 * Remove all the counters with tags starting with prefix from the active counters list.
	 * @param prefix the prefix which will be used to filter tags: those starting with prefix will be removed;
	 *               can be null or empty, in which case all counters will be removed.
	 */
	public static void clearAll(String prefix) {
		// A null or empty prefix clears every counter.
		if ((prefix == null) || prefix.isEmpty()) {
			counters.clear();
		} else {
			Iterator<String> it = counters.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				if (key.startsWith(prefix)) {
					// Removal goes through the iterator so the key set can be changed while it is
					// traversed.
					it.remove();
				}
			}
		}
	}
	
	/**
	 * Get the counter's value.
	 * @return the counter value.
	 */
	public long getCount() {
		return count;
	}
	
	/**
	 * Reset the counter.
	 */
	public void reset() {
		count = 0;
	}
	
	/**
	 * Get the value of the counter with specified tag.
	 * @param tag the tag of this counter; must be unique.
	 * @return the counter value, or 0 if no such counter exists.
	 */
	public static long getCount(String tag) {
		
		// Same null-to-thread-name rule as get, but an unknown tag returns 0 without creating a
		// counter.
		if (tag == null) {
			tag = Thread.currentThread().getName();
		}
		
		Counter c = counters.get(tag);
		if (c == null) {
			return 0;
		} else {
			return c.getCount();
		}
	}
	
}
