/*
 * Tests DVTUtilsCommon helpers through the shared INSTANCE and static methods. It covers expanding
 * variables in five syntaxes under a policy for unknown names, and swapping a directory prefix in
 * a path for another with or without an existence check. It also covers comparing deques in order
 * and printing byte counts in units. The variable tests pass their own lookup, so the expansions
 * do not depend on the process environment.
 */
package ro.evvono.dvt.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.utils.DVTUtilsCommon.ReplaceSysvarsPolicy;

class DVTUtilsCommonTest {

	private static final DVTUtilsCommon U = DVTUtilsCommon.INSTANCE;

	@Test
	void expandsAllVariableForms() {
		// LIB's value uvm$1 holds a dollar sign, and the expected result shows it is inserted as
		// is and not expanded again.
		Map<String, String> env = Map.of("ROOT", "/proj", "LIB", "uvm$1");
		String result = U.replaceAllSystemVariables("$ROOT/${LIB}/%ROOT%/$env(ROOT)/$(LIB)", ReplaceSysvarsPolicy.RETURN_NULL, env::get);
		// Each form, $X, ${X}, %X%, $env(X) and $(X), is replaced by its value; the slash before
		// each form stays, hence the double slashes.
		assertEquals("/proj/uvm$1//proj//proj/uvm$1", result);
	}

	@Test
	void unknownVariablesFollowThePolicy() {
		DVTUtilsCommon.IEnvironmentProvider none = name -> null;
		// LEAVE_UNREPLACED keeps the reference text, REPLACE_WITH_EMPTY drops it, and RETURN_NULL
		// fails the whole string; with no reference at all, RETURN_NULL still returns the input.
		assertEquals("a/$NOPE/b", U.replaceAllSystemVariables("a/$NOPE/b", ReplaceSysvarsPolicy.LEAVE_UNREPLACED, none));
		assertEquals("a//b", U.replaceAllSystemVariables("a/${NOPE}/b", ReplaceSysvarsPolicy.REPLACE_WITH_EMPTY, none));
		assertNull(U.replaceAllSystemVariables("a/$NOPE/b", ReplaceSysvarsPolicy.RETURN_NULL, none));
		assertEquals("plain", U.replaceAllSystemVariables("plain", ReplaceSysvarsPolicy.RETURN_NULL, none));
	}

	@Test
	void directorySubstituteKeepsTheRelativePart(@TempDir File tmp) throws Exception {
		File gen = new File(tmp, "gen");
		File src = new File(tmp, "src");
		new File(src, "sub").mkdirs();
		Files.writeString(new File(src, "sub/a.sv").toPath(), "");
		// p lies under gen, which is never created; only src/sub/a.sv exists on disk.
		String p = gen.getPath() + "/sub/a.sv";
		// The gen prefix with its trailing slash is swapped for src, keeping /sub/a.sv, and the
		// target exists.
		assertEquals(src.getPath() + "/sub/a.sv", U.resolveDirectorySubstitute(p, gen.getPath() + "/", src.getPath()));
		// only whole path segments match, and a missing target gives null
		assertNull(U.resolveDirectorySubstitute(tmp.getPath() + "/genx/a.sv", gen.getPath(), src.getPath(), false));
		// src/b.sv does not exist, so the three-argument form gives null while the same call with
		// false as a fourth argument returns the substituted path anyway.
		assertNull(U.resolveDirectorySubstitute(gen.getPath() + "/b.sv", gen.getPath(), src.getPath()));
		assertEquals(src.getPath() + "/b.sv", U.resolveDirectorySubstitute(gen.getPath() + "/b.sv", gen.getPath(), src.getPath(), false));
	}

	@Test
	void dequesCompareInOrderAndSizesPrint() {
		ArrayDeque<String> a = new ArrayDeque<>(java.util.List.of("x", "y"));
		// The same elements in the same order compare equal; the reversed deque does not.
		assertTrue(DVTUtilsCommon.compareDeques(a, new ArrayDeque<>(java.util.List.of("x", "y"))));
		assertTrue(!DVTUtilsCommon.compareDeques(a, new ArrayDeque<>(java.util.List.of("y", "x"))));
		// 1536 bytes is 1.5 KB at 1024 bytes per KB; a negative count keeps its sign, and a whole
		// value prints with no decimal.
		assertEquals("1.5 KB", DVTUtilsCommon.convertBytesToSuitableUnitString(1536));
		assertEquals("-2 MB", DVTUtilsCommon.convertBytesToSuitableUnitString(-2L * 1024 * 1024));
	}
}
