package ro.evvono.dvt.fsm.convert;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.logic.form.LFConverter;
import ro.evvono.dvt.logic.form.LFConverterOptions;
import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;

/**
 * Utility class used by {@link FSMBuilder} to hold all the information related with the instances connections (e.g. binding of the state variable).
 *
 */
public class FSMBindingsWrapper {

    /**
     * Map to hold which are the ports bindings. In case the state variable is passed through a port binding, we will need to change the name of the instance state variable this is connected with.
     * This map will hold the instance variable passed through ports.
     */
    private Map<IRfNamedElement, IRfFieldElement> instanceBindings = new LinkedHashMap<>();

    /**
     * Map to hold the information about the module' ports that are connected with the instance variable.
     */
    private Map<IRfFieldElement, IRfFieldElement> portsBindings = new HashMap<>();

    /**
     * Map to hold the normalized forms from which we should create the FSM.
     */
    private Map<IRfNamedElement, LogicForm> normalizedForms;

    /**
     * Flag that knows if we found state variable instances.
     */
    private boolean instancesFound;

    /**
     * Instance bindings are added separately, so this flag is never derived from them.
     */
    protected void setInstancesFound(boolean b) {
        this.instancesFound = b;
    }

    protected boolean getInstanceFound() {
        return this.instancesFound;
    }

    /**
     * A later binding for the same module replaces the earlier one; the LinkedHashMap keeps the
     * order in which each key was first added.
     */
    protected void addInstanceBindings(IRfNamedElement module, IRfFieldElement inputArgument) {
        this.instanceBindings.put(module, inputArgument);
    }

    /**
     * Entries with the same port key overwrite the existing ones.
     */
    protected void addPortsBindings(Map<IRfFieldElement, IRfFieldElement> portsBindings) {
        this.portsBindings.putAll(portsBindings);
    }

    protected Map<IRfNamedElement, IRfFieldElement> getInstanceBindings() {
        return this.instanceBindings;
    }

    protected Map<IRfFieldElement, IRfFieldElement> getPortsBindings() {
        return this.portsBindings;
    }

    /**
     * Method to collect the normalized forms for each state variable instance.
     * Currently if there multiple instances use the same module, we build one normalized forms and used the same basic
     * FSM with different conditions outputs depending on the actual IRfInstanceStatement.
     *
     * @param monitor
     */
    protected void collectNormalizedForms(IProgressMonitor monitor) {
        // Rebuilt on every call, so forms from an earlier collection are dropped; until the first
        // call the map is null.
        this.normalizedForms = new LinkedHashMap<>();

        for (Map.Entry<IRfNamedElement, IRfFieldElement> entry : instanceBindings.entrySet()) {

            IRfFieldElement variable = entry.getValue();
            IRfNamedElement designEnclosingScope = entry.getKey();

            // The state variable check holds only this entry's variable, so each scope is
            // normalized for its own bound variable.
            LogicForm normalizedForm = LFConverter.INSTANCE.convertElementAndNormalize(designEnclosingScope,
                    new FSMConverter.StateVariableCheck(Collections.singletonList(variable)), LFConverterOptions.FSM_SET,
                    // We exclude HID flattening references because we don't need them in the expression building in order to find the state variable.
                    HidFlatteningOption.NONE_EXCLUDED, monitor);

            // Keyed by scope, which matches the instanceBindings keys one to one.
            this.normalizedForms.put(designEnclosingScope, normalizedForm);
        }
    }

    protected Map<IRfNamedElement, LogicForm> getNormalizedForms() {
        return normalizedForms;
    }

    /**
     * Throws a NullPointerException if collectNormalizedForms has not run yet; returns null for a
     * scope with no binding.
     */
    protected LogicForm getNormalizedForm(IRfNamedElement instance) {
        return normalizedForms.get(instance);
    }

}
