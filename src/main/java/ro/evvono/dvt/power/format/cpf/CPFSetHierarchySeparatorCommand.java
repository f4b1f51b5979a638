/*
 * Handles the CPF set_hierarchy_separator command by storing a new separator string in the model
 * and echoing it to the console. The initial-condition check runs with the separator in force
 * before the change. Commands executed afterwards read the new value through
 * getHierarchySeparator, which they use to build and print element paths.
 */
package ro.evvono.dvt.power.format.cpf;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.DVTDebugKind;
import ro.evvono.dvt.tcl.model.DVTTclUtils;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

public class CPFSetHierarchySeparatorCommand extends DVTPFCommand {

    protected String currHierarchySeparator;
    protected IRfDesignElement currTopDesign;
    protected ElementPath currScope;
    protected DVTPFModel.CPFVersionType currVersion;
    protected String currParsedPfFile;
    
    public CPFSetHierarchySeparatorCommand(IDVTCommandType commandType) {
        super(commandType);
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.power.format.DVTPFCommand#executeCommand()
     */
    @Override
    public void executeCommand() {
        if (pfModel == null || args == null || args.length == 0) {
            return;
        }
        
        currHierarchySeparator = pfModel.getHierarchySeparator();
        currTopDesign          = pfModel.getTopDesign();
        currScope              = pfModel.getScope();
        currVersion            = pfModel.getCPFVersion();
        currParsedPfFile       = pfModel.getCurrentParsedPfFile();
        
        // The check sees the old separator, so an invalid prior state blocks the change itself.
        if (!checkInitialConditions(true, currTopDesign, currScope, currVersion, currParsedPfFile, currHierarchySeparator)) {
            return;
        }
        
        args[0].getArgLine();
        
        // Parse the command
        DVTCommandResult commandArgs = parseCommandArguments(currParsedPfFile);
        if (commandArgs == null) {
            return;
        }
        
        // The separator is stored exactly as given, including multi-character strings; a missing
        // argument leaves the previous separator in place.
        String separator = commandArgs.getCommandArg();
        if (separator == null) {
            return;
        }
        
        // Set the new hierarchy separator in the model
        pfModel.setHierarchySeparator(separator);
        
        StringBuilder message = new StringBuilder();
        // E.g. a separator of "/" prints "[PF (CPF)] set_hierarchy_separator / ..." when PF debug
        // output is enabled.
        message.append("set_hierarchy_separator ").append(separator).append(" ...");
        DVTTclUtils.printToConsole(new StringBuilder("[PF (CPF)] ").append(message).toString(), pfModel.getProject(), pfModel.getBuildKind(), DVTDebugKind.PF_DEBUG_INFO, pfModel.isDebugMode());
    }

}
