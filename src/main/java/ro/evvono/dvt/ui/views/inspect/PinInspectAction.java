/*
 * A "Pin" toggle action shown as a checkbox that starts unchecked.
 */
package ro.evvono.dvt.ui.views.inspect;

import org.eclipse.jface.action.Action;

import ro.evvono.dvt.ui.DVTImages;

public class PinInspectAction extends Action {

	public PinInspectAction() {
		super("Pin", AS_CHECK_BOX);
		setImageDescriptor(DVTImages.PIN_ACTION);
		setChecked(false);
	}
}
