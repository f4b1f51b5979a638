package ro.evvono.dvt.wizards;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Base of the DVT wizard pages: an empty page that the pages fill by overriding
 * {@link #createControl(Composite)}, and the button factory they share.
 */
public abstract class AbstractWizardPage extends WizardPage {

	protected AbstractWizardPage(String pageName) {
		super(pageName);
	}

	@Override
	public void createControl(Composite parent) {
		// The page starts as an empty one-column composite; subclasses either add to it or replace
		// this method.
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		setControl(composite);
		// Sets the dialog font on the composite and on the children it has now. Controls added
		// after this call do not get it from here.
		Dialog.applyDialogFont(composite);
	}

	/**
	 * Creates a button of the given style (push, check, radio) that fills its grid cell
	 * horizontally.
	 */
	protected Button createPushButton(Composite parent, String text, int style) {
		Button button = new Button(parent, style);
		button.setText(text);
		button.setFont(parent.getFont());
		// Fills the cell horizontally without grabbing extra space, so the button is as wide as
		// its grid column.
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		return button;
	}
}
