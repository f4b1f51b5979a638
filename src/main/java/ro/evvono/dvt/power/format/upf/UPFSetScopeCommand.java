/*
 * Handles set_scope by resolving its argument against the current scope and top design, then
 * passing the result to the model's addScope. Before that come the argument guard, a snapshot of
 * model state into protected fields that subclasses can read, the initial checks and argument
 * parsing. The command ends by sending a debug line to the console, with debug mode and build kind
 * passed along for the printing call.
 */
package ro.evvono.dvt.power.format.upf;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.utils.DVTPFUtils;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.DVTDebugKind;
import ro.evvono.dvt.tcl.model.DVTTclUtils;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

public class UPFSetScopeCommand extends DVTPFCommand {

	protected String currHierarchySeparator;
	protected IRfDesignElement currTopDesign;
	protected ElementPath currScope;
	protected DVTPFModel.UPFVersionType currVersion;
	protected String currParsedPfFile;

	public UPFSetScopeCommand(IDVTCommandType type) {
		super(type);
	}

	@Override
	public void executeCommand() {
		if (pfModel == null || (args == null || args.length == 0))
			return;

		args[0].getArgLine();

		currHierarchySeparator = pfModel.getHierarchySeparator();
		currTopDesign = pfModel.getTopDesign();
		currScope = pfModel.getScope();
		currVersion = pfModel.getUPFVersion();
		currParsedPfFile = pfModel.getCurrentParsedPfFile();

		if (!checkInitialConditions(true, currTopDesign, currScope, currVersion, currParsedPfFile, currHierarchySeparator))
			return;

		// get the first (and only) argument
		DVTCommandResult cmdArgs = super.parseCommandArguments(currParsedPfFile);
		if (cmdArgs == null)
			return;

		String scopeName = cmdArgs.getCommandArg();
		// Use a different instance, such that the scope is not updated when
		// searching
		ElementPath scopeCopy = ElementPath.from(currScope.toString(currHierarchySeparator), currHierarchySeparator);
		// The resolver works on the copied path, so names relative to the current scope are
		// resolved without touching the model's own scope object.
		ElementPath newScope = DVTPFUtils.resolveScopeString(scopeName, currTopDesign, scopeCopy, pfModel);
		pfModel.addScope(newScope);

		// DEBUG
		StringBuilder messageVer = new StringBuilder("set_scope ").append(scopeName).append(" (with top ").append(currTopDesign == null ? "null" : currTopDesign.getName()).append(") ...");
		DVTTclUtils.printToConsole("[PF (UPF)] " + messageVer, pfModel.getProject(), pfModel.getBuildKind(), DVTDebugKind.PF_DEBUG_INFO, pfModel.isDebugMode());
	}

}
