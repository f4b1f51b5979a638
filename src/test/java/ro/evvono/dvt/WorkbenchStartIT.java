package ro.evvono.dvt;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/** The start: a real workbench comes up with the ro.evvono.dvt bundle installed and resolved. */
class WorkbenchStartIT {

	@Test
	void workbenchOpensWithTheBundleResolved() throws Exception {
		RunningWorkbench eclipse = RunningWorkbench.get();
		Bundle dvt = eclipse.bundle("ro.evvono.dvt");
		assertNotNull(dvt, "ro.evvono.dvt is not installed");
		assertNotEquals(Bundle.INSTALLED, dvt.getState(), "ro.evvono.dvt did not resolve");
	}
}
