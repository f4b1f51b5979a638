package ro.evvono.dvt.ui.preferences;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A check box field editor whose check box is open to the page, so the page can react to its
 * selection (enable dependent fields, refresh a preview).
 */
public class BooleanFieldEditor2 extends BooleanFieldEditor {

	public BooleanFieldEditor2(String name, String labelText, int style, Composite parent) {
		super(name, labelText, style, parent);
	}

	/**
	 * Makes the inherited protected method public, so the page can listen to the check box.
	 */
	@Override
	public Button getChangeControl(Composite parent) {
		return super.getChangeControl(parent);
	}
}
