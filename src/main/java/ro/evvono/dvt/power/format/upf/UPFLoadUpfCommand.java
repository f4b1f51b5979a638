package ro.evvono.dvt.power.format.upf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.tcl.model.DVTTclInterp;
import ro.evvono.dvt.model.problems.PFProblemKinds;
import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.DVTPFParsedFiles;
import ro.evvono.dvt.power.format.DVTPFResetScopeScopeDummyCommand;
import ro.evvono.dvt.power.format.DVTPFResetVersionDummyCommand;
import ro.evvono.dvt.power.format.DVTPFSetCurrentFileDummyCommand;
import ro.evvono.dvt.power.format.DVTPFSetScopeDummyCommand;
import ro.evvono.dvt.power.format.DVTPFSetVersionDummyCommand;
import ro.evvono.dvt.power.format.utils.DVTPFUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.DVTDebugKind;
import ro.evvono.dvt.tcl.model.DVTTclUtils;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * Implements load_upf TCL command.
 * Read the given upf file and calls recursive the TCL command script not a dummy.
 * When the current "load_upf" command ends, it calls the correspondent dummy pop commands.
 *
 */
public class UPFLoadUpfCommand extends DVTPFCommand {
    //////
    // State variables
    //////
    protected String currParsedPfFile;

    /**
     * Set from the current load's own -version and -scope options right before its resets are
     * queued.
     */
    private boolean shouldPopVersionCommand;
    private boolean shouldPopScopeCommand;

    ////////////////////
    //
    //  Command operations
    //
    ////////////////////

    /**
     * Constructor for command designer
     *
     * @param type the specific command type for which this constructor was called
     */
    public UPFLoadUpfCommand(IDVTCommandType type) {
        super(type);
    }

    @Override
    public void cmdProc(Interp interp, TclObject[] objv) throws TclException {
        try {
            super.cmdProc(interp, objv);
            // The base cmdProc runs first so that the model and parsed args are available before
            // they are checked.
            if (pfModel == null || args == null || args.length == 0) {
                return;
            }

            int errorLine = args[0].getArgLine();
            // compute common properties:
            currParsedPfFile = pfModel.getCurrentParsedPfFile();

            // parse command arguments
            DVTCommandResult commandArgs = parseCommandArguments(currParsedPfFile);
            if (commandArgs == null) {
                return;
            }
            List<String> instanceList = new ArrayList<>();
            String loadedFile = commandArgs.getCommandArg();
            String instanceNames = commandArgs.getOptionValue("scope");
            if (instanceNames != null) {
                // Scope names are split on single spaces only, so repeated spaces yield empty
                // names that are still sourced as scopes.
                String[] elementsArray = instanceNames.split(" ");
                if (elementsArray != null) {
                    instanceList.addAll(Arrays.asList(elementsArray));
                }
            }
            String newVersionString = commandArgs.getOptionValue("version");
            final boolean popVersion = newVersionString != null && !newVersionString.isEmpty();

            if (popVersion) {
                DVTPFModel.UPFVersionType newVersion = getUPFVersionFromString(newVersionString);

                // Add version set backup command as dummy command
                shouldPopVersionCommand = true;
                // The version is pushed as a queued command so it takes effect in order with the
                // commands of the loaded file, and is undone by a reset once all loads are done.
                pfModel.addPfCommand(new DVTPFSetVersionDummyCommand(newVersion, pfModel));
            }

            if (loadedFile != null && !loadedFile.isEmpty()) {
                // Relative file names are resolved against the interpreter's working directory,
                // not the including file's directory.
                if (!Path.fromOSString(loadedFile).isAbsolute()) {
                    loadedFile = new File(((DVTTclInterp) interp).getWorkingDir(), loadedFile).getAbsolutePath();
                }

                DVTPFParsedFiles pfInclude = new DVTPFParsedFiles();
                pfInclude.including = ((DVTTclInterp) interp).scriptFile;
                pfInclude.included = loadedFile;
                pfInclude.offset = ((DVTTclInterp) interp).getOffset(objv[0]);
                pfInclude.includeCommand = args[0].getArgName();

                // The include relation is recorded before sourcing so the loaded file's own
                // commands can be traced back to this command's offset.
                pfModel.addPfParsedFile(pfInclude);
                String message = "    TCL load_upf " + pfInclude.including + " @ " + args[0].getArgLine() + " : sourcing " + pfInclude.included;
                if (instanceList.isEmpty()) {

                    // Add current file set dummy command
                    pfModel.addPfCommand(new DVTPFSetCurrentFileDummyCommand(loadedFile, pfModel));
                    DVTTclUtils.printToConsole(message, pfModel.getProject(), pfModel.getBuildKind(), DVTDebugKind.TCL_DEBUG_INFO, pfModel.isDebugMode());
                    // Without -scope the file is sourced once under the current scope; the dummy
                    // commands around it keep the model's current file and version consistent.
                    interp.evalFile(loadedFile);
                    // Reset all temporary setting after the file was loaded
                    shouldPopVersionCommand = popVersion;
                    shouldPopScopeCommand = false;
                    resetElementsAfterLoadUpf();
                    return;
                }
                // reset the scope after the first load_upf with -scope option is called
                shouldPopScopeCommand = true;
                // if -scope command is present, then sourcing for multiple instances
                int loadedCount = 0;
                for (String instance : instanceList) {
                    // Add scope set dummy command
                    pfModel.addPfCommand(new DVTPFSetScopeDummyCommand(instance, pfModel));
                    // Add current file dummy command
                    pfModel.addPfCommand(new DVTPFSetCurrentFileDummyCommand(loadedFile, pfModel));
                    DVTTclUtils.printToConsole(message, pfModel.getProject(), pfModel.getBuildKind(), DVTDebugKind.TCL_DEBUG_INFO, pfModel.isDebugMode());
                    StringBuilder debugM = new StringBuilder().append("load_upf ... -scope ").append(instance).append(" ...");
                    DVTTclUtils.printToConsole(new StringBuilder().append("[PF (UPF)] ").append(debugM).toString(), pfModel.getProject(), pfModel.getBuildKind(), DVTDebugKind.PF_DEBUG_INFO, pfModel.isDebugMode());
                    interp.evalFile(loadedFile);
                    // Reset the scope after each load, and the version after the last one
                    shouldPopVersionCommand = popVersion && ++loadedCount == instanceList.size();
                    shouldPopScopeCommand = true;
                    resetElementsAfterLoadUpf();
                }
            } else {
                // A missing or empty file name is reported with load_upf as context; no file is
                // sourced.
                DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_ARG, pfModel, ((DVTTclInterp) interp).scriptFile, args[0].getArgLine(), "filename", "load_upf");
            }

        } catch (TclException e) {
            // tcl exception - rethrow it
            throw e;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Resets are queued in the same order the sets were queued, version before scope.
     */
    private void resetElementsAfterLoadUpf() {
        if (shouldPopVersionCommand) {
            pfModel.addPfCommand(new DVTPFResetVersionDummyCommand(pfModel));
        }
        if (shouldPopScopeCommand) {
            pfModel.addPfCommand(new DVTPFResetScopeScopeDummyCommand(pfModel));
        }
    }

    @Override
    public void executeCommand() {
        // debug info
        StringBuilder messageVer = new StringBuilder().append("load_upf ... -version ").append(pfModel.getUPFVersion().name()).append(" ...");
        DVTTclUtils.printToConsole(new StringBuilder().append("[PF (UPF)] ").append(messageVer).toString(), pfModel.getProject(), pfModel.getBuildKind(), DVTDebugKind.PF_DEBUG_INFO, pfModel.isDebugMode());
    }

}
