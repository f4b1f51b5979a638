/*
 * Checks that ConventionReaderWriter saves naming conventions to XML and reads them back with a
 * compiled pattern and the file and line they came from. It also checks that ConventionStoreUtil
 * flags an earlier convention as overridden when a later one has the same name and language, and
 * that findConvention skips disabled conventions.
 */
package ro.evvono.dvt.ui.namechecker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConventionReaderWriterTest {

	@TempDir
	Path dir;

	@Test
	void savedConventionsAreReadBackWithTheirLocation() throws IOException {
		// The .dvt folder does not exist yet, so save has to create it.
		File file = dir.resolve(".dvt/naming_conventions.xml").toFile();
		// The arguments are language, kind, name, description, match, pattern and enabled flag;
		// the pattern ^.*_t$ accepts words ending in _t.
		Convention typeSuffix = new Convention("VHDL", "TYPE", "TYPE_POSTFIX", "ends in _t", "POSITIVE", "^.*_t$", true);
		new ConventionReaderWriter().save(new Convention[] { typeSuffix }, file);

		Convention[] read = new ConventionReaderWriter().read(file);

		assertEquals(1, read.length);
		assertEquals("TYPE_POSTFIX", read[0].getName());
		assertEquals("VHDL", read[0].getLanguage());
		assertEquals("POSITIVE", read[0].getMatch());
		assertTrue(read[0].getEnabled());
		assertTrue(read[0].getPattern().matcher("word_t").matches());
		assertFalse(read[0].getPattern().matcher("word").matches());
		assertEquals(file, read[0].getFile());
		// The line is kept as a string and lies past 1, since the convention does not start the
		// file.
		assertTrue(Integer.parseInt(read[0].getLine()) > 1);
	}

	@Test
	void overridingConventionMarksTheGlobalOneAndFindSkipsDisabledOnes() throws IOException {
		// read also accepts the XML content as a string instead of a File.
		Convention[] read = new ConventionReaderWriter().read("<?xml version=\"1.0\"?>"
				+ "<!DOCTYPE conventions PUBLIC \"-//DVT//name_convention\" \"name_convention.dtd\">"
				+ "<conventions version=\"1\">"
				+ "<convention name=\"N\" description=\"d\" enabled=\"true\" kind=\"ANY\" language=\"PSS\" match=\"NEGATIVE\">^_.*$</convention>"
				+ "<convention name=\"M\" description=\"d\" enabled=\"false\" kind=\"ANY\" language=\"PSS\" match=\"NEGATIVE\">x</convention>"
				+ "</conventions>");
		List<Convention> conventions = new ArrayList<>();
		ConventionStoreUtil.addAll(conventions, List.of(read));
		Convention local = new Convention("PSS", "ANY", "N", "d", "NEGATIVE", "^__.*$", true);
		// Setting a file and a line gives the local convention a source, as if it had been read
		// from disk.
		local.setLocation(dir.toFile(), "3");
		ConventionStoreUtil.add(conventions, local);

		// The earlier global N is flagged as overridden.
		assertTrue(conventions.get(0).isOverriden());
		// N is still found, and the result equals the first entry.
		assertEquals(conventions.get(0), ConventionStoreUtil.findConvention(conventions, "N", "PSS"));
		// M is disabled, so it is not found.
		assertEquals(null, ConventionStoreUtil.findConvention(conventions, "M", "PSS"));
	}
}
