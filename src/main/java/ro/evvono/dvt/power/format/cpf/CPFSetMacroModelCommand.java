/*
 * Handles the CPF set_macro_model command by making a named macro model current in the model and
 * registering a new DVTCPFMacroModel for it. The registered model records the file and line it
 * came from. Later set_instance commands look it up by name to bind an instance, and
 * end_macro_model clears the current name.
 */
package ro.evvono.dvt.power.format.cpf;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

public class CPFSetMacroModelCommand extends DVTPFCommand {

    protected String currHierarchySeparator;
    protected IRfDesignElement currTopDesign;
    protected ElementPath currScope;
    protected DVTPFModel.CPFVersionType currVersion;
    protected String currParsedPfFile;
    
    public CPFSetMacroModelCommand(IDVTCommandType commandType) {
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
        
        // The line is read before any other step so the registered macro model can point back to
        // where it was declared.
        int errorLine = args[0].getArgLine();
        
        currHierarchySeparator = pfModel.getHierarchySeparator();
        currTopDesign          = pfModel.getTopDesign();
        currScope              = pfModel.getScope();
        currVersion            = pfModel.getCPFVersion();
        currParsedPfFile       = pfModel.getCurrentParsedPfFile();
        
        if (!checkInitialConditions(true, currTopDesign, currScope, currVersion, currParsedPfFile, currHierarchySeparator)) {
            return;
        }

        // Parse the command
        DVTCommandResult commandArgs = parseCommandArguments(currParsedPfFile);
        if (commandArgs == null) {
            return;
        }

        // A missing name registers nothing and leaves the current macro model unchanged.
        String macroModel = commandArgs.getCommandArg();
        if (macroModel == null) {
            return;
        }
        
        // The current name is set before registration; registering the same name twice adds a
        // second model, and what the model does with it depends on addCPFMacroModel.
        pfModel.setCurrMacroModel(macroModel);
        pfModel.addCPFMacroModel(new DVTCPFMacroModel(macroModel, currParsedPfFile, errorLine));
    }
    
}
