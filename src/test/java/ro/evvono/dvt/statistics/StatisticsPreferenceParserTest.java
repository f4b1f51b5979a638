/*
 * Saves a statistics preference model with the version-1 parser. It then loads it through the
 * parser that newParser picks for the file, which the test expects to recognise the saved version.
 * The two flags must come back as set.
 */
package ro.evvono.dvt.statistics;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StatisticsPreferenceParserTest {

	@TempDir
	File dir;

	@Test
	void detectsVersionOfSavedFile() throws Exception {
		File file = new File(dir, "statistics.xml");
		StatisticsPreferenceModel model = new StatisticsPreferenceModel();
		// The two flags get opposite values, so a mix-up between them fails one of the checks.
		model.setCollectMacroExpansionInfo(true);
		model.setPerformFullBuild(false);
		new StatisticsPreferenceParser1(file).save(model);

		StatisticsPreferenceModel loaded = StatisticsPreferenceParser.newParser(file, false).load();
		assertTrue(loaded.isCollectMacroExpansionInfo());
		assertFalse(loaded.isPerformFullBuild());
	}
}
