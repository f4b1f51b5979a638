/*
 * Handles connect_supply_net. It snapshots the shared design context from pfModel, checks it, and
 * parses the command. It then takes the net name along with the -ports list and the -domain value,
 * and hands them to pfModel.addPortsToNetConnection. Each early exit returns without recording a
 * problem.
 */
package ro.evvono.dvt.power.format.upf;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

public class UPFConnectSupplyNetCommand extends DVTPFCommand {

	public UPFConnectSupplyNetCommand(IDVTCommandType type) {
		super(type);

	}

	/**
	 * These fields are reloaded from pfModel on every executeCommand call, so they reflect the
	 * model state at that call.
	 */
	protected String currHierarchySeparator;
	protected IRfDesignElement currTopDesign;
	protected ElementPath currScope;
	protected DVTPFModel.UPFVersionType currVersion;
	protected String currParsedPfFile;

	@Override
	public void executeCommand() {

		if (pfModel == null || args == null || args.length == 0) {
			return;
		}

		args[0].getArgLine();

		currHierarchySeparator = pfModel.getHierarchySeparator();
		currTopDesign = pfModel.getTopDesign();
		currScope = pfModel.getScope();
		currVersion = pfModel.getUPFVersion();
		currParsedPfFile = pfModel.getCurrentParsedPfFile();

		if (!checkInitialConditions(true, currTopDesign, currScope, currVersion, currParsedPfFile, currHierarchySeparator)) {
			return;
		}

		DVTCommandResult commandArgs = parseCommandArguments(currParsedPfFile);
		if (commandArgs == null) {
			return;
		}

		// get the net name
		String netName = commandArgs.getCommandArg();

		// the net name argument was not found
		if (netName == null) {
			return;
		}

		// get the -ports option
		String portsValue = commandArgs.getOptionValue("ports");
		// get the -domain option
		String domainName = commandArgs.getOptionValue("domain");

		List<String> ports = new ArrayList<>();
		if (portsValue != null) {
			// split the value based on whitespace
			String[] portsNames = portsValue.split("\\s");
			if (portsNames != null) {
				for (String portsName : portsNames) {
					if (!portsName.trim().isEmpty()) {
						ports.add(portsName.trim());
					}
				}
			}
		}

		// When -ports is absent, an empty list is still passed along with the net name and domain,
		// which may be null.
		pfModel.addPortsToNetConnection(netName, ports, domainName);
	}

}
