package ro.evvono.dvt.power.format.upf;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.DVTDebugKind;
import ro.evvono.dvt.tcl.model.DVTTclUtils;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

/**
 * This command sets the UPF version being used.
 */

public class UPFVersionCommand extends DVTPFCommand {

	/**
	 * The hierarchy separator being used.
	 */
	protected String currHierarchySeparator;

	/**
	 * The top design associated with the current PF model.
	 */
	protected IRfDesignElement currTopDesign;

	/**
	 * The current power format scope element.
	 */
	protected ElementPath currScope;

	/**
	 * The current UPF Version being used.
	 */
	protected DVTPFModel.UPFVersionType currVersion;

	/**
	 * The current parsed PF file (i.e., the file that is currently being parsed).
	 */
	protected String currParsedPfFile;

	/**
	 * Constructs a command of the provided type.
	 * @param type the command type
	 */
	public UPFVersionCommand(IDVTCommandType type) {
		super(type);
	}

	/**
	 * Executes the command.
	 */
	@Override
	public void executeCommand() {
		if (pfModel == null || args == null || args.length == 0) {
			return;
		}

		// The result is discarded, so this call has no effect on the version that is set.
		args[0].getArgLine();

		currHierarchySeparator = pfModel.getHierarchySeparator();
		currTopDesign = pfModel.getTopDesign();
		currScope = pfModel.getScope();
		currVersion = pfModel.getUPFVersion();
		currParsedPfFile = pfModel.getCurrentParsedPfFile();

		// If the model is not ready, the command is skipped and the version stays unchanged.
		if (!checkInitialConditions(true, currTopDesign, currScope, currVersion, currParsedPfFile, currHierarchySeparator)) {
			return; 
		}

		DVTCommandResult commandArgs = parseCommandArguments(currParsedPfFile);

		if (commandArgs == null) {
			return;
		}

		String versionName = commandArgs.getCommandArg();

		// The version is stored even when no version argument was given. In that case the
		// conversion receives null, and the console message then reads "upf_version null".
		pfModel.setUpfVersion(getUPFVersionFromString(versionName));

		StringBuilder messageVer = new StringBuilder("upf_version ").append(versionName);
		// The message is printed on the console only according to the model's debug mode and build
		// kind.
		DVTTclUtils.printToConsole("[PF (UPF)] " + messageVer, pfModel.getProject(), pfModel.getBuildKind(), DVTDebugKind.PF_DEBUG_INFO, pfModel.isDebugMode());
	}

}
