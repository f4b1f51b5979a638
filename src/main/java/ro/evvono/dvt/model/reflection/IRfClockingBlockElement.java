/*
 * Clocking blocks as design elements, exposing default and global flags and the event-control
 * operator.
 */
package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.elaboration.model.IELDesign;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;

public interface IRfClockingBlockElement extends IRfDesignElement, IELDesign {
	boolean isSetAsDefault();
	boolean isDefault();
	boolean isGlobal();
	HidOperator xGetEventControlEq();
}
