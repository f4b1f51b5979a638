/*
 * Checks that CompilationPreprocMacroFinder maps file offsets to compilation offsets using the
 * macro expansion that PreprocDiffManager holds for the file.
 */
package ro.evvono.dvt.model.preproc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.model.preproc.PreprocDiffManager.PreprocMacro;
import ro.evvono.dvt.model.reflection.ParserPath;

class CompilationPreprocMacroFinderTest {

	@Test
	void backwardLookupAfterFirstLookupOnNewFile() {
		// The path is only used as a key; no file is read or written.
		String path = "/tmp/compilation_preproc_macro_finder_test.sv";
		// P [10, 20) expands to G [10, 40), so offsets after it move back by 20
		PreprocDiffManager.INSTANCE.setPreprocMacros(new ParserPath(path).path,
				Collections.singletonList(new PreprocMacro(10, 20, "", 10, 40)));
		ParserPath parserPath = new ParserPath(path);
		CompilationPreprocMacroFinder finder = CompilationPreprocMacroFinder.getInstance();
		// 100 lies past the expansion, so it maps to 100 - 20 = 80.
		assertEquals(80, finder.getCompilationOffset(parserPath, 100));
		// 5 lies before the macro at 10, so it is unchanged.
		assertEquals(5, finder.getCompilationOffset(parserPath, 5));
	}
}
