/*
 * Turns one isolation cell definition command into DVTPFIsolationCellInfo entries, one for each
 * name in the cells option, each registered by name in the power-format model. executeCommand
 * copies the model context into fields, parses the arguments and validates the options whose
 * combinations matter: clamp against power and ground, enable against no_enable, and the shape and
 * reuse of pin groups. createIsolationCell then reads the remaining free-form options and gives
 * every cell the same settings. A missing cells, power or ground value, or a forbidden
 * combination, stops the command. An enum value that cannot be parsed only records a problem and
 * keeps the default.
 */
package ro.evvono.dvt.power.format.cpf;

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

public class CPFDefineIsolationCellCommand extends DVTPFCommand {

	/**
	 * Copy of the model context taken at the start of each executeCommand call and overwritten on
	 * every run.
	 */
	private String currHierarchySeparator;
	private IRfDesignElement currTopDesign;
	private ElementPath currScope;
	private DVTPFModel.UPFVersionType currVersion;
	private String currParsedPfFile;

	/**
	 * Constructor for an isolation cell creation command
	 * 
	 * @param type the isolation cell command type
	 */
	public CPFDefineIsolationCellCommand(IDVTCommandType type) {
		super(type);
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void executeCommand() {
		// Without a model or at least one argument nothing is done, and args[0] is only read after
		// this check.
		if (this.pfModel == null || args == null || args.length == 0) {
			return;
		}
		
		int errorLine = args[0].getArgLine();

		// get current info
		this.currHierarchySeparator = pfModel.getHierarchySeparator();
		this.currTopDesign = pfModel.getTopDesign();
		this.currScope = pfModel.getScope();
		this.currVersion = pfModel.getUPFVersion();
		this.currParsedPfFile = pfModel.getCurrentParsedPfFile();

		// check current info
		if (!checkInitialConditions(true, currTopDesign, currScope, currVersion, currParsedPfFile, currHierarchySeparator)) {
			return;
		}

		// check the command arguments
		DVTCommandResult commandArgs = parseCommandArguments(currParsedPfFile);
		// A null result means argument parsing failed, so no cells are created.
		if (commandArgs == null) {
			return;
		}

		//CELLS(mandatory)
		String cells = commandArgs.getOptionValue("cells");
		// cells is mandatory because each cell name becomes the key the cell is registered under.
		if (cells == null) {
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_ARG, pfModel, currParsedPfFile, errorLine, "cells");
			return;
		}

		//CLAMP_CELL (optional)
		DVTPFIsolationCellInfo.UPFClampValue cellType = DVTPFIsolationCellInfo.UPFClampValue.UNDEFINED;
		String clampCell = commandArgs.getOptionValue("clamp");
		if (clampCell != null) {
			try {
				// Case is ignored through toUpperCase; an unknown value throws and is reported in
				// the catch.
				cellType = DVTPFIsolationCellInfo.UPFClampValue.valueOf(clampCell.toUpperCase());
			} catch (Exception e) {
				DVTPFUtils.addPfProblem(PFProblemKinds.PF_INVALID_VALUE, pfModel, currParsedPfFile, errorLine,
						clampCell, "clamp");
				// it has a default value
			}
		}

		//POWER (mandatory unless the clamp is low)
		String power = commandArgs.getOptionValue("power");
		// Together with the ground checks below: clamp LOW forbids power and needs ground, clamp
		// HIGH needs power and forbids ground, and any other clamp value, including the UNDEFINED
		// default, needs both pins.
		if (power != null && DVTPFIsolationCellInfo.UPFClampValue.LOW.equals(cellType)) {
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_INVALID_PARAMETERS_COMBINATION, pfModel, currParsedPfFile,
					errorLine, "power", "clamp_cell low");
			return;
		}
		if (power == null && !DVTPFIsolationCellInfo.UPFClampValue.LOW.equals(cellType)) {
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_ARG, pfModel, currParsedPfFile, errorLine, "power");
			return;
		}

		//GROUND 
		String ground = commandArgs.getOptionValue("ground");
		if (ground != null && DVTPFIsolationCellInfo.UPFClampValue.HIGH.equals(cellType)) {
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_INVALID_PARAMETERS_COMBINATION, pfModel, currParsedPfFile,
					errorLine, "ground", "clamp_cell high");
			return;
		}
		if (ground == null && !DVTPFIsolationCellInfo.UPFClampValue.HIGH.equals(cellType)) {
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_ARG, pfModel, currParsedPfFile, errorLine, "ground");
			return;
		}

		//ENABLE and NO_ENABLE 
		String enable = commandArgs.getOptionValue("enable");
		String noEnable = commandArgs.getOptionValue("no_enable");
		// Stays null when no_enable is absent or unparsable, so setNoEnable is then never called.
		DVTPFIsolationCellInfo.UPFNoEnableValue noEnableValue = null;
		if (noEnable != null) {
			// enable and no_enable exclude each other; giving both stops the command.
			if (enable != null) {
				DVTPFUtils.addPfProblem(PFProblemKinds.PF_INVALID_PARAMETERS_COMBINATION, pfModel, currParsedPfFile,
						errorLine, "enable", "no_enable");
				return;
			} else {
				try {
					noEnableValue = DVTPFIsolationCellInfo.UPFNoEnableValue.valueOf(noEnable.toUpperCase());
				} catch (Exception e) {
					DVTPFUtils.addPfProblem(PFProblemKinds.PF_INVALID_VALUE, pfModel, currParsedPfFile, errorLine,
							noEnable, "no_enable");
				}
			}
		}

		//PIN_GROUPS
		Set<String> usedPins = new HashSet<String>();
		List<DVTPFIsolationCellInfo.PinGroup> pinGroupsList = new ArrayList<>();
		String pinGroups = commandArgs.getOptionValue("pin_groups");
		if (pinGroups != null) {
			// Each match of BRACKETS_PATTERN yields one group, whose inner text from group(1) is
			// split into pin names.
			Matcher matcher = BRACKETS_PATTERN.matcher(pinGroups);
			while (matcher.find()) {
				String pair = matcher.group(1);
				String[] elements = DVTStringUtil.split(WHITESPACE_PATTERN , pair.trim());
				// A group needs an input and an output pin and may add an enable signal; a wrong
				// token count skips only that group, and the other groups are still read.
				if (elements.length < 2 || elements.length > 3) {
					DVTPFUtils.addPfProblem(PFProblemKinds.PF_PARSING_FAILED, pfModel, currParsedPfFile, errorLine,
							"pin_groups");
					continue;
				} else if (usedPins.contains(elements[0])) {
					DVTPFUtils.addPfProblem(PFProblemKinds.PF_PIN_ALREADY_SPECIFIED, pfModel, currParsedPfFile,
							errorLine, elements[0]);
					continue;
				} else if (usedPins.contains(elements[1])) {
					DVTPFUtils.addPfProblem(PFProblemKinds.PF_PIN_ALREADY_SPECIFIED, pfModel, currParsedPfFile,
							errorLine, elements[1]);
					continue;
				} else {
					String inputPin = elements[0];
					String outputPin = elements[1];
					// Pins are marked as used only after both checks pass, so a rejected group
					// reserves nothing.
					usedPins.add(inputPin);
					usedPins.add(outputPin);

					String enableSignal = elements.length > 2 ? elements[2] : null;
					pinGroupsList.add(new DVTPFIsolationCellInfo.PinGroup(inputPin, outputPin, enableSignal));
				}
			}
		}

		//VALID-LOCATION
		DVTPFIsolationCellInfo.UPFValidLocation location = DVTPFIsolationCellInfo.UPFValidLocation.SINK;
		String validLocationOption = commandArgs.getOptionValue("valid_location");
		if (validLocationOption != null) {
			try {
				// FROM is mapped to SOURCE and TO to SINK before the enum lookup, so either
				// spelling works in any case. An invalid value leaves the SINK default.
				if("FROM".equalsIgnoreCase(validLocationOption)) {
					validLocationOption = "SOURCE";
				}
				if("TO".equalsIgnoreCase(validLocationOption)) {
					validLocationOption = "SINK";
				}
				location = DVTPFIsolationCellInfo.UPFValidLocation.valueOf(validLocationOption.toUpperCase());
			} catch (Exception e) {
				DVTPFUtils.addPfProblem(PFProblemKinds.PF_INVALID_VALUE, pfModel, currParsedPfFile, errorLine,
						validLocationOption, "valid_location");
			}
		}

		// Only options that passed the checks above reach cell creation.
		createIsolationCell(commandArgs, cells, cellType, power, ground, enable, noEnableValue, pinGroupsList,
				location);
	}

	/**
	 * Builds one DVTPFIsolationCellInfo for each whitespace-separated name in cells. The values
	 * already validated come in as parameters, and the options needing no checks are read from
	 * commandArgs here. Every cell receives the same power, ground, clamp, pin groups, location
	 * and optional pins.
	 */
	private void createIsolationCell(DVTCommandResult commandArgs, String cells,
			DVTPFIsolationCellInfo.UPFClampValue cellType, String power, String ground, String enable,
			DVTPFIsolationCellInfo.UPFNoEnableValue noEnableValue, List<DVTPFIsolationCellInfo.PinGroup> pinGroupsList,
			DVTPFIsolationCellInfo.UPFValidLocation validLocation) {
		List<String> alwaysOnPinsList = new ArrayList<>();
		String alwaysOnPins = commandArgs.getOptionValue("always_on_pins");
		if (alwaysOnPins != null) {
			// Arrays.asList gives a fixed-size list backed by the split array; without the option
			// an empty ArrayList is used.
			alwaysOnPinsList = Arrays.asList(DVTStringUtil.split(WHITESPACE_PATTERN , alwaysOnPins));
		}

		List<String> auxEnablesList = new ArrayList<>();
		String auxEnables = commandArgs.getOptionValue("aux_enables");
		if (auxEnables != null) {
			auxEnablesList = Arrays.asList(DVTStringUtil.split(WHITESPACE_PATTERN , auxEnables));
		}

		String switchablePowerPin = commandArgs.getOptionValue("power_switchable");
		String switchableGroundPin = commandArgs.getOptionValue("ground_switchable");
		// non_dedicated is used only as a presence flag when it is set on each cell.
		String nonDedicated = commandArgs.getOptionValue("non_dedicated");

		for (String cell : DVTStringUtil.split(WHITESPACE_PATTERN , cells)) {
			// Blank tokens produced by splitting are skipped, so they never become cell names.
			if (cell.trim().isEmpty()) {
				continue;
			}
			DVTPFIsolationCellInfo cellInfo = new DVTPFIsolationCellInfo(cell, power, ground);
			// The enable pin is only set when given, so a cell defined with no_enable keeps its
			// default enable value.
			if (enable != null) {
				cellInfo.setEnablePin(enable);
			}
			if (noEnableValue != null) {
				cellInfo.setNoEnable(noEnableValue);
			}
			// The same list objects are passed to every cell built in this loop.
			cellInfo.setPinGroups(pinGroupsList);
			cellInfo.setClampCell(cellType);
			cellInfo.setAlwaysOnPins(alwaysOnPinsList);
			cellInfo.setAuxEnables(auxEnablesList);
			cellInfo.setSwitchableGroundPin(switchableGroundPin);
			cellInfo.setSwitchablePowerPin(switchablePowerPin);
			cellInfo.setValidLocation(validLocation);
			cellInfo.setNonDedicated(nonDedicated != null);

			// Each cell is keyed by its own name in the model.
			pfModel.addIsolationCellByName(cell, cellInfo);
		}
	}

}
