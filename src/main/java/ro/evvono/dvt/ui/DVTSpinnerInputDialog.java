/*
 * Shows a modal JFace dialog that asks for one integer within a range through a spinner, with an
 * optional title and message. The constructor only stores its arguments; createDialogArea builds
 * the label and spinner from them, and buttonPressed copies the result before the dialog closes.
 * getValue gives that result afterwards.
 */
package ro.evvono.dvt.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

public class DVTSpinnerInputDialog extends Dialog {
	private String fTitle;
	private String fMessage;
	/**
	 * Holds the initial value until a button is pressed. After that it holds the spinner value on
	 * OK, or null on any other button.
	 */
	private Integer fInputNumber;
	private int fMinValue;
	private int fMaxValue;
	private Spinner fSpinner;
	private Button fOkButton;

	public DVTSpinnerInputDialog(Shell parentShell, String dialogTitle, String dialogMessage, int initialValue,
			int minValue, int maxValue) {
		super(parentShell);
		fTitle = dialogTitle;
		fMessage = dialogMessage;
		fInputNumber = initialValue;
		fMinValue = minValue;
		fMaxValue = maxValue;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (fTitle != null)
			shell.setText(fTitle);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		if (fMessage != null) {
			Label label = new Label(composite, SWT.WRAP);
			label.setText(fMessage);
			GridData data = new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL
					| GridData.VERTICAL_ALIGN_CENTER);
			label.setLayoutData(data);
			label.setFont(parent.getFont());
		}
		fSpinner = new Spinner(composite, SWT.BORDER | SWT.SINGLE);
		fSpinner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The selection and the bounds are set together, so neither is clamped to the default
		// 0..100 range.
		fSpinner.setValues(fInputNumber, fMinValue, fMaxValue, fSpinner.getDigits(), fSpinner.getIncrement(),
				fSpinner.getPageIncrement());
		fSpinner.setEnabled(true);
		applyDialogFont(composite);
		return composite;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// The spinner must be read here, before super.buttonPressed closes the dialog and disposes
		// the widget.
		if (buttonId == OK) {
			fInputNumber = fSpinner.getSelection();
		} else {
			fInputNumber = null;
		}
		super.buttonPressed(buttonId);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Dialog creates the dialog area before the button bar, so fSpinner already exists here.
		fOkButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		// Set input focus
		fSpinner.setFocus();
	}

	/**
	 * A null result means the dialog was cancelled; an Integer means OK was pressed.
	 */
	public Integer getValue() {
		return fInputNumber;
	}
}
