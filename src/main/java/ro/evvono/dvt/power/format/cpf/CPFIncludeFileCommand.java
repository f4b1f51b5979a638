/*
 * Handles a CPF include by sourcing another file while the Tcl script is being evaluated, so the
 * work is done in cmdProc and executeCommand is empty. The included path is made absolute against
 * the interpreter's working directory. The include is recorded in the model as a DVTPFParsedFiles
 * entry. The file is evaluated between two dummy commands that switch the current file to the
 * included file and back, so commands queued meanwhile are bracketed by them.
 */
package ro.evvono.dvt.power.format.cpf;

import java.io.File;

import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.tcl.model.DVTTclInterp;
import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFParsedFiles;
import ro.evvono.dvt.power.format.DVTPFSetCurrentFileDummyCommand;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.DVTDebugKind;
import ro.evvono.dvt.tcl.model.DVTTclUtils;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public class CPFIncludeFileCommand extends DVTPFCommand {

    /**
     * Refreshed on each call and used only to give argument parsing the file being read.
     */
    private String currParsedPfFile;

    public CPFIncludeFileCommand(IDVTCommandType commandType) {
        super(commandType);
    }

    @Override
    public void cmdProc(Interp interp, TclObject[] objv) throws TclException {
        try {

            // The inherited cmdProc runs first; pfModel and args are read only after it returns.
            super.cmdProc(interp, objv);

            // With no model or no arguments, nothing is sourced and no dummy commands are queued.
            if (pfModel == null || args == null || args.length == 0) {
                return;
            }

            args[0].getArgLine();
            currParsedPfFile       = pfModel.getCurrentParsedPfFile();

            // Parse the command
            DVTCommandResult commandArgs = parseCommandArguments(currParsedPfFile);
            if (commandArgs == null) {
                return;
            }

            // A missing file argument ends the command before any include is registered.
            String includedFile = commandArgs.getCommandArg();
            if (includedFile == null) {
                return;
            }

            // If the path is not absolute
            if (!(Path.fromOSString(includedFile).isAbsolute())) {
                // Relative paths resolve against the interpreter's working directory, not the
                // process directory, e.g. working dir /work and "power/top.cpf" give
                // /work/power/top.cpf.
                includedFile = new File(((DVTTclInterp) interp).getWorkingDir(), includedFile).getAbsolutePath();
            }

            // Create a new include file
            DVTPFParsedFiles pfInclude = new DVTPFParsedFiles();
            // The cast assumes the interpreter is a DVTTclInterp; any other Interp fails here with
            // a ClassCastException, which is logged by the generic catch below.
            pfInclude.including = ((DVTTclInterp) interp).scriptFile;
            pfInclude.included  = includedFile;
            // The offset of the command word in the including script marks where the include
            // appears.
            pfInclude.offset    = ((DVTTclInterp) interp).getOffset(objv[0]);
            pfInclude.includeCommand = args[0].getArgName();

            // Register the include
            pfModel.addPfParsedFile(pfInclude);

            // Add a dummy command for switching to the included file
            pfModel.addPfCommand(new DVTPFSetCurrentFileDummyCommand(includedFile, pfModel));

            // Log the include
            StringBuilder message = new StringBuilder();
            message.append("    TCL include ").append(pfInclude.including).append(" @ ").append(args[0].getArgLine()).append(" : sourcing ").append(pfInclude.included);
            DVTTclUtils.printToConsole(message.toString(), pfModel.getProject(), pfModel.getBuildKind(), DVTDebugKind.TCL_DEBUG_INFO, pfModel.isDebugMode());

            // Do the actual sourcing
            interp.evalFile(includedFile);

            // Add a dummy command for changing back to the parent file
            pfModel.addPfCommand(new DVTPFSetCurrentFileDummyCommand(((DVTTclInterp) interp).scriptFile, pfModel));
        } catch (TclException e) {
            // Tcl errors, including those raised while evaluating the included file, propagate to
            // the interpreter unchanged.
            throw e;
        } catch (Exception e) {
            // Any other failure is logged and swallowed, so the surrounding script keeps running.
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Nothing is left to do at replay time; the include was fully handled during evaluation.
     */
    @Override
    public void executeCommand() {
        // Do nothing ...
    }
}
