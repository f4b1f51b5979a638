/*
 * Adds a fallback layer to a constants manager: lookups use this manager's own constants first and
 * consult the wrapped one only when that result is null. Cleaning cascades to both layers.
 */
package ro.evvono.dvt.elaboration.core;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class ELLayeredConstantsManager extends ELConstantsManager {
    private final ELConstantsManager elabConstantsLayer;

    public ELLayeredConstantsManager(ELConstantsManager managerLayer) {
        this.elabConstantsLayer = managerLayer;
    }

    @Override
    public ELParamValues getExternalConstants(IRfNamedElement scope) {
        ELParamValues externalConstants = super.getExternalConstants(scope);
        // An empty but non-null result from this layer still wins; only null falls through to the
        // wrapped layer.
        return externalConstants != null ? externalConstants : elabConstantsLayer.getExternalConstants(scope);
    }

    @Override
    public void deepClean() {
        super.deepClean();
        elabConstantsLayer.deepClean();
    }
}
