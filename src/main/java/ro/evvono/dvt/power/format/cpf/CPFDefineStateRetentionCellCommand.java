/*
 * Turns one retention cell definition command into DVTPFRetentionCellInfo entries, one for each
 * name in the cells option. executeCommand copies the model context into fields, checks it, parses
 * the arguments and requires cells. createRetentionCells then reads the remaining options once and
 * copies them onto every cell. addAlwaysOnComponents resolves the always_on_components paths
 * against the current scope and top design. When a path is not itself an instance, it looks for a
 * register or instance by name inside the parent instance. Each cell is filed in the model under
 * cell_type when that option is non-empty, and under its own name otherwise.
 */
package ro.evvono.dvt.power.format.cpf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.problems.PFProblemKinds;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.DVTPFRetentionCellInfo;
import ro.evvono.dvt.power.format.PFDesignForPathStatus;
import ro.evvono.dvt.power.format.utils.DVTPFUtils;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.IDVTCommandType;
import ro.evvono.dvt.utils.DVTStringUtil;

public class CPFDefineStateRetentionCellCommand extends DVTPFCommand {

	/**
	 * Copy of the model context taken on each executeCommand call; addAlwaysOnComponents reads
	 * currScope and currTopDesign, so these must be filled before createRetentionCells runs.
	 */
	private String currHierarchySeparator;
	private IRfDesignElement currTopDesign;
	private ElementPath currScope;
	private DVTPFModel.UPFVersionType currVersion;
	private String currParsedPfFile;

	/**
	 * Constructor for a retention cell creation command
	 * 
	 * @param type the retention cell command type
	 */
	public CPFDefineStateRetentionCellCommand(IDVTCommandType type) {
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

		//CELLS (mandatory)
		String cells = commandArgs.getOptionValue("cells");
		// cells is the only option this command requires; without it nothing is created.
		if (cells == null) {
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_ARG, pfModel, currParsedPfFile, errorLine, "cells");
			return;
		}
		createRetentionCells(errorLine, commandArgs, cells);
	}	

	/**
	 * Unlike in the isolation cell command, power and ground are not required here, so absent
	 * values reach each cell info as null.
	 */
	private void createRetentionCells(int errorLine, DVTCommandResult commandArgs, String cells) {
		String power = commandArgs.getOptionValue("power");
		String ground = commandArgs.getOptionValue("ground");

		List<String> alwaysOnPinsList = new ArrayList<>();
		String alwaysOnPins = commandArgs.getOptionValue("always_on_pins");
		if (alwaysOnPins != null) {
			alwaysOnPinsList = Arrays.asList(DVTStringUtil.split(WHITESPACE_PATTERN , alwaysOnPins));
		}

		// restore_function must hold exactly a pin and a state: 'R high' gives pin R and a state
		// built from 'high'. Any other token count leaves both null, and no problem is recorded
		// here.
		String restore = commandArgs.getOptionValue("restore_function");
		String restorePin = null;
		DVTPFRetentionCellInfo.ActiveState restoreState = null;
		if (restore != null) {
			String[] restorePinAndFunction = DVTStringUtil.split(WHITESPACE_PATTERN , restore);
			if (restorePinAndFunction != null && restorePinAndFunction.length == 2) {
				restorePin = restorePinAndFunction[0];
				// ActiveState.from is given the model, file, line and option name together with
				// the state text.
				restoreState = DVTPFRetentionCellInfo.ActiveState.from(restorePinAndFunction[1], pfModel,
						currParsedPfFile, errorLine, "restore_function");
			}
		}

		// save_function follows the same two-token rule as restore_function.
		String save = commandArgs.getOptionValue("save_function");
		String savePin = null;
		DVTPFRetentionCellInfo.ActiveState saveState = null;
		if (save != null) {
			String[] savePinAndFunction = DVTStringUtil.split(WHITESPACE_PATTERN , save);
			if (savePinAndFunction != null && savePinAndFunction.length == 2) {
				savePin = savePinAndFunction[0];
				saveState = DVTPFRetentionCellInfo.ActiveState.from(savePinAndFunction[1], pfModel,
						currParsedPfFile, errorLine, "save_function");
			}
		}

		// The check expressions and the switchable pins are stored as raw strings and are not
		// checked here.
		String restoreCheck = commandArgs.getOptionValue("restore_check");
		String saveCheck = commandArgs.getOptionValue("save_check");
		String retentionCheck = commandArgs.getOptionValue("retention_check");

		String switchablePowerPin = commandArgs.getOptionValue("power_switchable");
		String switchableGroundPin = commandArgs.getOptionValue("ground_switchable");

		List<IRfNamedElement> alwaysOnComponents = new ArrayList<>();
		String alwaysOnComponentsValue = commandArgs.getOptionValue("always_on_components");
		// Components are resolved once, before the loop, and the same list is passed to every
		// cell.
		if (alwaysOnComponentsValue != null) {
			addAlwaysOnComponents(alwaysOnComponents, pfModel.getHierarchySeparator(), alwaysOnComponentsValue);
		}
		String cellType = commandArgs.getOptionValue("cell_type");
		String clockPin = commandArgs.getOptionValue("clock_pin");

		for (String cell : DVTStringUtil.split(WHITESPACE_PATTERN , cells)) {
			// Blank tokens produced by splitting are skipped, so they never become cell names.
			if (cell.trim().isEmpty()) {
				continue;
			}
			DVTPFRetentionCellInfo cellInfo = new DVTPFRetentionCellInfo(cell, power, ground);

			cellInfo.setAlwaysOnPins(alwaysOnPinsList);
			cellInfo.setRestoreFunction(restorePin, restoreState);
			cellInfo.setSaveFunction(savePin, saveState);
			cellInfo.setRestoreCheck(restoreCheck);
			cellInfo.setSaveCheck(saveCheck);
			cellInfo.setRetentionCheck(retentionCheck);
			cellInfo.setClockPin(clockPin);
			cellInfo.setSwitchableGroundPin(switchableGroundPin);
			cellInfo.setSwitchablePowerPin(switchablePowerPin);
			cellInfo.setAlwaysOnComponents(alwaysOnComponents);

			// the retention cells are added by type if one is given, otherwise by name
			if (cellType != null && !cellType.isEmpty()) {
				pfModel.addRetentionCellsByType(cellType, cellInfo);
			} else {
				pfModel.addRetentionCellByName(cell, cellInfo);
			}
		}
	}	

	/**
	 * Private utility method for adding {@link IRfNamedElement} element to the given list according
	 * to the {@link String} alwaysOnComponentsValue parameter.
	 * 
	 * @param alwaysOnComponents the list of components to be populated
	 * @param hierarchySeparator the hierarchy separator to be used to parse the alwaysOnComponentsValue value
	 * @param allwaysOnComponentsValue the string specifying the hierarchical path of instances to be added to the list 
	 */
	private void addAlwaysOnComponents(List<IRfNamedElement> alwaysOnComponents,
			String hierarchySeparator, String allwaysOnComponentsValue) {
		// An option that splits into no tokens leaves the list unchanged.
		String[] components = DVTStringUtil.split(WHITESPACE_PATTERN, allwaysOnComponentsValue);
		if (components == null || components.length == 0) {
			return;
		}
		for (String element : components) {
			if (element.trim().isEmpty()) {
				continue;
			}
			// Separators are normalised before the path is built from the current scope.
			element = replaceSeparators(element, hierarchySeparator);
			// instance's full path
			ElementPath instanceFullPath = computeInstancePathFromElement(element, currScope);
			// A path that cannot be built is skipped without reporting a problem.
			if (instanceFullPath != null) {
				DesignForPathResult result;
				ElementPath hierarchyPath;
				boolean searchForReg = false;
				// The full path is first looked up as an instance in the hierarchy, starting at
				// depth 0 from the top design.
				result = getDesignForPath(currTopDesign, currTopDesign.getName(), instanceFullPath, 0);
				// Example: for a path made of instance u1 followed by register q, the full path is
				// NOT_IN_PATH. The parent u1 is resolved instead, and q is later looked up by name
				// inside u1's type.
				if (result == null || result.getStatus() == PFDesignForPathStatus.NOT_IN_PATH) {
					// not an instance path, look for a register inside the parent instance
					result = getDesignForPath(currTopDesign, currTopDesign.getName(), instanceFullPath.removeLastSegment(), 0);
					searchForReg = true;
					hierarchyPath = instanceFullPath.removeLastSegment();
				} else {
					hierarchyPath = instanceFullPath;
				}
				// The memory is computed for hierarchyPath, which is the full path or its parent
				// depending on the branch taken above.
				IELMemory memory = computeElaborationMemory(hierarchyPath, result);

				if (memory != null) {
					// The lookup uses the same path the memory was computed for.
					ELInstance currentInstance = memory.instanceFor(hierarchyPath);
					if (currentInstance != null) {
						IRfInstanceElement instance = currentInstance.getDescription();
						if (instance != null) {
							// A path that resolved to an instance adds that instance itself.
							if (!searchForReg) {
								alwaysOnComponents.add(instance);
							} else {
								// In the fallback the parent instance's associated type is
								// searched; a missing type drops the entry silently.
								IRfNamedElement module = instance.getAssociatedType();
								if (module!=null) {
									DesignUtils.DesignRequest req = DesignUtils.DesignRequest.of(module);
									// The name searched is the last segment of the original full
									// path, which is the segment removed to reach the parent.
									IRfNamedElement field = DesignUtils.getFieldOrInstanceByName(instanceFullPath.lastSegment(), req);
									alwaysOnComponents.add(field);
								}
							}
						}
					}
				}
			}
		}
	}

}
