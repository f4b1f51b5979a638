/*
 * Loads problem-waiver XML files written to a temporary directory and checks the parsed waivers,
 * their match clauses against sample problems, and what is reported for bad files. Problems are
 * built on a proxy IProject that answers getName, hashCode and equals and returns null for any
 * other call. All of them use one lint warning kind.
 */
package ro.evvono.dvt.model.problems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXParseException;

class DVTProblemWaiversXMLParserTest {

	/**
	 * JUnit gives each test a fresh directory, and write always uses the same waivers.xml name
	 * inside it.
	 */
	@TempDir
	Path dir;

	private static final IProject PROJECT = (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(),
			new Class<?>[] { IProject.class }, (proxy, method, args) -> {
				switch (method.getName()) {
				case "getName":
					return "p";
				case "hashCode":
					return 1;
				case "equals":
					return proxy == args[0];
				default:
					return null;
				}
			});

	private static final DVTProblemKind UNUSED = new DVTProblemKind("UNUSED_SIGNAL",
			new DVTProblemCategory("LINT", "Lint", null, null, null), Severity.WARNING, "Signal {0} is never used");

	private File write(String content) throws Exception {
		Path file = dir.resolve("waivers.xml");
		Files.writeString(file, content);
		return file.toFile();
	}

	private static boolean matches(DVTProblemWaiver waiver, DVTProblem problem) {
		// A waiver matches when any of its match clauses does, so a waiver with no clauses matches
		// nothing.
		return waiver.getMatchClauses().stream().anyMatch(m -> m.matches(problem));
	}

	@Test
	void waiverReadFromFileMatchesItsProblemsOnly() throws Exception {
		File file = write("<?xml version=\"1.0\"?>\n<waivers>\n"
				+ "\t<waiver name=\"tb unused\" severity=\"DISABLED\">\n"
				+ "\t\t<description>unused signals of the testbench</description>\n"
				+ "\t\t<match path=\"*/tb/*\" message=\"*never used*\"/>\n"
				+ "\t</waiver>\n"
				+ "\t<waiver name=\"keep\">\n\t\t<match kind=\"OTHER\"/>\n\t</waiver>\n"
				+ "</waivers>\n");
		List<DVTProblemWaiver> waivers = DVTProblemWaiversXMLParser.newParser(null, file, false).load();

		assertEquals(2, waivers.size());
		DVTProblemWaiver waiver = waivers.get(0);
		assertEquals("tb unused", waiver.getName());
		assertEquals(Severity.DISABLED, waiver.getSeverity());
		assertEquals("unused signals of the testbench", waiver.getDescription());
		// The waiver element sits on the third line, after the XML declaration and <waivers>.
		assertEquals(3, waiver.getWaiverDefLine());
		assertNull(waivers.get(1).getSeverity());

		DVTProblem inTb = new DVTProblem(PROJECT, UNUSED, "/work/tb/top.sv", false, 4, "clk");
		DVTProblem inRtl = new DVTProblem(PROJECT, UNUSED, "/work/rtl/top.sv", false, 4, "clk");
		assertTrue(matches(waiver, inTb));
		assertFalse(matches(waiver, inRtl));
		// The second waiver asks for kind OTHER, so an UNUSED_SIGNAL problem does not match it.
		assertFalse(matches(waivers.get(1), inTb));
	}

	@Test
	void malformedFileIsReportedWithItsLine() throws Exception {
		File file = write("<waivers>\n<waiver name=\"a\" severity=\"DISABLED\">\n</waivers>\n");
		SAXParseException e = assertThrows(SAXParseException.class,
				() -> DVTProblemWaiversXMLParser.newParser(null, file, false).load());
		assertEquals(3, e.getLineNumber());
	}

	@Test
	void wrongSeverityAndUnresolvedVariableAreReported() throws Exception {
		File bad = write("<waivers><waiver severity=\"LOUD\"><match path=\"a\"/></waiver></waivers>");
		assertThrows(SAXParseException.class, () -> DVTProblemWaiversXMLParser.newParser(null, bad, false).load());

		File unresolved = write("<waivers><waiver severity=\"INFO\">\n<match path=\"${NO_SUCH_VAR_FOR_WAIVERS}/x\"/>"
				+ "</waiver></waivers>");
		DVTProblemWaiversXMLParser parser = DVTProblemWaiversXMLParser.newParser(null, unresolved, true);
		parser.load();
		assertEquals(1, parser.getUnresolvedVariableWarningMessages().size());
		assertEquals(2, parser.getUnresolvedVariableWarningMessages().get(0).getLine());
		assertEquals(1, parser.getInexistentFileWaiversMessages().size());
	}
}
