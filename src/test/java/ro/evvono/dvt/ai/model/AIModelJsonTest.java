/*
 * Checks JSON mapping with a Gson set up the way GsonManager configures it: model enums are read
 * from and written as their string values, and an unknown value is refused. It also checks how a
 * Dependency counts characters for an outline or for a code snippet, and that two DependencySource
 * objects sharing one macro definition count as a single set entry even when their usage snippets
 * differ.
 */
package ro.evvono.dvt.ai.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.ai.model.adapters.GsonManager;
import ro.evvono.dvt.ai.model.params.LogParams;
import ro.evvono.dvt.ai.model.params.SSSelectedParams;

/** The model enums travel as their string values, and the dependency sizes count what is sent. */
class AIModelJsonTest {

	private final Gson gson = gson();

	/**
	 * Every adapter comes from GsonManager, so these tests cover exactly the mapping it installs.
	 */
	private static Gson gson() {
		GsonBuilder builder = new GsonBuilder();
		GsonManager.INSTANCE.configureGson(builder);
		return builder.create();
	}

	@Test
	void enumsAreReadAndWrittenAsTheirValues() {
		// The target is given as its string value "aiConsole" rather than the constant name
		// AI_CONSOLE.
		LogParams log = gson.fromJson("{\"target\":\"aiConsole\",\"severity\":\"WARNING\",\"message\":\"m\"}", LogParams.class);
		assertEquals(LogTarget.AI_CONSOLE, log.target);
		assertEquals(LogSeverity.WARNING, log.severity);

		SSSelectedParams selected = new SSSelectedParams();
		selected.selectionType = SnippetSelectionType.PORT_LIST;
		// Writing goes the same way: PORT_LIST comes out as "portList".
		assertEquals("portList", gson.toJsonTree(selected).getAsJsonObject().get("selectionType").getAsString());
	}

	@Test
	void unknownEnumValueIsRefused() {
		// "fatal" is no known severity value, so reading fails with IllegalArgumentException
		// instead of leaving the field null.
		assertThrows(IllegalArgumentException.class,
				() -> gson.fromJson("{\"severity\":\"fatal\"}", LogParams.class));
	}

	@Test
	void outlineDependencyCountsItsIndentedLines() {
		TreeElement root = new TreeElement("a", null);
		root.addChild(new TreeElement("bc", null));
		OutlineResult outline = new OutlineResult("a", null, null, -1, -1, new MultiRootTree(Arrays.asList(root)));
		// An outline counts one line per tree element, with children indented one space: "a\n bc"
		// gives 5.
		assertEquals("a\n bc".length(), new Dependency(true, outline, null).getCharCount());
		// A snippet counts the length of its text: "code" gives 4.
		assertEquals(4, new Dependency(false, null, new CodeSnippet("code", null, 1, 1)).getCharCount());
	}

	@Test
	void sourcesDifferingOnlyInMacroSignatureAreOne() {
		CodeSnippet definition = new CodeSnippet("`define M 1", "m.sv", 1, 1);
		Set<DependencySource> sources = new LinkedHashSet<>();
		// The two sources differ in snippet and in their last argument but share the definition;
		// the set keeps only the first.
		sources.add(new DependencySource(true, false, new CodeSnippet("`M", "a.sv", 3, 3), definition, null, 1));
		sources.add(new DependencySource(true, false, new CodeSnippet("`M", "b.sv", 7, 7), definition, null, 2));
		assertEquals(1, sources.size());
	}
}
