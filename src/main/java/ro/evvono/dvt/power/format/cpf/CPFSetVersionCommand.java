/*
 * Handles the CPF set_cpf_version command by converting its positional argument with the inherited
 * getCPFVersionFromString and storing the result as the model's CPF version, then echoing the raw
 * argument to the console. The initial-condition check runs with the version in force before the
 * change. Commands executed afterwards, such as set_design, read the new version to decide how to
 * parse their arguments.
 */
package ro.evvono.dvt.power.format.cpf;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.DVTDebugKind;
import ro.evvono.dvt.tcl.model.DVTTclUtils;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

/**
 * <b>Name</b><br>
 *    set_cpf_version &ndash; set the CPF version<br>
 *  <b>DESCRIPTION</b><br>
 *    The set_cpf_version command specifies which version of the CPF language is being
 *    used in the current model.<br>
 *  <b>ARGUMENTS</b><br>
 *    cpf_version<br>
 *    The version number.<br>
 */
public class CPFSetVersionCommand extends DVTPFCommand {

	protected String currHierarchySeparator;
	protected IRfDesignElement currTopDesign;
	protected ElementPath currScope;
	protected DVTPFModel.CPFVersionType currVersion;
	protected String currParsedPfFile;

	public CPFSetVersionCommand(IDVTCommandType commandType) {
		super(commandType);
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.power.format.DVTPFCommand#executeCommand()
	 */
	@Override
	public void executeCommand() {
		if (pfModel == null || args == null || args.length == 0) {
			return;
		}

		args[0].getArgLine();

		currHierarchySeparator = pfModel.getHierarchySeparator();
		currTopDesign          = pfModel.getTopDesign();
		currScope              = pfModel.getScope();
		currVersion            = pfModel.getCPFVersion();
		currParsedPfFile       = pfModel.getCurrentParsedPfFile();

		// The check sees the version set before this command, so an invalid prior state blocks the
		// version change.
		if (!checkInitialConditions(true, currTopDesign, currScope, currVersion, currParsedPfFile, currHierarchySeparator)) {
			return;
		}

		// Parse the command
		DVTCommandResult commandArgs = parseCommandArguments(currParsedPfFile);
		if (commandArgs == null) {
			return;
		}

		// The argument is passed to the conversion without a null check, unlike sibling commands
		// that stop on a missing argument.
		String versionName = commandArgs.getCommandArg();
		pfModel.setCpfVersion(getCPFVersionFromString(versionName));

		StringBuilder messageVer = new StringBuilder();
		// The message logs the raw argument rather than the converted version, e.g.
		// "set_cpf_version 1.1" prints "[PF (CPF)] set_cpf_version 1.1".
		messageVer.append("set_cpf_version ").append(versionName);
		DVTTclUtils.printToConsole(new StringBuilder("[PF (CPF)] ").append(messageVer).toString(), pfModel.getProject(), pfModel.getBuildKind(), DVTDebugKind.PF_DEBUG_INFO, pfModel.isDebugMode());
	}

}
