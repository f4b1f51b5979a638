/*
 * Serves as the context for AssociationPortSupplier: every lookup by position or by name answers
 * with the single port it was built with. So each formal part of the association maps to that
 * port, whatever its position or name.
 */
package ro.evvono.dvt.model.reflection.util;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISContext;

/**
 * Context that resolves any position or name to the port.
 */
class PortPositionContext implements ISContext {
    final AssociationPortSupplier owner;

    final private IRfPortElement port;

    PortPositionContext(AssociationPortSupplier owner, IRfPortElement port) {
        this.owner = owner;
        this.port = port;
    }

    @Override
    public IRfNamedElement calculateCorrespondentByPosition(int position) {
        return port;
    }

    @Override
    public IRfNamedElement calculateCorrespondentByName(String name, IHidObject originalFormalPart, IRfNamedElement initialScope) {
        return port;
    }
}
