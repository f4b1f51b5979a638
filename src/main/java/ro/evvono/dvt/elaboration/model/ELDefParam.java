package ro.evvono.dvt.elaboration.model;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * This is basically a holder for the
 * defparam {@link IHidOperator hidop}.
 */
public class ELDefParam {

    private IHidOperator operator;
    private IRfNamedElement cachedParam;
    
    /**
     * The operator is stored as given and not checked for null.
     */
    public ELDefParam(IHidOperator operator) {
        this.operator = operator;
    }

    public IRfNamedElement getParam() {
        return cachedParam;
    }

    public IHidOperator getOperator() {
        return operator;
    }
    
}
