package ro.evvono.dvt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/** The start: a real workbench comes up with the ro.evvono.dvt bundle installed, resolved and started. */
class WorkbenchStartIT {

	@Test
	void workbenchOpensWithTheBundleResolved() throws Exception {
		RunningWorkbench eclipse = RunningWorkbench.get();
		Bundle dvt = eclipse.bundle("ro.evvono.dvt");
		assertNotNull(dvt, "ro.evvono.dvt is not installed");
		assertNotEquals(Bundle.INSTALLED, dvt.getState(), "ro.evvono.dvt did not resolve");
	}

	/** The activator ran, and the licence checks it makes stay in force: the licence client refuses, the state shown is "not set". */
	public static class StartedAndUnlicensed implements Callable<String> {
		@Override
		public String call() {
			DVTSplash licence = DVTPlugin.getDefault().collect();
			return licence.isLicensed() + " " + licence.isLicenseAvailable() + " " + DVTSplashInfo.INSTANCE.computeGlobalState();
		}
	}

	@Test
	void thePluginStartsAndItsLicenceChecksRefuse() throws Exception {
		RunningWorkbench eclipse = RunningWorkbench.get();
		assertEquals("false false LICENSE_NOT_SET", eclipse.inBundle(StartedAndUnlicensed.class, true));
		assertEquals(Bundle.ACTIVE, eclipse.bundle("ro.evvono.dvt").getState());
	}
}
