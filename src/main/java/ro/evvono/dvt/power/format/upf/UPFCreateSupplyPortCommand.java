/*
 * Records an explicitly created supply port from a parsed UPF create_supply_port command in the
 * power format model. After the model snapshot and argument parsing, it applies defaults for
 * direction and domain. It then builds a port whose net name and both port names are the command
 * argument, with a location running from the first to the last argument line.
 */
package ro.evvono.dvt.power.format.upf;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

public class UPFCreateSupplyPortCommand extends DVTPFCommand {

	/** Module's current hierarchy separator. */
	protected String currHierarchySeparator;
	/** Current top design element. */
	protected IRfDesignElement currTopDesign;
	/** Current scope element path. */
	protected ElementPath currScope;
	/** UPF version of the pf model used. */
	protected DVTPFModel.UPFVersionType currVersion;
	/** Current parsed power format file. */
	protected String currParsedPfFile;

	public UPFCreateSupplyPortCommand( IDVTCommandType type ) {
		super( type );
	}

	@Override
	public void executeCommand() {
		if( pfModel == null || args == null || args.length == 0 ) {
			return;
		}
		int errorLine = args[0].getArgLine();

		currHierarchySeparator = pfModel.getHierarchySeparator();
		currTopDesign = pfModel.getTopDesign();
		currScope = pfModel.getScope();
		currVersion = pfModel.getUPFVersion();
		currParsedPfFile = pfModel.getCurrentParsedPfFile();

		if( !checkInitialConditions( true, currTopDesign, currScope, currVersion, currParsedPfFile, currHierarchySeparator ) ) {
			return;
		}

		DVTCommandResult commandArgs = parseCommandArguments( currParsedPfFile );
		if( commandArgs == null ) {
			return;
		}

		String portName = commandArgs.getCommandArg();
		String domainName = commandArgs.getOptionValue( "domain" );
		String directionOptionValue = commandArgs.getOptionValue( "direction" );
		// A missing or empty -direction becomes in; any other text is kept without checking.
		String directionName = (directionOptionValue != null && !directionOptionValue.isEmpty() ? directionOptionValue : "in" );

		// Without -domain, the domain comes from the power domain of the current scope; if none
		// covers it, the domain stays null or empty.
		if( domainName == null || domainName.isEmpty() ) {
			DVTPFInfo pdInfo = pfModel.getPDInfoForInstance( currScope );
			if( pdInfo != null ) {
				domainName = pdInfo.getPowerDomainName();
			}
		}

		DVTUPFSupplyPortInfo supplyPortInfo = new DVTUPFSupplyPortInfo( portName, portName, portName, directionName, domainName );

		supplyPortInfo.addGoToInfo( currParsedPfFile, args[0].getArgLine(), args[args.length-1].getArgLine() );

		// UPFCreateSupplyNetCommand asks getExplicityCreatedSupplyPort for a port by net name and
		// adds an implicit one only when none is found.
		pfModel.addExplicityCreatedSupplyPort( supplyPortInfo );
	}
}
