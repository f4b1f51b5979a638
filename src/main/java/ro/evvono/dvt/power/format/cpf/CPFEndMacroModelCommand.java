/*
 * Handles the CPF end_macro_model command by clearing the model's current macro model. It does so
 * only when a model and arguments are present and the inherited initial-condition check accepts
 * the state read from the model. It pairs with the set_macro_model handler, which sets that
 * current macro model by name.
 */
package ro.evvono.dvt.power.format.cpf;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

public class CPFEndMacroModelCommand extends DVTPFCommand {

    protected String currHierarchySeparator;
    protected IRfDesignElement currTopDesign;
    protected ElementPath currScope;
    protected DVTPFModel.CPFVersionType currVersion;
    protected String currParsedPfFile;
    
    public CPFEndMacroModelCommand(IDVTCommandType commandType) {
        super(commandType);
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.power.format.DVTPFCommand#executeCommand()
     */
    @Override
    public void executeCommand() {
        // With no model or no arguments the command returns without touching the current macro
        // model.
        if (pfModel == null || args == null || args.length == 0) {
            return;
        }
        
        // These fields are snapshots of the model taken on every execution; here they only feed
        // the check below.
        currHierarchySeparator = pfModel.getHierarchySeparator();
        currTopDesign          = pfModel.getTopDesign();
        currScope              = pfModel.getScope();
        currVersion            = pfModel.getCPFVersion();
        currParsedPfFile       = pfModel.getCurrentParsedPfFile();
        
        // When the check fails, the current macro model is left as it was, so an open macro model
        // stays open.
        if (!checkInitialConditions(true, currTopDesign, currScope, currVersion, currParsedPfFile, currHierarchySeparator)) {
            return;
        }
        
        // end_macro_model
        pfModel.setCurrMacroModel(null);
    }
    
}
