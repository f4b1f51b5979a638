/*
 * Registers a supply net from a parsed UPF create_supply_net command and records where the command
 * sits in the file. A net already in the model under the same name is reused. After the model
 * snapshot and argument parsing, it reads -domain, -reuse and -resolve; -reuse and -resolve only
 * shape a newly created net. It then makes sure the net has a matching supply port, adding an
 * implicit input port when no explicit one exists.
 */
package ro.evvono.dvt.power.format.upf;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.DVTPFSupplyNetInfo;
import ro.evvono.dvt.power.format.DVTPFSupplyPortInfo;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

public class UPFCreateSupplyNetCommand extends DVTPFCommand {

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

	public UPFCreateSupplyNetCommand( IDVTCommandType type ) {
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

		String netName = commandArgs.getCommandArg();
		String domainName = commandArgs.getOptionValue( "domain" );
		boolean isReuse = transformCommandOptionInBoolean( "reuse", commandArgs );
		String resolveStrategy = commandArgs.getOptionValue( "resolve" );

		DVTPFSupplyNetInfo supplyNetInfo = pfModel.getSupplyNetInfo( netName );
		if( supplyNetInfo == null ) {
			supplyNetInfo = new DVTUPFSupplyNetInfo( netName, resolveStrategy, isReuse );
			pfModel.addSupplyNet( supplyNetInfo );
		}
		// A net of another info type already under this name stops the command before any goto
		// info or implicit port is added.
		if( !( supplyNetInfo instanceof DVTUPFSupplyNetInfo ) ) {
			return;
		}

		// Each run for the same name adds another goto range, from the command's first to last
		// argument line.
		supplyNetInfo.addGoToInfo( currParsedPfFile, args[0].getArgLine(), args[args.length-1].getArgLine() );

		DVTPFSupplyPortInfo supplyPortInfo = pfModel.getExplicityCreatedSupplyPort( netName );
		if( supplyPortInfo == null ) {
			supplyPortInfo = new DVTUPFSupplyPortInfo( netName, netName, netName, "in", domainName );
			// The implicit port has no source location, so it gets a placeholder file label and -1
			// lines; it is named after the net, is an input and takes the -domain value, which may
			// be null.
			supplyPortInfo.addGoToInfo( "Implicit port", -1, -1 );
			pfModel.addImplicitSupplyPort( supplyPortInfo );
		}
	}
}
