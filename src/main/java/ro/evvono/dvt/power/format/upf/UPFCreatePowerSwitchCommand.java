/*
 * Builds a power switch record from a parsed UPF create_power_switch command and adds it to the
 * power format model. executeCommand copies the model's separator, top design, scope, version and
 * current file into fields and checks them. It then parses the options and turns each of the
 * output, input, control and ack port options into a port through createPort, attaching only the
 * ports it gets back. createPort joins ports to supply nets already in the model, so nets must be
 * registered before the switch command runs or their ports are dropped.
 */
package ro.evvono.dvt.power.format.upf;

import ro.evvono.dvt.model.problems.PFProblemKinds;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.DVTPFSupplyNetInfo;
import ro.evvono.dvt.power.format.DVTPFSupplyPortInfo;
import ro.evvono.dvt.power.format.utils.DVTPFUtils;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

public class UPFCreatePowerSwitchCommand extends DVTPFCommand {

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

	public UPFCreatePowerSwitchCommand( IDVTCommandType type ) {
		super( type );
	}

	@Override
	public void executeCommand() {
		if( pfModel == null || args == null || args.length == 0 ) {
			return;
		}
		// The first argument's line is used for reported problems and starts the switch's goto
		// range; the last argument's line ends it.
		int errorLine = args[0].getArgLine();

		currHierarchySeparator = pfModel.getHierarchySeparator();
		currTopDesign = pfModel.getTopDesign();
		currScope = pfModel.getScope();
		currVersion = pfModel.getUPFVersion();
		currParsedPfFile = pfModel.getCurrentParsedPfFile();

		// The cached fields must be filled before this check and before createPort reads
		// currParsedPfFile; a failed condition stops the command with nothing added.
		if( !checkInitialConditions( true, currTopDesign, currScope, currVersion, currParsedPfFile, currHierarchySeparator ) ) {
			return;
		}

		DVTCommandResult commandArgs = parseCommandArguments( currParsedPfFile );
		if( commandArgs == null ) {
			return;
		}

		String switchName = commandArgs.getCommandArg();

		DVTUPFPowerSwitchInfo powerSwitchInfo = new DVTUPFPowerSwitchInfo( switchName, currParsedPfFile, errorLine, args[args.length - 1].getArgLine() );

		String pdName = commandArgs.getOptionValue( "domain" );
		// An unknown -domain is only reported; the switch is still built and added.
		if( pdName != null && pfModel.getPDInfoForPDName( pdName ) == null ) {
			DVTPFUtils.addPfProblem( PFProblemKinds.PF_UNDEFINED_PD, pfModel, currParsedPfFile, errorLine, pdName );
		}

		DVTUPFSupplyPortInfo outputPort;
		String[] outputPortList = getPortList( "output_supply_port", commandArgs );
		// Both names come from the same option list: the call with false gives the net name and
		// the call with true gives the port name.
		String outputNetName = getInfoFromString( outputPortList, false );
		String outputPortName = getInfoFromString( outputPortList, true );
		// switchName is passed as createPort's domainName, so the connection lookup is keyed by
		// the switch name; a null result, from an unknown or non-UPF net, leaves the port unset.
		outputPort = createPort( outputNetName, outputPortName + "\n(output supply)", "out", switchName, DVTPFUtils.getArgLine( args, "-output_supply_port" ) );
		if( outputPort != null ) {
			powerSwitchInfo.setOutputPort( outputPort );
		}

		String[] inputPortList = getPortList( "input_supply_port", commandArgs );
		String inputNetName = getInfoFromString( inputPortList, false );
		String inputPortName = getInfoFromString( inputPortList, true );
		DVTUPFSupplyPortInfo inputPort = createPort( inputNetName, inputPortName + "\n(input supply)", "in", switchName, DVTPFUtils.getArgLine( args, "-input_supply_port" ) );
		if( inputPort != null ) {
			powerSwitchInfo.setInputPort( inputPort );
		}

		String[] controlPortList = getPortList( "control_port", commandArgs );
		// The control net is qualified with the current scope: if the scope prints as top/u1 with
		// separator / and the list's net entry is en, the net becomes top/u1/en.
		String controlNetName = currScope.toString( currHierarchySeparator ) + currHierarchySeparator + getInfoFromString( controlPortList, false );
		String controlPortName = getInfoFromString( controlPortList, true );
		// Passing a null net makes createPort build a port without looking up or joining any
		// supply net.
		DVTUPFSupplyPortInfo controlPort = createPort( null, controlPortName + " - " + controlNetName + "\n(control)", "in", switchName, DVTPFUtils.getArgLine( args, "-control_port" ) );
		if( controlPort != null ) {
			// {0} stays in the label as a placeholder that addControlSignalGotoInfo fills.
			String labelFormat = controlPortName + " - {0}\n(control)";
			powerSwitchInfo.setControlPort( controlPort );
			addControlSignalGotoInfo( currTopDesign, controlNetName, currHierarchySeparator, controlPort, labelFormat );
		}

		String[] ackPortList = getPortList( "ack_port", commandArgs );
		String ackNetName = getInfoFromString( ackPortList, false );
		String ackPortName = getInfoFromString( ackPortList, true );
		DVTUPFSupplyPortInfo ackPort = createPort( ackNetName, ackPortName + "\n(ack)", "in", switchName, DVTPFUtils.getArgLine( args, "-ack_port" ) );
		if( ackPort != null ) {
			powerSwitchInfo.setAckPort( ackPort );
		}

		pfModel.addPowerSwitch( powerSwitchInfo );
	}

	/**
	 * Every port it builds gets goto info spanning only the option's line. With a net, the net
	 * must be a UPF supply net and the new port is connected to it. An existing connection for the
	 * net and domain supplies the second constructor argument in place of portName.
	 */
	private DVTUPFSupplyPortInfo createPort( String netName, String portName, String direction, String domainName, int line ) {
		DVTUPFSupplyPortInfo newSupplyPort = null;
		if( netName == null ) {
			DVTUPFSupplyPortInfo portInfo = new DVTUPFSupplyPortInfo( netName, portName, portName, direction, domainName );
			portInfo.addGoToInfo( currParsedPfFile, line, line );
			return portInfo;
		}

		DVTPFSupplyNetInfo supplyNetInfo = pfModel.getSupplyNetInfo( netName );
		if( !(supplyNetInfo instanceof DVTUPFSupplyNetInfo) ) {
			return null;
		}

		DVTPFSupplyPortInfo portConnectionForNetName = pfModel.getPortConnectionForNetName( netName, domainName );
		if( portConnectionForNetName == null ) {
			newSupplyPort = new DVTUPFSupplyPortInfo( netName, portName, portName, direction, domainName );
			newSupplyPort.addGoToInfo( currParsedPfFile, line, line );

		}
		else {
			newSupplyPort = new DVTUPFSupplyPortInfo( netName, portConnectionForNetName.getPortName(), portName, direction, domainName );
			newSupplyPort.addGoToInfo( currParsedPfFile, line, line );
		}

		( (DVTUPFSupplyNetInfo)supplyNetInfo ).connectToPort( newSupplyPort );
		return newSupplyPort;
	}

}
