package ro.evvono.dvt.buildconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;

class AutoConfigVlogTest {

	@SuppressWarnings("unchecked")
	private static <V> Map<IPath, V> map(AutoConfigVlog vlog, String name) throws Exception {
		Field field = AutoConfigVlog.class.getDeclaredField(name);
		field.setAccessible(true);
		return (Map<IPath, V>) field.get(vlog);
	}

	private static Object call(AutoConfigVlog vlog, String name, Object... args) throws Exception {
		for (Method method : AutoConfigVlog.class.getDeclaredMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				return method.invoke(vlog, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * A top includes a file using a macro before the file defining it: after the unresolved macros are
	 * computed, as getResult does, the defining file is added as a top right before it.
	 */
	@Test
	void aMacroUsedBeforeItsDefineInsideATopGetsTheDefiningFileAhead() throws Exception {
		IPath top = new Path("/p/top.sv"), use = new Path("/p/use.svh"), def = new Path("/p/def.svh");
		AutoConfigVlog vlog = new AutoConfigVlog();
		// the sets as computeIncdirs leaves them: per file, and per top merged from its includes
		map(vlog, "fDefinesRequiredByFiles").put(use, new LinkedHashSet<>(Set.of("M")));
		map(vlog, "fDefinesProvidedByFiles").put(def, new LinkedHashSet<>(Set.of("M")));
		map(vlog, "fDefinesRequiredByTopFiles").put(top, new LinkedHashSet<>(Set.of("M")));
		map(vlog, "fDefinesProvidedByTopFiles").put(top, new LinkedHashSet<>(Set.of("M")));
		map(vlog, "fIncludes").put(top, List.of("use.svh", "def.svh"));
		map(vlog, "fIncludedPaths").put(top, List.of(use, def));
		List<IPath> topFiles = new ArrayList<>(List.of(top));
		call(vlog, "computeUnresolvedMacros", topFiles);
		call(vlog, "addRequiredTopFilesForMacros", call(vlog, "getPotentialUnorderedTopFiles", topFiles), topFiles);
		assertEquals(List.of(def, top), topFiles);
	}

	/**
	 * A header included first by a file without defines of its own keeps its defines when that file
	 * includes another header, so a second includer gets only the header's defines.
	 */
	@Test
	void aHeaderSharedByTwoIncludersKeepsOnlyItsOwnDefines() throws Exception {
		IPath a = new Path("/p/a.sv"), b = new Path("/p/b.sv"), h = new Path("/p/h.svh"), x = new Path("/p/x.svh");
		AutoConfigVlog vlog = new AutoConfigVlog();
		List<String> maps = List.of("fDefinesRequiredByTopFiles", "fDefinesIfdefedByTopFiles", "fDefinesProvidedByTopFiles");
		for (String name : maps) {
			map(vlog, name).put(h, new LinkedHashSet<>(Set.of("H")));
			map(vlog, name).put(x, new LinkedHashSet<>(Set.of("X")));
		}
		map(vlog, "fIncludedPaths").put(a, new ArrayList<>(List.of(h, x)));
		map(vlog, "fIncludedPaths").put(b, new ArrayList<>(List.of(h)));
		SimpleEntry<IPath, List<String>> includesOfA = new SimpleEntry<>(a, new ArrayList<>(List.of("h.svh", "x.svh")));
		SimpleEntry<IPath, List<String>> includesOfB = new SimpleEntry<>(b, new ArrayList<>(List.of("h.svh")));
		call(vlog, "computeIncludeInfo", h, a, "h.svh", includesOfA);
		call(vlog, "computeIncludeInfo", x, a, "x.svh", includesOfA);
		call(vlog, "computeIncludeInfo", h, b, "h.svh", includesOfB);
		for (String name : maps) {
			assertEquals(Set.of("H"), map(vlog, name).get(b), name);
		}
	}
}
