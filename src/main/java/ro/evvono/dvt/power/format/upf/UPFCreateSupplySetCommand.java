/*
 * Builds a supply set from a parsed UPF create_supply_set command and adds it to the power format
 * model. The set is named from the command argument, and each well-formed -function value becomes
 * a pair of function name and net name.
 */
package ro.evvono.dvt.power.format.upf;

import java.util.List;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

public class UPFCreateSupplySetCommand extends DVTPFCommand {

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

	public UPFCreateSupplySetCommand( IDVTCommandType type ) {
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

		String setName = commandArgs.getCommandArg();
		if( setName == null ) {
			return;
		}

		DVTUPFSupplySet upfSupplySet = new DVTUPFSupplySet( setName );

		List<String> functions = commandArgs.getAllOptionValues( "function" );
		// With no -function values the set is never added to the model, not even as an empty set.
		if( functions == null ) {
			return;
		}

		for( String function : functions ) {
			// The split is on each single whitespace character, so "power VDD" yields two tokens,
			// while "power  VDD" with a double space yields three, one of them empty, and is
			// skipped.
			String[] functionArgs = function.split( "\\s" );
			if( functionArgs == null || functionArgs.length != 2 ) {
				continue;
			}

			String functionName = functionArgs[0];
			String netName = functionArgs[1];

			if( functionName == null || netName == null ) {
				continue;
			}
			// Pairs are added in option order; entries that fail the two-token check are dropped
			// with no problem reported.
			upfSupplySet.addSupplySetFunction( functionName, netName );
		}

		pfModel.addSupplySet( upfSupplySet );
	}
}
