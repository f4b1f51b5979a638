/*
 * Pairs an elaborated instance with an optional modport name and resolves the port's type from
 * that instance's current binding. The nested supplier interface produces a port instance for a
 * given path.
 */
package ro.evvono.dvt.elaboration.core;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Represents an instance of an SV interface port.
 */
public class ELInterfacePortInstance {
	private final ELInstance instance;
	private final String modportName;

	public ELInterfacePortInstance(ELInstance instance, String modportName) {
		this.instance = instance;
		this.modportName = modportName;
	}

	public ELInstance getInstance() {
		return instance;
	}

	public IRfNamedElement getType() {
		IRfNamedElement binding = instance.getBinding(false);
		// The binding is read at call time, so a later `setBinding` changes the result. With no
		// modport the binding itself is returned; otherwise it is cast to a design element and the
		// modport is looked up by exact name.
		return modportName == null ? binding : ((IRfDesignElement) binding).getModportWithPrefix(modportName, DVTStringUtil.MATCH_EQUALS);
	}

	public static interface InterfacePortInstanceSupplier {
		ELInterfacePortInstance getInterfacePortInstance(ElementPath portPath);
	}
}
