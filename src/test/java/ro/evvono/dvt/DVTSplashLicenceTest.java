package ro.evvono.dvt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Set;

import org.junit.jupiter.api.Test;

/** The licence client cannot reach a licence server: every licensed feature is refused. */
class DVTSplashLicenceTest {

	@Test
	void coreFeatureCheckIsRefused() {
		DVTSplashCommon splash = new DVTSplashCommon() {
			@Override
			public boolean cc(String... features) {
				return false;
			}

			@Override
			protected Set<String> getNatures() {
				return Set.of("ro.evvono.vlogdt.VlogNature");
			}

			@Override
			public String dec(String encoded) {
				return encoded;
			}
		};
		assertFalse(splash.ccc());
		assertFalse(splash.c());
		assertEquals(DVTSplashInfo.State.LICENSE_NOT_SET, DVTSplashInfo.INSTANCE.computeGlobalState());
	}
}
