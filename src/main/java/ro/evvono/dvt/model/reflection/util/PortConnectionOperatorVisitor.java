/*
 * Collects the port-connection operators of a named element by asking it only for operators that
 * carry the IS_PORT_CONNECTION qualifier.
 */
package ro.evvono.dvt.model.reflection.util;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

public class PortConnectionOperatorVisitor {

	private static final HidOperatorQualifier[] PORT_CONNECTIONS_QUALIFIERS = { HidOperatorQualifier.IS_PORT_CONNECTION };

	public static List<IHidOperator> getPortConnections(IRfNamedElement source, boolean enterEncryptedCode) {
		// A null source gives null, not an empty list, so callers must check the result.
		if (source == null) return null;

		// The second argument is always true here; only enterEncryptedCode varies with the caller.
		return source.getHidOperators(PORT_CONNECTIONS_QUALIFIERS, true, enterEncryptedCode);
	}
}
