/*
 * Builds a dialog that shows the selected expression, a name field prefilled with "var_name" and a
 * "replace all occurrences" checkbox that starts checked. Listeners copy each edit of the field
 * and each checkbox toggle into plain fields. getVarName and isReplaceAll read those fields rather
 * than the widgets, so their answers stay available once the dialog has closed. Before
 * createDialogArea runs, getVarName returns null and isReplaceAll returns false.
 */
package ro.evvono.dvt.ui.editor.quickassist.util;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DVTExtractToVariableDialog extends TrayDialog {

	private Button fExtractToLocalVariableReplaceAll;
	private boolean fIsExtractToLocalVariableReplaceAll;
	private Text fVarNameText;
	private String fVarName;
	private String fSelection;
	private String fShellText;

	/**
	 * The selection and title are only stored here; they are read later when the shell and dialog
	 * area are built, so selection must be non-null by then.
	 */
	public DVTExtractToVariableDialog(Shell shell, String selection, String shellText) {
		super(shell);
		super.setHelpAvailable(false);
		fSelection = selection;
		fShellText = shellText;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		newShell.setText(fShellText);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		Composite mainComposite = new Composite(composite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(mainComposite);
		mainComposite.setLayout(new GridLayout(2, false));

		Label replaceLabel = new Label(mainComposite, SWT.NONE);
		// \R matches any line break, so a selection "a +\nb" is shown as "a + b" on a single line.
		replaceLabel.setText("Extract '" + fSelection.replaceAll("\\R", " ") + "' to local variable.");
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).applyTo(replaceLabel);

		Label varNameLabel = new Label(mainComposite, SWT.NONE);
		varNameLabel.setText("Variable name:");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).applyTo(varNameLabel);

		fVarNameText = new Text(mainComposite, SWT.BORDER);
		fVarNameText.setText("var_name");
		// The text was set before any listener was attached, so no event fires; seeding fVarName
		// here keeps getVarName from returning null if the user never edits the field.
		setVarName("var_name");
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(fVarNameText);
		fVarNameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Nothing validates the name here, so an empty field yields an empty string.
				setVarName(fVarNameText.getText());

			}
		});

		fExtractToLocalVariableReplaceAll = new Button(mainComposite, SWT.CHECK);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1)
				.applyTo(fExtractToLocalVariableReplaceAll);
		fExtractToLocalVariableReplaceAll
				.setText("Replace all occurrences of the selected expression with references to the local variable");
		fExtractToLocalVariableReplaceAll.setVisible(true);
		fExtractToLocalVariableReplaceAll.setSelection(true);
		// Mirrors the checked state into the field for the same reason as the name seed above.
		setIsExtractToLocalVariableReplaceAll(true);
		fExtractToLocalVariableReplaceAll.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (fExtractToLocalVariableReplaceAll.getSelection()) {
					setIsExtractToLocalVariableReplaceAll(true);
				} else {
					setIsExtractToLocalVariableReplaceAll(false);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		Dialog.applyDialogFont(composite);
		return composite;
	}

	/**
	 * Answers from the stored field, so it still works after the widgets are disposed.
	 */
	public boolean isReplaceAll() {
		return fIsExtractToLocalVariableReplaceAll;
	}

	public void setIsExtractToLocalVariableReplaceAll(boolean fIsExtractToLocalVariableReplaceAll) {
		this.fIsExtractToLocalVariableReplaceAll = fIsExtractToLocalVariableReplaceAll;
	}

	public String getVarName() {
		return fVarName;
	}

	public void setVarName(String varNameString) {
		this.fVarName = varNameString;
	}

}
