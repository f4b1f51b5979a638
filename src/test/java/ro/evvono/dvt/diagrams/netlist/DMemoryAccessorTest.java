/*
 * Checks that the shared DUMMY_ACCESSOR answers getDesign with null for the empty path.
 */
package ro.evvono.dvt.diagrams.netlist;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.model.reflection.ElementPath;

class DMemoryAccessorTest {

	@Test
	void theDummyAccessorFindsNoDesign() {
		assertNull(DMemoryAccessor.DUMMY_ACCESSOR.getDesign(ElementPath.EMPTY_PATH, false));
	}
}
