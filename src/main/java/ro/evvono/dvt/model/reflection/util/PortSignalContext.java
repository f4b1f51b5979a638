/*
 * Serves as the context for PortConnectionSupplier: every lookup by name answers with the port.
 * The implicit connection value is the signal that DesignUtils.resolveSignal found for that port's
 * name. Lookup by position is not overridden here.
 */
package ro.evvono.dvt.model.reflection.util;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISContext;

/**
 * Context that resolves any name to the port and uses the signal as the implicit connection value.
 */
class PortSignalContext implements ISContext {

    final PortConnectionSupplier owner;
    final private IRfPortElement port;
    final private IRfNamedElement signal;

    PortSignalContext(PortConnectionSupplier owner, IRfPortElement port, IRfNamedElement signal) {
        this.owner = owner;
        this.port = port;
        this.signal = signal;
    }

    @Override
    public IRfNamedElement calculateCorrespondentByName(String name, IHidObject originalFormalPart, IRfNamedElement initialScope) {
        return port;
    }

    @Override
    public IRfNamedElement getImplicitConnectionValue() {
        return signal;
    }


}
