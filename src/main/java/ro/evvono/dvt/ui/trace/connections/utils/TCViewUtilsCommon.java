package ro.evvono.dvt.ui.trace.connections.utils;

import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;

/**
 * Collection of methods that perform presentation based computations
 */
public interface TCViewUtilsCommon {

	/**
	 * Returns the presentation text for the provided design
	 * 
	 * @param design
	 *            the element to return the kind text for
	 * @return the design text if the element is an {@link IRfDesignElement}. empty string otherwise
	 */
	static String getDesignKindText(IRfNamedElement design) {
		if (!(design instanceof IRfDesignElement)) {
			return "";
		}

		switch (((IRfDesignElement) design).getKind()) {
		case VHDL_ARCHITECTURE:
			return "architecture";
		case VHDL_ENTITY:
			return "entity";
		case VHDL_COMPONENT:
			return "component";
		case VLOG_MODULE:
			return "module";
		case VLOG_PROGRAM:
			return "program";
		case VLOG_INTERFACE:
			return "interface";
		case VLOG_CHECKER:
			return "checker";
		case VLOG_PRIMITIVE:
			return "primitive";
		// Any other design kind is shown as a module.
		default:
			return "module";
		}
	}

	/**
	 * Looks for a design element or instance that has the given connection in its scope.
	 * 
	 * @param tracedConn
	 *            the search element
	 * 
	 * @return a design element or instance that has the given connection in its scope. null if this does not exist.
	 */
	static IRfNamedElement getModuleOrEntity(IRfNamedElement tracedConn) {
		// For a hierarchical path, the scope is taken from its first segment rather than from the
		// whole path.
		if (tracedConn instanceof HierarchicalElement) {
			tracedConn = ((HierarchicalElement) tracedConn).getFirstSegment();
		}
		if (tracedConn == null) {
			return null;
		}
		IRfScopeElement enclosingScope = tracedConn.getEnclosingScope();
		// Also covers a null scope, which fails the instanceof test.
		if (!(enclosingScope instanceof IRfNamedElement)) {
			return null;
		}
		IRfNamedElement elem = (IRfNamedElement) enclosingScope;

		IRfNamedElement.ElementKind designElementKind = DesignUtils.getDesignKind(elem);
		// The enclosing scope is returned only when it is a recognized design kind; otherwise
		// null, with no search further up.
		return DesignUtils.isValidDesignKind(designElementKind) ? elem : null;
	}
}
