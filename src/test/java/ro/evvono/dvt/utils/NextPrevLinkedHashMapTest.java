/*
 * Checks that next and prev return the values inserted just after and before a key. They return
 * null past either end and for a key that is absent.
 */
package ro.evvono.dvt.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class NextPrevLinkedHashMapTest {

	@Test
	void nextAndPrevGiveTheValuesInsertedAroundAKey() {
		NextPrevLinkedHashMap<String, Integer> map = new NextPrevLinkedHashMap<>();
		map.put("a", 1);
		map.put("b", 2);
		map.put("c", 3);
		assertEquals(3, map.next("b"));
		assertEquals(1, map.prev("b"));
		assertNull(map.next("c"));
		assertNull(map.prev("a"));
		assertNull(map.next("x"));
	}
}
