package ro.evvono.dvt.power.format.upf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import ro.evvono.dvt.model.problems.PFProblemKinds;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFIsolationCellInfo;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.utils.DVTPFUtils;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.IDVTCommandType;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Handles the UPF define_isolation_cell command; it validates the options and reports problems in
 * the current file.
 */
public class UPFDefineIsolationCellCommand extends DVTPFCommand {

	/** Module's current hierarchy separator. */
	private String currHierarchySeparator;
	/** Current top design element. */
	private IRfDesignElement currTopDesign;
	/** Current scope element path. */
	private ElementPath currScope;
	/** UPF version of the pf model used. */
	private DVTPFModel.UPFVersionType currVersion;
	/** Current parsed power format file. */
	private String currParsedPfFile;

	/**
	 * Specifies a list of cell instances (libcells or hierarchical cells) that are isolation cells or buffers. The "-cells" option is mandatory.
	 */
	private static final String OPTION_CELLS = "cells";
	/**
	 * Specifies the constant clamp value of the isolation cell.
	 *
	 * @see DVTPFIsolationCellInfo.UPFClampValue
	 */
	private static final String OPTION_CLAMP_CELL = "clamp_cell";
	/**
	 * Specifies a single name or list of names, where each is the power supply port of the isolation cell instances specified for the "-cells" option.
	 */
	private static final String OPTION_POWER = "power";
	/**
	 * Specifies a single name or list of names, where each is a ground supply port of the isolation cell instances specified for the "-cells" option.
	 */
	private static final String OPTION_GROUND = "ground";
	/**
	 * Specifies a single name or list of names, where each is the enable input pin of the isolation cell instances specified for the "-cells" option.
	 */
	private static final String OPTION_ENABLE = "enable";
	/**
	 * Specifies how the "enable" pin of the isolation cell is connected to the 'no_isolation' control logic to turn off isolation.
	 *
	 * @see DVTPFIsolationCellInfo.UPFNoEnableValue
	 */
	private static final String OPTION_NO_ENABLE = "no_enable";
	/**
	 * Specifies pairs of input/output pins of the buffer isolation cells used for partial isolation.
	 */
	private static final String OPTION_PIN_GROUPS = "pin_groups";
	/**
	 * Specifies a list of pins that are always on and do not require corruption.
	 */
	private static final String OPTION_ALWAYS_ON_PINS = "always_on_pins";
	/**
	 * Specifies port names of the isolation cell specified for the "-cells" option, which can be used to disable isolation.
	 */
	private static final String OPTION_AUX_ENABLES = "aux_enables";
	/**
	 * Specifies the name of the isolation cell's switchable power pin.
	 */
	private static final String OPTION_POWER_SWITCHABLE = "power_switchable";
	/**
	 * Specifies the name of the isolation cell's switchable ground pin.
	 */
	private static final String OPTION_GROUND_SWITCHABLE = "ground_switchable";
	/**
	 * Specifies that this isolation cell can be placed on a power net that does not have a one-to-one mapping.
	 */
	private static final String OPTION_NON_DEDICATED = "non_dedicated";
	/**
	 * Specifies where the tool is allowed to place the isolation cell.
	 */
	private static final String OPTION_VALID_LOCATION = "valid_location";

	public UPFDefineIsolationCellCommand( IDVTCommandType type ) {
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

		// -cells is mandatory; without it nothing else is checked.
		String cells = commandArgs.getOptionValue( OPTION_CELLS );
		if( cells == null ) {
			DVTPFUtils.addPfProblem( PFProblemKinds.PF_MISSING_ARG, pfModel, currParsedPfFile, errorLine, OPTION_CELLS );
			return;
		}

		DVTPFIsolationCellInfo.UPFClampValue cellType = DVTPFIsolationCellInfo.UPFClampValue.UNDEFINED;
		String clampCell = commandArgs.getOptionValue( OPTION_CLAMP_CELL );
		if( clampCell != null ) {
			try {
				// Clamp values are matched against the enum case-insensitively; an unknown value
				// is reported and the type stays UNDEFINED.
				cellType = DVTPFIsolationCellInfo.UPFClampValue.valueOf( clampCell.toUpperCase() );
			} catch( Exception e ) {
				DVTPFUtils.addPfProblem( PFProblemKinds.PF_INVALID_VALUE, pfModel, currParsedPfFile, errorLine, clampCell, OPTION_CLAMP_CELL );
			}
		}
		String power = commandArgs.getOptionValue( OPTION_POWER );
		// -power is rejected with a low clamp and required otherwise.
		if( power != null && DVTPFIsolationCellInfo.UPFClampValue.LOW.equals( cellType ) ) {
			DVTPFUtils.addPfProblem( PFProblemKinds.PF_INVALID_PARAMETERS_COMBINATION, pfModel, currParsedPfFile, errorLine, OPTION_POWER, OPTION_CLAMP_CELL
					+ " low" );
			return;
		} else if( power == null && !DVTPFIsolationCellInfo.UPFClampValue.LOW.equals( cellType ) ) {
			DVTPFUtils.addPfProblem( PFProblemKinds.PF_MISSING_ARG, pfModel, currParsedPfFile, errorLine, OPTION_POWER );
			return;
		}
		String ground = commandArgs.getOptionValue( OPTION_GROUND );
		// Likewise, -ground is rejected with a high clamp and required otherwise.
		if( ground != null && DVTPFIsolationCellInfo.UPFClampValue.HIGH.equals( cellType ) ) {
			DVTPFUtils.addPfProblem( PFProblemKinds.PF_INVALID_PARAMETERS_COMBINATION, pfModel, currParsedPfFile, errorLine, OPTION_GROUND, OPTION_CLAMP_CELL
					+ " high" );
			return;
		} else if( ground == null && !DVTPFIsolationCellInfo.UPFClampValue.HIGH.equals( cellType ) ) {
			DVTPFUtils.addPfProblem( PFProblemKinds.PF_MISSING_ARG, pfModel, currParsedPfFile, errorLine, OPTION_GROUND );
			return;
		}
		String enable = commandArgs.getOptionValue( OPTION_ENABLE );
		String noEnable = commandArgs.getOptionValue( OPTION_NO_ENABLE );
		// -enable and -no_enable are exclusive; a valid -no_enable value is kept.
		DVTPFIsolationCellInfo.UPFNoEnableValue noEnableValue = null;
		if( noEnable != null ) {
			if( enable != null ) {
				DVTPFUtils.addPfProblem( PFProblemKinds.PF_INVALID_PARAMETERS_COMBINATION, pfModel, currParsedPfFile, errorLine, OPTION_ENABLE, OPTION_NO_ENABLE );
				return;
			} else {
				// validates and keeps the value
				try {
					noEnableValue = DVTPFIsolationCellInfo.UPFNoEnableValue.valueOf( noEnable.toUpperCase() );
				} catch( Exception e ) {
					DVTPFUtils.addPfProblem( PFProblemKinds.PF_INVALID_VALUE, pfModel, currParsedPfFile, errorLine, noEnable, OPTION_NO_ENABLE );
				}
			}
		}

		// Tracks pins across all groups so no pin appears in more than one group.
		Set<String> usedPins = new HashSet<String>();
		List<DVTPFIsolationCellInfo.PinGroup> pinGroupsList = new ArrayList<DVTPFIsolationCellInfo.PinGroup>();
		String pinGroups = commandArgs.getOptionValue( OPTION_PIN_GROUPS );
		if( pinGroups != null ) {
			Matcher matcher = BRACKETS_PATTERN.matcher( pinGroups );
			// Each bracketed group holds an input pin, an output pin and an optional enable
			// signal, e.g. "{a b en}"; other sizes are reported as parse failures.
			while( matcher.find() ) {
				String pair = matcher.group( 1 );
				String[] elements = DVTStringUtil.split( WHITESPACE_PATTERN, pair.trim() );
				if( elements.length < 2 || elements.length > 3 ) {
					DVTPFUtils.addPfProblem( PFProblemKinds.PF_PARSING_FAILED, pfModel, currParsedPfFile, errorLine, OPTION_PIN_GROUPS );
				} else {
					// A group whose input or output pin was already used is reported and dropped;
					// its other pin is not marked as used.
					if( usedPins.contains( elements[0] ) ) {
						DVTPFUtils.addPfProblem( PFProblemKinds.PF_PIN_ALREADY_SPECIFIED, pfModel, currParsedPfFile, errorLine, elements[0] );
					} else if( usedPins.contains( elements[1] ) ) {
						DVTPFUtils.addPfProblem( PFProblemKinds.PF_PIN_ALREADY_SPECIFIED, pfModel, currParsedPfFile, errorLine, elements[1] );
					} else {
						String inputPin = elements[0];
						String outputPin = elements[1];
						usedPins.add( inputPin );
						usedPins.add( outputPin );
						String enableSignal = (elements.length > 2 ? elements[2] : null);
						pinGroupsList.add( new DVTPFIsolationCellInfo.PinGroup( inputPin, outputPin, enableSignal ) );
					}
				}
			}
		}

		// Location defaults to SINK; a given valid -valid_location is applied.
		DVTPFIsolationCellInfo.UPFValidLocation location = DVTPFIsolationCellInfo.UPFValidLocation.SINK;
		String validLocationOption = commandArgs.getOptionValue( OPTION_VALID_LOCATION );
		if( validLocationOption != null ) {
			// validates and applies the value
			try {
				location = DVTPFIsolationCellInfo.UPFValidLocation.valueOf( validLocationOption.toUpperCase() );
			} catch( Exception e ) {
				DVTPFUtils.addPfProblem( PFProblemKinds.PF_INVALID_VALUE, pfModel, currParsedPfFile, errorLine, validLocationOption, OPTION_VALID_LOCATION );
			}
		}

		createIsolationCells( commandArgs, cells, cellType, power, ground, enable, noEnableValue, pinGroupsList, location );
	}

	/**
	 * Creates one isolation cell entry per name in cells, all sharing the same option values.
	 */
	private void createIsolationCells( DVTCommandResult commandArgs, String cells, DVTPFIsolationCellInfo.UPFClampValue cellType, String power, String ground,
			String enable, DVTPFIsolationCellInfo.UPFNoEnableValue noEnableValue, List<DVTPFIsolationCellInfo.PinGroup> pinGroupsList,
			DVTPFIsolationCellInfo.UPFValidLocation validLocation ) {
		List<String> alwaysOnPinsList = new ArrayList<String>();
		String alwaysOnPins = commandArgs.getOptionValue( OPTION_ALWAYS_ON_PINS );
		if( alwaysOnPins != null ) {
			alwaysOnPinsList = Arrays.asList( DVTStringUtil.split( WHITESPACE_PATTERN, alwaysOnPins ) );
		}

		List<String> auxEnablesList = new ArrayList<String>();
		String auxEnables = commandArgs.getOptionValue( OPTION_AUX_ENABLES );
		if( auxEnables != null ) {
			auxEnablesList = Arrays.asList( DVTStringUtil.split( WHITESPACE_PATTERN, auxEnables ) );
		}

		String switchablePowerPin = commandArgs.getOptionValue( OPTION_POWER_SWITCHABLE );
		String switchableGroundPin = commandArgs.getOptionValue( OPTION_GROUND_SWITCHABLE );
		String nonDedicated = commandArgs.getOptionValue( OPTION_NON_DEDICATED );

		for( String cell : DVTStringUtil.split( WHITESPACE_PATTERN, cells ) ) {
			// Blank tokens from splitting are skipped so empty names are never registered.
			if( !cell.trim().isEmpty() ) {
				DVTPFIsolationCellInfo cellInfo = new DVTPFIsolationCellInfo( cell, power, ground );

				if( enable != null ) {
					cellInfo.setEnablePin( enable );
				}
				if( noEnableValue != null ) {
					cellInfo.setNoEnable( noEnableValue );
				}
				cellInfo.setPinGroups( pinGroupsList );
				cellInfo.setClampCell( cellType );
				cellInfo.setAlwaysOnPins( alwaysOnPinsList );
				cellInfo.setAuxEnables( auxEnablesList );
				cellInfo.setSwitchableGroundPin( switchableGroundPin );
				cellInfo.setSwitchablePowerPin( switchablePowerPin );
				cellInfo.setValidLocation( validLocation );
				// -non_dedicated is a flag: its presence alone sets it.
				cellInfo.setNonDedicated( nonDedicated != null );

				pfModel.addIsolationCellByName( cell, cellInfo );
			}
		}
	}
}
