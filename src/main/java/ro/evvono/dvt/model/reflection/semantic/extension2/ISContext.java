package ro.evvono.dvt.model.reflection.semantic.extension2;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

/**
 * <code>ISContext</code> extensions, in order to be able to always get a <code>ISContext</code> and get the
 *       context specific data if available.
 */
public interface ISContext {

	/**
	 * Every default means "no context data", so any object can serve as a context and
	 * implementations override only what they know.
	 */
	public default IRfNamedElement calculateCorrespondentByPosition(int idx) {
		return null;
	}

	/**
	 * Null means no member matches that name in this context.
	 */
	public default IRfNamedElement calculateCorrespondentByName(String memberName, IHidObject hid,
			IRfNamedElement caller) {
		return null;
	}
	
	public default Hid getAssignPatternLHSideHid() {
		return null;
	}
	
	public default IRfNamedElement getImplicitConnectionValue() {
		return null;
	}
	
	/**
	 * Both shape checks report false unless an implementation knows the shape.
	 */
	public default boolean isAssociativeArray() {
		return false;
	}

	public default boolean isStruct() {
		return false;
	}
}
