package ro.evvono.dvt.ui.properties;

import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

import ro.evvono.dvt.ui.custompragma.CustomPragma;
import ro.evvono.dvt.ui.preferences.StatusInfo;

public class EditCustomPragmaDialog extends StatusDialog {

	/**
	 * Only read to prefill the widgets; the dialog never modifies it.
	 */
	private final CustomPragma fOriginalPragma;
	/**
	 * Assigned only in okPressed after the token check passes, so it stays null on cancel.
	 */
	private CustomPragma fNewPragma;
	/**
	 * Status shown whenever both tokens are non-blank; it is only assigned in the constructor.
	 */
	private StatusInfo fValidationStatus;
	/**
	 * Starts true so a dialog opened with empty tokens shows no error message before the user has
	 * interacted.
	 */
	private boolean fSuppressError = true;
	private Text fStartToken;
	private Text fEndToken;
	private Text fDescriptionText;
	private Button fEnabledCheckbox;
	private Button fEnableColor;
	private ColorSelector fgEditor;
	private Button fEnabledReadOnly;

	public EditCustomPragmaDialog(Shell parent, CustomPragma pragma, boolean edit) {
		super(parent);
        // MAX and RESIZE are added to the default style so the user can enlarge the dialog.
        setShellStyle(getShellStyle() | SWT.MAX | SWT.RESIZE);		
		var title = edit ? CustomPragmasEditorMessages.EditRuleDialog_title_edit : CustomPragmasEditorMessages.EditRuleDialog_title_new;
		setTitle(title);
		fOriginalPragma = pragma;
		fValidationStatus = new StatusInfo();
		setHelpAvailable(false);
	}

	@Override
	public void create() {
		super.create();
		// At this point OK is disabled only when both tokens are blank, and the error goes to the
		// buttons alone without showing a message.
		var valid = fStartToken == null || fStartToken.getText().trim().length() != 0 || fEndToken == null || fEndToken.getText().trim().length() != 0;
		if (!valid) {
			var status = new StatusInfo();
			status.setError(CustomPragmasEditorMessages.EditRuleDialog_error_noname);
			updateButtonsEnableState(status);
		}
		// This fixed initial size overrides the computed one; the shell stays resizable.
		getShell().setSize(550, 350);
	}

	@Override
	protected Control createDialogArea(Composite ancestor) {
        var parent = new Composite(ancestor, SWT.NONE);
        var layout = new GridLayout();
        layout.numColumns = 2;
		parent.setLayout(layout);
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));

		var listener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				doTextWidgetChanged(e.widget);
			}
		};

		var focusListener = new FocusListener() {
			public void focusGained(FocusEvent e) {
			}

			// Only the first focus loss counts: it clears the suppression and revalidates,
			// revealing any pending blank-token error.
			public void focusLost(FocusEvent e) {
				if (fSuppressError) {
					fSuppressError = false;
					updateButtons();
				}
			}
		};

        createLabel(parent, "Start Pragma");
        fStartToken = createText(createComposite(parent, layout));
		fStartToken.addModifyListener(listener);
		fStartToken.addFocusListener(focusListener);
		// setText fires the modify listener, so validation already runs while fEndToken is still
		// null; the null checks in doTextWidgetChanged and updateButtons allow for this.
		fStartToken.setText(fOriginalPragma.getStartPragma());

        createLabel(parent, "End Pragma");
        fEndToken = createText(createComposite(parent, layout));
		fEndToken.addModifyListener(listener);
		fEndToken.addFocusListener(focusListener);
		fEndToken.setText(fOriginalPragma.getEndPragma());

		createLabel(parent, "Enable");
		fEnabledCheckbox = createCheckbox(createComposite(parent, layout), ""); //$NON-NLS-1$
		fEnabledCheckbox.setToolTipText("The code inside the custom pragma is read-only.\nA warning pop-up will appear when the code is modified.");
		fEnabledCheckbox.setSelection(fOriginalPragma.isEnabled());

		createLabel(parent, "Read-only");
		fEnabledReadOnly = createCheckbox(createComposite(parent, layout), ""); //$NON-NLS-1$
		fEnabledReadOnly.setToolTipText("The code inside the custom pragma is read-only.\nA warning pop-up will appear when the code is modified.");
		fEnabledReadOnly.setSelection(fOriginalPragma.isReadOnly());

		createLabel(parent, "Color");
		var composite2 = createComposite(parent, layout);
		fEnableColor = createCheckbox(composite2, ""); //$NON-NLS-1$
		fEnableColor.setToolTipText("The background for code inside the custom pragma is colored.");
		fEnableColor.setSelection(fOriginalPragma.isColorEnabled());
		// Both callbacks keep the color selector enabled only while the color checkbox is checked.
		fEnableColor.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fgEditor.setEnabled(fEnableColor.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				fgEditor.setEnabled(fEnableColor.getSelection());
			}
		});
		fgEditor = new ColorSelector(composite2);
		fgEditor.setEnabled(fEnableColor.getSelection());
		fgEditor.setColorValue(fOriginalPragma.getColor().getRGB());

        createLabel(parent, "Description");
        fDescriptionText = createText(createComposite(parent, layout));
        fDescriptionText.setText(fOriginalPragma.getDescription());

		applyDialogFont(parent);
		return parent;
	}

	/**
	 * Reacts only to the two token fields. Here a field of only spaces counts as non-empty, unlike
	 * in updateButtons, so a start token of "  " lifts suppression and the blank error is shown.
	 */
	private void doTextWidgetChanged(Widget w) {
		if (w == fStartToken || w == fEndToken) {
			// While either token is fully empty, the error stays hidden but the buttons are still
			// updated.
			if (fStartToken != null && (fStartToken.getText().length() == 0)) {
				fSuppressError = true;
			} else if (fEndToken != null && (fEndToken.getText().length() == 0)) {
				fSuppressError = true;
			} else {
				fSuppressError = false;
			}
			updateButtons();
		}
	}

	private static Label createLabel(Composite parent, String name) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(name);
		label.setLayoutData(new GridData());
		return label;
	}

	private static Composite createComposite(Composite parent, GridLayout layout) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(layout);
		return composite;
	}

	private static Text createText(Composite parent) {
		var text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return text;
	}

	private static Button createCheckbox(Composite parent, String name) {
		var checkbox = new Button(parent, SWT.CHECK);
		checkbox.setText(name);
		checkbox.setLayoutData(new GridData());
		return checkbox;
	}

	private void updateButtons() {
		// Both tokens must be non-blank after trimming; for example, a start token of "#region"
		// with an end token of "   " is invalid.
		boolean valid = (fStartToken != null && fStartToken.getText().trim().length() != 0 ) && (fEndToken != null && fEndToken.getText().trim().length() != 0 );
		StatusInfo status;
		if (!valid) {
			status = new StatusInfo();
			// A suppressed error leaves the status message-free, so an untouched empty dialog
			// shows no text.
			if (!fSuppressError) {
				status.setError(CustomPragmasEditorMessages.EditRuleDialog_error_noname);
			}
		} else {
			status = fValidationStatus;
		}
		updateStatus(status);
		// updateStatus enables OK for a status without an error, so an invalid state disables the
		// buttons again with a real error status.
		if (!valid) {
			var error = new StatusInfo();
			error.setError(CustomPragmasEditorMessages.EditRuleDialog_error_noname);
			updateButtonsEnableState(error);
		}
	}

	@Override
	protected void okPressed() {
		var startToken = fStartToken.getText();
		var endToken = fEndToken.getText();

		var status = new StatusInfo();
		status.setError(CustomPragmasEditorMessages.EditRuleDialog_error_duplicatetoken);

		// The comparison is exact, so "X" and "X " count as different; on equal tokens the error
		// is shown and the dialog stays open.
		if (startToken.equals(endToken)) {
			updateStatus(status);
			return;
		}
		
		// Token texts are stored untrimmed, exactly as typed.
		fNewPragma = new CustomPragma(fDescriptionText.getText(), fStartToken.getText(), fEndToken.getText(), fEnabledCheckbox.getSelection(), fEnableColor.getSelection(), fgEditor.getColorValue(), fEnabledReadOnly.getSelection());
		super.okPressed();
	}

	/**
	 * Returns null if the dialog was cancelled or OK never succeeded.
	 */
	public CustomPragma getPragma() {
		return fNewPragma;
	}

}
