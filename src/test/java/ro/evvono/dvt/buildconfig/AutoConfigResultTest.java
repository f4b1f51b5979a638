/*
 * Checks how per-language results merge into one global AutoConfigResult: the status of each
 * merged result changes the global one, directives are joined in merge order, and error messages
 * are kept.
 */
package ro.evvono.dvt.buildconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.LanguageKind;

class AutoConfigResultTest {

	@Test
	void languageResultsAreMergedIntoOne() {
		// The global result starts EMPTY and takes on a status only through merges.
		AutoConfigResult global = new AutoConfigResult(AutoConfigResult.Status.EMPTY);
		global.merge(new AutoConfigResult(AutoConfigResult.Status.ERROR, LanguageKind.E).addErrorMessage("no e"));
		// An ERROR result replaces the EMPTY status.
		assertEquals(AutoConfigResult.Status.ERROR, global.getResultKind());
		// Merging the shared EMPTY result leaves the ERROR status as it was.
		global.merge(AutoConfigResult.EMPTY);
		global.merge(new AutoConfigResult(AutoConfigResult.Status.OK, LanguageKind.VLOG).append("a.sv\n"));
		global.merge(new AutoConfigResult(AutoConfigResult.Status.OK, LanguageKind.VHDL).append("b.vhd\n"));
		// A later OK replaces ERROR, yet the error message is kept, as the check below shows.
		assertEquals(AutoConfigResult.Status.OK, global.getResultKind());
		assertEquals("a.sv\nb.vhd\n", global.getDirectives());
		assertEquals(List.of("no e"), global.getErrorMessages());
		// TIMEOUT replaces OK, and CANCELED then replaces TIMEOUT.
		global.merge(new AutoConfigResult(AutoConfigResult.Status.TIMEOUT, LanguageKind.VLOG));
		assertEquals(AutoConfigResult.Status.TIMEOUT, global.getResultKind());
		global.merge(AutoConfigResult.CANCELED);
		assertEquals(AutoConfigResult.Status.CANCELED, global.getResultKind());
		// the shared results are not changed by merging into others
		assertEquals("", AutoConfigResult.EMPTY.getDirectives());
	}
}
