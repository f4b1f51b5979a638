package ro.evvono.dvt.externaltools.ui;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import ro.evvono.dvt.externaltools.IExternalToolsConfiguration;

/**
 * A tab of the external builder configuration dialog: it shows and edits one part of an
 * {@link IExternalToolsConfiguration}.
 */
public abstract class ExternalToolsAbstractTab {

	private final Shell fParentShell;

	protected ExternalToolsAbstractTab(Shell parentShell) {
		fParentShell = parentShell;
	}

	protected Shell getParentShell() {
		return fParentShell;
	}

	/**
	 * Builds the tab's controls under the given parent.
	 */
	public abstract void createControl(Composite parent);

	public abstract String getName();

	public abstract Image getImage();

	/**
	 * Writes the values of the tab into the configuration.
	 */
	public abstract void performApply(IExternalToolsConfiguration config);

	/**
	 * Shows the values of the configuration of the project; tabs that need the project override
	 * this.
	 */
	public void setDefaults(IProject project, IExternalToolsConfiguration config) {
	}

	public abstract void setErrorMessage(String errorMessage);

	protected abstract void setMessage(String message);

	/**
	 * The width is at least the standard dialog button width, or the label's width if that is
	 * wider.
	 */
	protected Button createPushButton(Composite parent, String label) {
		Button button = new Button(parent, SWT.PUSH);
		button.setFont(parent.getFont());
		button.setText(label);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		button.setLayoutData(gridData);
		gridData.widthHint = Math.max(convertHorizontalDLUsToPixels(button), button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		return button;
	}

	protected Button createCheckButton(Composite parent, String label) {
		Button button = new Button(parent, SWT.CHECK);
		button.setFont(parent.getFont());
		button.setText(label);
		// A bare GridData, so the check box keeps its own size.
		button.setLayoutData(new GridData());
		return button;
	}

	/**
	 * Adds an empty line that spans the given number of columns of the parent's grid.
	 */
	protected void createVerticalSpacer(Composite parent, int columnSpan) {
		Label label = new Label(parent, SWT.NONE);
		GridData gridData = new GridData();
		gridData.horizontalSpan = columnSpan;
		label.setLayoutData(gridData);
	}

	/**
	 * Adds a small gap below the buttons of a button column.
	 */
	protected void createSeparator(Composite parent) {
		// Invisible, and only there for its 4-pixel height hint.
		Label separator = new Label(parent, SWT.NONE);
		separator.setVisible(false);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.BEGINNING;
		gridData.heightHint = 4;
		separator.setLayoutData(gridData);
	}

	private static int convertHorizontalDLUsToPixels(Button button) {
		// The font metrics are read before the GC is disposed; the GC is built on the button so
		// its font decides the conversion.
		GC gc = new GC(button);
		gc.setFont(button.getFont());
		FontMetrics fontMetrics = gc.getFontMetrics();
		gc.dispose();
		return Dialog.convertHorizontalDLUsToPixels(fontMetrics, IDialogConstants.BUTTON_WIDTH);
	}
}
