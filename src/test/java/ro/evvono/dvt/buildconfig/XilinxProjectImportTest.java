/*
 * Tests Xilinx project import by writing small project files into a temporary directory and
 * checking what the parsers build from them. An ISE .xise file becomes directive text grouped by
 * library and compiler. A folder holding a .xpr file is detected as a Vivado project with its
 * simulator language. A block design .bxml yields simulation sources mapped to libraries, and an
 * external entity in a .bxml must not pull in another file's text.
 */
package ro.evvono.dvt.buildconfig;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XilinxProjectImportTest {

	/**
	 * JUnit injects a fresh empty directory for each test; assertions build expected paths from
	 * its canonical path, the form the parsers are checked to print.
	 */
	@TempDir
	Path dir;

	/**
	 * Resolves name against dir and creates missing parent folders first, because
	 * Files.writeString fails when the parent does not exist.
	 */
	private File write(String name, String text) throws Exception {
		Path file = dir.resolve(name);
		Files.createDirectories(file.getParent());
		Files.writeString(file, text);
		return file.toFile();
	}

	@Test
	void iseProjectBecomesInvocationsPerLibrary() throws Exception {
		write("src/top.v", "module top; endmodule\n");
		write("src/pkg.vhd", "package pkg is end;\n");
		write("inc/defs.vh", "`define X\n");
		File xise = write("proj.xise", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<project xmlns=\"http://www.xilinx.com/XMLSchema\" xmlns:xil_pn=\"http://www.xilinx.com/XMLSchema\">\n"
				+ " <files>\n"
				+ "  <file xil_pn:name=\"src/top.v\" xil_pn:type=\"FILE_VERILOG\"/>\n"
				+ "  <file xil_pn:name=\"src/pkg.vhd\" xil_pn:type=\"FILE_VHDL\"><library xil_pn:name=\"mylib\"/></file>\n"
				+ "  <file xil_pn:name=\"src/missing.txt\" xil_pn:type=\"FILE_UNKNOWN\"/>\n"
				+ " </files>\n"
				+ " <autoManagedFiles><file xil_pn:name=\"inc/defs.vh\" xil_pn:type=\"FILE_VERILOG\"/></autoManagedFiles>\n"
				+ " <properties><property xil_pn:name=\"Implementation Top Instance Path\" xil_pn:value=\"/top/u_dut\"/></properties>\n"
				+ " <libraries><library xil_pn:name=\"mylib\"/></libraries>\n"
				+ "</project>\n");

		XilinxISEParser parser = new XilinxISEParser(xise, dir.toString(), null, null, null);
		AutoConfigResult result = parser.getAutoconfigResult();

		assertEquals(AutoConfigResult.Status.OK, result.getResultKind());
		String text = result.getDirectives();
		String canonical = dir.toFile().getCanonicalPath();
		// The top instance path /top/u_dut must give only its last segment, u_dut, and that
		// directive must come first in the text.
		assertTrue(text.startsWith("-top u_dut\n"), text);
		// indexOf gives -1 for a missing block, so requiring vhdl > 0 and vlog > vhdl proves both
		// blocks exist, with the mylib vcom block ahead of the vlog block for the default work
		// library.
		int vhdl = text.indexOf("+dvt_init+questa.vcom -work mylib\n+dvt_ext_unmap_all\n+dvt_ext_unmapped_syntax+VHDL_93\n");
		int vlog = text.indexOf("+dvt_init+questa.vlog -work work\n+dvt_ext_unmap_all\n+dvt_ext_unmapped_syntax+Verilog_2001\n");
		assertTrue(vhdl > 0 && vlog > vhdl, text);
		assertTrue(text.indexOf(canonical + File.separator + "src" + File.separator + "pkg.vhd") > vhdl, text);
		// The include folder comes from the auto-managed defs.vh header and must be listed within
		// the vlog block.
		assertTrue(text.indexOf("+incdir+" + canonical + File.separator + "inc\n") > vlog, text);
		assertTrue(text.indexOf(canonical + File.separator + "src" + File.separator + "top.v") > vlog, text);
		// An entry of FILE_UNKNOWN type whose file is absent from disk must not appear at all.
		assertFalse(text.contains("missing.txt"), text);
	}

	@Test
	void vivadoProjectIsDetectedWithItsLanguage() throws Exception {
		write("design.xpr", "<?xml version=\"1.0\"?>\n<Project Version=\"7\"><Configuration>"
				+ "<Option Name=\"SimulatorLanguage\" Val=\"VHDL\"/></Configuration></Project>\n");
		// A file of another kind sits beside the .xpr, so detection has to pick the project file
		// out of mixed contents.
		write("notes.txt", "x");

		AutoconfigCompilationRootInfo info = AutoconfigCompilationRootInfo.computeInfoForDirectory(dir.toFile(), null);

		assertTrue(info.isVivadoProject);
		assertFalse(info.isISEProject);
		// The project name is the .xpr file name without its extension, and a VHDL simulator
		// language yields the VHDL nature alone.
		assertEquals("design", info.vivadoProjectInfo.projectName);
		assertEquals("Vivado", info.vivadoProjectInfo.projectType.getXilinxTool());
		assertArrayEquals(new String[] { "ro.evvono.vhdldt.VhdlNature" }, info.vivadoProjectInfo.dvtNatures);
	}

	@Test
	void blockDesignListsSimulationFilesWithLibraries() throws Exception {
		write("bd/sim/design_1.vhd", "x");
		write("bd/synth/design_1.vhd", "x");
		write("bd/ip/ip0.xci", "x");
		File bxml = write("bd/design_1.bxml", "<?xml version=\"1.0\"?>\n<Root><CompositeFile><FileCollection Name=\"SOURCES\">"
				+ "<File Name=\"sim/design_1.vhd\" Type=\"VHDL\"><Library Name=\"lib1\"/><UsedIn Val=\"SIMULATION\"/></File>"
				+ "<File Name=\"synth/design_1.vhd\" Type=\"VHDL\"><UsedIn Val=\"SYNTHESIS\"/></File>"
				+ "<File Name=\"ip/ip0.xci\" Type=\"IP\"/>"
				+ "<File Name=\"ip/gone.xci\" Type=\"IP\"/>"
				+ "</FileCollection></CompositeFile></Root>\n");

		Map<String, String> files = new XilinxBXMLParser(bxml, bxml.getParent(), null, null).getParseResult();

		String bd = dir.resolve("bd").toFile().getCanonicalPath() + File.separator;
		// Only the simulation file and the IP present on disk remain; the synthesis-only file and
		// gone.xci are dropped, and the IP, having no Library element, maps to xil_defaultlib.
		assertEquals(Map.of(bd + "sim" + File.separator + "design_1.vhd", "lib1", bd + "ip" + File.separator + "ip0.xci",
				"xil_defaultlib"), files);
	}

	@Test
	void anExternalEntityIsNotResolved() throws Exception {
		// The entity refers to this file by its file URI; were external entities expanded, SECRET
		// would show up in the root element's text.
		Path secret = dir.resolve("secret.txt");
		Files.writeString(secret, "SECRET");
		File bxml = write("e.bxml", "<?xml version=\"1.0\"?>\n<!DOCTYPE Root [<!ENTITY e SYSTEM \"" + secret.toUri()
				+ "\">]>\n<Root>&e;</Root>\n");

		XilinxBXMLParser parser = new XilinxBXMLParser(bxml, dir.toString(), null, null);

		assertFalse(parser.xmlDocument.getDocumentElement().getTextContent().contains("SECRET"));
	}
}
