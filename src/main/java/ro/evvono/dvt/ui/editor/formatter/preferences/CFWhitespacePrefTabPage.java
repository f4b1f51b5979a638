package ro.evvono.dvt.ui.editor.formatter.preferences;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.ui.preferences.BooleanFieldEditor2;
import ro.evvono.dvt.utils.IntegerFieldEditor;

/**
 * Preference tab for the whitespace options of the code formatter. Its field editors are created
 * in doCreatePreferences and read again in setEnabled and processPreferenceChanged, so every
 * editor used there must exist by the time those run.
 */
public class CFWhitespacePrefTabPage extends CFBasePrefTabPage {

	// /////////////////////////////////////////////////////////////////////////
	// attributes of the preferences components
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Container holding the link to the text editors preferences.
	 */
	private Composite fTextEditorsContainer;

	/**
	 * Container of the {@link #fTrimEndOfLineWSEnable}.
	 */
	private Composite fTrimEndOfLineWSEnableContainer;

	/**
	 * Containing boolean setting: enable/disable trimming of the whitespace
	 * that exists at the end of a line.
	 */
	private BooleanFieldEditor2 fTrimEndOfLineWSEnable;

	/**
	 * Container of the {@link #fTrimWhitespaceLineEnable}.
	 */
	private Composite fTrimWhitespaceLineEnableContainer;

	/**
	 * Containing boolean setting: trim lines that contain only whitespaces?
	 */
	private BooleanFieldEditor2 fTrimWhitespaceLineEnable;

	/**
	 * Container of the {@link #fCompactWSEnable}.
	 */
	private Composite fCompactWSEnableContainer;

	/**
	 * Containing boolean setting: enable/disable compacting successive
	 * whitespaces that have similar whitespaces as separators into one
	 * whitespace.
	 */
	private BooleanFieldEditor2 fCompactWSEnable;

	/**
	 * Container of the
	 * {@link #fCompactConsecutiveEmptyLinesEnable}.
	 */
	private Composite fCompactConsecutiveEmptyLinesEnableContainer;

	/**
	 * Containing boolean setting: enable/disable compacting
	 * consecutive empty lines.
	 */
	private BooleanFieldEditor2 fCompactConsecutiveEmptyLinesEnable;

	/**
	 * Container of the
	 * {@link #fMaximumNofConsecutiveEmptyLines}.
	 */
	private Composite fMaximumNofConsecutiveEmptyLinesContainer;

	/**
	 * Integer setting: the maximum number of consecutive empty lines that can
	 * be placed in source code.
	 */
	private IntegerFieldEditor fMaximumNofConsecutiveEmptyLines;

	/**
	 * Container of the {@link #fAddWhitespaceBeforeTokens}.
	 */
	private Composite fAddWhitespaceBeforeTokensContainer;

	/**
	 * String setting: tokens in front of whom whitespace should be introduced
	 * if it is not present. These tokens should be separated by a space.
	 */
	private StringFieldEditor fAddWhitespaceBeforeTokens;

	/**
	 * Container of the {@link #fAddWhitespaceAfterTokens}.
	 */
	private Composite fAddWhitespaceAfterTokensContainer;

	/**
	 * String setting: tokens after whom whitespace should be introduced if it
	 * is not present. These tokens should be separated by a space.
	 */
	private StringFieldEditor fAddWhitespaceAfterTokens;

	/**
	 * Container of the {@link #fRemoveNLBeforeTokens}.
	 */
	private Composite fRemoveNLBeforeTokensContainer;

	/**
	 * String setting: tokens before which newline should be removed
	 */
	private StringFieldEditor fRemoveNLBeforeTokens;

	/**
	 * Container of the {@link #fRemoveNLAfterTokens}.
	 */
	private Composite fRemoveNLAfterTokensContainer;

	/**
	 * String setting: tokens after which newline should be removed
	 */
	private StringFieldEditor fRemoveNLAfterTokens;

	// /////////////////////////////////////////////////////////////////////////
	// implementation of the class
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor. Records the model and page of this tab.
	 *
	 * @param model
	 *            - preferences model
	 * @param page
	 *            - page this tab belongs to
	 */
	public CFWhitespacePrefTabPage(final CFPreferences model,
			final CFPreferencesPage page) {
		// The editors are not built here but later, in doCreatePreferences.
		super(model, page);
	}

	/**
	 * Create the "Code formatting: Whitespace" preferences tab.
	 *
	 * @param parent
	 *            - the parent composite sheet
	 */
	@Override
	protected void doCreatePreferences(final Composite parent) {

		//
		// create container for the text editors link
		//
		this.fTextEditorsContainer = this.createContainer(parent, 2);
		this.fTextEditorsContainer.setFont(parent.getFont());

		// add the text editors link only when there are no indent options
		if (!this.fPreferences.hasIndentOptions()) {
			addTextEditorsLink(this.fTextEditorsContainer);
		}

		// preferences related to whitespace and empty lines
		this.createTrimEndOfLineWSPrefs(parent);
		this.createTrimWhitespaceLinePrefs(parent);
		this.createCompactWSPrefs(parent);
		this.createCompactConsecutiveEmptyLinesPrefs(parent);
		this.createMaximumNofConsecutiveEmptyLinesPrefs(parent);

		this.createAddWhitespaceBeforePrefs(parent);
		this.createAddWhitespaceAfterPrefs(parent);

		this.createRemoveNLBeforePrefs(parent);
		this.createRemoveNLAfterPrefs(parent);
	}

	/**
	 * Create boolean setting: enable/disable trimming of the whitespace that
	 * exist at the end of a line.
	 *
	 * @param parent
	 *            - parent component
	 */
	private void createTrimEndOfLineWSPrefs(final Composite parent) {
		// create the container
		this.fTrimEndOfLineWSEnableContainer = this.createContainer(parent, 0);

		// create the boolean field editor
		this.fTrimEndOfLineWSEnable = this.createBooleanFieldEditor(this.fTrimEndOfLineWSEnableContainer,
				"format.whitespace.trim_end_of_line",
				"Trim end of line whitespace");

		// bind the field editor
		this.addField(this.fTrimEndOfLineWSEnable);
	}

	/**
	 * Create boolean setting: trim lines that contain only whitespaces?
	 *
	 * @param parent
	 *            - parent component
	 */
	private void createTrimWhitespaceLinePrefs(final Composite parent) {
		// create the container
		this.fTrimWhitespaceLineEnableContainer = this.createContainer(parent, 0);

		// create the boolean field editor
		this.fTrimWhitespaceLineEnable = this.createBooleanFieldEditor(this.fTrimWhitespaceLineEnableContainer,
				"format.whitespace.trim_whitespace_line",
				"Trim whitespace lines");

		// bind the field editor
		this.addField(this.fTrimWhitespaceLineEnable);
	}

	/**
	 * Create the boolean setting: enable/disable compacting successive
	 * whitespaces that have similar whitespaces as separators into one
	 * whitespace.
	 *
	 * @param parent
	 *            - parent component
	 */
	private void createCompactWSPrefs(final Composite parent) {
		// create the container
		this.fCompactWSEnableContainer = this.createContainer(parent, 0);

		// create the boolean field editor
		this.fCompactWSEnable = this.createBooleanFieldEditor(this.fCompactWSEnableContainer,
				"format.whitespace.compact",
				"Compact whitespace groups");
		// bind the field editor
		this.addField(this.fCompactWSEnable);
	}

	/**
	 * Create the boolean setting: enable/disable compacting
	 * the successive empty lines.
	 *
	 * @param parent
	 *            - parent component
	 */
	private void createCompactConsecutiveEmptyLinesPrefs(final Composite parent) {
		// create the container
		this.fCompactConsecutiveEmptyLinesEnableContainer = this.createContainer(parent, 0);

		// create the boolean field editor
		this.fCompactConsecutiveEmptyLinesEnable = this.createBooleanFieldEditor(
				this.fCompactConsecutiveEmptyLinesEnableContainer,
				"format.whitespace.compact_consecutive_empty_lines",
				"Compact consecutive empty lines");

		// bind the field editor
		this.addField(this.fCompactConsecutiveEmptyLinesEnable);
	}

	/**
	 * Create the integer setting: the maximum number of consecutive empty
	 * lines.
	 *
	 * @param parent
	 *            - parent component
	 */
	private void createMaximumNofConsecutiveEmptyLinesPrefs(final Composite parent) {
		// create the container
		this.fMaximumNofConsecutiveEmptyLinesContainer = this.createContainer(parent, 2);

		// create the integer field editor
		this.fMaximumNofConsecutiveEmptyLines = this.createIntegerFieldEditor(
				this.fMaximumNofConsecutiveEmptyLinesContainer,
				"format.whitespace.maximum_nof_consecutive_empty_lines",
				"Maximum number of consecutive empty lines:", 3);
		// Values outside 0..100 are rejected by the editor, so the model never receives them from
		// this page. A value of 0 is within range.
		this.fMaximumNofConsecutiveEmptyLines.setValidRange(0, 100);

		// bind the integer field editor
		this.addField(this.fMaximumNofConsecutiveEmptyLines);
	}

	/**
	 * Create the string setting: tokens in front of which whitespace should be
	 * introduced, if it doesn't already exist.
	 *
	 * @param parent
	 *            - the parent component
	 */
	private void createAddWhitespaceBeforePrefs(final Composite parent) {
		// skip when the preferences model has no add whitespace options
		if (!this.fPreferences.hasAddWhitespaceOptions()) {
			// Returning early leaves both the container and the editor null. Later code checks
			// hasAddWhitespaceOptions again before touching them.
			return;
		}
		// create the container
		this.fAddWhitespaceBeforeTokensContainer = this.createContainer(parent, 2);

		// create the string field editor
		this.fAddWhitespaceBeforeTokens = this.createStringFieldEditor(this.fAddWhitespaceBeforeTokensContainer,
				"format.whitespace.add_before", "Add whitespace before:");

		// bind the string field editor
		this.addField(this.fAddWhitespaceBeforeTokens);
	}

	/**
	 * Create the string setting: tokens after which whitespace should be
	 * introduced, if it doesn't already exist.
	 *
	 * @param parent
	 *            - the parent component
	 */
	private void createAddWhitespaceAfterPrefs(final Composite parent) {
		// skip when the preferences model has no add whitespace options
		if (!this.fPreferences.hasAddWhitespaceOptions()) {
			// Must use the same condition as createAddWhitespaceBeforePrefs, because setEnabled
			// enables both editors under a single check.
			return;
		}

		// create the container
		this.fAddWhitespaceAfterTokensContainer = this.createContainer(parent, 2);

		// create the string field editor
		this.fAddWhitespaceAfterTokens = this.createStringFieldEditor(this.fAddWhitespaceAfterTokensContainer,
				"format.whitespace.add_after",
				"Add whitespace after: "); 
		// bind the string field editor
		this.addField(this.fAddWhitespaceAfterTokens);
	}

	/**
	 * Creates the string setting: tokens before which new line should be removed
	 *
	 * @param parent
	 *            - the parent component
	 */
	private void createRemoveNLBeforePrefs(final Composite parent) {
		// skip when the preferences model has no remove new line options
		if (!this.fPreferences.hasRemoveNLOptions()) {
			// Returning early leaves the remove-newline fields null. setEnabled and
			// performDefaults guard them with the same hasRemoveNLOptions check.
			return;
		}
		
		// create the container
		this.fRemoveNLBeforeTokensContainer = this.createContainer(parent, 2);

		// create the string field editor
		this.fRemoveNLBeforeTokens = this.createStringFieldEditor(this.fRemoveNLBeforeTokensContainer,
				"format.whitespace.remove_nl_before",
				"Remove new line before: ");  

		// bind the string field editor
		this.addField(this.fRemoveNLBeforeTokens);
	}

	/**
	 * Creates the string setting: tokens after which new line should be removed
	 *
	 * @param parent
	 *            - the parent component
	 */
	private void createRemoveNLAfterPrefs(final Composite parent) {
		// skip when the preferences model has no remove new line options
		if (!this.fPreferences.hasRemoveNLOptions()) {
			// Must use the same condition as createRemoveNLBeforePrefs, because setEnabled handles
			// both editors under a single check.
			return;
		}
		
		// create the container
		this.fRemoveNLAfterTokensContainer = this.createContainer(parent, 2);

		// create the string field editor
		this.fRemoveNLAfterTokens = this.createStringFieldEditor(this.fRemoveNLAfterTokensContainer,
				"format.whitespace.remove_nl_after",
				"Remove new line after: ");  

		// bind the string field editor
		this.addField(this.fRemoveNLAfterTokens);
	}

	/**
	 * Restore the defaults for each of the preferences available on this page.
	 */
	@Override
	protected void performDefaults() {
		// The base class restores its own defaults first, then the model defaults for the keys of
		// this page are restored. Any new key added to this tab also needs an entry here.
		super.performDefaults();

		// restore the defaults for boolean options
		this.fPreferences.restoreDefaultBoolean("format.whitespace.trim_end_of_line");
		this.fPreferences.restoreDefaultBoolean("format.whitespace.trim_whitespace_line");
		this.fPreferences.restoreDefaultBoolean("format.whitespace.compact");
		this.fPreferences.restoreDefaultBoolean("format.whitespace.compact_consecutive_empty_lines");

		// restore the default value for the maximum number of consecutive empty
		// lines
		this.fPreferences.restoreDefaultInt("format.whitespace.maximum_nof_consecutive_empty_lines");

		// only restore the add whitespace options when they exist
		if (this.fPreferences.hasAddWhitespaceOptions()) {
		// restore the default values for the tokens before and after which white spaces should be added
		this.fPreferences.restoreDefaultString("format.whitespace.add_before");
		this.fPreferences.restoreDefaultString("format.whitespace.add_after");
		}
		// only restore the remove NL options when they exist
		if (this.fPreferences.hasRemoveNLOptions()) {
		// restore the default values for the tokens before and after which newlines should be removed
		this.fPreferences.restoreDefaultString("format.whitespace.remove_nl_before");
		this.fPreferences.restoreDefaultString("format.whitespace.remove_nl_after");
		}
	}

	/**
	 * Enable/disable preferences editors from this page.
	 */
	@Override
	protected void setEnabled(final boolean enable) {
		super.setEnabled(enable);

		// enable the text editors container
		this.fTextEditorsContainer.setEnabled(enable);

		// setup the boolean setting for trimming white space at the end of the
		// line
		this.fTrimEndOfLineWSEnableContainer.setEnabled(enable);
		// The container is passed as well so the editor can enable its label and control widgets
		// inside it.
		this.fTrimEndOfLineWSEnable.setEnabled(enable, this.fTrimEndOfLineWSEnableContainer);
		
		// setup the boolean setting for trimming white space lines
		this.fTrimWhitespaceLineEnableContainer.setEnabled(enable);
		this.fTrimWhitespaceLineEnable.setEnabled(enable, this.fTrimWhitespaceLineEnableContainer);
		// setup the boolean setting for compacting whitespace groups
		this.fCompactWSEnableContainer.setEnabled(enable);
		this.fCompactWSEnable.setEnabled(enable, this.fCompactWSEnableContainer);

		// setup the boolean setting for compacting consecutive empty lines
		this.fCompactConsecutiveEmptyLinesEnableContainer.setEnabled(enable);
		this.fCompactConsecutiveEmptyLinesEnable.setEnabled(enable, this.fCompactConsecutiveEmptyLinesEnableContainer);

		// setup the maximum number of consecutive empty lines option
		this.fMaximumNofConsecutiveEmptyLines.setEnabled(enable
				&& this.fCompactConsecutiveEmptyLinesEnable.getBooleanValue(),
				this.fMaximumNofConsecutiveEmptyLinesContainer);

		// the add whitespace editors only exist when the options are available
		if (this.fPreferences.hasAddWhitespaceOptions()) {
			// setup the tokens before which whitespace should be introduced, if
			// it doesn't already exist.
			this.fAddWhitespaceBeforeTokensContainer.setEnabled(enable);
			this.fAddWhitespaceBeforeTokens.setEnabled(enable, this.fAddWhitespaceBeforeTokensContainer);

			// setup the tokens after which whitespace should be introduced, if
			// it doesn't already exist.
			this.fAddWhitespaceAfterTokensContainer.setEnabled(enable);
			this.fAddWhitespaceAfterTokens.setEnabled(enable, this.fAddWhitespaceAfterTokensContainer);
		}
		
		// Same guard as above: the remove-newline editors exist only when the model has those
		// options, otherwise the fields are null.
		if (this.fPreferences.hasRemoveNLOptions()) {
			// setup the tokens before which new line should be removed
			this.fRemoveNLBeforeTokensContainer.setEnabled(enable);
			this.fRemoveNLBeforeTokens.setEnabled(enable, this.fRemoveNLBeforeTokensContainer);

			// setup the tokens after which new line should be removed
			this.fRemoveNLAfterTokensContainer.setEnabled(enable);
			this.fRemoveNLAfterTokens.setEnabled(enable, this.fRemoveNLAfterTokensContainer);
		}
	}

	/**
	 * Process a preference changed notification.
	 *
	 * @param preferenceName
	 *            - key name from the preferences model of the preference
	 */
	@Override
	public void processPreferenceChanged(final String preferenceName) {

		// Each key must match the key given to the editor when it was created. A key that matches
		// no branch only reaches the super call, so the model is not updated for it.
		if (preferenceName.equals("format.whitespace.trim_end_of_line")) {
			// notify the preferences model of the change in this option
			this.fPreferences.changePreference(preferenceName, this.fTrimEndOfLineWSEnable.getBooleanValue());
		} else if (preferenceName.equals("format.whitespace.trim_whitespace_line")) {
			// notify the preferences model of the change in this option
			this.fPreferences.changePreference(preferenceName, this.fTrimWhitespaceLineEnable.getBooleanValue());
		} else if (preferenceName.equals("format.whitespace.compact")) {
			// notify the preferences model of the change in this option
			this.fPreferences.changePreference(preferenceName, this.fCompactWSEnable.getBooleanValue());
		} else if (preferenceName.equals("format.whitespace.compact_consecutive_empty_lines")) {
			// notify the preferences model of the change in this option
			this.fPreferences.changePreference(preferenceName, this.fCompactConsecutiveEmptyLinesEnable.getBooleanValue());
		} else if (preferenceName.equals("format.whitespace.maximum_nof_consecutive_empty_lines")) {
			// notify the preferences model of the change in this option
			this.fPreferences.changePreference(preferenceName, this.fMaximumNofConsecutiveEmptyLines.getIntValue());
		} else if (preferenceName.equals("format.whitespace.add_before")) {
			// notify the preferences model of the change in this option
			this.fPreferences.changePreference(preferenceName, this.fAddWhitespaceBeforeTokens.getStringValue());
		} else if (preferenceName.equals("format.whitespace.add_after")) {
			// notify the preferences model of the change in this option
			this.fPreferences.changePreference(preferenceName, this.fAddWhitespaceAfterTokens.getStringValue());
		} else if (preferenceName.equals("format.whitespace.remove_nl_before")) {
			// notify the preferences model of the change in this option
			this.fPreferences.changePreference(preferenceName, this.fRemoveNLBeforeTokens.getStringValue());
		} else if (preferenceName.equals("format.whitespace.remove_nl_after")) {
			// notify the preferences model of the change in this option
			this.fPreferences.changePreference(preferenceName, this.fRemoveNLAfterTokens.getStringValue());
		}

		// Runs after the model has received the new value, so base-class handling sees the updated
		// preference.
		super.processPreferenceChanged(preferenceName);
	}
}
