/*
 * Tests Directive lookup by name, including the _add and _clear forms of string-list directives,
 * the extraction of directive names from arguments, and the empty default of an enum-list
 * directive.
 */
package ro.evvono.dvt.buildconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.Directive;

class DirectiveTest {

	@Test
	void directivesAreFoundByNameAndWrongOnesAreNot() {
		assertSame(Directive.AUTO_LINK_ROOT, Directive.getDirectiveByName("dvt_auto_link_root"));
		assertSame(Directive.INCREMENTAL_COMPILE_CHECKS, Directive.getDirectiveByName("dvt_incremental_compile_checks"));
		assertNull(Directive.getDirectiveByName("dvt_no_such_directive"));
		// string list directives also answer to their _add and _clear forms
		Directive scanRoot = Directive.getDirectiveByName("dvt_autoconfig_scan_root");
		assertSame(scanRoot, Directive.getDirectiveByName("dvt_autoconfig_scan_root_add"));
		assertSame(scanRoot, Directive.getDirectiveByName("dvt_autoconfig_scan_root_clear"));
		// Global directive names are kept with their leading "+".
		assertTrue(Directive.GLOBAL_DIRECTIVES.contains("+dvt_auto_link_root"));
	}

	@Test
	void directiveNamesAndArgumentsAreChecked() {
		// The name is cut at the next "+" or "=": "+dvt_init+foo" gives "dvt_init".
		assertEquals("dvt_init", Directive.extractDirectiveName("+dvt_init+foo"));
		assertEquals("dvt_pf_debug", Directive.extractDirectiveName("+dvt_pf_debug=1"));
		// Arguments not starting with a single "+" yield null, so "-f" and "++x" have no name.
		assertNull(Directive.extractDirectiveName("-f"));
		assertNull(Directive.extractDirectiveName("++x"));
		String clear = "+dvt_x_clear";
		// The index is the length of "+dvt_x" (6): the suffix "_clear" after it is accepted, but
		// "_clearx" is not.
		assertTrue(Directive.isValidDirectiveArg(clear, "+dvt_x".length()));
		assertFalse(Directive.isValidDirectiveArg("+dvt_x_clearx", "+dvt_x".length()));
	}

	@Test
	void enumListDefaultsListTheirValues() {
		// The default is an AdditiveValueEnumList typed to AutoconfigDebugKind.
		AdditiveValueEnumList<?> debug = (AdditiveValueEnumList<?>) Directive.AUTOCONFIG_DEBUG_KIND.getDefaultValue();
		assertEquals(AutoconfigDebugKind.class, debug.getType());
		// The possible values are listed, comma separated, while the list itself holds none.
		assertEquals("SCAN, SORT", debug.getPossibleValues());
		assertEquals(0, debug.length());
	}
}
