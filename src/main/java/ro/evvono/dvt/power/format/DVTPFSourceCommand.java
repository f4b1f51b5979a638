/*
 * Handles the Tcl source command for power-format scripts. It finds the file name, makes it
 * absolute, records which script included it and at what offset, and evaluates the file in the
 * same interpreter. Dummy commands queued before and after the nested evaluation switch the
 * model's current file to the sourced file and back. This ties commands queued during the nested
 * run to the right file.
 */
package ro.evvono.dvt.power.format;

import java.io.File;

import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.tcl.model.DVTTclInterp;
import ro.evvono.dvt.model.problems.PFProblemKinds;
import ro.evvono.dvt.power.format.utils.DVTPFUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.tcl.model.DVTDebugKind;
import ro.evvono.dvt.tcl.model.DVTTclCommandArg;
import ro.evvono.dvt.tcl.model.DVTTclUtils;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public class DVTPFSourceCommand extends DVTPFCommand {

	public DVTPFSourceCommand(IDVTCommandType type) {
		super(type);
	}

	@Override
	public void cmdProc(Interp interp, TclObject[] objv) throws TclException {
		try {
			String loadedFile = "";
			// The offset is read from the command word before the base class runs, and it is
			// stored with the include record.
			int offset = ((DVTTclInterp) interp).getOffset(objv[0]);
			super.cmdProc(interp, objv);
			
			if (pfModel == null) {
				return;
			}
			
			//try to find the source argument
			for (int i = 0; i < args.length; i++) {
				DVTTclCommandArg currentArg = args[i];
				if (currentArg == null) {
					continue;
				}
				String argName = currentArg.getArgName();
				if (argName == null || argName.isEmpty()) {
					continue;
				}
				// get the next element after the source arg
				if ("source".equals(argName)) {
					i++;
					// If "source" is the last argument there is no file name, so the problem is
					// reported at that argument's line.
					if (i > args.length - 1) {
						DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_ARG, pfModel, ((DVTTclInterp) interp).scriptFile,
								currentArg.getArgLine(), "filename", "source");
						return;
					}
					DVTTclCommandArg nextArg = args[i];
					loadedFile = nextArg.getArgName();
					break;
				}
			}
			if (loadedFile == null || loadedFile.isEmpty()) {
				DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_ARG, pfModel, ((DVTTclInterp) interp).scriptFile, args[0].getArgLine(),
						"filename", "source");
				return;
			}
			
			if(!Path.fromOSString(loadedFile).isAbsolute()){
				// Relative names resolve against the interpreter's working directory; for example,
				// "sub/a.upf" with working directory /w becomes /w/sub/a.upf.
				loadedFile = new File(((DVTTclInterp) interp).getWorkingDir(),loadedFile).getAbsolutePath();
			}
			
			DVTPFParsedFiles pfInclude = new DVTPFParsedFiles();
			pfInclude.including = ((DVTTclInterp) interp).scriptFile;
			pfInclude.included = loadedFile;
			pfInclude.offset = offset;
			pfInclude.includeCommand = args[0].getArgName();
			pfModel.addPfParsedFile(pfInclude);
			
			//the set_file_dummy will make sure we are in the right file 
			pfModel.addPfCommand(new DVTPFSetCurrentFileDummyCommand(loadedFile, pfModel));
			
			String message = "    TCL source " + pfInclude.including + " @ " + args[0].getArgLine() + " : sourcing " + pfInclude.included;
			DVTTclUtils.printToConsole(message, pfModel.getProject(), pfModel.getBuildKind(), DVTDebugKind.TCL_DEBUG_INFO, pfModel.isDebugMode());
			
			//source the sourced file with the interpreter
			interp.evalFile(loadedFile);
			
			//the set_file_dummy will make sure we are in the right file
			pfModel.addPfCommand(new DVTPFSetCurrentFileDummyCommand(((DVTTclInterp) interp).scriptFile, pfModel));
			return;
		} catch (TclException e) {
			// Tcl errors propagate to the interpreter; any other failure is only logged.
			throw e;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void executeCommand() {

	}
}
