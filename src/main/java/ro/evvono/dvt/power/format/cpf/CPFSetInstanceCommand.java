/*
 * Handles the CPF set_instance command in one of two ways. With a model option it binds a
 * registered macro model to an instance under the current scope and reads its domain mapping.
 * Otherwise it resolves a new scope from the given name, computes that scope's top design and
 * pushes the scope only when a top is found. The state read from the model at the start of
 * executeCommand is shared with both helper methods through fields.
 */
package ro.evvono.dvt.power.format.cpf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.DVTDebugKind;
import ro.evvono.dvt.tcl.model.DVTTclCommandArg;
import ro.evvono.dvt.tcl.model.DVTTclUtils;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

public class CPFSetInstanceCommand extends DVTPFCommand {

    protected String currHierarchySeparator;
    protected IRfDesignElement currTopDesign;
    /**
     * The current scope; both helper methods read it, so executeCommand must fill it first.
     */
    protected ElementPath currSope;
    protected DVTPFModel.CPFVersionType currVersion;
    protected String currParsedPfFile;
    
    public CPFSetInstanceCommand(IDVTCommandType commandType) {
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
        currSope               = pfModel.getScope();
        currVersion            = pfModel.getCPFVersion();
        currParsedPfFile       = pfModel.getCurrentParsedPfFile();

        if (!checkInitialConditions(true, currTopDesign, currSope, currVersion, currParsedPfFile, currHierarchySeparator)) {
            return;
        }

        args[0].getArgLine();

        // Parse the command
        DVTCommandResult commandArgs = parseCommandArguments(currParsedPfFile);
        if (commandArgs == null) {
            return;
        }

        String scopeName = commandArgs.getCommandArg();
        if (scopeName == null) {
            return;
        }

        // The presence of a model option selects the macro-model branch; that branch writes
        // nothing to the console.
        String modelName = commandArgs.getOptionValue("model"); 
        // There is macro model represented by a instance
        if (modelName != null) {
            applyMacroModel(scopeName, modelName, commandArgs);
        } else {
            
            // There is no macro model
            ElementPath newScope = resolveScope(currSope, currTopDesign, scopeName, currHierarchySeparator, args);
            // The console message below is printed whether or not a top was found.
            IRfDesignElement newTopDesign = computeDesignTop(newScope);
            
            // If the new scope path returned a null top
            if (newTopDesign == null) {
                // A scope without a top is logged at debug level and not pushed, so the model's
                // scope stays unchanged.
                DVTLogger.INSTANCE.logDebug("DVTCPFInterp - set_instance: computed top for path '" + newScope.toString(currHierarchySeparator) + " is null");
            } else {
                pfModel.addScope(newScope);
            }
            
            StringBuilder message = new StringBuilder();
            message.append("set_instance ").append(scopeName).append(" ... (with top ").append(newTopDesign == null ? "null" : newTopDesign.getName()).append(")");
            DVTTclUtils.printToConsole(new StringBuilder("[PF (CPF)] ").append(message).toString(), pfModel.getProject(), pfModel.getBuildKind(), DVTDebugKind.PF_DEBUG_INFO, pfModel.isDebugMode());
        }
    }

    /**
     * Binds a macro model to an instance and records power domain mappings from its domain_mapping
     * option. It returns early when the option is absent or when no macro model with that name was
     * registered by set_macro_model.
     */
    private void applyMacroModel(String scopeName, String modelName, DVTCommandResult commandArgs) {
        String domainMappingString = commandArgs.getOptionValue("domain_mapping");
        if (domainMappingString == null) {
            return;
        }
        
        DVTCPFMacroModel macroModel = pfModel.getMacroModel(modelName);
        
        if (macroModel == null) {
            return;
        }
        
        // Assign the macro instantiation name based on current scope
        macroModel.setInstanceName(currSope.toString(currHierarchySeparator) + currHierarchySeparator + scopeName);
        
        // Matches brace groups holding exactly two word-character names separated by whitespace;
        // names with other characters, such as dots or brackets, are not matched and are skipped.
        Pattern pattern = Pattern.compile("(\\{\\w+\\s+\\w+\\})");
        Matcher matcher = pattern.matcher(domainMappingString);
        
        while (matcher.find()) {
            String group = matcher.group(0);
            if (group != null && !group.isEmpty()) {
                group = group.replaceAll("\\{", "");
                group = group.replaceAll("\\}", "");
                
                // Splitting on a single whitespace character means a group with two spaces between
                // names produces three pieces and is ignored by the length check.
                String[] groups = group.split("\\s");
                if (groups != null && groups.length == 2) {
                    // The second name is passed first, e.g. "{PD1 VDD}" calls addPdMapping("VDD",
                    // "PD1").
                    macroModel.addPdMapping(groups[1], groups[0]);
                }
            }
        }
    }
    
    /**
     * Returns the scope that set_instance moves to. An empty or null name keeps the current scope.
     * The current top's name gives a path holding just that name. Otherwise, the name is appended
     * to the current scope only when args has exactly two entries; any other count keeps the
     * current scope.
     */
    private ElementPath resolveScope(ElementPath currentScope, IRfDesignElement currentTopDesign, String scopeName, String hierarchySeparator, DVTTclCommandArg[] objv) {
        if ((scopeName == null) || (scopeName.isEmpty())) {
            return currentScope;
        }
        
        // The current top design must be non-null here; the caller's initial-condition check runs
        // before this.
        String currentTopName = currentTopDesign.getName();
        
        if (scopeName.equals(currentTopName)) {
            return ElementPath.from(currentTopName, hierarchySeparator);
        }
        
        if (objv.length == 2) {
            // The current scope is rebuilt from its string form, so the model's own scope object
            // is not the one passed to join.
            ElementPath copy = ElementPath.from(currentScope.toString(hierarchySeparator), hierarchySeparator);
            copy = ElementPath.join(copy, scopeName);
            return copy;
        } else {
            return currentScope;
        }
    }
}
