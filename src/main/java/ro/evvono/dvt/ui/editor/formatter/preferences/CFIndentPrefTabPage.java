/*
 * Builds the indentation tab of the formatter preferences, where each combo, checkbox, text field,
 * checkable table and macro list mirrors one "format.indent.*" key held by fPreferences.
 * doCreatePreferences lays out the widgets. Many groups appear only when the matching
 * fPreferences.has… query returns true, and setEnabled and performDefaults repeat those same
 * queries before touching the optional fields, which stay null otherwise. Combos load their
 * selection from the preference store by mapping an int constant to an item index. Each listener
 * registered here calls processPreferenceChanged, which turns the widget's current state back into
 * a value, passes it to fPreferences.changePreference and then calls the base class.
 */
package ro.evvono.dvt.ui.editor.formatter.preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.ui.preferences.BooleanFieldEditor2;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.utils.IntegerFieldEditor;

/**
 * Gives an easy way to choose where the Begin and Else statements are located,
 * relative to their parent statements.
 */
public class CFIndentPrefTabPage extends CFBasePrefTabPage {

	/**
	 * Only hands both objects to the base page. No widgets exist until doCreatePreferences runs,
	 * so every widget field below stays null until then.
	 */
	public CFIndentPrefTabPage(CFPreferences prefs,
			CFPreferencesPage prefPage) {
		super(prefs, prefPage);
	}

	/**
	 * Combo item texts for the "begin" placement. processPreferenceChanged compares the selected
	 * item against these strings, so changing one text changes both what is shown and what is
	 * matched.
	 */
	private static String BEGIN_NEW_LINE_TEXT = "On a new line";
	private static String BEGIN_SAME_LINE_TEXT = "On the same line";
	private static String BEGIN_NEW_LINE_AND_INDENT_TEXT = "On a new line and indent";

	/**
	 * The else texts equal the begin texts, but they live in a separate combo and are matched only
	 * inside the "format.indent.else" branch, so they cannot be confused with each other.
	 */
	private static String ELSE_NEW_LINE_TEXT = "On a new line";
	private static String ELSE_SAME_LINE_TEXT = "On the same line";
	
	/**
	 * Parameter layout item texts. These are also used as case labels in the string switch of
	 * processPreferenceChanged, which is why they are compile-time constants.
	 */
	private static final String PARAMS_IN_LINE = "More per line";
	private static final String PARAMS_NEW_LINE_OPEN_PAREN_NEXT_LINE = "One per line (open parenthesis on the next line)";
	private static final String PARAMS_NEW_LINE_OPEN_PAREN_SAME_LINE = "One per line (open parenthesis on the same line)";
	
	/**
	 * Row holding the "more per line if less than" checkbox and threshold. It is created only when
	 * fPreferences.hasParametersOptions() is true, and setEnabled reads it only under that same
	 * check.
	 */
	private Composite fMorePerLineIfLessThanContainer; // the row

	private Composite fMorePerLineIfLessThanCheckboxContainer; // the container
																// in which the
																// checkbox
																// resides
	private BooleanFieldEditor2 fMorePerLineIfLessThanCheckbox;

	/**
	 * Holds the threshold field separately so setEnabled can grey it out on its own when the
	 * checkbox is unchecked.
	 */
	private Composite fMorePerLineIfLessThanThresholdContainer;
	private IntegerFieldEditor fMorePerLineIfLessThanThreshold;
	
	/**
	 * Preprocessing item texts, listed in the order they are added to fComboPreproc. That order
	 * fixes the indexes the load switch selects.
	 */
	private static final String PREPROC_INDENT = "Indent";
	private static final String PREPROC_INDENT_CONTENT = "Indent and increase indentation level";
	private static final String PREPROC_INDENT_CONTENT_EXCEPT_FIRST = "Indent and increase indentation level - except first";
	private static final String PREPROC_RESET_INDENT = "Move at first column";
	
	/**
	 * Two-column grid shared by the begin, else, parameters and preprocessing rows, with the label
	 * in the first column and the combo in the second.
	 */
	private Composite fComboContainer;

	private Label fLabelBegin;
	private Combo fComboBegin;

	private Label fLabelElse;
	private Combo fComboElse;
	
	private Label fLabelParam;
	private Combo fComboParam;
	
	private Label fLabelPreproc;
	private Combo fComboPreproc;
	
	/**
	 * Each checkbox option below gets its own row composite, because the editor's setEnabled call
	 * in this page takes the composite the editor was created in.
	 */
	private Composite fPreserveSLCommentAtLineZeroEnableContainer; // the row
	private BooleanFieldEditor2 fPreserveSLCommentAtLineZeroEnable;
	
	private Composite fIndentMLCommentsEnableContainer; // the row
	private BooleanFieldEditor2 fIndentMLCommentsEnable;
	
	private Composite fIndentSkipAssignsEnableContainer; // the row
	private BooleanFieldEditor2 fIndentSkipAssignsEnable;
	
	private Composite fIndentSkipMLMacroDefsEnableContainer; // the row
	private BooleanFieldEditor2 fIndentSkipMLMacroDefsEnable;
	
	private Composite fAddNewLineAfterBeginAndBeforeEndContainer; // the row
	private BooleanFieldEditor2 fAddNewLineAfterBeginAndBeforeEndEnable;
	
	private Composite fAddNewLineAfterEndContainer; // the row
	private BooleanFieldEditor2 fAddNewLineAfterEndEnable;

	/**
	 * The ignore-lines text editor always exists, unlike most options here, so setEnabled and
	 * processPreferenceChanged use it without a guard.
	 */
	private Composite fIgnoreLinesStartingWithTokensContainer; // the row
	private StringFieldEditor fIgnoreLinesStartingWithTokens;

	/**
	 * Checkable table of no-indent keywords. Each row's data is the CFNoIndentDefinition it shows.
	 */
	private Composite fSkipIndentationContainer;
	private Label fSkipIndentationLabel;
	private Table fNoIndentationTable;
	
	/**
	 * Scratch slots written by createMacrosPrefs and read right afterwards by each
	 * create…MacrosPrefs caller. They point to the most recently built macro group only, so the
	 * copy into the group's own fields must follow each createMacrosPrefs call immediately.
	 */
	private Text fTmpMacrosNewMacroText;
	private List fTmpMacrosList;
	
	//Begin implicit semi macros
	private Composite fImplicitSemiMacrosContainer; // the container
	/**
	 * Widgets of one macro group. processPreferenceChanged serializes the list's items, and
	 * performDefaults clears the text and reloads the list.
	 */
	private Label fImplicitSemiMacrosLabel;
	private Text fImplicitSemiMacrosNewMacroText;
	private List fImplicitSemiMacrosList;
	//End implicit semi macros
	
	//Begin open scope macros
	private Composite fOpenScopeMacrosContainer; // the container
	private Label fOpenScopeMacrosLabel;
	private Text fOpenScopeMacrosNewMacroText;
	private List fOpenScopeMacrosList;
	//End open scope macros
	
	//Begin close scope macros
	private Composite fCloseScopeMacrosContainer; // the container
	private Label fCloseScopeMacrosLabel;
	private Text fCloseScopeMacrosNewMacroText;
	private List fCloseScopeMacrosList;
	//End close scope macros
	
	@Override
	protected void doCreatePreferences(Composite page) {

		// The link is added before any container, so it comes first on the page.
		addTextEditorsLink(page);
		
		// The four combo groups are created in order, so their rows appear as begin, else,
		// parameters, the more-per-line row, then preprocessing. A group whose has… check fails
		// adds no row.
		fComboContainer = createContainer(page, 2);

		createBeginPrefs(fComboContainer);
		createElsePrefs(fComboContainer);
		createParametersPrefs(fComboContainer);
		createMorePerLineIfLessThanPrefs(fComboContainer);
		cretePreprocessingPrefs(fComboContainer);
		// The remaining groups each create their own container directly on the page, below the
		// combo grid, in the order of these calls.
		createIndentSkipMLMacroDefsPrefs(page);
		createPreserveSLCommentsAtColumnZeroPrefs(page);
		createIndentMLCommentsPrefs(page);
		createIndentSkipAssignsPrefs(page);
		createAddNewLineAfterBeginAndBeforeEnd(page);
		createAddNewLineAfterEnd(page);
		createIngoreLinesStartingWithPrefs(page);
		createSkipIndentationPrefs(page);
		
		//Begin implicit semi macros
		createImplicitSemiMacrosPrefs(page);
		//End implicit semi macros
		
		//Begin open scope macros
		createOpenScopeMacrosPrefs(page);
		//End open scope macros
		
		//Begin close scope macros
		createCloseScopeMacrosPrefs(page);
		//End close scope macros
	}
	
	/**
	 * The label and combo go into fComboContainer directly, which is also the argument the only
	 * caller passes. The label text comes from fPreferences instead of a fixed string.
	 */
	private void createBeginPrefs(Composite page) {
		fLabelBegin = createPreComboLabel(fComboContainer, fPreferences.getBeginKeywordText());
		fComboBegin = createCombo(fComboContainer);
		fComboBegin.add("Leave as is");
		fComboBegin.setData("Leave as is", null);
		fComboBegin.add(BEGIN_NEW_LINE_TEXT);
		fComboBegin.setData(BEGIN_NEW_LINE_TEXT, null);
		fComboBegin.add(BEGIN_SAME_LINE_TEXT);
		fComboBegin.setData(BEGIN_SAME_LINE_TEXT, null);
		
		// The fourth entry is optional. When it is absent, the combo holds three items and the
		// load switch and processPreferenceChanged both check the same flag.
		if (fPreferences.hasBeginPrefNewLineAndIndent()) {
			fComboBegin.add(BEGIN_NEW_LINE_AND_INDENT_TEXT);
			fComboBegin.setData(BEGIN_NEW_LINE_AND_INDENT_TEXT, null);
		}

		// Each stored value selects the combo entry in the same order. Any unknown value falls back
		// to the first entry.
		int pref = getPreferenceStore().getInt("format.indent.begin");
		
		// Example: if the store holds CF_INDENT_BEGIN_SAME_LINE, index 2 is selected, which shows
		// BEGIN_SAME_LINE_TEXT, and a later selection change maps that text back to the same
		// constant.
		switch (pref) {
			case PrefConst.CF_INDENT_BEGIN_LEAVE_AS_IS:
				fComboBegin.select(0);
				break;
			case PrefConst.CF_INDENT_BEGIN_NEW_LINE:
				fComboBegin.select(1);
				break;
			case PrefConst.CF_INDENT_BEGIN_SAME_LINE:
				fComboBegin.select(2);
				break;
			// CF_INDENT_BEGIN_NEW_LINE_AND_INDENT maps to index 3 only when the fourth entry was
			// added above. Otherwise the combo has just three items, so it falls back to index 0.
			case PrefConst.CF_INDENT_BEGIN_NEW_LINE_AND_INDENT:
				if (fPreferences.hasBeginPrefNewLineAndIndent()) {
					fComboBegin.select(3);
				} else {
					fComboBegin.select(0);
				}
				break;
			default:
				fComboBegin.select(0);
			break;
		}
		
		// Reacting only after the initial select() call keeps loading the stored value from being
		// reported as a user change.
		fComboBegin.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				processPreferenceChanged("format.indent.begin");
			}

			// Default selection, such as pressing Enter in the combo, is handled like a normal
			// selection, so both paths store the value.
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

	}
		
	/**
	 * Without else options, fLabelElse and fComboElse stay null and no row is added to the combo
	 * grid. setEnabled, performDefaults and the else branch of processPreferenceChanged therefore
	 * depend on the same check.
	 */
	private void createElsePrefs(Composite page) {

		if (!fPreferences.hasElseOptions()) {
			return;
		}

		fLabelElse = createPreComboLabel(fComboContainer,"\"else\"");
		fComboElse = createCombo(fComboContainer);
		fComboElse.add("Leave as is");
		fComboElse.setData("Leave as is", null);
		fComboElse.add(ELSE_NEW_LINE_TEXT);
		fComboElse.setData(ELSE_NEW_LINE_TEXT, null);
		fComboElse.add(ELSE_SAME_LINE_TEXT);
		fComboElse.setData(ELSE_SAME_LINE_TEXT, null);

		// Stored values outside the three known constants fall to index 0, "Leave as is".
		int pref = getPreferenceStore().getInt("format.indent.else");

		switch (pref) {
			case PrefConst.CF_INDENT_ELSE_LEAVE_AS_IS:
				fComboElse.select(0);
				break;
			case PrefConst.CF_INDENT_ELSE_NEW_LINE:
				fComboElse.select(1);
				break;
			case PrefConst.CF_INDENT_ELSE_SAME_LINE:
				fComboElse.select(2);
				break;
			default:
				fComboElse.select(0);
			break;
		}
		
		fComboElse.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				processPreferenceChanged("format.indent.else");
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

	}
	
	/**
	 * Runs with fComboContainer as page, so the label and combo take the next two cells of that
	 * two-column grid.
	 */
	private void createParametersPrefs(Composite page) {

		if (!fPreferences.hasParametersOptions()) {
			return;
		}

		fLabelParam = createPreComboLabel(page, "Parameters");
		fComboParam = createCombo(page);
		fComboParam.add("Leave as is");
		fComboParam.setData("Leave as is", null);
		fComboParam.add(PARAMS_NEW_LINE_OPEN_PAREN_SAME_LINE);
		fComboParam.setData(PARAMS_NEW_LINE_OPEN_PAREN_SAME_LINE, null);
		fComboParam.add(PARAMS_NEW_LINE_OPEN_PAREN_NEXT_LINE);
		fComboParam.setData(PARAMS_NEW_LINE_OPEN_PAREN_NEXT_LINE, null);
		// PARAMS_IN_LINE is added last, at index 3, though it is declared first. The load switch
		// maps CF_INDENT_PARAMS_SAME_LINE to 3 to match this add order, not the declaration order.
		fComboParam.add(PARAMS_IN_LINE);
		fComboParam.setData(PARAMS_IN_LINE, null);

		int pref = getPreferenceStore().getInt("format.indent.params");

		switch (pref) {
			case PrefConst.CF_INDENT_PARAMS_LEAVE_AS_IS:
				fComboParam.select(0);
				break;
			case PrefConst.CF_INDENT_PARAMS_NEW_LINE_OPEN_PAREN_SAME_LINE:
				fComboParam.select(1);
				break;
			case PrefConst.CF_INDENT_PARAMS_NEW_LINE_OPEN_PAREN_NEXT_LINE:
				fComboParam.select(2);
				break;
			case PrefConst.CF_INDENT_PARAMS_SAME_LINE:
				fComboParam.select(3);
				break;
			default:
				fComboParam.select(0);
			break;
		}
		
		fComboParam.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				processPreferenceChanged("format.indent.params");
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

	}
	
	/**
	 * Uses the same has… check as the parameters combo, so this row exists exactly when
	 * fComboParam does. processPreferenceChanged relies on that when it resets these editors from
	 * the parameters branch.
	 */
	private void createMorePerLineIfLessThanPrefs(Composite page) {

		if (!fPreferences.hasParametersOptions()) {
			return;
		}

		// Nested inside the combo grid, below the parameters row. The checkbox and threshold each
		// get their own child composite so they can be enabled separately.
		fMorePerLineIfLessThanContainer = createContainer(page, 0);

		// checkbox
		fMorePerLineIfLessThanCheckboxContainer = new Composite(
				fMorePerLineIfLessThanContainer, SWT.NONE);
		fMorePerLineIfLessThanCheckbox = createBooleanFieldEditor(
				fMorePerLineIfLessThanCheckboxContainer,
				"format.indent.more_per_line_if_less_than_enable",
				"More per line if less than:");
		// addField registers the editor with the base page, which is expected to load and store
		// its value. Nothing here reads the store for it directly.
		addField(fMorePerLineIfLessThanCheckbox);

		fMorePerLineIfLessThanThresholdContainer = new Composite(
				fMorePerLineIfLessThanContainer, SWT.NONE);
		fMorePerLineIfLessThanThreshold = createIntegerFieldEditor(
				fMorePerLineIfLessThanThresholdContainer,
				"format.indent.more_per_line_if_less_than_threshold", "", 3);
		// Limits the accepted threshold to 0 through 100 inclusive.
		fMorePerLineIfLessThanThreshold.setValidRange(0, 100);
		addField(fMorePerLineIfLessThanThreshold);

	}

	/**
	 * Uses the combo grid like the other combo groups. When preprocessing options are off,
	 * fComboPreproc stays null, and setEnabled then skips both the preprocessing row and the
	 * leave-as-is check for multi line macro definitions.
	 */
	private void cretePreprocessingPrefs(Composite page) {

		if (!fPreferences.hasPreprocessingOptions()) {
			return;
		}

		fLabelPreproc = createPreComboLabel(page, "Preprocessing");
		fComboPreproc = createCombo(page);
		fComboPreproc.add("Leave as is");
		fComboPreproc.setData("Leave as is", null);
		
		fComboPreproc.add(PREPROC_INDENT);
		fComboPreproc.setData(PREPROC_INDENT, null);
		
		fComboPreproc.add(PREPROC_INDENT_CONTENT);
		fComboPreproc.setData(PREPROC_INDENT_CONTENT, null);
		
		fComboPreproc.add(PREPROC_INDENT_CONTENT_EXCEPT_FIRST);
		fComboPreproc.setData(PREPROC_INDENT_CONTENT_EXCEPT_FIRST, null);
		
		fComboPreproc.add(PREPROC_RESET_INDENT);
		fComboPreproc.setData(PREPROC_RESET_INDENT, null);

		// Example: a stored CF_INDENT_PREPROC_INDENT_CONTENT selects index 2,
		// PREPROC_INDENT_CONTENT. Any value the switch does not know selects index 0.
		int pref = getPreferenceStore().getInt("format.indent.preproc");

		switch (pref) {
			case PrefConst.CF_INDENT_PREPROC_LEAVE_AS_IS:
				fComboPreproc.select(0);
				break;
			case PrefConst.CF_INDENT_PREPROC_INDENT:
				fComboPreproc.select(1);
				break;
			case PrefConst.CF_INDENT_PREPROC_INDENT_CONTENT:
				fComboPreproc.select(2);
				break;
			case PrefConst.CF_INDENT_PREPROC_RESET_INDENT:
				// The last two values are not in combo order. RESET_INDENT is "Move at first column"
				// at index 4, and INDENT_CONTENT_EXCEPT_FIRST is "except first" at index 3. This
				// must stay in step with the switch in processPreferenceChanged.
				fComboPreproc.select(4);
				break;
			case PrefConst.CF_INDENT_PREPROC_INDENT_CONTENT_EXCEPT_FIRST:
				fComboPreproc.select(3);
				break;
			default:
				fComboPreproc.select(0);
			break;
		}
		
		fComboPreproc.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
			    processPreferenceChanged("format.indent.preproc");
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

	}
	
	/**
	 * Unlike most checkbox options, this one has no has… guard, so its container and editor always
	 * exist and are used without checks elsewhere.
	 */
	private void createPreserveSLCommentsAtColumnZeroPrefs (Composite page) {
		
		fPreserveSLCommentAtLineZeroEnableContainer = createContainer(page, 0);

		fPreserveSLCommentAtLineZeroEnable = createBooleanFieldEditor(
				fPreserveSLCommentAtLineZeroEnableContainer,
				"format.indent.preserve_sl_comment_column_zero",
				"Don't indent single line comments at first column");
		addField(fPreserveSLCommentAtLineZeroEnable);
	}
	
	private void createIndentMLCommentsPrefs (Composite page) {
		
		if (!fPreferences.hasIndentMLCommentsOptions()) {
			return;
		}
		
		fIndentMLCommentsEnableContainer = createContainer(page, 0);

		fIndentMLCommentsEnable = createBooleanFieldEditor(
				fIndentMLCommentsEnableContainer,
				"format.indent.multiline_comments",
				"Indent multi line comments");
		addField(fIndentMLCommentsEnable);
	}
	
	private void createIndentSkipAssignsPrefs (Composite page) {
		
		if (!fPreferences.hasIndentSkipAssignsOptions()) {
			return;
		}
		
		fIndentSkipAssignsEnableContainer = createContainer(page, 0);

		fIndentSkipAssignsEnable = createBooleanFieldEditor(
				fIndentSkipAssignsEnableContainer,
				"format.indent.skip_assigns",
				"Do not indent multi line content of assigns");
		addField(fIndentSkipAssignsEnable);
	}
	
	private void createIndentSkipMLMacroDefsPrefs (Composite page) {
		
		if (!fPreferences.hasIndentSkipMLMacroDefsOptions()) {
			return;
		}
		
		fIndentSkipMLMacroDefsEnableContainer = createContainer(page, 0);

		fIndentSkipMLMacroDefsEnable = createBooleanFieldEditor(
				fIndentSkipMLMacroDefsEnableContainer,
				"format.indent.skip.ml.macro.definitions",
				"Do not indent multi line macro definitions");
		addField(fIndentSkipMLMacroDefsEnable);
	}
	
	private void createAddNewLineAfterBeginAndBeforeEnd (Composite page) {
		
		if (!fPreferences.hasAddNewLineAfterBeginAndBeforeEnd()) {
			return;
		}
		
		fAddNewLineAfterBeginAndBeforeEndContainer = createContainer(page, 0);

		fAddNewLineAfterBeginAndBeforeEndEnable = createBooleanFieldEditor(
				fAddNewLineAfterBeginAndBeforeEndContainer,
				"format.indent.add_new_line_after_begin_and_before_end",
				"Add new line after \"begin\" and before \"end\"");
		addField(fAddNewLineAfterBeginAndBeforeEndEnable);
	}
	
	private void createAddNewLineAfterEnd (Composite page) {
		
		if (!fPreferences.hasAddNewLineAfterEnd()) {
			return;
		}
		
		fAddNewLineAfterEndContainer = createContainer(page, 0);

		fAddNewLineAfterEndEnable = createBooleanFieldEditor(
				fAddNewLineAfterEndContainer,
				"format.indent.add_new_line_after_end",
				"Add new line after \"end\"");
		addField(fAddNewLineAfterEndEnable);
	}
	
	/**
	 * Always created, with a two-column container so the editor's label and text field share one
	 * row.
	 */
	private void createIngoreLinesStartingWithPrefs (Composite page) {
		
		fIgnoreLinesStartingWithTokensContainer = createContainer(page, 2);
		fIgnoreLinesStartingWithTokens = createStringFieldEditor(
				fIgnoreLinesStartingWithTokensContainer, "format.indent.ignore_lines",
				"Ignore lines starting with:");
		addField(fIgnoreLinesStartingWithTokens);
	}
	
	/**
	 * The table lists fPreferences' no-indent definitions and writes checkbox changes straight
	 * back to fPreferences before the preference string is rebuilt.
	 */
	private void createSkipIndentationPrefs(Composite page) {
		
		if (!fPreferences.hasNoIndentKeywordsOptions()) {
			return;
		}
		
		fSkipIndentationContainer = createContainer(page, 2);
		fSkipIndentationLabel = createPreListLabel(fSkipIndentationContainer, "Don\'t increase the indent level on:");
		
		// SWT.CHECK gives each row a checkbox, and SWT.SINGLE allows one selected row. Toggling a
		// checkbox reports a selection event whose detail is SWT.CHECK.
		fNoIndentationTable = new Table(fSkipIndentationContainer, SWT.CHECK | SWT.BORDER | SWT.SINGLE);
		// Spans both columns of the container so the table sits under the label at full width.
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gd.grabExcessHorizontalSpace = true;
		// Starts about ten text lines tall and shrinks to no fewer than five.
		gd.minimumHeight = convertHeightInCharsToPixels(5);
    	gd.heightHint = convertHeightInCharsToPixels(10);
    	fNoIndentationTable.setLayoutData(gd);
    	
    	TableLayout layout = new TableLayout();
    	fNoIndentationTable.setLayout(layout);
    	fNoIndentationTable.setFont(fSkipIndentationContainer.getFont());
    	fNoIndentationTable.setHeaderVisible(false);
        fNoIndentationTable.setLinesVisible(true);
        
        // Null entries are skipped, so the table can have fewer rows than the list. Row order
        // follows the list's iteration order.
        java.util.List<CFNoIndentDefinition> defs = fPreferences.getNoIndentPref();
        for (Iterator<CFNoIndentDefinition> i = defs.iterator(); i.hasNext();) {
			CFNoIndentDefinition def = i.next();
			
			if (def == null) {
				continue;
			}
			
			TableItem item = new TableItem (fNoIndentationTable, SWT.NONE);
			item.setText(def.getName());
			item.setChecked(def.isEnabled());
			// Stores the definition on the row so the listener can recover its name without
			// looking up by row index.
			item.setData(def);
		}
        
        fNoIndentationTable.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// Reacts only to checkbox toggles. Plain row selection has a different detail
				// value and changes nothing.
				if (e.detail == SWT.CHECK && e.item != null && e.item instanceof TableItem) {
					TableItem tableItem = (TableItem) e.item;
					CFNoIndentDefinition data = (CFNoIndentDefinition) tableItem.getData();
					// Updates the definition's enabled state by name first.
					// processPreferenceChanged then rebuilds the stored string from fPreferences,
					// not from the table, so this call must come first.
					fPreferences.enableNoIndentPref(data.getName(), tableItem.getChecked());
					processPreferenceChanged("format.indent.no_indent_keywords");
				}
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
	}
	
	//Begin implicit semi macros
	private void createImplicitSemiMacrosPrefs(Composite page) {
		
		// Without implicit semi support, none of this group's widgets exist, and performDefaults,
		// setEnabled and processPreferenceChanged skip them under the same check.
		if (!fPreferences.hasImplicitSemiOptions()) {
			return;
		}
		
		fImplicitSemiMacrosContainer = createContainer(page, 2);
		fImplicitSemiMacrosLabel = createPreListLabel(fImplicitSemiMacrosContainer, "Implicit semi macros:");
		
		// Builds the text, list and buttons for this key, then the next two lines copy the new
		// widgets out of the shared scratch fields before another group overwrites them.
		createMacrosPrefs(fImplicitSemiMacrosContainer, "format.indent.implicit_semi_macros");
		fImplicitSemiMacrosNewMacroText = fTmpMacrosNewMacroText;
		fImplicitSemiMacrosList = fTmpMacrosList;
	}
	//End implicit semi macros
	
	//Begin open scope macros
	private void createOpenScopeMacrosPrefs(Composite page) {
		
		// The open and close scope groups share one has… check. performDefaults and setEnabled
		// handle both groups inside a single guarded block for that reason.
		if (!fPreferences.hasScopeMacrosOptions()) {
			return;
		}
		
		fOpenScopeMacrosContainer = createContainer(page, 2);
		fOpenScopeMacrosLabel = createPreListLabel(fOpenScopeMacrosContainer, "Open scope macros:");
		
		createMacrosPrefs(fOpenScopeMacrosContainer, "format.indent.open_scope_macros");
		fOpenScopeMacrosNewMacroText = fTmpMacrosNewMacroText;
		fOpenScopeMacrosList = fTmpMacrosList;
	}
	//End open scope macros
	
	//Begin close scope macros
	private void createCloseScopeMacrosPrefs(Composite page) {
		
		if (!fPreferences.hasScopeMacrosOptions()) {
			return;
		}
		
		fCloseScopeMacrosContainer = createContainer(page, 2);
		fCloseScopeMacrosLabel = createPreListLabel(fCloseScopeMacrosContainer, "Close scope macros:");
		
		createMacrosPrefs(fCloseScopeMacrosContainer, "format.indent.close_scope_macros");
		fCloseScopeMacrosNewMacroText = fTmpMacrosNewMacroText;
		fCloseScopeMacrosList = fTmpMacrosList;
	}
	//End close scope macros
	
	private void createMacrosPrefs(Composite macrosContainer, final String prefConst) {
		// Lays out a two-column grid: the left column stacks the new-macro text above the macro
		// list, and the right column holds the Add and Remove buttons. The list starts with the
		// stored comma-separated value of prefConst, sorted by fPreferences. Both button listeners
		// capture prefConst and this group's own widgets, so each group updates only its own key.
		Composite tableComposite = new Composite (macrosContainer, SWT.NONE);
		GridLayout tableLayout = new GridLayout();
		tableLayout.numColumns = 2;
		tableLayout.marginWidth = 0;
		
		tableComposite.setLayout(tableLayout);
		GridData tableGridData = new GridData(GridData.FILL_BOTH);
		tableGridData.minimumHeight = convertHeightInCharsToPixels(5);
	    tableComposite.setLayoutData(tableGridData);
	    tableComposite.setFont(macrosContainer.getFont());
	    
	    Composite textsComposite = new Composite (tableComposite, SWT.NONE);
	    GridLayout textsGL = new GridLayout();
	    textsGL.marginWidth = 0;
	    textsComposite.setLayout(textsGL);
	    GridData textsCompositeLayoutData = new GridData(GridData.FILL_HORIZONTAL);
	    textsCompositeLayoutData.verticalAlignment = SWT.CENTER;
	    textsComposite.setLayoutData(textsCompositeLayoutData);
	    
	    // Assigned to the shared scratch field, which the caller copies into its own field once
	    // this method returns.
	    fTmpMacrosNewMacroText = new Text(textsComposite, SWT.BORDER);
	    GridData newMacroGridData = new GridData(GridData.FILL_HORIZONTAL);
	    newMacroGridData.grabExcessHorizontalSpace = true;
	    fTmpMacrosNewMacroText.setLayoutData(newMacroGridData);
	    fTmpMacrosNewMacroText.setFont(tableComposite.getFont());
		
	    // SWT.SINGLE means at most one macro is selected, which is what the Remove handler's
	    // single index expects.
	    fTmpMacrosList = new List (textsComposite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
	    GridData macrosListGridData = new GridData(GridData.FILL_HORIZONTAL);
	    macrosListGridData.grabExcessHorizontalSpace = true;
	    macrosListGridData.minimumHeight = convertHeightInCharsToPixels(5);
	    macrosListGridData.heightHint = convertHeightInCharsToPixels(10);
	    fTmpMacrosList.setLayoutData(macrosListGridData);
	    fTmpMacrosList.setFont(tableComposite.getFont());
	    
	    java.util.ArrayList<String> isml = fPreferences.getSortedCommaSeparatedProperty(prefConst, false);
	    // setItems replaces any existing items with the stored values as loaded.
	    String [] ismv = isml.toArray(new String[isml.size()]);
		fTmpMacrosList.setItems(ismv);
	    
	    Composite buttons = new Composite (tableComposite, SWT.NONE);
	    buttons.setLayout(new GridLayout());
	    GridData layoutData = new GridData(GridData.FILL_VERTICAL);
	    layoutData.verticalAlignment = SWT.CENTER;
	    buttons.setLayoutData(layoutData);
	    
	    Button newBtn = new Button (buttons, SWT.PUSH);
	    newBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    newBtn.setText("Add");
	    // The adapter receives the text and list now, so the handler keeps pointing at this
	    // group's widgets even after a later call replaces fTmpMacrosNewMacroText and
	    // fTmpMacrosList.
	    newBtn.addSelectionListener(new MacrosSelectionAdapter(fTmpMacrosNewMacroText, fTmpMacrosList) {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// The input is trimmed and the field is cleared before the empty check, so even
				// whitespace-only input leaves the field empty.
				String text = newMacroText.getText().trim();
				newMacroText.setText("");
				
				if (text == null || text.isEmpty()) {
					return;
				}
				
				// The new item is added and then the whole list is re-sorted case-insensitively.
				// For example, with "beta" and "Gamma" present, adding "Alpha" gives Alpha, beta,
				// Gamma.
				macrosList.add(text);
				
				String[] values = macrosList.getItems();
				Arrays.sort(values, String.CASE_INSENSITIVE_ORDER);
				macrosList.setItems(values);
				
				// The sorted list items are serialized by processPreferenceChanged, so the stored
				// value follows the order now shown.
				processPreferenceChanged(prefConst);
			}
		});
	    
	    Button deleteBtn = new Button (buttons, SWT.PUSH);
	    deleteBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    deleteBtn.setText("Remove");
	    deleteBtn.addSelectionListener(new MacrosSelectionAdapter (fTmpMacrosNewMacroText, fTmpMacrosList) {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// getSelectionIndex returns -1 when nothing is selected, and the range check turns
				// that into a no-op with no preference update.
				int selectionIndex = macrosList.getSelectionIndex();
				
				if (selectionIndex >= 0 && selectionIndex < macrosList.getItems().length) {
					macrosList.remove(macrosList.getSelectionIndex());
					processPreferenceChanged(prefConst);
				}
			}
		});
	}
	
	/**
	 * Base for the Add and Remove handlers. It carries the Text and List of one macro group as
	 * fields, so an anonymous subclass built inside createMacrosPrefs works on the widgets that
	 * existed when it was created.
	 */
	static abstract class MacrosSelectionAdapter extends SelectionAdapter {
		
		public Text newMacroText;
		public List macrosList;

		MacrosSelectionAdapter (Text newMacroText, List macrosList) {
			this.newMacroText = newMacroText;
			this.macrosList = macrosList;
		}
	}
	
	/**
	 * Runs the base reset first, then restores each stored value this page handles and brings its
	 * widgets in line. Optional groups are reset only under the same has… checks used when
	 * creating them, since their widgets are null otherwise.
	 */
	@Override
	protected void performDefaults() {
		super.performDefaults();
		
		fPreferences.restoreDefaultInt("format.indent.begin");
		// The combo is set to its first entry, "Leave as is", no matter which default
		// restoreDefaultInt put back in the store.
		fComboBegin.select(0);
		
		if (fPreferences.hasElseOptions()) {
			fPreferences.restoreDefaultInt("format.indent.else");
			fComboElse.select(0);
		}
		
		if (fPreferences.hasParametersOptions()) {
			fPreferences.restoreDefaultInt("format.indent.params");
			// The more-per-line checkbox and threshold are restored only in fPreferences here.
			// Their editors are registered with addField, which leaves their display to the base
			// reset.
			fPreferences.restoreDefaultBoolean("format.indent.more_per_line_if_less_than_enable");
			fPreferences.restoreDefaultInt("format.indent.more_per_line_if_less_than_threshold");
			
			fComboParam.select(0);
		}
		
		if (fPreferences.hasPreprocessingOptions()) {
			fPreferences.restoreDefaultInt("format.indent.preproc");
			fComboPreproc.select(0);
		}
		
		fPreferences.restoreDefaultBoolean("format.indent.preserve_sl_comment_column_zero");
		
		if (fPreferences.hasIndentMLCommentsOptions()) {
			fPreferences.restoreDefaultBoolean("format.indent.multiline_comments");
		}
		
		if (fPreferences.hasIndentSkipAssignsOptions()) {
			fPreferences.restoreDefaultBoolean("format.indent.skip_assigns");
		}
		
		if (fPreferences.hasIndentSkipMLMacroDefsOptions()) {
			fPreferences.restoreDefaultBoolean("format.indent.skip.ml.macro.definitions");
		}
		
		// After the stored keyword string is restored, every table row is unchecked. The
		// CFNoIndentDefinition objects held as row data are not changed here.
		if (fPreferences.hasNoIndentKeywordsOptions()) {
			fPreferences.restoreDefaultString("format.indent.no_indent_keywords");
			int nofItems = fNoIndentationTable.getItemCount();
			
			for (int i = 0; i < nofItems; i++) {
				fNoIndentationTable.getItem(i).setChecked(false);
					
			}
		}
		
		//Begin implicit semi macros
		if (fPreferences.hasImplicitSemiOptions()) {
			fPreferences.restoreDefaultString("format.indent.implicit_semi_macros");
			fImplicitSemiMacrosNewMacroText.setText("");
			// Reloads the list from the restored value. The flag passed here differs from the one
			// used when the list was first built in createMacrosPrefs.
			java.util.ArrayList<String> isml = fPreferences.getSortedCommaSeparatedProperty("format.indent.implicit_semi_macros", true);
		    String [] ismv = isml.toArray(new String[isml.size()]);
			fImplicitSemiMacrosList.setItems(ismv);
		}
		//End implicit semi macros
		
		//Begin open scope macros
		if (fPreferences.hasScopeMacrosOptions()) {
			fPreferences.restoreDefaultString("format.indent.open_scope_macros");
			fOpenScopeMacrosNewMacroText.setText("");
			java.util.ArrayList<String> isml = fPreferences.getSortedCommaSeparatedProperty("format.indent.open_scope_macros", true);
		    String [] ismv = isml.toArray(new String[isml.size()]);
			fOpenScopeMacrosList.setItems(ismv);
			
			//Begin close scope macros
			fPreferences.restoreDefaultString("format.indent.close_scope_macros");
			fCloseScopeMacrosNewMacroText.setText("");
			isml = fPreferences.getSortedCommaSeparatedProperty("format.indent.close_scope_macros", true);
		    ismv = isml.toArray(new String[isml.size()]);
			fCloseScopeMacrosList.setItems(ismv);
			//End close scope macros
		}
		//End open scope macros
		
		fPreferences.restoreDefaultString("format.indent.ignore_lines");
		fPreferences.restoreDefaultBoolean("format.indent.add_new_line_after_begin_and_before_end");
		fPreferences.restoreDefaultBoolean("format.indent.add_new_line_after_end");
	}
	
	/**
	 * Enables or disables every widget group this page created. Each optional group is touched
	 * only under the same has… check that created it. Two groups also need a second condition to
	 * be true before they become enabled.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		// The combo grid composite is switched as well as its labels and combos, so the whole grid
		// follows the page state.
		fComboContainer.setEnabled(enabled);
		
		fLabelBegin.setEnabled(enabled);
		fComboBegin.setEnabled(enabled);
		
		if (fPreferences.hasElseOptions()) {
			fLabelElse.setEnabled(enabled);
			fComboElse.setEnabled(enabled);
		}
		
		if (fPreferences.hasParametersOptions()) {
			fLabelParam.setEnabled(enabled);
			fComboParam.setEnabled(enabled);
			
			// The more-per-line row is usable only while the page is enabled and fPreferences
			// reports a new-line parameter layout. Choosing "Leave as is" or "More per line" makes
			// isParamsPrefNewLine false, presumably, and greys the row.
			final boolean enableMorePerLineIfLessThan = enabled && fPreferences.isParamsPrefNewLine();
			
			fMorePerLineIfLessThanContainer.setEnabled(enableMorePerLineIfLessThan);
			fMorePerLineIfLessThanCheckboxContainer.setEnabled(enableMorePerLineIfLessThan);
			fMorePerLineIfLessThanCheckbox
					.setEnabled(enableMorePerLineIfLessThan,
							fMorePerLineIfLessThanCheckboxContainer);
			fMorePerLineIfLessThanThresholdContainer
					.setEnabled(enableMorePerLineIfLessThan);
			// The threshold needs both the row condition and a checked checkbox. For example, with
			// enabled true, a new-line layout and the checkbox unchecked, the threshold is still
			// greyed out.
			fMorePerLineIfLessThanThreshold.setEnabled(enableMorePerLineIfLessThan && fMorePerLineIfLessThanCheckbox.getBooleanValue(), fMorePerLineIfLessThanThresholdContainer);
		}
		
		if (fPreferences.hasPreprocessingOptions()) {
			fLabelPreproc.setEnabled(enabled);
			fComboPreproc.setEnabled(enabled);
		}
		
		fPreserveSLCommentAtLineZeroEnableContainer.setEnabled(enabled);
		fPreserveSLCommentAtLineZeroEnable.setEnabled(enabled,
				fPreserveSLCommentAtLineZeroEnableContainer);
		
		if (fPreferences.hasIndentMLCommentsOptions()) {
			fIndentMLCommentsEnableContainer.setEnabled(enabled);
			fIndentMLCommentsEnable.setEnabled(enabled,
					fIndentMLCommentsEnableContainer);
		}
		
		if (fPreferences.hasIndentSkipAssignsOptions()) {
			fIndentSkipAssignsEnableContainer.setEnabled(enabled);
			fIndentSkipAssignsEnable.setEnabled(enabled,
					fIndentSkipAssignsEnableContainer);
		}
		
		if (fPreferences.hasIndentSkipMLMacroDefsOptions()) {
			// Multi line macro definitions can be toggled only when preprocessing is not "Leave as
			// is". Choosing that entry also restores this option's default in
			// processPreferenceChanged.
			final boolean enableSkipMLMacroDefs = enabled && !fPreferences.isPreprocPrefLeaveAsIs();
			fIndentSkipMLMacroDefsEnableContainer.setEnabled(enableSkipMLMacroDefs);
			fIndentSkipMLMacroDefsEnable.setEnabled(enableSkipMLMacroDefs,
					fIndentSkipMLMacroDefsEnableContainer);
		}
		
		if (fPreferences.hasNoIndentKeywordsOptions()) {
			fSkipIndentationLabel.setEnabled(enabled);
			fNoIndentationTable.setEnabled(enabled);
			fSkipIndentationContainer.setEnabled(enabled);
		}
		
		//Begin implicit semi macros
		if (fPreferences.hasImplicitSemiOptions()) {
			// The Add and Remove buttons are not switched here. Only the label, text, list and
			// container change state.
			fImplicitSemiMacrosLabel.setEnabled(enabled);
			fImplicitSemiMacrosNewMacroText.setEnabled(enabled);
			fImplicitSemiMacrosList.setEnabled(enabled);
			fImplicitSemiMacrosContainer.setEnabled(enabled);
		}
		//End implicit semi macros
		
		//Begin open scope macros
		if (fPreferences.hasScopeMacrosOptions()) {
			fOpenScopeMacrosLabel.setEnabled(enabled);
			fOpenScopeMacrosNewMacroText.setEnabled(enabled);
			fOpenScopeMacrosList.setEnabled(enabled);
			fOpenScopeMacrosContainer.setEnabled(enabled);
			
			//Begin close scope macros
			fCloseScopeMacrosLabel.setEnabled(enabled);
			fCloseScopeMacrosNewMacroText.setEnabled(enabled);
			fCloseScopeMacrosList.setEnabled(enabled);
			fCloseScopeMacrosContainer.setEnabled(enabled);
			//End close scope macros
		}
		//End open scope macros
		
		fIgnoreLinesStartingWithTokensContainer.setEnabled(enabled);
		// Always present, so it is switched without a has… check.
		fIgnoreLinesStartingWithTokens.setEnabled(enabled, 
				fIgnoreLinesStartingWithTokensContainer);
		
		if (fPreferences.hasAddNewLineAfterBeginAndBeforeEnd()) {
			fAddNewLineAfterBeginAndBeforeEndContainer.setEnabled(enabled);
			fAddNewLineAfterBeginAndBeforeEndEnable.setEnabled(enabled,
					fAddNewLineAfterBeginAndBeforeEndContainer);
		}
		
		if (fPreferences.hasAddNewLineAfterEnd()) {
			fAddNewLineAfterEndContainer.setEnabled(enabled);
			fAddNewLineAfterEndEnable.setEnabled(enabled,
					fAddNewLineAfterEndContainer);
		}
	}
	
	/**
	 * Dispatches on the preference key. Combo keys map the selected item text back to an int
	 * constant, checkbox and field keys read the editor's current value, and list or table keys
	 * rebuild a string, before each value goes to fPreferences.changePreference. Keys not listed
	 * here skip the local update but still reach the base class.
	 */
	@Override
	public void processPreferenceChanged(String preferenceName) {
		if (preferenceName.equals("format.indent.begin")) {
			// Reads the item text rather than using the index, so the mapping holds whether or not
			// the optional fourth entry exists.
			int index = fComboBegin.getSelectionIndex();
			String selection = fComboBegin.getItem(index);
			
			// Stays 0 if the text matches no branch. For example, BEGIN_NEW_LINE_AND_INDENT_TEXT
			// counts only when hasBeginPrefNewLineAndIndent() is still true.
			int beginPref = 0;
			if (selection.equals("Leave as is")) 
				beginPref = PrefConst.CF_INDENT_BEGIN_LEAVE_AS_IS;
			else if (selection.equals(BEGIN_NEW_LINE_TEXT)) 
				beginPref = PrefConst.CF_INDENT_BEGIN_NEW_LINE;
			else if (selection.equals(BEGIN_SAME_LINE_TEXT)) 
				beginPref = PrefConst.CF_INDENT_BEGIN_SAME_LINE;
			else if (fPreferences.hasBeginPrefNewLineAndIndent() && selection.equals(BEGIN_NEW_LINE_AND_INDENT_TEXT)) 
				beginPref = PrefConst.CF_INDENT_BEGIN_NEW_LINE_AND_INDENT;
			
			fPreferences.changePreference(preferenceName, beginPref);
		} else if (preferenceName.equals("format.indent.else")) {
			int index = fComboElse.getSelectionIndex();
			String selection = fComboElse.getItem(index);
			
			int elsePref = 0;
			if (selection.equals("Leave as is")) 
				elsePref = PrefConst.CF_INDENT_ELSE_LEAVE_AS_IS;
			else if (selection.equals(ELSE_NEW_LINE_TEXT)) 
				elsePref = PrefConst.CF_INDENT_ELSE_NEW_LINE;
			else if (selection.equals(ELSE_SAME_LINE_TEXT)) 
				elsePref = PrefConst.CF_INDENT_ELSE_SAME_LINE;
			
			fPreferences.changePreference(preferenceName, elsePref);
		} else if (preferenceName.equals("format.indent.params")) {
			int index = fComboParam.getSelectionIndex();
			String selection = fComboParam.getItem(index);
			
			int paramPref = 0;
			// A string switch on the item text. Both "Leave as is" and PARAMS_IN_LINE also reset
			// the more-per-line option in the editors and in fPreferences, since setEnabled makes
			// that option usable only for the new-line layouts.
			switch (selection) {
			case "Leave as is":
				paramPref = PrefConst.CF_INDENT_PARAMS_LEAVE_AS_IS;
				
				// Also restore defaults for More per line if less than
				fMorePerLineIfLessThanCheckbox.loadDefault();
				fMorePerLineIfLessThanThreshold.loadDefault();
				fPreferences.restoreDefaultBoolean("format.indent.more_per_line_if_less_than_enable");
				fPreferences.restoreDefaultInt("format.indent.more_per_line_if_less_than_threshold");
				break;
			case PARAMS_NEW_LINE_OPEN_PAREN_SAME_LINE:
				paramPref = PrefConst.CF_INDENT_PARAMS_NEW_LINE_OPEN_PAREN_SAME_LINE;
				break;
			case PARAMS_NEW_LINE_OPEN_PAREN_NEXT_LINE:
				paramPref = PrefConst.CF_INDENT_PARAMS_NEW_LINE_OPEN_PAREN_NEXT_LINE;
				break;
			case PARAMS_IN_LINE:
				paramPref = PrefConst.CF_INDENT_PARAMS_SAME_LINE;
				
				// Also restore defaults for More per line if less than
				fMorePerLineIfLessThanCheckbox.loadDefault();
				fMorePerLineIfLessThanThreshold.loadDefault();
				fPreferences.restoreDefaultBoolean("format.indent.more_per_line_if_less_than_enable");
				fPreferences.restoreDefaultInt("format.indent.more_per_line_if_less_than_threshold");
				break;
			}
			
			fPreferences.changePreference(preferenceName, paramPref);
		} else if (preferenceName.equals("format.indent.more_per_line_if_less_than_enable")) {
			// The checkbox and threshold send their current editor values. These keys arrive here
			// from outside this page's listeners, since no listener in this page sends them.
			fPreferences.changePreference(preferenceName, fMorePerLineIfLessThanCheckbox.getBooleanValue());
		} else if (preferenceName.equals("format.indent.more_per_line_if_less_than_threshold")) {
			fPreferences.changePreference(preferenceName, fMorePerLineIfLessThanThreshold.getIntValue());
		} else if (preferenceName.equals("format.indent.preproc")) {
			int index = fComboPreproc.getSelectionIndex();
			String selection = fComboPreproc.getItem(index);
			
			int preprocPref = 0;
			
			switch (selection) {
			case "Leave as is":
				preprocPref = PrefConst.CF_INDENT_PREPROC_LEAVE_AS_IS;
				// Also restore the default for not indenting multi line
				// macro definitions
				fPreferences.restoreDefaultBoolean("format.indent.skip.ml.macro.definitions");
				break;
			case PREPROC_INDENT:
				preprocPref = PrefConst.CF_INDENT_PREPROC_INDENT;
				break;
			case PREPROC_INDENT_CONTENT:
				preprocPref = PrefConst.CF_INDENT_PREPROC_INDENT_CONTENT;
				break;
				// The fourth combo entry stores CF_INDENT_PREPROC_INDENT_CONTENT_EXCEPT_FIRST and the
				// fifth CF_INDENT_PREPROC_RESET_INDENT. Changing either breaks the mapping used when
				// the page loads.
				case PREPROC_INDENT_CONTENT_EXCEPT_FIRST:
				preprocPref = PrefConst.CF_INDENT_PREPROC_INDENT_CONTENT_EXCEPT_FIRST;
				break;
			case PREPROC_RESET_INDENT:
				preprocPref = PrefConst.CF_INDENT_PREPROC_RESET_INDENT;
				break;
			}
			
			fPreferences.changePreference(preferenceName, preprocPref);
		} else if (preferenceName.equals("format.indent.no_indent_keywords")) {
			// The table listener has already updated fPreferences, so the stored string is rebuilt
			// from fPreferences rather than read from the table.
			fPreferences.changePreference(preferenceName, fPreferences.getNoIndentPrefString());
		} else if (preferenceName.equals("format.indent.implicit_semi_macros")) {
			// Each macro list is stored as one comma-separated value built from the list items in
			// their displayed, sorted order.
			fPreferences.changePreference(preferenceName, fPreferences.createCommaSeparatedPropertyValue(
														  fImplicitSemiMacrosList.getItems()));
		} else if (preferenceName.equals("format.indent.open_scope_macros")) {
			fPreferences.changePreference(preferenceName, fPreferences.createCommaSeparatedPropertyValue(
														  fOpenScopeMacrosList.getItems()));
		} else if (preferenceName.equals("format.indent.close_scope_macros")) {
			fPreferences.changePreference(preferenceName, fPreferences.createCommaSeparatedPropertyValue(
														  fCloseScopeMacrosList.getItems()));
		} else if (preferenceName.equals("format.indent.preserve_sl_comment_column_zero")) {
			fPreferences.changePreference(preferenceName, fPreserveSLCommentAtLineZeroEnable.getBooleanValue());
		} else if (preferenceName.equals("format.indent.multiline_comments")) {
			fPreferences.changePreference(preferenceName, fIndentMLCommentsEnable.getBooleanValue());
		} else if (preferenceName.equals("format.indent.skip_assigns")) {
			fPreferences.changePreference(preferenceName, fIndentSkipAssignsEnable.getBooleanValue());
		} else if (preferenceName.equals("format.indent.skip.ml.macro.definitions")) {
			fPreferences.changePreference(preferenceName, fIndentSkipMLMacroDefsEnable.getBooleanValue());
		} else if (preferenceName.equals("format.indent.ignore_lines")) {
			fPreferences.changePreference(preferenceName, fIgnoreLinesStartingWithTokens.getStringValue());
		} else if (preferenceName.equals("format.indent.add_new_line_after_begin_and_before_end")) {
			fPreferences.changePreference(preferenceName, fAddNewLineAfterBeginAndBeforeEndEnable.getBooleanValue());
		} else if (preferenceName.equals("format.indent.add_new_line_after_end")) {
			fPreferences.changePreference(preferenceName, fAddNewLineAfterEndEnable.getBooleanValue());
		}
		
		// Runs after the local update for every key, including keys this method does not
		// recognize, so the base class always sees the value already stored.
		super.processPreferenceChanged(preferenceName);
	}
}
