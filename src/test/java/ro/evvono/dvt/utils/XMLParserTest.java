/*
 * Saves entries under the root tag attributes through XMLParser and loads them back. It checks
 * that XML special characters survive, that an absent key reads as null, and that string arrays
 * come back in order. Loading a missing file throws FileNotFoundException, and a file with another
 * root element throws IOException.
 */
package ro.evvono.dvt.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XMLParserTest {

	@Test
	void savedHistoryLoadsBack(@TempDir File tmp) throws Exception {
		String path = new File(tmp, "history.xml").getPath();
		XMLParser out = new XMLParser("attributes");
		// The ampersand and angle brackets must be escaped on save and restored on load for this
		// value to come back unchanged.
		out.put("email", "a&b <c>");
		out.put("Template_Path", new String[] { "/t/1", "/t/2" });
		out.save(path);

		XMLParser in = new XMLParser("attributes");
		in.load(path);
		assertEquals("a&b <c>", in.get("email"));
		assertNull(in.get("name"));
		assertArrayEquals(new String[] { "/t/1", "/t/2" }, in.getAllArrayItems().get("Template_Path"));
	}

	@Test
	void missingOrForeignFilesFail(@TempDir File tmp) throws Exception {
		XMLParser parser = new XMLParser("attributes");
		assertThrows(FileNotFoundException.class, () -> parser.load(new File(tmp, "none.xml").getPath()));
		File other = new File(tmp, "other.xml");
		Files.writeString(other.toPath(), "<settings/>");
		assertThrows(IOException.class, () -> parser.load(other.getPath()));
	}
}
