package ro.evvono.dvt.power.format.upf;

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

/**
 * Implements UPFDefineRetentionCellCommand TCL command.
 * It checks the required arguments of the command.
 *
 */
public class UPFDefineRetentionCellCommand extends DVTPFCommand {
    //////
    // State variables
    //////
    private String currHierarchySeparator;
    private IRfDesignElement currTopDesign;
    private ElementPath currScope;
    private DVTPFModel.UPFVersionType currVersion;
    private String currParsedPfFile;
    
    ////////////////////
    //
    //  Command operations
    //
    ////////////////////
    
    /**
     * Constructor for command designer
     *
     * @param type the specific command type for which this constructor was called
     */
    public UPFDefineRetentionCellCommand(IDVTCommandType type) {
        super(type);
    }

    @Override
    public void executeCommand() {
        // Nothing to do without a model or a command token; args[0] is read below for the line
        // used in every reported problem.
        if (pfModel == null || args == null || args.length == 0) {
            return;
        }
        // Problems from this command are all reported against the line of the command name, not of
        // the offending option.
        int errorLine = args[0].getArgLine();

        // compute common properties:
        currHierarchySeparator = pfModel.getHierarchySeparator();
        currTopDesign = pfModel.getTopDesign();
        currScope = pfModel.getScope();
        currVersion = pfModel.getUPFVersion();
        currParsedPfFile = pfModel.getCurrentParsedPfFile();

        // Stops before argument parsing when the top design, scope, version, file or separator is
        // not usable; the first argument asks for that check to be reported.
        if (!checkInitialConditions(true, currTopDesign, currScope, currVersion, currParsedPfFile, currHierarchySeparator)) {
            return;
        }

        // parse command arguments
        DVTCommandResult commandArgs = parseCommandArguments(currParsedPfFile);
        // A null result means parsing failed; it is treated as already handled here, so nothing
        // more is reported.
        if (commandArgs == null) {
            return;
        }

        //////
        // Check required arguments
        //////
        String cells = commandArgs.getOptionValue("cells");
        // The three required options are checked in order and only the first one missing is
        // reported, so fixing one may reveal the next.
        if (cells == null) {
            DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_ARG, pfModel, currParsedPfFile, errorLine, "cells");
            return;
        }
        String power = commandArgs.getOptionValue("power");
        if (power == null) {
            DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_ARG, pfModel, currParsedPfFile, errorLine, "power");
            return;
        }
        String ground = commandArgs.getOptionValue("ground");
        if (ground == null) {
            DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_ARG, pfModel, currParsedPfFile, errorLine, "ground");
            return;
        }
        createRetentionCell(errorLine, commandArgs, cells, power, ground);
    }
    ////////////////////
    //
    //  Logic dedicated methods
    //
    ////////////////////

    
    /**
     * Create and store the instance of the retention cell
     *
     * @param errorLine             error line
     * @param commandArgs           object containing argument values
     * @param cells                 the cells with retention behaviour
     * @param power                 the always_on net of cells
     * @param ground                the ground net of cells
     */
    private void createRetentionCell(int errorLine, DVTCommandResult commandArgs, String cells, String power, String ground) {

        // always on pins list
        List<String> alwaysOnPinsList = new ArrayList<String>();
        // With no -always_on_pins every cell gets an empty list rather than null; the list is
        // shared by all cells built below.
        String alwaysOnPins = commandArgs.getOptionValue("always_on_pins");
        if (alwaysOnPins != null) {
            alwaysOnPinsList = Arrays.asList(DVTStringUtil.split(WHITESPACE_PATTERN, alwaysOnPins));
        }

        // restore function
        String restore = commandArgs.getOptionValue("restore_function");
        String restorePin = null;
        DVTPFRetentionCellInfo.ActiveState restoreState = null;
        if (restore != null) {
            String[] restorePinAndFunction = DVTStringUtil.split(WHITESPACE_PATTERN, restore);
            // Only a pin followed by exactly one state is accepted, e.g. "RET high"; any other
            // count leaves both pin and state null with no problem reported.
            if (restorePinAndFunction != null && restorePinAndFunction.length == 2) {
                restorePin = restorePinAndFunction[0];
                // The state conversion is given the model, file, line and option name so it can
                // report an unknown state itself.
                restoreState = DVTPFRetentionCellInfo.ActiveState.from(restorePinAndFunction[1], pfModel, currParsedPfFile, errorLine, "restore_function");
            }
        }

        // save function
        String save = commandArgs.getOptionValue("save_function");
        String savePin = null;
        DVTPFRetentionCellInfo.ActiveState saveState = null;
        if (save != null) {
            String[] savePinAndFunction = DVTStringUtil.split(WHITESPACE_PATTERN, save);
            // Same pin-and-state rule as the restore function: exactly two tokens, otherwise both
            // stay null.
            if (savePinAndFunction != null && savePinAndFunction.length == 2) {
                savePin = savePinAndFunction[0];
                saveState = DVTPFRetentionCellInfo.ActiveState.from(savePinAndFunction[1], pfModel, currParsedPfFile, errorLine, "save_function");
            }
        }

        // restore check
        String restoreCheck = commandArgs.getOptionValue("restore_check");

        // save check
        String saveCheck = commandArgs.getOptionValue("save_check");

        // retention check
        String retentionCheck = commandArgs.getOptionValue("retention_check");

        // hold check
        List<String> holdCheck = null;
        // Unlike always-on pins, hold_check stays null when absent, so consumers must tell null
        // apart from empty.
        String holdCheckList = commandArgs.getOptionValue("hold_check");
        if (holdCheckList != null) {
            holdCheck = Arrays.asList(DVTStringUtil.split(WHITESPACE_PATTERN, holdCheckList));
        }

        // switchable ports
        String switchablePowerPin = commandArgs.getOptionValue("power_switchable");
        String switchableGroundPin = commandArgs.getOptionValue("ground_switchable");

        // always on components
        List<IRfNamedElement> alwaysOnComponents = new ArrayList<>();
        String alwaysOnComponentsValue = commandArgs.getOptionValue("always_on_components");
        if (alwaysOnComponentsValue != null) {
            // Always-on components are resolved against the design once and the same list is
            // attached to every cell.
            addAlwaysOnComponents(alwaysOnComponents, pfModel.getHierarchySeparator(), alwaysOnComponentsValue);
        }

        // cell type
        String cellType = commandArgs.getOptionValue("cell_type");

        //add the retentionCellInfo
        for (String cell : DVTStringUtil.split(WHITESPACE_PATTERN, cells)) {
            // Empty tokens from the split are skipped so stray whitespace does not create a
            // nameless cell.
            if (!cell.trim().isEmpty()) {
                // Every cell named in -cells gets its own info object, but all of them share the
                // list values computed above.
                DVTPFRetentionCellInfo cellInfo = new DVTPFRetentionCellInfo(cell, power, ground);
                cellInfo.setAlwaysOnPins(alwaysOnPinsList);
                cellInfo.setRestoreFunction(restorePin, restoreState);
                cellInfo.setSaveFunction(savePin, saveState);
                cellInfo.setRestoreCheck(restoreCheck);
                cellInfo.setSaveCheck(saveCheck);
                cellInfo.setRetentionCheck(retentionCheck);
                cellInfo.setHoldCheck(holdCheck);
                cellInfo.setSwitchableGroundPin(switchableGroundPin);
                cellInfo.setSwitchablePowerPin(switchablePowerPin);
                cellInfo.setAlwaysOnComponents(alwaysOnComponents);

                // check if the element is a lib_cell or a cell
                if (cellType != null && !cellType.isEmpty()) {
                    pfModel.addRetentionCellsByType(cellType, cellInfo);
                } else {
                    pfModel.addRetentionCellByName(cell, cellInfo);
                }
            }
        }
    }

    /**
     * @param alwaysOnComponents the always on component
     * @param hierachySeparator  the current hierarchy separator character
     * @param allwaysOnComponentsValue  the always on components value
     */
    private void addAlwaysOnComponents(List<IRfNamedElement> alwaysOnComponents, String hierachySeparator, String allwaysOnComponentsValue) {
        // Each whitespace-separated token is one hierarchical name relative to the current scope;
        // unresolved names are dropped silently.
        String[] components = DVTStringUtil.split(WHITESPACE_PATTERN, allwaysOnComponentsValue);

        if (components == null || components.length == 0) {
            return;
        }

        // parse the value and add them into the always on component
        for (String element : components) {

            if (element.trim().isEmpty()) {
                continue;
            }
            // replace hierarchy separator
            element = replaceSeparators(element, hierachySeparator);
            // compute instance path
            ElementPath instanceFullPath = computeInstancePathFromElement(element, currScope);
            if (instanceFullPath != null) {

                // find the element's hierarchy in the design
                boolean searchForReg = false;
                DesignForPathResult result = getDesignForPath(currTopDesign, currTopDesign.getName(), instanceFullPath, 0);
                // If the full path does not resolve to a design, the last segment is taken to be a
                // register or field inside the parent instance and the parent is looked up
                // instead.
                if (result == null || result.getStatus() == PFDesignForPathStatus.NOT_IN_PATH) {
                    // the last token in the hierarchy might be a port name, so try without it
                    result = getDesignForPath(currTopDesign, currTopDesign.getName(), instanceFullPath.removeLastSegment(), 0);
                    // at this moment you know the last token is a register;
                    searchForReg = true;
                }

                // compute hierarchy (without register)
                ElementPath hierarchyPath = searchForReg ? instanceFullPath.removeLastSegment() : instanceFullPath;

                // build hierarchy as computed
                IELMemory memory = computeElaborationMemory(hierarchyPath, result);

                if (memory != null) {

                    // The lookup uses the hierarchy path, without a trailing register segment.
                    ELInstance currentInstance = memory.instanceFor(hierarchyPath);
                    if (currentInstance != null) {

                        IRfInstanceElement instance = currentInstance.getDescription();
                        if (instance != null) {
                            if (!searchForReg) {
                                // this is a design, add it directly
                                alwaysOnComponents.add(instance);
                            } else {
                                // this can ba register, find it by name
                                IRfNamedElement module = instance.getAssociatedType();
                                if (module != null) {
                                    // The register is looked up by name in the instance's type;
                                    // the result is added even when no such field exists.
                                    IRfNamedElement field = DesignUtils.getFieldOrInstanceByName(instanceFullPath.lastSegment(), DesignUtils.DesignRequest.of(module));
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
