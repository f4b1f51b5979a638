package ro.evvono.dvt.ui.custompragma;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CustomPragmaTest {

	@TempDir
	File dir;

	@Test
	void pragmasAreSavedAndReadBack() throws Exception {
		// The .dvt folder does not exist in the fresh temporary directory, so save has to create
		// it.
		File file = new File(dir, ".dvt/custom_pragmas.xml");
		// The description holds XML special characters, so the round trip shows they survive
		// saving and reading.
		CustomPragma pragma = new CustomPragma("generated <code> & more", "// begin_gen", "// end_gen", true, true, new RGB(1, 2, 3), true);
		new CustomPragmaReaderWriter().save(new CustomPragma[] { pragma }, file);

		CustomPragma[] read = new CustomPragmaReaderWriter().read(file);
		assertEquals(1, read.length);
		assertEquals(pragma, read[0]);
		// getName gives the start marker, not the description.
		assertEquals("// begin_gen", read[0].getName());
		assertEquals(new RGB(1, 2, 3), read[0].getRGB());
	}

	@Test
	void pragmaWithoutEndMarkerOrWithBadBooleanIsRejected() throws Exception {
		File file = new File(dir, "p.xml");
		Files.writeString(file.toPath(), "<pragmas version=\"1\"><pragma start=\"a\"/></pragmas>");
		assertThrows(IOException.class, () -> new CustomPragmaReaderWriter().read(file));
		Files.writeString(file.toPath(), "<pragmas version=\"1\"><pragma start=\"a\" end=\"b\" enabled=\"yes\"/></pragmas>");
		assertThrows(IOException.class, () -> new CustomPragmaReaderWriter().read(file));
	}

	@Test
	void laterPragmaOverridesThoseSharingAMarker() {
		List<CustomPragma> pragmas = new ArrayList<>();
		CustomPragma first = new CustomPragma("", "// a on", "// a off", true, false, "", false);
		CustomPragma other = new CustomPragma("", "// b on", "// b off", true, false, "", false);
		CustomPragmaStoreUtil.add(pragmas, first);
		CustomPragmaStoreUtil.add(pragmas, other);
		// same start and end marker: not added
		CustomPragmaStoreUtil.add(pragmas, new CustomPragma("", "// x", "// x", true, false, "", false));
		CustomPragmaStoreUtil.add(pragmas, new CustomPragma("", "// c on", "// a off", true, false, "", false));

		assertEquals(3, pragmas.size());
		assertTrue(first.isOverriden());
		assertFalse(other.isOverriden());
	}

	@Test
	void colorsThatCannotBeReadFallBackToTheDefault() {
		// An empty string, two parts instead of three, or a part above 255 each give the default.
		assertEquals(new RGB(210, 210, 210), CustomPragma.toRGB(""));
		assertEquals(new RGB(210, 210, 210), CustomPragma.toRGB("1;2"));
		assertEquals(new RGB(210, 210, 210), CustomPragma.toRGB("1;2;300"));
		// Blanks around the semicolon-separated parts are accepted.
		assertEquals(new RGB(10, 20, 30), CustomPragma.toRGB("10; 20;30"));
		// A TranslatePragma reports the same default as its color string.
		assertEquals("210;210;210", new TranslatePragma("pragma").getColorString());
	}
}
