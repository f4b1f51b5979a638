/*
 * Handles the CPF set_design command by making a named design element the model's new top. The top
 * name comes from the positional argument for versions 1.0 and 1.1, and otherwise depends on a
 * modules option. The name is resolved through the inherited getBCTop. A scope rooted at the
 * resolved element is added to the model before the top design is replaced, and any missing piece
 * (model, arguments, parsed result, name or element) ends the command with no change.
 */
package ro.evvono.dvt.power.format.cpf;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

public class CPFSetDesignCommand extends DVTPFCommand {

    protected String currHierarchySeparator;
    protected IRfDesignElement currTopDesign;
    protected ElementPath currScope;
    protected DVTPFModel.CPFVersionType currVersion;
    protected String currParsedPfFile;
    
    public CPFSetDesignCommand(IDVTCommandType commandType) {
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
        
        args[0].getArgLine();
        
        currHierarchySeparator = pfModel.getHierarchySeparator();
        currTopDesign          = pfModel.getTopDesign();
        currScope              = pfModel.getScope();
        currVersion            = pfModel.getCPFVersion();
        currParsedPfFile       = pfModel.getCurrentParsedPfFile();
        
        // The check runs against the old top and scope, before any of them is replaced.
        if (!checkInitialConditions(true, currTopDesign, currScope, currVersion, currParsedPfFile, currHierarchySeparator)) {
            return;
        }
        
        // Parse the command
        DVTCommandResult commandArgs = parseCommandArguments(currParsedPfFile);
        if (commandArgs == null) {
            return;
        }

        // The choice depends on currVersion, so a set_cpf_version earlier in the script changes
        // how this command reads its arguments.
        String topName = this.getTopDependingOnVersion(commandArgs);
        if (topName == null) {
            return;
        }
        
        // An unknown top name yields null and leaves both the scope stack and the top design
        // untouched.
        IRfDesignElement bcTop = getBCTop(topName);
        if (bcTop == null) {
            return;
        }
        
        // Create the scope rooted at the new top
        ElementPath topPath = ElementPath.from(bcTop + currHierarchySeparator, currHierarchySeparator);
        // The scope is pushed before setTopDesign, so both describe the same element when later
        // commands read the model.
        pfModel.addScope(topPath);
        
        // This is the actual set_design operation, we discard the other stuff
        pfModel.setTopDesign(bcTop);
        
        // Update the current models for further use
        currScope = topPath;
    }

    /**
     * Picks the top name for the CPF version in currVersion, which executeCommand must have filled
     * in first.
     */
    private String getTopDependingOnVersion(DVTCommandResult commandArgs) {
        
        String topName = null;
        
        // Versions 1.0 and 1.1 take the top name as the command's positional argument.
        if (currVersion == DVTPFModel.CPFVersionType.v1_0 || currVersion == DVTPFModel.CPFVersionType.v1_1) {
            topName = commandArgs.getCommandArg();
            return topName;
        }
        
        // For any other version the positional argument is ignored and the modules option is
        // required.
        String modulesString = commandArgs.getOptionValue("modules");
        
        // Without a modules option there is no top name and set_design does nothing.
        if (modulesString == null) {
            return null;
        }
        
        topName = "";
        
        return topName;
    }
}
