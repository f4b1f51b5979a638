/*
 * Abstract base for interpreter debug elements; it passes the owning target to DebugElement.
 */
package ro.evvono.dvt.debug.core.intrp.model;

import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IDebugTarget;

public abstract class IntrpDebugElement extends DebugElement {
	protected IntrpDebugElement(IDebugTarget target) {
		super(target);
	}
}
