/*
 * Checks that a comment filter read from a version 7 preference file, after the outside-project
 * snapshot is taken, is still written out by saveToFileNoCache.
 */
package ro.evvono.dvt.wizards.specador;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpecadorModelTest {

	@Test
	void commentFiltersFromProjectFileAreSavedAfterOutsideSnapshot(@TempDir Path dir) throws Exception {
		File projectFile = dir.resolve("specador_preferences.xml").toFile();
		Files.write(projectFile.toPath(),
				"<spechtml version=\"7\"><filter-comments>internal</filter-comments></spechtml>".getBytes());
		SpecadorModel model = new SpecadorModel();
		model.initDefaults();
		// The snapshot comes before loading, so it is taken from defaults before the project file
		// sets the filter.
		model.initiateOutsideProjectModel();
		model.loadFromFile(projectFile, true);

		File saved = dir.resolve("saved.xml").toFile();
		model.saveToFileNoCache(saved.getPath());

		String text = new String(Files.readAllBytes(saved.toPath()));
		assertTrue(text.contains("<filter-comments>internal</filter-comments>"), text);
	}
}
