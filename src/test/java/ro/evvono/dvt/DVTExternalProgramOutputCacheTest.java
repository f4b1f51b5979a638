/*
 * Checks the external program output cache on a blank command line. After a batch initialisation
 * for no language kinds, the lookup of a single space still yields a program, and waiting for its
 * result returns an invalid result.
 */
package ro.evvono.dvt;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;

/** A blank command line is found again and its result does not block a waiting caller. */
class DVTExternalProgramOutputCacheTest {

	@Test
	void blankCommandLineIsFoundAndDoneAtOnce() {
		DVTExternalProgramOutputCache.batchInit(EnumSet.noneOf(LanguageKind.class));
		DVTExternalProgramOutputCache.DVTExternalProgram program = DVTExternalProgramOutputCache.getInstance().get(" ");
		assertNotNull(program);
		DVTExternalProgramOutputCache.DVTExternalProgram.Result result =
				assertTimeoutPreemptively(Duration.ofSeconds(5), () -> program.getResult(true));
		assertFalse(result.isValid());
	}
}
