package ro.evvono.dvt.tcl.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tcl.lang.TclObject;

class DVTTclInterpTest {

	@TempDir
	Path dir;

	private static class TestInterp extends DVTTclInterp {
		TestInterp() {
			super(null);
		}

		@Override
		protected boolean validateInitialConditions() {
			return true;
		}

		@Override
		protected void addCommands() {
		}

		@Override
		protected void postEvalScriptActions() {
		}

		@Override
		protected void addTCLProblem(String message, int lineNumber, String fileName) {
		}

		@Override
		public IProject getProject() {
			return null;
		}

		@Override
		public int getBuildKind() {
			return 0;
		}

		@Override
		public boolean isDebugMode() {
			return false;
		}

		@Override
		public void handleException(Exception e, String scriptFile, int scriptLine, String command) {
		}
	}

	@Test
	void commandsKnowTheFileAndLineTheyComeFrom() throws Exception {
		Files.writeString(dir.resolve("inc.tcl"), "rec inc\n");
		Files.writeString(dir.resolve("top.tcl"), "rec a\n" + "proc p {} {\n" + "  rec b\n" + "}\n" + "rec c \\\n  d\n"
				+ "\n" + "p; source inc.tcl\n" + "return\n" + "rec never\n");
		TestInterp interp = new TestInterp();
		List<String> seen = new ArrayList<>();
		interp.createCommand("rec", (i, argv) -> {
			StringBuilder words = new StringBuilder();
			for (TclObject word : argv) {
				words.append(word).append(' ');
			}
			seen.add(new File(interp.scriptFile).getName() + ":" + interp.getLine(argv[0]) + ":" + words.toString().trim());
		});
		interp.setWorkingDir(dir.toString());

		interp.evalFile("top.tcl");

		assertEquals(List.of("top.tcl:1:rec a", "top.tcl:5:rec c d", "top.tcl:8:rec b", "inc.tcl:1:rec inc"), seen);
		assertEquals(dir.toFile().getCanonicalFile(), interp.getWorkingDir().getCanonicalFile());
	}
}
