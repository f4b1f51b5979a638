/*
 * Edits the FSM diagram settings. Each setting sits in one "FSM" group, and all but one are JFace
 * field editors that the base page loads and stores. The transition-label choice is a plain SWT
 * Combo. The page handles that combo itself: createShowTransitionsCombo loads it from the store,
 * performOk writes it, and performDefaults resets it. All three use positions in
 * PrefConst.FSM_SHOW_TRANSITION_LABELS_VALUES. getValues turns an array of raw preference values
 * into the label/value pairs that ComboFieldEditor expects.
 */
package ro.evvono.dvt.diagrams.preferences;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.fsm.editor.actions.menu.DFSMActionMessages;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.utils.DVTStringUtil;

public class DFSMPreferencesPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Kept as a field so createShowTransitionsCombo can add its label and combo to the same group,
	 * between the field editors.
	 */
	Group fsmGroup;
	StringFieldEditor hideNamesInConditions;
	/**
	 * Its items are added in the same order as PrefConst.FSM_SHOW_TRANSITION_LABELS_VALUES, so a
	 * selection index maps straight back to the raw value.
	 */
	Combo showTransitionsCombo;

	public DFSMPreferencesPage() {
		super(GRID);
		setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
	}

	@Override
	protected void createFieldEditors() {
		// These two temporaries are reused for every editor; addField registers each one with the
		// page before the variable is overwritten.
		BooleanFieldEditor tempBooleanFieldEditor;
		ComboFieldEditor tempComboFieldEditor;

		Composite parent = getFieldEditorParent();
		initializeDialogUnits(parent);

		fsmGroup = new Group(parent, SWT.NONE);
		fsmGroup.setText("FSM");
		GridLayoutFactory.swtDefaults().applyTo(fsmGroup);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fsmGroup);
		// Applies the dialog font to the group so its text matches the rest of the preference
		// dialog.
		Dialog.applyDialogFont(fsmGroup);

		//highlight previous and next states
		tempBooleanFieldEditor = new BooleanFieldEditor("designdiagrams.fsm_highlight_prev_and_next_states",
				"Highlight previous and next states", fsmGroup);
		tempBooleanFieldEditor.setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
		addField(tempBooleanFieldEditor);

		//show diagram notifications
		tempBooleanFieldEditor = new BooleanFieldEditor(
				"designdiagrams.fsm_show_notifications", "Show diagram notifications", fsmGroup);
		tempBooleanFieldEditor.setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
		addField(tempBooleanFieldEditor);

		//diagram direction
		tempComboFieldEditor = new ComboFieldEditor("designdiagrams.fsm_direction",
				DFSMActionMessages.preferencesDirectionText, getValues(PrefConst.FSM_DIAGRAM_DIRECTION_VALUES),
				fsmGroup);
		tempComboFieldEditor.setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
		addField(tempComboFieldEditor);

		//layout placement strategy
		tempComboFieldEditor = new ComboFieldEditor("designdiagrams.fsm_node_placement_strategy",
				DFSMActionMessages.preferencesPlacementStrategyText, PrefConst.FSM_NODE_PLACEMENT_STRATEGY_VALUES,
				fsmGroup);
		tempComboFieldEditor.setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
		addField(tempComboFieldEditor);

		//enforce transition port sides
		tempComboFieldEditor = new ComboFieldEditor("designdiagrams.fsm_enforce_transition_ports",
				DFSMActionMessages.preferencesEnforceEdgePortSideText,
				getValues(PrefConst.FSM_ENFORCE_TRANSITION_PORTS_VALUES), fsmGroup);
		tempComboFieldEditor.setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
		addField(tempComboFieldEditor);

		//initial state node layer
		tempComboFieldEditor = new ComboFieldEditor("designdiagrams.fsm_enforce_initial_state_layer",
				DFSMActionMessages.preferencesInitialStateNodeLayerText,
				PrefConst.FSM_ENFORCE_INITIAL_STATE_LAYER_VALUES, fsmGroup);
		tempComboFieldEditor.setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
		addField(tempComboFieldEditor);

		//show default state
		tempBooleanFieldEditor = new BooleanFieldEditor("designdiagrams.fsm_show_default_state",
				DFSMActionMessages.preferencesShowDefaultStateTextVlog, fsmGroup);
		tempBooleanFieldEditor.setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
		addField(tempBooleanFieldEditor);

		//show loopback transitions
		tempBooleanFieldEditor = new BooleanFieldEditor("designdiagrams.fsm_loopback_transitions",
				DFSMActionMessages.preferencesShowLoopBackEdgesText, fsmGroup);
		tempBooleanFieldEditor.setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
		addField(tempBooleanFieldEditor);

		//show edge transition labels
		createShowTransitionsCombo();

		//hide some names in edge conditions (if found)
		hideNamesInConditions = new StringFieldEditor("designdiagrams.fsm_hide_names_in_conditions",
				DFSMActionMessages.preferencesFilterNamesText, fsmGroup);
		// Bound to the store like the other editors. The text is stored as typed, with no parsing
		// on this page.
		hideNamesInConditions.setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
		addField(hideNamesInConditions);

		//hide common expressions in edge conditions (if found)
		tempBooleanFieldEditor = new BooleanFieldEditor(
				"designdiagrams.fms_filter_common_expressions_in_conditions",
				DFSMActionMessages.preferencesHideCommonExpressionInConditionText, fsmGroup);
		tempBooleanFieldEditor.setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
		addField(tempBooleanFieldEditor);

		//exported table format
		tempComboFieldEditor = new ComboFieldEditor("designdiagrams.fsm_export_table_format",
				DFSMActionMessages.exportTableFormat,
				PrefConst.FSM_EXPORT_TABLE_FORMAT_VALUES, fsmGroup);
		tempComboFieldEditor.setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
		addField(tempComboFieldEditor);
	}

	/**
	 * The combo is read-only, so only listed values can be chosen. The stored string is compared
	 * with each raw value ignoring case, and the matching item is selected. If nothing matches, no
	 * item is selected, and performOk then leaves the stored value alone. If two values match
	 * ignoring case, the later one ends up selected.
	 */
	private void createShowTransitionsCombo() {
		String[] values = PrefConst.FSM_SHOW_TRANSITION_LABELS_VALUES;
		// IPreferenceStore.getString returns an empty string for a missing key rather than null,
		// so the equalsIgnoreCase call below is always made on a non-null string.
		String selectedValue = DVTPlugin.getDefault().getPreferenceStore()
				.getString("designdiagrams.fsm_show_edge_transition_labels");

		Label showTransitionsLabel = new Label(fsmGroup, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false)
				.applyTo(showTransitionsLabel);
		showTransitionsLabel.setText(DFSMActionMessages.preferencesShowEdgeLabelsText);
		showTransitionsCombo = new Combo(fsmGroup, SWT.BORDER | SWT.READ_ONLY);

		showTransitionsCombo.setData(values);
		for (int i = 0; i < values.length; i++) {
			Object value = values[i];
			showTransitionsCombo.add(DVTStringUtil.toNiceTitleCase(value.toString()));
			if (selectedValue.equalsIgnoreCase(value.toString())) {
				showTransitionsCombo.select(i);
			}
		}

		// The selection is written to the store in performOk, so Cancel leaves the stored value.
	}

	/**
	 * Column 0 is the label from DVTStringUtil.toNiceTitleCase, and column 1 is the raw preference
	 * value that gets stored. An empty input gives an empty array.
	 */
	private String[][] getValues(String[] preferences) {
		String[][] result = new String[preferences.length][2];
		for (int i = 0; i < result.length; i++) {
			result[i][0] = DVTStringUtil.toNiceTitleCase(preferences[i]);
			result[i][1] = preferences[i];
		}
		return result;
	}

	public void init(IWorkbench workbench) {
	}

	@Override
	public boolean performOk() {
		//the transition labels combo is not a field editor, so it is stored here
		int index = showTransitionsCombo.getSelectionIndex();
		// getSelectionIndex returns -1 when no item is selected; skipping the write then keeps the
		// store's current value.
		if (index >= 0) {
			DVTPlugin.getDefault().getPreferenceStore().setValue("designdiagrams.fsm_show_edge_transition_labels",
					PrefConst.FSM_SHOW_TRANSITION_LABELS_VALUES[index]);
		}
		// The base call stores the field editors and returns whether the page may close.
		return super.performOk();
	}

	@Override
	protected void performDefaults() {
		// The base call shows defaults in the field editors, and those reach the store only on OK.
		// This key, by contrast, is reset in the store right away.
		super.performDefaults();

		//the transition labels combo is not a field editor, so it is reset here
		DVTPlugin.getDefault().getPreferenceStore().setToDefault("designdiagrams.fsm_show_edge_transition_labels");
		// Finds the default's position and selects it. If the default is not in the array, the
		// previous selection stays.
		for (int i = 0; i < PrefConst.FSM_SHOW_TRANSITION_LABELS_VALUES.length; i++) {
			if (PrefConst.FSM_SHOW_TRANSITION_LABELS_VALUES[i].equals(PrefConst.FSM_SHOW_TRANSITION_LABELS_DEFAULT)) {
				showTransitionsCombo.select(i);
			}
		}
	}
}
