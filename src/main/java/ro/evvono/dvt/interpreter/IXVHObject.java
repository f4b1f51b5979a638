/*
 * Verification-hierarchy object backed by an XValueHolder, with a static helper that finds the
 * model class element through that holder.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

public interface IXVHObject {

	public XValueHolder getValueHolder();
	
	public static IRfNamedElement computeRfClass(IXVHObject xvhObject) {
		XNamedElement xClassElement = xvhObject.getValueHolder().getXNamedElement();
		// Returns null when the value holder has no XNamedElement; otherwise returns that
		// element's getNamedElement result.
		if(xClassElement == null) {
			return null;
		}
		IRfNamedElement classElement = xClassElement.getNamedElement();
		return classElement;
	}
}
