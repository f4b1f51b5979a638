/*
 * Feeds argument strings to DVTMultiFilterMatcher.initialize and tests file names under proxy
 * folders of a project at /ws/proj. An argument is either DVT_FILTER_DESCRIPTION followed by a
 * project-relative path to exclude, or version, attribute, operator, two flags and the pattern,
 * joined by dashes. Each check builds a new matcher.
 */
package ro.evvono.dvt.resourcefilters;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;

import org.eclipse.core.filesystem.provider.FileInfo;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;

/**
 * The rules of the DVT resource filters: what the filter matcher (ro.evvono.dvt.multiFilter)
 * matches for the excluded paths, the auto and lazy filters, and which arguments it refuses.
 */
class DVTMultiFilterMatcherTest {

	/** A folder of a project located at /ws/proj. */
	private static IContainer folder(String projectRelativePath) {
		IPath relative = new Path(projectRelativePath);
		// The proxy answers only getProjectRelativePath and getLocation, which is /ws/proj plus
		// the relative path; any other call throws, so the test fails if the matcher needs more.
		return (IContainer) Proxy.newProxyInstance(IContainer.class.getClassLoader(), new Class<?>[] { IContainer.class },
				(proxy, method, args) -> switch (method.getName()) {
				case "getProjectRelativePath" -> relative;
				case "getLocation" -> new Path("/ws/proj").append(relative);
				default -> throw new UnsupportedOperationException(method.getName());
				});
	}

	private static boolean matches(String arguments, String parent, String name) throws CoreException {
		DVTMultiFilterMatcher matcher = new DVTMultiFilterMatcher();
		matcher.initialize(null, arguments);
		return matcher.matches(folder(parent), new FileInfo(name));
	}

	@Test
	void excludedPathMatchesThatPathOnly() throws CoreException {
		String excluded = ResourceFilterUtils.DVT_FILTER_DESCRIPTION + "sim/work";
		assertTrue(matches(excluded, "sim", "work"));
		assertFalse(matches(excluded, "sim", "work2"));
		// A top-level work is not sim/work, and work2 is not work, so the excluded path must match
		// as a whole.
		assertFalse(matches(excluded, "", "work"));
		// dashes in the path belong to the value
		assertTrue(matches(ResourceFilterUtils.DVT_FILTER_DESCRIPTION + "a-b/c-d", "a-b", "c-d"));
	}

	@Test
	void wildcardsRegexesAndCase() throws CoreException {
		// The first flag is case sensitivity and the second chooses a regex over a wildcard; with
		// true, *.log misses run.LOG, and with false it matches.
		assertTrue(matches("1.0-name-matches-true-false-*.log", "any/where", "run.log"));
		assertFalse(matches("1.0-name-matches-true-false-*.log", "", "run.LOG"));
		assertTrue(matches("1.0-name-matches-false-false-*.log", "", "run.LOG"));
		assertTrue(matches("1.0-name-matches-true-false-a?c", "", "abc"));
		// the first level filter of the lazy bring-up keeps the top folders only
		String firstLevel = "1.0-projectRelativePath-matches-true-true-[^/]+";
		// As a regex on the project-relative path, [^/]+ accepts rtl but not rtl/core, which holds
		// a slash.
		assertTrue(matches(firstLevel, "", "rtl"));
		assertFalse(matches(firstLevel, "rtl", "core"));
		assertTrue(matches("1.0-location-matches-true-false-/ws/proj/gen/*", "gen", "x.sv"));
	}

	@Test
	void wrongArgumentsAreRefused() {
		// Refused in turn: a missing pattern, an unknown attribute, an unknown operator, a regex
		// that does not compile, and null.
		assertThrows(CoreException.class, () -> new DVTMultiFilterMatcher().initialize(null, "1.0-name-matches-true-false"));
		assertThrows(CoreException.class, () -> new DVTMultiFilterMatcher().initialize(null, "1.0-size-matches-true-false-1"));
		assertThrows(CoreException.class, () -> new DVTMultiFilterMatcher().initialize(null, "1.0-name-equals-true-false-a"));
		assertThrows(CoreException.class, () -> new DVTMultiFilterMatcher().initialize(null, "1.0-name-matches-true-true-(a"));
		assertThrows(CoreException.class, () -> new DVTMultiFilterMatcher().initialize(null, null));
	}
}
