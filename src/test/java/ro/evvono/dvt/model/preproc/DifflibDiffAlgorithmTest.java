/*
 * Checks a full diff between a p document "a\nb\n" and a g document holding only empty lines.
 */
package ro.evvono.dvt.model.preproc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.Document;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.model.preproc.PreprocDiffManager.PreprocMacro;

class DifflibDiffAlgorithmTest {

	@Test
	void fullDiffAgainstGDocumentWithOnlyEmptyLinesGivesOneRemoval() throws Exception {
		// Both p lines differ from the blank g lines, yet one macro is expected, starting at
		// offset 0 with an empty replacement.
		PreprocDiffWrapper wrapper = new PreprocDiffWrapper().pDocument(new Document("a\nb\n"))
				.gDocument(new Document("\n\n"));
		List<PreprocMacro> macros = DifflibDiffAlgorithm.INSTANCE.computeFullDiff(wrapper, new NullProgressMonitor());
		assertEquals(1, macros.size());
		assertEquals("", macros.get(0).getReplacement());
		assertEquals(0, macros.get(0).getPStartOffset());
	}
}
