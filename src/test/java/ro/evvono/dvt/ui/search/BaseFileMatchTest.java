/*
 * Checks that a search match built on a line element equals itself. It also checks that two line
 * elements with the same file, offsets and text are equal and hash alike even when only one has a
 * searched element set. Both tests share one proxy resource.
 */
package ro.evvono.dvt.ui.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IResource;
import org.junit.jupiter.api.Test;

/**
 * Equality of search matches and of the lines they are shown under.
 */
class BaseFileMatchTest {

	/**
	 * A proxy resource with identity equality and a fixed hash of 7; every other method call on it
	 * answers null.
	 */
	private static final IResource FILE = (IResource) Proxy.newProxyInstance(IResource.class.getClassLoader(),
			new Class<?>[] { IResource.class }, (proxy, method, args) -> {
				switch (method.getName()) {
				case "equals":
					return proxy == args[0];
				case "hashCode":
					return 7;
				default:
					return null;
				}
			});

	@Test
	void lineElementMatchEqualsItself() {
		LineElement line = new LineElement(FILE, 3, 40, "wire a;");
		BaseFileMatch match = new BaseFileMatch(line, 1L, 45, 1, false, line);

		assertTrue(match.equals(match));
	}

	@Test
	void equalLinesHaveEqualHashCodesWhateverTheSearchedElement() {
		LineElement line = new LineElement(FILE, 3, 40, "wire a;");
		LineElement sameLine = new LineElement(FILE, 3, 40, "wire a;");
		// Only this copy carries a searched element, so the checks below show that equals and
		// hashCode leave it out.
		sameLine.setSearchedElement("a", 45, false);

		assertEquals(line, sameLine);
		assertEquals(line.hashCode(), sameLine.hashCode());
	}
}
