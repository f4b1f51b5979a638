package ro.evvono.dvt.ui.editor.spelling.engine;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.texteditor.spelling.IPreferenceStatusMonitor;
import org.eclipse.ui.texteditor.spelling.ISpellingPreferenceBlock;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.preferences.IStatusChangeListener;
import ro.evvono.dvt.ui.preferences.StatusInfo;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Preference block used for configuring specman spell checker preferences Extends ISpellingPreferenceBlock to be able
 * to re-use default spelling configuration page
 */
public class SpellingPreferenceBlock implements ISpellingPreferenceBlock
{

	private Button			SPELLING_IGNORE_DIGITS_FIELD, SPELLING_IGNORE_MIXED_FIELD, SPELLING_IGNORE_SENTENCE_FIELD, SPELLING_IGNORE_UPPER_FIELD;

	private Label			SPELLING_USER_DICTIONARY_LABEL;

	private Text			SPELLING_USER_DICTIONARY_FIELD;

	private Button          SPELLING_USER_DICTIONARY_BROWSE;

	private Label			SPELLING_PROPOSAL_THRESHOLD_LABEL;

	private Text			SPELLING_PROPOSAL_THRESHOLD_FIELD;

	private Label			SPELLING_MAX_REPORTED_ERRORS_LABEL;

	private Text			SPELLING_MAX_REPORTED_ERRORS_FIELD;

	private IPreferenceStore fStore = DVTPlugin.getDefault().getPreferenceStore();

	private StatusChangeListenerAdapter fStatusMonitor;

	/*
     * @see
     * org.eclipse.ui.texteditor.spelling.ISpellingPreferenceBlock#canPerformOk()
     */
	@Override
	public boolean canPerformOk()
	{
		// Before initialize there is no monitor, so OK is allowed. Afterwards, only an ERROR
		// status from the last validation blocks OK; warnings and info do not.
		if (fStatusMonitor != null)
		{
			if (fStatusMonitor.getStatus() != null)
			{
				// matches error
				int mask = IStatus.ERROR;
				if (fStatusMonitor.getStatus().matches(mask))
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Creates a group with the given number of columns.
	 * 
	 * @param numColumns
	 *            number of columns for layout
	 * @param parent
	 *            the parent control
	 * @param text
	 *            the text for the group
	 * 
	 * @return the group widget
	 */
	private Group createGroup(int numColumns, Composite parent, String text)
	{
		Group group = new Group(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = numColumns;
		// A zero width hint keeps the group from widening itself to fit long child content. It
		// then takes only the width granted by FILL_HORIZONTAL.
		gd.widthHint = 0;
		group.setLayoutData(gd);
		group.setFont(parent.getFont());
		GridLayout layout = new GridLayout(numColumns, false);
		group.setLayout(layout);
		group.setText(text);
		return group;
	}

	/**
	 * Adds a check box to the given composite.
	 * 
	 * @param composite
	 *            the parent composite
	 * @param labelText
	 *            the text label of the check box
	 * @param indentation
	 *            the indentation
	 * 
	 * @return the check box
	 * 
	 */
    protected Button addCheckBox(Composite composite, String labelText, int indentation)
    {
        Button checkBox = new Button(composite, SWT.CHECK);
        checkBox.setText(labelText);
        checkBox.setFont(composite.getFont());
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gd.horizontalIndent = indentation;
        // Spans two columns so the check box occupies a full row in two-column groups. In the
        // one-column options group the span is larger than the column count.
        gd.horizontalSpan = 2;
        checkBox.setLayoutData(gd);
        return checkBox;
	}

	/**
	 * Adds a labeled text field with button.
	 * 
	 * @param composite
	 *            the composite to add the widgets to
	 * @param label
	 *            text label for the text field
	 * @param indentation
	 *            the number of pixels for indentation of the label
	 * 
	 * @return an array containing the label as a <code>Label</code>, the
	 *         text field as a <code>Text</code> and the button as a
	 *         <code>Button</code>
	 */
	protected Control[] addLabelledTextFieldBrowse(final Composite composite, String label, int indentation)
	{

		Label labelControl = new Label(composite, SWT.NONE);
		labelControl.setText(label);
		labelControl.setFont(composite.getFont());
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalIndent = indentation;
		labelControl.setLayoutData(gd);

		final Text textControl = new Text(composite, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		textControl.setLayoutData(gd);
		textControl.setFont(composite.getFont());

		Button browseButton = new Button(composite, SWT.PUSH);
		browseButton.setText("&Browse...");
		browseButton.setFont(composite.getFont());
		// The button keeps its natural width, while the text field in the middle column absorbs
		// the extra space.
		GridData specmanButtonGridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		browseButton.setLayoutData(specmanButtonGridData);

		browseButton.addSelectionListener(new SelectionListener()
		{

			/*
             * (Non-Javadoc)
             * 
             * @see
             * org.eclipse.swt.events.SelectionListener#widgetDefaultSelected
             * (org.eclipse.swt.events.SelectionEvent)
             */
            @Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}

			/*
             * (Non-Javadoc)
             * 
             * @see
             * org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse
             * .swt.events.SelectionEvent)
             */
            @Override
			public void widgetSelected(SelectionEvent e)
			{
				String filterPath = "";
				// System variables in the current text are expanded so the dialog can open in the
				// folder of an existing file. For a missing file the filter path stays empty.
				File f = new File(DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(textControl.getText()));
				if (f.exists())
					filterPath = f.getParent();
				FileDialog fileDialog = new FileDialog(composite.getShell());
				fileDialog.setFilterPath(filterPath);
				String selectedFile = fileDialog.open();
				// A cancelled dialog returns null and leaves the field unchanged.
				if (selectedFile != null)
					textControl.setText(selectedFile);

			}

		});

		return new Control[] { labelControl, textControl, browseButton };
	}

	/**
	 * Adds a labeled text field.
	 * 
	 * @param composite
	 *            the composite to add the widgets to
	 * @param label
	 *            text label for the text field
	 * @param textLimit
	 *            maximum number of characters of the text field, also used
	 *            for its width hint
	 * @param indentation
	 *            the number of pixels for indentation of the label
	 * 
	 * @return an array containing the label as a <code>Label</code> and the
	 *         text field as a <code>Text</code>
	 */
	protected Control[] addLabelledTextField(Composite composite, String label, int textLimit,
	        int indentation)
	{
		Label labelControl = new Label(composite, SWT.NONE);
		labelControl.setText(label);
		labelControl.setFont(composite.getFont());
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalIndent = indentation;
		labelControl.setLayoutData(gd);

		Text textControl = new Text(composite, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		// The width leaves room for one extra character beyond the limit. With a limit of 3 the
		// field is sized for 4 average characters and accepts up to 999.
		gd.widthHint = Dialog.convertWidthInCharsToPixels(getFontMetrics(composite), textLimit + 1);
		textControl.setLayoutData(gd);
		// The limit caps typed length only. Negative values and non-digits are still possible and
		// are handled by validation.
		textControl.setTextLimit(textLimit);
		textControl.setFont(composite.getFont());

		return new Control[] { labelControl, textControl };
	}

	/**
	 * Gets the font metrics for a control.
	 * 
	 * @param control
	 *            the control
	 * @return font metrics for the control
	 */
	private FontMetrics getFontMetrics(Control control)
	{
		FontMetrics fontMetrics = null;
		GC gc = null;
		try
		{
			// A GC holds a native resource, so it is disposed in finally even if reading the
			// metrics fails. The metrics object is read before disposal and stays usable
			// afterwards.
			gc = new GC(control);
			fontMetrics = gc.getFontMetrics();

		}
		finally
		{
			if (gc != null)
				gc.dispose();
		}
		return fontMetrics;
	}

	/**
	 * 
     * @see org.eclipse.ui.texteditor.spelling.ISpellingPreferenceBlock#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public Control createControl(Composite parent)
	{
		// Create the composite
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout compositeLayout = new GridLayout(1, true);
		composite.setLayout(compositeLayout);

		// Options group
		Group optionsGroup = createGroup(1, composite, "&Options");
		SPELLING_IGNORE_DIGITS_FIELD = addCheckBox(optionsGroup, "Ignore &words with digits", 1);
		SPELLING_IGNORE_MIXED_FIELD = addCheckBox(optionsGroup, "Ignore &mixed case words", 1);
		SPELLING_IGNORE_SENTENCE_FIELD = addCheckBox(optionsGroup, "Ignore &sentence capitalization", 1);
		SPELLING_IGNORE_UPPER_FIELD = addCheckBox(optionsGroup, "Ignore u&pper case words", 1);

		// Language group
		Group languageGroup = createGroup(3, composite, "&Language");
		// The language group has three columns to hold label, text field and browse button on one
		// row.
		Control[] dictionaryField = addLabelledTextFieldBrowse(languageGroup, "&User defined dictionary:", 1);
		SPELLING_USER_DICTIONARY_LABEL = (Label) dictionaryField[0];
		SPELLING_USER_DICTIONARY_FIELD = (Text) dictionaryField[1];
        SPELLING_USER_DICTIONARY_BROWSE = (Button) dictionaryField[2];
		// Advanced group
		Group advancedGroup = createGroup(2, composite, "Ad&vanced");
		// Limit 3 matches the three-digit text limit used for both advanced fields.
		Control[] advancedField = addLabelledTextField(advancedGroup,
		        "Maximum number of problems repor&ted per file:", 3, 1);
		SPELLING_MAX_REPORTED_ERRORS_LABEL = (Label) advancedField[0];
		SPELLING_MAX_REPORTED_ERRORS_FIELD = (Text) advancedField[1];
		advancedField = addLabelledTextField(advancedGroup, "Maximum &number of correction proposals:", 3, 1);
		SPELLING_PROPOSAL_THRESHOLD_LABEL = (Label) advancedField[0];
		SPELLING_PROPOSAL_THRESHOLD_FIELD = (Text) advancedField[1];

		return composite;
	}

	/*
     * @see org.eclipse.ui.texteditor.spelling.ISpellingPreferenceBlock#dispose ()
     */
	@Override
	public void dispose()
	{
		// Listeners are detached before the widgets are disposed.
		SPELLING_USER_DICTIONARY_FIELD.removeModifyListener(fModifyListener);
		SPELLING_PROPOSAL_THRESHOLD_FIELD.removeModifyListener(fModifyListener);
		fModifyListener = null;
		SPELLING_IGNORE_DIGITS_FIELD.dispose();
		SPELLING_IGNORE_MIXED_FIELD.dispose();
		SPELLING_IGNORE_SENTENCE_FIELD.dispose();
		SPELLING_IGNORE_UPPER_FIELD.dispose();
		SPELLING_USER_DICTIONARY_LABEL.dispose();
		SPELLING_USER_DICTIONARY_FIELD.dispose();
		SPELLING_USER_DICTIONARY_BROWSE.dispose();
		SPELLING_PROPOSAL_THRESHOLD_LABEL.dispose();
		SPELLING_PROPOSAL_THRESHOLD_FIELD.dispose();
		SPELLING_MAX_REPORTED_ERRORS_LABEL.dispose();
		SPELLING_MAX_REPORTED_ERRORS_FIELD.dispose();
	}

	/**
	 * Modify listener that validates the dictionary, proposal threshold and
	 * maximum reported problems fields and reports the most severe status to
	 * the status monitor.
	 * 
	 */
	private ModifyListener fModifyListener = new ModifyListener()
	{
		@Override
		public void modifyText(ModifyEvent e)
		{
			StatusInfo dictionaryStatus = new StatusInfo();
			StatusInfo thresholdStatus = new StatusInfo();

			String text = SPELLING_USER_DICTIONARY_FIELD.getText();
			// An empty dictionary path is not checked, so no user dictionary is allowed.
			// dictionaryStatus then stays as constructed.
			if (text.length() != 0)
			{
				String translatedPath = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(text);
				// When variable expansion yields null, the raw text is checked as typed.
				if (translatedPath != null)
					text = translatedPath;
				File file = new File(text);
				// The path must name an existing, readable, absolute regular file. A relative path
				// or a directory is rejected even if it exists.
				if (!file.isFile() || !file.isAbsolute() || !file.exists() || !file.canRead())
					dictionaryStatus.setError("The dictionary file must be read accessible.");
				else
					dictionaryStatus.setOK();
			}

			int threshold = 0;
			text = SPELLING_PROPOSAL_THRESHOLD_FIELD.getText();
			if (text.length() == 0)
			{
				thresholdStatus.setError("A maximum number of correction proposals must be specified.");
			}
			else
			{
				try
				{
					// Non-numeric or out-of-int-range input lands in the catch below. Zero is
					// accepted; only negative values are rejected.
					threshold = Integer.parseInt(text);
					if (threshold < 0)
						thresholdStatus.setError("'" + text
						        + "' is not a valid maximum number of correction proposals.");
					else
						thresholdStatus.setOK();
				}
				catch (Exception e1)
				{
					thresholdStatus.setError("'" + text
					        + "' is not a valid maximum number of correction proposals.");
				}
			}

			StatusInfo maxErrorsStatus = new StatusInfo();
			text = SPELLING_MAX_REPORTED_ERRORS_FIELD.getText();
			try
			{
				Integer.parseInt(text);
			}
			catch (NumberFormatException e1)
			{
				maxErrorsStatus.setError("'" + text
				        + "' is not a valid maximum number of reported problems.");
			}

			// All fields are validated on every edit, whichever field fired, so one field's error
			// is not hidden by a later valid edit in another field. The single combined status
			// replaces any earlier one.
			fStatusMonitor.statusChanged(getMoreSevere(getMoreSevere(maxErrorsStatus, thresholdStatus),
			        dictionaryStatus));
		}
	};

	/*

	 * @see org.eclipse.ui.texteditor.spelling.ISpellingPreferenceBlock#
	 * initialize(org.eclipse.ui.texteditor.spelling.IPreferenceStatusMonitor)
	 */
	@Override
	public void initialize(IPreferenceStatusMonitor statusMonitor)
	{
		// The adapter records each reported status so canPerformOk can inspect the latest one.
		fStatusMonitor = new StatusChangeListenerAdapter(statusMonitor);

		SPELLING_IGNORE_DIGITS_FIELD.setSelection(fStore.getBoolean("spelling_ignore_digits"));
		SPELLING_IGNORE_MIXED_FIELD.setSelection(fStore.getBoolean("spelling_ignore_mixed"));
		SPELLING_IGNORE_SENTENCE_FIELD.setSelection(fStore.getBoolean("spelling_ignore_sentence"));
		SPELLING_IGNORE_UPPER_FIELD.setSelection(fStore.getBoolean("spelling_ignore_upper"));
		SPELLING_USER_DICTIONARY_FIELD.setText(fStore.getString("spelling_user_dictionary"));
		// Numbers are shown as decimal strings; performOk parses them back with Integer.parseInt.
		SPELLING_PROPOSAL_THRESHOLD_FIELD.setText("" + fStore.getInt("spelling_proposal_threshold"));
		SPELLING_MAX_REPORTED_ERRORS_FIELD.setText("" + fStore.getInt("spelling_max_reported_errors"));

		// Listeners are attached only after the stored values are written into the fields, so
		// initial population does not trigger validation. fStatusMonitor must already be set here,
		// because modifyText reports to it unconditionally.
		SPELLING_USER_DICTIONARY_FIELD.addModifyListener(fModifyListener);
		SPELLING_PROPOSAL_THRESHOLD_FIELD.addModifyListener(fModifyListener);
		SPELLING_MAX_REPORTED_ERRORS_FIELD.addModifyListener(fModifyListener);
	}

	/*

	 * @see org.eclipse.ui.texteditor.spelling.ISpellingPreferenceBlock#
	 * performDefaults()
	 */
	@Override
	public void performDefaults()
	{
		SPELLING_IGNORE_DIGITS_FIELD.setSelection(fStore.getDefaultBoolean("spelling_ignore_digits"));
		SPELLING_IGNORE_MIXED_FIELD.setSelection(fStore.getDefaultBoolean("spelling_ignore_mixed"));
		SPELLING_IGNORE_SENTENCE_FIELD
		        .setSelection(fStore.getDefaultBoolean("spelling_ignore_sentence"));
		SPELLING_IGNORE_UPPER_FIELD.setSelection(fStore.getDefaultBoolean("spelling_ignore_upper"));
		SPELLING_USER_DICTIONARY_FIELD.setText(fStore
		        .getDefaultString("spelling_user_dictionary"));
		SPELLING_PROPOSAL_THRESHOLD_FIELD.setText(""
		        + fStore.getDefaultInt("spelling_proposal_threshold"));
		SPELLING_MAX_REPORTED_ERRORS_FIELD.setText(""
		        + fStore.getDefaultInt("spelling_max_reported_errors"));
	}

	/*

	 * @see org.eclipse.ui.texteditor.spelling.ISpellingPreferenceBlock#
	 * performOk()
	 */
	@Override
	public void performOk()
	{
		fStore.setValue("spelling_ignore_digits",
		        SPELLING_IGNORE_DIGITS_FIELD.getSelection());
		fStore.setValue("spelling_ignore_mixed", SPELLING_IGNORE_MIXED_FIELD.getSelection());
		fStore.setValue("spelling_ignore_sentence",
		        SPELLING_IGNORE_SENTENCE_FIELD.getSelection());
		fStore.setValue("spelling_ignore_upper", SPELLING_IGNORE_UPPER_FIELD.getSelection());

		fStore.setValue("spelling_user_dictionary",
		        SPELLING_USER_DICTIONARY_FIELD.getText());
		// Integer.parseInt requires the field text to be a decimal int.
		fStore.setValue("spelling_proposal_threshold", Integer
		        .parseInt(SPELLING_PROPOSAL_THRESHOLD_FIELD.getText()));
		fStore.setValue("spelling_max_reported_errors", Integer
		        .parseInt(SPELLING_MAX_REPORTED_ERRORS_FIELD.getText()));
	}

	/*

	 * @see org.eclipse.ui.texteditor.spelling.ISpellingPreferenceBlock#
	 * performRevert()
	 */
	@Override
	public void performRevert()
	{
		// Revert restores the store defaults, not the values that were stored when the page
		// opened.
		performDefaults();
	}

	/**
	 * Enables or disables all widgets except the one to enable or disable the
	 * checker.
	 * 
	 * @param enabled
	 *            <code>true</code> if the checker should be enabled
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		// The label widgets are toggled too, so they appear greyed out together with their fields.
		SPELLING_IGNORE_DIGITS_FIELD.setEnabled(enabled);
		SPELLING_IGNORE_MIXED_FIELD.setEnabled(enabled);
		SPELLING_IGNORE_SENTENCE_FIELD.setEnabled(enabled);
		SPELLING_IGNORE_UPPER_FIELD.setEnabled(enabled);

		SPELLING_USER_DICTIONARY_LABEL.setEnabled(enabled);
		SPELLING_USER_DICTIONARY_FIELD.setEnabled(enabled);
		SPELLING_USER_DICTIONARY_BROWSE.setEnabled(enabled);

		SPELLING_PROPOSAL_THRESHOLD_LABEL.setEnabled(enabled);
		SPELLING_MAX_REPORTED_ERRORS_LABEL.setEnabled(enabled);
		SPELLING_PROPOSAL_THRESHOLD_FIELD.setEnabled(enabled);
		SPELLING_MAX_REPORTED_ERRORS_FIELD.setEnabled(enabled);
	}

	/**
	 * The status change listener adapter.
	 */
	private static class StatusChangeListenerAdapter implements IStatusChangeListener
	{

		/** The preference status monitor. */
		private IPreferenceStatusMonitor	fMonitor;
		private IStatus						fStatus;

		/**
		 * Initializes an object of this class with the given status monitor.
		 * 
		 * @param monitor
		 *            The preference status monitor
		 */
		public StatusChangeListenerAdapter(IPreferenceStatusMonitor monitor)
		{
			fMonitor = monitor;
		}

		/*
         * @see
         * ro.evvono.dvt.ui.preferences.IStatusChangeListener#statusChanged(org.eclipse.core.runtime.IStatus)
         */
		@Override
		public void statusChanged(IStatus status)
		{
			// The status is cached before forwarding, so getStatus reflects it even if the monitor
			// call throws.
			fStatus = status;
			fMonitor.statusChanged(status);
		}

		/**
		 * @return Returns the last reported status.
		 */
		public IStatus getStatus()
		{
			// Null until the first statusChanged call, which canPerformOk treats as no error.
			return fStatus;
		}
	}

	/**
	 * Determines the more severe status.
	 * 
	 * @param s1
	 *            a status
	 * @param s2
	 *            another status
	 * 
	 * @return the more severe status
	 */
	public static IStatus getMoreSevere(IStatus s1, IStatus s2)
	{
		// Strictly greater, so on equal severity s2 wins. The modify listener passes the
		// dictionary status second, so its message is shown when both fields carry an error.
		if (s1.getSeverity() > s2.getSeverity())
		{
			return s1;
		}
		else
		{
			return s2;
		}
	}

}
