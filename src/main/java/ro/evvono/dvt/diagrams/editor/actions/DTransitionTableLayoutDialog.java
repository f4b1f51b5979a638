/*
 * Popup that lets the user hide or show the state-machine transition table and pick the table
 * export format, both kept in the plugin preference store. The base class calls createMainArea to
 * build the radio pair, a separator and the format combo, then calls setDefaults to select the
 * radio that matches the editor's current table visibility. Choosing a radio writes the
 * table-disabled preference, refreshes the combo's enabled state and closes the popup. Changing
 * the combo writes the format preference at once.
 */
package ro.evvono.dvt.diagrams.editor.actions;

import org.apache.commons.lang.WordUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.utils.DEditorDialog;
import ro.evvono.dvt.diagrams.fsm.editor.actions.menu.DFSMActionMessages;
import ro.evvono.dvt.diagrams.tables.TableExportFormat;

public class DTransitionTableLayoutDialog extends DEditorDialog {
	/**
	 * Indexes into radios; setDefaults also uses them to map the table's hidden state to a radio.
	 */
	private static final int HIDE = 0;
	private static final int SHOW = 1;

	private Button[] radios;
	private Combo exportTableFormat;

	public DTransitionTableLayoutDialog(DDiagramEditor diagramEditor, Point location) {
		super(diagramEditor, location, false);
	}

	@Override
	protected void createMainArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
		createRadioComposite(composite);

		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).applyTo(separator);
		
		createExportTableFormatComposite(parent);
	}

	private void createExportTableFormatComposite(final Composite parent) {
		Composite rowsComposite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).applyTo(rowsComposite);
		Label label = new Label(rowsComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).applyTo(label);
		label.setText(DFSMActionMessages.exportTableFormat);

		// The same array supplies the combo labels and maps the selection index back to an enum,
		// so combo index i always means values[i].
		final TableExportFormat[] values = TableExportFormat.values();
		IPreferenceStore store = DVTPlugin.getDefault().getPreferenceStore();
		TableExportFormat currentValue = TableExportFormat
				.valueOf(store.getString("designdiagrams.fsm_export_table_format"));
		exportTableFormat = new Combo(rowsComposite, SWT.BORDER | SWT.READ_ONLY);
		exportTableFormat.setData(values);
		// The combo starts disabled when the table is marked disabled, and apply keeps it in sync
		// afterwards.
		exportTableFormat.setEnabled(!DVTPlugin.getDefault().getPreferenceStore()
				.getBoolean("designdiagrams.fsm_transition_table_disabled"));
		// Selects the entry equal to the stored format, so the combo opens on the current
		// preference.
		for (int i = 0; i < values.length; i++) {
			Object value = values[i];
			exportTableFormat.add(value.toString());
			if (value == currentValue) {
				exportTableFormat.select(i);
			}
		}
		// A read-only combo raises modify events when its selection changes, so each pick is saved
		// without any confirm step.
		exportTableFormat.addModifyListener(e -> {
			TableExportFormat newValue = values[exportTableFormat.getSelectionIndex()];
			store.setValue("designdiagrams.fsm_export_table_format", newValue.toString());

		});
	}

	private void createRadioComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).grab(false, false).applyTo(composite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);

		radios = new Button[2];
		// SWT sends selection events to both the radio losing and the radio gaining selection, so
		// the getSelection check makes apply run once, for the newly chosen option.
		radios[HIDE] = createButton(composite, SWT.RADIO, WordUtils.capitalizeFully("Hide"), () -> {
			if (radios[HIDE].getSelection()) {
				apply();
			}
		});
		radios[SHOW] = createButton(composite, SWT.RADIO, WordUtils.capitalizeFully("Show"), () -> {
			if (radios[SHOW].getSelection()) {
				apply();
			}
		});
	}

	/**
	 * Runs when a radio becomes selected, so choosing either option saves the preference and
	 * closes the popup at once.
	 */
	private void apply() {
		if (radios[SHOW].getSelection()) {
			DVTPlugin.getDefault().getPreferenceStore().setValue("designdiagrams.fsm_transition_table_disabled",false);
		} else {
			DVTPlugin.getDefault().getPreferenceStore().setValue("designdiagrams.fsm_transition_table_disabled",true);
		}
		// the export format only applies while the transition table is shown
		exportTableFormat.setEnabled(!DVTPlugin.getDefault().getPreferenceStore()
				.getBoolean("designdiagrams.fsm_transition_table_disabled"));
		close();
	}

	@Override
	protected void setDefaults() {
		// Button.setSelection fires no selection event, so preselecting here does not trigger
		// apply or close the popup.
		int index = getDiagramEditor().getTransitionTable().isHidden() ? HIDE : SHOW;
		radios[index].setSelection(true);
	}
}
