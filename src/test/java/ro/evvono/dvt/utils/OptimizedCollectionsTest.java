/*
 * Checks three collections. Stack lists and indexes from the last pushed element, and
 * OptimizedLinkedHashMap keeps insertion order when keys are replaced and removed. DVTHashSet,
 * built with 2 and then given 21 elements, returns the stored instance from get and lets its
 * iterator remove elements in place.
 */
package ro.evvono.dvt.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.optimized.collections.Stack;

class OptimizedCollectionsTest {

	@Test
	void stackIsSeenFromTheTop() {
		Stack<String> s = new Stack<>();
		s.push("bottom");
		s.push("middle");
		s.push("top");
		assertEquals("top", s.getFirst());
		assertEquals("bottom", s.getLast());
		assertEquals("middle", s.get(1));
		assertEquals(List.of("top", "middle", "bottom"), new ArrayList<>(s));
		// Only the copy is popped; the original keeps all three elements, as the size check shows.
		Stack<String> copy = new Stack<>(s);
		assertEquals("top", copy.pop());
		assertEquals("middle", copy.peek());
		assertEquals(3, s.size());
	}

	@Test
	void singleEntryMapGrowsKeepingOrder() {
		Map<String, Integer> m = new OptimizedLinkedHashMap<>();
		m.put("b", 1);
		assertEquals(1, m.get("b"));
		// Putting an existing key replaces its value without adding an entry, and b stays first in
		// key order.
		m.put("b", 2);
		assertEquals(1, m.size());
		m.put("a", 3);
		m.put("c", 4);
		assertEquals(List.of("b", "a", "c"), new ArrayList<>(m.keySet()));
		m.remove("a");
		assertEquals(Map.of("b", 2, "c", 4), m);
	}

	@Test
	void hashSetFindsStoredEqualElementAndRemovesWhileIterating() {
		DVTHashSet<String> set = new DVTHashSet<>(2);
		String stored = new String("k");
		for (int i = 0; i < 20; i++) {
			set.add("e" + i);
		}
		set.add(stored);
		// Identity comparison: get must return the very instance stored, not the equal probe
		// passed in.
		assertTrue(set.get(new String("k")) == stored);
		for (Iterator<String> it = set.iterator(); it.hasNext();) {
			if (it.next().startsWith("e")) {
				it.remove();
			}
		}
		assertEquals(1, set.size());
		assertFalse(set.contains("e3"));
	}
}
