/*
 * Builds a field-editor preference page whose editors read and write the plugin's preference store
 * under string keys. The editors sit in titled groups for scalability limits, tooltips, code
 * formatting and mark occurrences, plus a find-and-replace group that is created only on Linux.
 * The JFace page calls createFieldEditors when it builds its contents; that method creates each
 * group on the field editor parent, puts editors inside the groups, and registers each editor with
 * addField so the base class loads, validates and stores its value. Two helpers turn PrefConst
 * string arrays into the label/value pairs a combo needs, and dispose releases the groups and some
 * editors before delegating to the base class.
 */
package ro.evvono.dvt.ui.editor;

import org.apache.commons.lang.SystemUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PreferencesUtil;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.startup.core.EclipseUtils;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.utils.FloatFieldEditor;
import ro.evvono.dvt.utils.IntegerFieldEditor;

/**
 * General editors preference page
 */
public class EditorsPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	public static final String ID = "ro.evvono.dvt.EditorsPreferencePage"; //$NON-NLS-1$
	private Link fTextEditorsLink;
	private Group scalability;
	private FloatFieldEditor maximumSizeOfFile;
	private IntegerFieldEditor codeFormattingMaxLinesField;
	private Group fCodeFormattingGroup;
	private ComboFieldEditor fAutoformatOnPaste;
	private FloatFieldEditor fMaximumSizeOfFile;
	/**
	 * Passed both to the numeric editors' constructors and to setTextLimit for the file size, code
	 * formatting and mark occurrences fields, so at most 8 characters can be typed in them.
	 */
	private static final int MAX_NUMBER_OF_CHARACTERS = 8;
	private IntegerFieldEditor fMaximumWaveformLength;
	private static final int MAX_WAVEFORM_SIZE_WIDTH = 8;
	private IntegerFieldEditor tooltipMaxNoChars;
	private static final int MAX_TOOLTIP_SIZE_WIDTH = 8;
	private Group fTooltip;
	private ComboFieldEditor fTooltipFormatter;
	private BooleanFieldEditor fTooltipParamDefaultValue;
	private BooleanFieldEditor fAutoDetectIndentation;
	private Group fMarkOccurences;
	private IntegerFieldEditor fMarkOccurencesNofLinesField;
	private IntegerFieldEditor fMarkOccurencesNofMatchesField;
	private IntegerFieldEditor fMarkOccurencesNofMatchesPerLineField;
	private BooleanFieldEditor fMarkOccurencesMatchPartialOccurences;
	private Group fFindAndReplace;
	private BooleanFieldEditor fPreserveClipboardSelection;

	public EditorsPreferencePage() {
		// GRID makes the base class lay field editors out in a grid and adjust its column count to
		// the editor that needs the most columns.
		super(GRID);
		// The store has to be set here, before createFieldEditors runs, because the base class
		// hands this page's store to every added editor for loading and saving.
		setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
		setDescription("General settings for all DVT editors"); //$NON-NLS-1$
	}

	@Override
	public void init(IWorkbench uwb) {
		/* Not used */
	}

	@Override
	protected void createFieldEditors() {
		// Each group is a direct child of the field editor parent and spans two columns of its
		// grid. It grabs extra width but not extra height, so groups stack vertically at their
		// natural height.
		scalability = new Group(getFieldEditorParent(), SWT.SHADOW_ETCHED_IN);
		GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(scalability);
		GridDataFactory.fillDefaults().align(GridData.FILL, GridData.FILL)
				.grab(true, false).span(2, 0).applyTo(scalability);
		scalability.setText("Scalability");

		// Each editor gets its own composite because a JFace field editor installs its own
		// GridLayout on the parent it is created in. Sharing one parent would let later editors
		// change the layout of earlier ones.
		Composite maximumSizeOfFileContainer = new Composite(scalability, SWT.NONE);
		GridDataFactory.fillDefaults().align(GridData.FILL, GridData.FILL)
				.grab(true, true).span(2, 0)
				.applyTo(maximumSizeOfFileContainer);
		maximumSizeOfFile = new FloatFieldEditor(
				"editor.maxiumSizeOfFile",
				"Confirm opening files larger than (MB)",
				MAX_NUMBER_OF_CHARACTERS, maximumSizeOfFileContainer);
		// With empty strings disallowed, a blank field makes the editor invalid, and the page then
		// cannot be applied until a value is entered.
		maximumSizeOfFile.setEmptyStringAllowed(false);
		maximumSizeOfFile.setTextLimit(MAX_NUMBER_OF_CHARACTERS);
		addField(maximumSizeOfFile);

		Composite codeFormattingContainer = new Composite(scalability, SWT.NONE);
		GridDataFactory.fillDefaults().align(GridData.FILL, GridData.FILL)
				.grab(true, true).span(2, 0)
				.applyTo(codeFormattingContainer);
		codeFormattingMaxLinesField = new IntegerFieldEditor(
				"disable.codeformatting",
				"Disable code formatting in files with more than (lines)",
				MAX_NUMBER_OF_CHARACTERS, codeFormattingContainer);
		codeFormattingMaxLinesField.setEmptyStringAllowed(false);
		codeFormattingMaxLinesField.setTextLimit(MAX_NUMBER_OF_CHARACTERS);
		addField(codeFormattingMaxLinesField);

		// Wavedrome size
		Composite container = new Composite(scalability, SWT.NONE);
		GridDataFactory.fillDefaults().align(GridData.FILL, GridData.FILL)
				.grab(true, true).span(2, 0).applyTo(container);
		fMaximumWaveformLength = new IntegerFieldEditor(
				"wavedrom.waveform.size",
				"Disable preview in tooltips and Inspect View for "
						+ "WaveDrom  descriptions larger than (chars)",
				MAX_WAVEFORM_SIZE_WIDTH, container);
		addField(fMaximumWaveformLength);

		// Tooltip size
		Composite tooltipMaxNoCharacters = new Composite(scalability,
				SWT.NONE);
		GridDataFactory.fillDefaults().align(GridData.FILL, GridData.FILL)
				.grab(true, true).span(2, 0)
				.applyTo(tooltipMaxNoCharacters);
		tooltipMaxNoChars = new IntegerFieldEditor(
				"tooltip.size",
				"Trim comments displayed in tooltips to (chars)",
				MAX_TOOLTIP_SIZE_WIDTH, tooltipMaxNoCharacters);
		tooltipMaxNoChars.setEmptyStringAllowed(false);
		tooltipMaxNoChars.setTextLimit(MAX_TOOLTIP_SIZE_WIDTH);
		addField(tooltipMaxNoChars);

		//Tooltip
		fTooltip = new Group(getFieldEditorParent(), SWT.SHADOW_ETCHED_IN);
		GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(fTooltip);
		GridDataFactory.fillDefaults().align(GridData.FILL, GridData.FILL)
				.grab(true, false).span(2, 0).applyTo(fTooltip);
		fTooltip.setText("Tooltip");

		Composite tooltipFormatterContainer = new Composite(fTooltip, SWT.NONE);
		// Each row is {label, value}. Both halves are the same string, so the value stored in the
		// preference is exactly the name shown in the combo.
		String [][] optionNames=getFormattersNameAndId();
		fTooltipFormatter = new ComboFieldEditor("tooltipMarkupLanguage",
				"Markup language", optionNames,
				tooltipFormatterContainer);
		addField(fTooltipFormatter);

		Composite tooltipParamDefaultValue = new Composite(fTooltip, SWT.NONE);
		fTooltipParamDefaultValue = new BooleanFieldEditor(
				"Display parameter default value alongside actual value",
				"Display parameter default value alongside actual value",
				tooltipParamDefaultValue);
		addField(fTooltipParamDefaultValue);
		
		// When no working browser is available, the markup combo is disabled but is still
		// registered, so its stored value is kept. A note spanning both columns explains that
		// comments will appear verbatim.
		if (!EclipseUtils.hasWorkingBrowser()) {

			// some platforms do not support SWT browsers
			fTooltipFormatter.setEnabled(false,
					tooltipFormatterContainer);
			Composite noteContainer = new Composite(fTooltip, SWT.NONE);
			GridLayoutFactory.fillDefaults().applyTo(noteContainer);
			GridDataFactory.fillDefaults().grab(true, false).span(2, 1)
					.applyTo(noteContainer);
			createNoteComposite(fTooltip.getFont(), noteContainer, "Note:",
					"The browser component needed to display rich formatted "
							+ "tooltips is not supported by your OS.\n"
							+ "Comments will be displayed in Verbatim.");
		}

		// Code Formatting settings
		fCodeFormattingGroup = new Group(getFieldEditorParent(), SWT.SHADOW_ETCHED_IN);
		GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(fCodeFormattingGroup);
		GridDataFactory.fillDefaults().align(GridData.FILL, GridData.FILL)
				.grab(true, false).span(2, 0).applyTo(fCodeFormattingGroup);
		fCodeFormattingGroup.setText("Code Formatting");
		
		// SWT.WRAP together with a small widthHint of 100 and horizontal grab lets the sentence
		// wrap to the group's width instead of widening the whole page to fit it.
		fTextEditorsLink=new Link(fCodeFormattingGroup,SWT.WRAP);
		GridData gd=new GridData(SWT.FILL,SWT.CENTER,true,false,2,1);
		gd.widthHint=100;
		fTextEditorsLink.setLayoutData(gd);
		fTextEditorsLink.setText("Overrides Insert Spaces for Tabs and Tab Width from "
				+ "<a href=\"org.eclipse.ui.preferencePages.GeneralTextEditor\">Text Editors</a>"
				+ " preference page based on the file contents.");
		fTextEditorsLink.setFont(fCodeFormattingGroup.getFont());
		DVTUiUtils.setPlatformLinkColor(fTextEditorsLink);
		fTextEditorsLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// e.text is the href of the clicked anchor, which is the Text Editors page id, so
				// the dialog opens on that page. Passing null for the displayed ids leaves all
				// pages available.
				PreferencesUtil
						.createPreferenceDialogOn(fTextEditorsLink.getShell(),
								e.text, null, null);
			}
		});

		Composite autoDetectIndentation = new Composite(fCodeFormattingGroup, SWT.NONE);
		fAutoDetectIndentation = new BooleanFieldEditor(
				"format.indent.auto_detect",
				"Auto-detect indentation",
				autoDetectIndentation);
		this.addField(fAutoDetectIndentation);

		Composite autoformatOnPasteContainer = new Composite(
				fCodeFormattingGroup, SWT.NONE);
		fAutoformatOnPaste = new ComboFieldEditor(
				"format.format_on_paste",
				"Automatically format the code pasted from clipboard",
				getAutoformatOnPasteOptions(), autoformatOnPasteContainer);
		this.addField(fAutoformatOnPaste);

		// Mark occurrences settings
		fMarkOccurences = new Group(getFieldEditorParent(), SWT.SHADOW_ETCHED_IN);
		GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(fMarkOccurences);
		GridDataFactory.fillDefaults().align(GridData.FILL, GridData.FILL)
				.grab(true, false).span(2, 0).applyTo(fMarkOccurences);
		fMarkOccurences.setText("Mark occurrences");
		// Applies the dialog font to this group and its child controls; none of the other groups
		// get this call.
		Dialog.applyDialogFont(fMarkOccurences);
		Composite markOccurencesContainer = new Composite(fMarkOccurences, SWT.NONE);
		GridDataFactory.fillDefaults().align(GridData.FILL, GridData.FILL)
				.grab(true, true).span(2, 0).applyTo(markOccurencesContainer);

		fMarkOccurencesMatchPartialOccurences = new BooleanFieldEditor(
				"editor.markOccurencesMatchPartialWords",
				"Match partial words",
				markOccurencesContainer);
		this.addField(fMarkOccurencesMatchPartialOccurences);

		fMarkOccurencesNofLinesField = new IntegerFieldEditor(
				"editor.markOccurencesNumberOfLines",
				"Maximum number of lines in file", MAX_NUMBER_OF_CHARACTERS,
				markOccurencesContainer);
		fMarkOccurencesNofLinesField.setEmptyStringAllowed(false);
		fMarkOccurencesNofLinesField.setTextLimit(MAX_NUMBER_OF_CHARACTERS);
		this.addField(fMarkOccurencesNofLinesField);

		fMarkOccurencesNofMatchesField = new IntegerFieldEditor(
				"editor.markOccurencesNumberOfMatches",
				"Maximum number of matches", MAX_NUMBER_OF_CHARACTERS,
				markOccurencesContainer);
		fMarkOccurencesNofMatchesField.setEmptyStringAllowed(false);
		fMarkOccurencesNofMatchesField.setTextLimit(MAX_NUMBER_OF_CHARACTERS);
		this.addField(fMarkOccurencesNofMatchesField);

		fMarkOccurencesNofMatchesPerLineField = new IntegerFieldEditor(
				"editor.markOccurencesNumberOfMatchesPerLine",
				"Maximum number of matches per line", MAX_NUMBER_OF_CHARACTERS,
				markOccurencesContainer);
		fMarkOccurencesNofMatchesPerLineField.setEmptyStringAllowed(false);
		fMarkOccurencesNofMatchesPerLineField
				.setTextLimit(MAX_NUMBER_OF_CHARACTERS);
		this.addField(fMarkOccurencesNofMatchesPerLineField);
		
		//only display this option on Linux
		if (SystemUtils.IS_OS_LINUX) {
			// Off Linux, fFindAndReplace and fPreserveClipboardSelection stay null, which the null
			// checks in dispose allow for.
			fFindAndReplace = new Group(getFieldEditorParent(), SWT.SHADOW_ETCHED_IN);
			GridLayoutFactory.fillDefaults().margins(5, 5)
					.applyTo(fFindAndReplace);
			GridDataFactory.fillDefaults().align(GridData.FILL, GridData.FILL)
					.grab(true, false).span(2, 0).applyTo(fFindAndReplace);
			fFindAndReplace.setText("Find and Replace");
			fPreserveClipboardSelection = new BooleanFieldEditor(
					"ro.evvono.dvt.PRESERVE_CLIPBOARD_CONTENT",
					"Preserve selection clipboard content",
					fFindAndReplace);
			this.addField(fPreserveClipboardSelection);
		}
	}
	/**
	 * Get the markup languages supported in tool-tips
	 * 
	 * @return a list with the supported markup languages
	 */
	private String [][] getFormattersNameAndId(){
		// Builds a len×2 array with one row per PrefConst markup language. An empty constant array
		// yields a combo with no entries.
		int len=PrefConst.TOOLTIP_MARKUP_LANGUAGES.length;
		String [][] result=new String[len][2];
		for(int i=0; i<len; i++){
			result[i][0]=PrefConst.TOOLTIP_MARKUP_LANGUAGES[i];
			result[i][1]=PrefConst.TOOLTIP_MARKUP_LANGUAGES[i];
		}
		return result;
	}

	/**
	 * Gets the options for formatting code pasted from clipboard.
	 * 
	 * @return the options
	 */
	private String[][] getAutoformatOnPasteOptions() {
		// Same pairing as for markup languages: each paste-format option becomes both the shown
		// label and the stored value.
		int len=PrefConst.CF_AUTOFORMAT_ON_PASTE_OPTIONS.length;
		String [][] result=new String[len][2];
		for(int i=0; i<len; i++){
			result[i][0]=PrefConst.CF_AUTOFORMAT_ON_PASTE_OPTIONS[i];
			result[i][1]=PrefConst.CF_AUTOFORMAT_ON_PASTE_OPTIONS[i];
		}
		return result;
	}
	
	/**
	 * Disposing an SWT group also disposes every child widget, including the composites that hold
	 * editor controls. The null checks cover widgets that were never built, such as the Linux-only
	 * group or all of them if createFieldEditors never ran, and super.dispose runs last so the
	 * base class does its own cleanup afterwards.
	 */
	@Override
	public void dispose() {
		if (scalability != null) {
			scalability.dispose();
		}
		if (fCodeFormattingGroup != null) {
			fCodeFormattingGroup.dispose();
		}
		if (fMaximumSizeOfFile != null) {
			fMaximumSizeOfFile.dispose();
		}
		if (fMaximumWaveformLength != null) {
			fMaximumWaveformLength.dispose();
		}
		if (fTooltipParamDefaultValue != null) {
			fTooltipParamDefaultValue.dispose();
		}
		if (fMarkOccurences != null) {
			fMarkOccurences.dispose();
		}
		if (fFindAndReplace != null) {
			fFindAndReplace.dispose();
		}
		if (fPreserveClipboardSelection != null) {
			fPreserveClipboardSelection.dispose();
		}
		super.dispose();
	}



}
