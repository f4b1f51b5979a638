package ro.evvono.dvt.ui.smartcopy.model;

/**
 * This is the implementation of the generic interface ISCObject
 * 
 */
public abstract class SCAbstractObject implements ISCObject {

	/**
	 * Used to keep track of an object's origin. It is either an enclosing object or a DVTCode element
	 */
	protected Object origin;

}
