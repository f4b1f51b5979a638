/*
 * Handles create_power_nets the same way the ground-net command does, except that newly created
 * nets get the "power" kind. Model state is copied into fields and checked, the options are
 * parsed, and each name in nets is looked up or added as a supply net with the command's line span
 * attached.
 */
package ro.evvono.dvt.power.format.cpf;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.DVTPFSupplyNetInfo;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

/**
 * This class designates the command class that implements the 'create_power_nets' command behavior within the
 * CPF context.
 *
 */
public class CPFCreatePowerNetsCommand extends DVTPFCommand {

    /**
     * Overwritten on every execution; checkInitialConditions receives all five.
     */
    protected String currHierarchySeparator;
    protected IRfDesignElement currTopDesign;
    protected ElementPath currScope;
    protected DVTPFModel.CPFVersionType currVersion;
    protected String currParsedPfFile;

    public CPFCreatePowerNetsCommand(IDVTCommandType thisCommandType) {
        super(thisCommandType);
    }

    @Override
    public void executeCommand() {

        if (pfModel == null || args == null || args.length == 0) {
            return;
        }

        args[0].getArgLine();

        currHierarchySeparator = pfModel.getHierarchySeparator();
        currTopDesign = pfModel.getTopDesign();
        currScope = pfModel.getScope();
        currVersion = pfModel.getCPFVersion();
        currParsedPfFile = pfModel.getCurrentParsedPfFile();

        if (!checkInitialConditions(true, currTopDesign, currScope, currVersion, currParsedPfFile,
                currHierarchySeparator)) {
            return;
        }

        DVTCommandResult commandArgs = parseCommandArguments(currParsedPfFile);
        if (commandArgs == null) {
            return;
        }

        // Without nets there is nothing to declare, so the command ends quietly.
        String nets = commandArgs.getOptionValue("nets");
        if (nets == null) {
            return;
        }

        String netsArray[] = nets.split("\\s+");
        if (netsArray == null) {
            return;
        }

        for (String netName : netsArray) {
            // Skips the empty token that split produces when nets starts with whitespace.
            if (netName.trim().isEmpty()) {
                continue;
            }

            DVTPFSupplyNetInfo supplyNetInfo = pfModel.getSupplyNetInfo(netName);
            if (supplyNetInfo == null) {
                // If the same name was first declared by create_ground_nets, that object is reused
                // and not recreated as power.
                supplyNetInfo = new DVTCPFSupplyNetInfo(netName, "power");
                pfModel.addSupplyNet(supplyNetInfo);
            }

            if (!(supplyNetInfo instanceof DVTCPFSupplyNetInfo)) {
                // Returns rather than continuing, so the names after a non-CPF net are left
                // unregistered.
                return;
            }

            // A repeated declaration of a net calls addGoToInfo again on the same object, with
            // this command's first-to-last line range.
            supplyNetInfo.addGoToInfo(currParsedPfFile, args[0].getArgLine(), args[args.length - 1].getArgLine());
        }
    }
}
