package ro.evvono.dvt.interpreter.dpi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class IVPIConstantsTest {

	private static int value(String name) throws Exception {
		// read at run time, since the compiler copies constants into the test
		return IVPIConstants.class.getField(name).getInt(null);
	}

	@Test
	void isFinalHasItsOwnPropertyCode() throws Exception {
		assertEquals(670, value("vpiIsFinal"));
		assertEquals(658, value("vpiAllocScheme"));
	}
}
