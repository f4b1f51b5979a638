/*
 * Saves a model against a reference model with the version 7 parser, then loads the file into a
 * fresh model and checks the values round-trip. Values equal in both models are left out of the
 * file, so the title is absent. Author, diagram depth, output format and package names are written
 * and read back.
 */
package ro.evvono.dvt.wizards.specador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpecadorXMLParser7Test {

	@Test
	void savedPreferencesLoadBackAndOnlyChangesAreWritten(@TempDir Path dir) throws Exception {
		File file = dir.resolve("specador_preferences.xml").toFile();
		SpecadorModel reference = new SpecadorModel();
		reference.fTitle = "Docs";
		SpecadorModel model = new SpecadorModel();
		model.fTitle = "Docs";
		model.fAuthor = "Team";
		model.fUvmComponentDiagramDepth = 3;
		model.fOutputFormat = SpecadorModel.OutputFormat.PDF;
		model.fVlogSelectedPackageNames.add("pkg_a");
		model.fVlogSelectedPackageNames.add("pkg_b");

		// The reference shares only the title with the model, so the title is the one value
		// expected to be skipped.
		SpecadorXMLParser.newParser(file, true).save(model, reference);

		String text = new String(Files.readAllBytes(file.toPath()));
		assertTrue(text.contains("version=\"7\""));
		assertFalse(text.contains("Docs"), "values equal to the reference are not written");
		SpecadorModel loaded = new SpecadorModel();
		SpecadorXMLParser.newParser(file, false).load(loaded, true);
		assertEquals("Team", loaded.fAuthor);
		assertEquals(3, loaded.fUvmComponentDiagramDepth);
		assertEquals(SpecadorModel.OutputFormat.PDF, loaded.fOutputFormat);
		assertEquals(model.fVlogSelectedPackageNames, loaded.fVlogSelectedPackageNames);
		// containsPreference looks up a written preference by key and value, here output-format
		// with PDF.
		assertTrue(new SpecadorXMLParser7(file).containsPreference("output-format", "PDF"));
	}
}
