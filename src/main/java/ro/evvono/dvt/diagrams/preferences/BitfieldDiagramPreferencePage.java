/*
 * Edits the bitfield diagram settings in the plugin's preference store. The settings are a layout
 * radio choice and, inside a "Multiple lanes" group, a lane-width combo and a pixels-per-bit
 * integer field. The combo subclass and the page share the pixelsPerBitField reference. Picking a
 * lane width overwrites the pixels-per-bit text with the number mapped to that width in
 * PrefConst.LABEL_PIXELS_MAP. Pressing OK stores every field editor and then has the inspect view
 * refresh its browser, so a shown diagram picks up the new values.
 */
package ro.evvono.dvt.diagrams.preferences;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.BitfieldViewMode;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.inspect.InspectView;
import ro.evvono.dvt.utils.IntegerFieldEditor;

public class BitfieldDiagramPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Assigned in createFieldEditors after the lane-width combo is built. The combo's valueChanged
	 * writes into it on each width change.
	 */
	IntegerFieldEditor pixelsPerBitField;

	class CustomComboFieldEditor extends ComboFieldEditor {
		public CustomComboFieldEditor(String name, String labelText, String[][] entryNamesAndValues, Composite parent) {
			super(name, labelText, entryNamesAndValues, parent);
		}
		
		/**
		 * Every value the combo can report must be a key of PrefConst.LABEL_PIXELS_MAP, because
		 * the mapped entry is dereferenced directly with toString.
		 */
		@Override
		protected void valueChanged(String oldValue, String newValue) {
			// The base call runs first, so the combo's own value change is recorded before the
			// dependent pixels field is replaced.
			super.valueChanged(oldValue, newValue);
			// update default pixels per bit when lane width changes.
			pixelsPerBitField.setStringValue(PrefConst.LABEL_PIXELS_MAP.get(newValue).toString());
		}
	}

	/**
	 * Built once from PrefConst.LABEL_WIDTH_MAP and ordered by ascending mapped number. Each key
	 * serves as both the shown label and the stored value. For example, entries A→16 and B→8 give
	 * {{"B","B"},{"A","A"}}.
	 */
	private static final String[][] LANE_WIDTH_OPTIONS = PrefConst.LABEL_WIDTH_MAP.entrySet().stream()
			.sorted((a, b) -> a.getValue() - b.getValue())
			.map(entry -> new String[]{entry.getKey(), entry.getKey()})
			.toArray(String[][]::new);

	public BitfieldDiagramPreferencePage() {
		// GRID lays the field editors out in a grid whose column count the base page derives from
		// the editors.
		super(GRID);
		setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
	}

	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	public boolean performOk() {
		// The base call writes each registered field editor's value into the store; that happens
		// before the refresh below, which reads the stored values.
		super.performOk();
		InspectView.getInstance().refreshBrowserInspect();
		return true;
	}

	@Override
	protected void createFieldEditors() {
		Composite parent = getFieldEditorParent();
		initializeDialogUnits(parent);

		// DEFAULT LAYOUT
		String[][] layout_options = new String[2][2];
		// The first string is the radio label; the second is the enum's toString, which is what
		// gets stored under bitfield.view_mode.
		layout_options[0] = new String[]{"Multiple lanes", BitfieldViewMode.SPLIT.toString()};
		layout_options[1] = new String[]{"Single lane", BitfieldViewMode.LINKED.toString()};

		// Two columns put both options on one row, and the final true draws them inside a titled
		// group box.
		RadioGroupFieldEditor defaultDesignRadioButton = new RadioGroupFieldEditor(
				"bitfield.view_mode", "Layout", 2, layout_options, parent, true);
		defaultDesignRadioButton.setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
		addField(defaultDesignRadioButton);

		// SPLIT MODE
		Group multipleLanesGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
		GridLayoutFactory.fillDefaults().applyTo(multipleLanesGroup);
		// Spans three columns so the group stretches across the page's grid instead of sitting in
		// one cell.
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(multipleLanesGroup);
		multipleLanesGroup.setText("Multiple lanes");

		// Must be created before pixelsPerBitField is assigned below. Its valueChanged only fires
		// later, from user selection.
		CustomComboFieldEditor splitWidthDropdown = new CustomComboFieldEditor("bitfield.split_mode_lane_width", " Segment width", LANE_WIDTH_OPTIONS, multipleLanesGroup);
		splitWidthDropdown.setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
		addField(splitWidthDropdown);

		// Accepts up to 5 characters of text.
		pixelsPerBitField = new IntegerFieldEditor("bitfield.pixels_per_bit", " Pixels per bit: ", 5, multipleLanesGroup);
		pixelsPerBitField.setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
		addField(pixelsPerBitField);
	}
}
