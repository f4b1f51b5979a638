/*
 * Handles a Tcl source command during Altera autoconfiguration by recording the sourced path in
 * the shared model and echoing it to the console; it does not read the file itself. The argument
 * comes from the inherited args field and parseCommandArguments, not from objv, and a missing
 * argument makes the command a silent no-op.
 */
package ro.evvono.dvt.altera.autoconfig;

import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.DVTDebugKind;
import ro.evvono.dvt.tcl.model.DVTTclInterp;
import ro.evvono.dvt.tcl.model.DVTTclUtils;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public class DVTQuartusSourceCommand extends AlteraAutoconfigCommand {

	protected DVTQuartusSourceCommand(IDVTCommandType type) {
		super(type);
	}

	@Override
	public void dvtCmdProc(DVTTclInterp interp, TclObject[] objv) throws TclException {
		if(args == null || args.length == 0) {
			return;
		}
		
		DVTCommandResult commandArguments = parseCommandArguments();
		if(commandArguments == null) {
			return;
		}
		String commandArg = commandArguments.getCommandArg();
		if(commandArg == null) {
			return;
		}

		// The cast requires an AlteraAutoconfigTCLInterp, and a different interpreter throws
		// ClassCastException. The interpreter's current file is stored next to the sourced path,
		// so callers must set it before processFile runs.
		getModel().addQsfFile(Path.fromOSString(commandArg), ((AlteraAutoconfigTCLInterp)interp).getAlteraCurrentInterpretedFile());

		StringBuilder messageVer = new StringBuilder("source ").append(commandArg).append(" ...");
		DVTTclUtils.printToConsole("[Quartus] " + messageVer, getModel().getProject(), 
				interp.getBuildKind(), DVTDebugKind.QUARTUS_DEBUG_INFO, interp.isDebugMode());
	}
	
}
