package ro.evvono.dvt.altera.autoconfig;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.DVTDebugKind;
import ro.evvono.dvt.tcl.model.DVTTclInterp;
import ro.evvono.dvt.tcl.model.DVTTclUtils;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * set_global_assignment -name NAME [-library LIB] VALUE: source files (VERILOG_FILE,
 * SYSTEMVERILOG_FILE, VHDL_FILE) go to their library ("work" by default), IP files (QIP_FILE) are
 * queued to be read after the current file, search paths and user libraries are kept, and any
 * other assignment is registered by name. Relative file names are taken from the folder of the
 * file being read.
 */
public class DVTQuartusSetGlobalAssignment extends AlteraAutoconfigCommand {

	private static final String DEFAULT_LIBRARY = "work";

	protected DVTQuartusSetGlobalAssignment(IDVTCommandType type) {
		super(type);
	}

	@Override
	public void dvtCmdProc(DVTTclInterp interp, TclObject[] objv) throws TclException {
		// A bare command with no arguments does nothing.
		if (args == null || args.length == 0) {
			return;
		}
		DVTCommandResult commandArguments = parseCommandArguments();
		if (commandArguments == null) {
			return;
		}
		String name = commandArguments.getOptionValue("name");
		String value = commandArguments.getCommandArg();
		// A -remove assignment and one without a name or value are skipped silently, with no
		// console echo.
		if (name == null || value == null || commandArguments.getOptionValue("remove") != null) {
			return;
		}
		String library = commandArguments.getOptionValue("library");
		// An empty -library "" also falls back to work.
		if (library == null || library.isEmpty()) {
			library = DEFAULT_LIBRARY;
		}
		AlteraAutoconfigModel model = getModel();
		// Names match in any case and are registered upper-cased, so vhdl_file acts as VHDL_FILE.
		switch (name.toUpperCase()) {
		case "VERILOG_FILE":
			model.addVlogFileForScript(library, resolve(interp, value));
			break;
		case "SYSTEMVERILOG_FILE":
			model.addSVFileForScript(library, resolve(interp, value));
			break;
		case "VHDL_FILE":
			model.addVHDLFileForScript(library, resolve(interp, value));
			break;
		case "QIP_FILE":
			// Queued under the file now being read; the interp reads it once that file is done.
			model.addQipFile(Path.fromOSString(resolve(interp, value)),
					((AlteraAutoconfigTCLInterp) interp).getAlteraCurrentInterpretedFile());
			break;
		case "SEARCH_PATH":
			model.addSearchPath(Path.fromOSString(resolve(interp, value)));
			break;
		case "USER_LIBRARIES":
			// A semicolon-separated list; "a; ;b" adds a and b and skips the blank entry.
			for (String userLibrary : value.split(";")) {
				if (!userLibrary.trim().isEmpty()) {
					model.addUserLibraries(Path.fromOSString(resolve(interp, userLibrary.trim())));
				}
			}
			break;
		default:
			model.registerGlobalAssignment(name.toUpperCase(), value);
		}
		// Echoed only for assignments that got this far; the early returns print nothing.
		DVTTclUtils.printToConsole("[Quartus] set_global_assignment -name " + name + " " + value, model.getProject(),
				interp.getBuildKind(), DVTDebugKind.QUARTUS_DEBUG_INFO, interp.isDebugMode());
	}

	private static String resolve(DVTTclInterp interp, String fileName) {
		IPath path = Path.fromOSString(fileName);
		// With no script file, relative names are kept as given.
		if (path.isAbsolute() || interp.scriptFile == null) {
			return fileName;
		}
		// Taken from the folder of the script: "rtl/top.v" read from /p/x.qsf becomes
		// /p/rtl/top.v.
		return Path.fromOSString(new File(interp.scriptFile).getParent()).append(path).toOSString();
	}
}
