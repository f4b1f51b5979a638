/*
 * Handles set_retention_elements by storing a named list of element and excluded-element names in
 * the model for later lookup by that name. After the usual argument guard, state snapshot and
 * initial checks, it parses the arguments and requires the name. The two lists are read through
 * the inherited getPortList. Nothing is resolved against the design here; the string arrays are
 * stored as given in a DVTPFRetentionListInfo.
 */
package ro.evvono.dvt.power.format.upf;

import ro.evvono.dvt.model.problems.PFProblemKinds;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.DVTPFRetentionListInfo;
import ro.evvono.dvt.power.format.utils.DVTPFUtils;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

public class UPFSetRetentionElementsCommand extends DVTPFCommand {

	private String currHierarchySeparator;
	private IRfDesignElement currTopDesign;
	private ElementPath currScope;
	private DVTPFModel.UPFVersionType currVersion;
	private String currParsedPfFile;

	public UPFSetRetentionElementsCommand(IDVTCommandType type) {
		super(type);
	}

	@Override
	public void executeCommand() {

		if (pfModel == null || (args == null || args.length == 0))
			return;

		int errorLine = args[0].getArgLine();
		currHierarchySeparator = pfModel.getHierarchySeparator();
		currTopDesign = pfModel.getTopDesign();
		currScope = pfModel.getScope();
		currVersion = pfModel.getUPFVersion();
		currParsedPfFile = pfModel.getCurrentParsedPfFile();

		if (!checkInitialConditions(true, currTopDesign, currScope, currVersion, currParsedPfFile, currHierarchySeparator))
			return;

		DVTCommandResult commandArgs = super.parseCommandArguments(currParsedPfFile);
		if (commandArgs == null)
			return;

		String retentionListName = commandArgs.getCommandArg();
		if (retentionListName == null) {
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_ARG, pfModel, currParsedPfFile, errorLine, "name", "set_retention_elements");
			return;
		}

		// Both options are read whether or not they were given, so what getPortList returns for an
		// absent option is what the list info holds.
		String[] elements = super.getPortList("elements", commandArgs);
		String[] excludeElements = super.getPortList("exclude_elements", commandArgs);

		// add the retention elements info to the DVTPFModel
		pfModel.addRetentionListByName(retentionListName, new DVTPFRetentionListInfo(elements, excludeElements));

	}

}
