/*
 * Checks how DVTSFiles.WAIVERS gathers waivers.xml from common settings directories and a user
 * directory, and how DVTSConstants reads those directories from an environment map.
 */
package ro.evvono.dvt.settings;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DVTSFilesTest {

	@TempDir
	Path dir;

	@Test
	void commonFilesComeInTheirOrderAndTheUserFileLast() throws IOException {
		File user = Files.createDirectory(dir.resolve("user")).toFile();
		File first = Files.createDirectory(dir.resolve("first")).toFile();
		File second = Files.createDirectory(dir.resolve("second")).toFile();
		Files.createFile(new File(user, "waivers.xml").toPath());
		Files.createFile(new File(second, "waivers.xml").toPath());
		String[] common = { first.getPath(), second.getPath() };

		// Only second and user hold the file: with false, first's missing file is still listed,
		// with true it is left out, and a null user directory adds nothing.
		assertEquals(Arrays.asList(new File(first, "waivers.xml"), new File(second, "waivers.xml"), new File(user, "waivers.xml")),
				DVTSFiles.WAIVERS.allFiles(user.getPath(), common, false));
		assertEquals(Arrays.asList(new File(second, "waivers.xml"), new File(user, "waivers.xml")),
				DVTSFiles.WAIVERS.allFiles(user.getPath(), common, true));
		assertEquals(Arrays.asList(new File(second, "waivers.xml")), DVTSFiles.WAIVERS.allFiles(null, common, true));
	}

	@Test
	void settingsDirectoriesComeFromTheEnvironment() {
		// Entries are trimmed and empty ones dropped, so " /a ", "" and "/b" give /a and /b; a
		// blank value gives null.
		String list = " /a " + File.pathSeparator + File.pathSeparator + "/b";
		assertArrayEquals(new String[] { "/a", "/b" }, DVTSConstants.commonSettings(Map.of("DVT_COMMON_SETTINGS", list)));
		assertNull(DVTSConstants.commonSettings(Map.of("DVT_COMMON_SETTINGS", " ")));
		assertNull(DVTSConstants.commonSettings(Map.of()));

		assertEquals("/u", DVTSConstants.userSettings(Map.of("DVT_USER_DIR", "/u"), "/home/x"));
		// Without DVT_USER_DIR the directory is .dvt under the given home, and with no home it is
		// null.
		assertEquals("/home/x" + File.separator + ".dvt", DVTSConstants.userSettings(Map.of(), "/home/x"));
		assertNull(DVTSConstants.userSettings(Map.of(), null));
	}
}
