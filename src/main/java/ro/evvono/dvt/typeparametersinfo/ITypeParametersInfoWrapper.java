package ro.evvono.dvt.typeparametersinfo;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Interface for the wrapper object for the named element and its associated path
 * 
 *
 */
public interface ITypeParametersInfoWrapper {

	/**
	 * Returns the path associated with the wrapped named element.
	 */
	public ElementPath getBcPath();
	
	public IRfNamedElement getNamedElement();
	
}
