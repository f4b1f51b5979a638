package ro.evvono.dvt.model.reflection;

/**
 * Generic visitor for IRfNamedElements.
 */
public interface IRfMixedNamedElementVisitorProxy {
	/**
	 * Visit an IRfNamedElement.
	 */
	boolean visit(IRfNamedElement namedElement);
}
