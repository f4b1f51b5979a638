/*
 * Checks that the base name of a path ending in the folder run.v1 and the extensionless file dump
 * is dump, so the dot in the folder name is not taken as an extension.
 */
package ro.evvono.dvt.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DVTFileUtilsCommonTest {

	@Test
	void baseFileNameOfAnExtensionlessFileInADottedFolder() {
		String sep = DVTFileUtilsCommon.FILE_SEPARATOR;
		String path = sep + "sim" + sep + "run.v1" + sep + "dump";
		assertEquals("dump", DVTFileUtils.getInstance().getBaseFileName(path));
	}
}
