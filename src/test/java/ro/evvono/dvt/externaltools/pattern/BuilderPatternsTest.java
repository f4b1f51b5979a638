/*
 * Tests the predefined error and warning patterns against the output of the vlog script run as a
 * process and against sample lines, and the translation of ${...} patterns into regular
 * expressions. PatternStoreUtil loads the predefined set, looked up by name. Each match is read
 * through the pattern's variables map, which gives the group number of each variable. The other
 * tests check that bad patterns are refused, that an optional escaped parenthesis leaves the
 * groups in place, and that a saved pattern reads back.
 */
package ro.evvono.dvt.externaltools.pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.externaltools.ExternalToolsPattern;

/**
 * The builder patterns read the output of the tools: the predefined Questa patterns against the
 * output of the stand-in compiler (stubs/tools/bin/vlog), and the errors of a wrong pattern.
 */
class BuilderPatternsTest {

	/**
	 * Builds, once for the class, an anonymous DVTPlugin whose getPreferenceStore returns a fresh
	 * in-memory PreferenceStore.
	 */
	@BeforeAll
	static void plugin() {
		// the translation reads its limits from the preferences of the plug-in
		new DVTPlugin() {
			private final IPreferenceStore store = new PreferenceStore();

			@Override
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		};
	}

	private static ExternalToolsPattern predefined(String name) throws IOException {
		// Loads the store on each call and takes the first pattern with exactly that name;
		// orElseThrow fails the test if no pattern has it.
		PatternStoreUtil.load();
		return PatternStoreUtil.getPatterns().stream().filter(p -> p.getName().equals(name)).findFirst().orElseThrow();
	}

	private static String group(ExternalToolsPattern pattern, Matcher matcher, String variable) {
		// The variables map gives the group index of a variable such as PatternTranslator.FILE, so
		// matcher.group returns the text captured for it.
		return matcher.group(pattern.getVariablesMap().get(variable));
	}

	@Test
	void questaPatternsReadTheProblemsOfTheStandInCompiler(@TempDir Path dir) throws Exception {
		Path source = dir.resolve("top.sv");
		Files.writeString(source, "module top;\n  task t;\n  endtask\nendpackage\n");
		// Error output is merged into the standard output so one string holds every message, and
		// it is read fully before waitFor checks exit code 2.
		Process vlog = new ProcessBuilder("stubs/tools/bin/vlog", "-work", "work", source.toString()).redirectErrorStream(true).start();
		String output = new String(vlog.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(2, vlog.waitFor(), output);

		ExternalToolsPattern error = predefined("Questa Error Filter");
		Matcher matcher = error.getPattern().matcher(output);
		assertTrue(matcher.find(), output);
		assertEquals(source.toString(), group(error, matcher, PatternTranslator.FILE));
		assertEquals("4", group(error, matcher, PatternTranslator.LINE));
		assertTrue(group(error, matcher, PatternTranslator.MESSAGE).contains("endpackage"));
		assertTrue(matcher.find(), "the unclosed module is reported too");
		assertEquals("1", group(error, matcher, PatternTranslator.LINE));
		// the error pattern leaves the summary and the warning lines alone
		assertFalse(matcher.find());
		assertFalse(predefined("Questa Warning Filter").getPattern().matcher(output).find());
	}

	@Test
	void patternsOfTheOtherToolsMatchTheirFormats() throws Exception {
		ExternalToolsPattern ius = predefined("IUS Error Filter");
		// A sample error line in another format: the id comes after *E, and the file and line sit
		// in parentheses, with 12 before the bar read as the line.
		Matcher matcher = ius.getPattern().matcher("xmvlog: *E,UNDIDN (./rtl/top.sv,12|5): 'x': undeclared identifier.");
		assertTrue(matcher.find());
		assertEquals("./rtl/top.sv", group(ius, matcher, PatternTranslator.FILE));
		assertEquals("12", group(ius, matcher, PatternTranslator.LINE));
		assertEquals("UNDIDN", group(ius, matcher, PatternTranslator.NC_ERROR_ID));

		ExternalToolsPattern gcc = predefined("GCC Warning Filter");
		matcher = gcc.getPattern().matcher("src/dpi.c:7:3: warning: unused variable 'i'");
		assertTrue(matcher.find());
		assertEquals("src/dpi.c", group(gcc, matcher, PatternTranslator.FILE));
		assertEquals("7", group(gcc, matcher, PatternTranslator.LINE));
		// The same line shape with error in place of warning must not match.
		assertFalse(gcc.getPattern().matcher("src/dpi.c:7:3: error: unknown type name 'x'").find());
	}

	@Test
	void wrongPatternsAreRejected() {
		PatternTranslator translator = new PatternTranslator();
		// Each string breaks a different rule: an unknown variable name, an unclosed ${, a $ that
		// starts no variable, and an unbalanced parenthesis.
		assertThrows(PatternException.class, () -> translator.translate("${nofile}: ${line}"));
		assertThrows(PatternException.class, () -> translator.translate("Error at ${line"));
		assertThrows(PatternException.class, () -> translator.translate("cost $5 ${message}"));
		assertThrows(PatternException.class, () -> translator.translate("(${message}"));
		// A bad pattern inside saved XML surfaces from read as IOException rather than
		// PatternException.
		assertThrows(IOException.class,
				() -> new PatternReaderWriter().read(new StringReader("<patterns><pattern name=\"p\" kind=\"User\">${file</pattern></patterns>")));
	}

	@Test
	void anOptionalEscapedParenthesisKeepsTheGroupNumbers() throws Exception {
		PatternTranslator translator = new PatternTranslator();
		// \( followed by ? is an optional literal, not a group, so FILE and LINE keep their group
		// numbers; on "(a/b.sv:3" they capture a/b.sv and 3.
		translator.translate("\\(?${file}:${line}");
		Matcher matcher = translator.getCompiledPattern().matcher("(a/b.sv:3");
		assertTrue(matcher.find());
		assertEquals("a/b.sv", matcher.group(translator.getVariablesMap().get(PatternTranslator.FILE)));
		assertEquals("3", matcher.group(translator.getVariablesMap().get(PatternTranslator.LINE)));
	}

	@Test
	void savedPatternsAreReadBack() throws Exception {
		PatternTranslator translator = new PatternTranslator();
		translator.translate("ERR ${file}:${line} ${message_g}");
		// The last argument false builds the pattern disabled, so getEnabled being false after the
		// read shows that the flag was saved.
		ExternalToolsPattern pattern = new ExternalToolsPattern("User defined", "Mine", "ERROR", "d", "ERR ${file}:${line} ${message_g}",
				translator.getCompiledPattern(), translator.getVariablesMap(), translator.getHyperlinkCommandsMap(), false);
		StringWriter writer = new StringWriter();
		new PatternReaderWriter().save(new ExternalToolsPattern[] { pattern }, writer);

		List<ExternalToolsPattern> read = List.of(new PatternReaderWriter().read(new StringReader(writer.toString())));
		assertEquals(1, read.size());
		ExternalToolsPattern back = read.get(0);
		assertEquals("Mine", back.getName());
		assertEquals("ERROR", back.getType());
		assertFalse(back.getEnabled());
		Matcher matcher = back.getPattern().matcher("ERR a/b.sv:3 oops");
		assertTrue(matcher.find());
		assertEquals("a/b.sv", group(back, matcher, PatternTranslator.FILE));
	}
}
