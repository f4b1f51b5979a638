/*
 * Handles a Tcl set_instance_assignment call by reading its -name option and its trailing argument
 * and registering the pair on the model; any missing piece ends the call quietly with nothing
 * registered.
 */
package ro.evvono.dvt.altera.autoconfig;

import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.DVTTclInterp;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * set_instance_assignment -name NAME [-to TARGET] VALUE: the assignment is registered by name.
 */
public class DVTQuartusSetInstanceAssignment extends AlteraAutoconfigCommand {

	protected DVTQuartusSetInstanceAssignment(IDVTCommandType type) {
		super(type);
	}

	@Override
	public void dvtCmdProc(DVTTclInterp interp, TclObject[] objv) throws TclException {
		if (args == null || args.length == 0) {
			return;
		}
		DVTCommandResult commandArguments = parseCommandArguments();
		if (commandArguments == null) {
			return;
		}
		// The -to target is never read; only the name and the value are registered.
		String name = commandArguments.getOptionValue("name");
		String value = commandArguments.getCommandArg();
		if (name == null || value == null) {
			return;
		}
		getModel().registerInstanceAssignment(name, value);
	}
}
