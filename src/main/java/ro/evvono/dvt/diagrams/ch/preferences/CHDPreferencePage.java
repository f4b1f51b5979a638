/*
 * Provides a workbench preference page with two checkboxes, "Decreasing font" and "Show types",
 * grouped under "Labels" and saved in the plugin's preference store. The constructor attaches the
 * store before any editors exist. createFieldEditors builds the group and registers each editor
 * with addField, so the base page loads, stores and resets its value. dispose releases both
 * editors and then the base page.
 */
package ro.evvono.dvt.diagrams.ch.preferences;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.dvt.DVTPlugin;

public class CHDPreferencePage extends FieldEditorPreferencePage  implements IWorkbenchPreferencePage{

	public static final String ID = "ro.evvono.dvt.diagrams.CHDPreferencePage";

	private BooleanFieldEditor decreasingFont;
	private BooleanFieldEditor showTypes;

	@Override
	public void init(IWorkbench workbench) {}

	public CHDPreferencePage() {
		super(GRID);
		// The store must be set here, before createFieldEditors runs, so each editor can load its
		// value from it.
		setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
	}

	@Override
	protected void createFieldEditors() {

		Group labelsGroup = new Group(getFieldEditorParent(), SWT.SHADOW_ETCHED_IN);
		GridLayoutFactory.fillDefaults().applyTo(labelsGroup);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(labelsGroup);
		labelsGroup.setText("Labels");
		
		// The editor loads and saves its checkbox under this key in that store.
		decreasingFont = new BooleanFieldEditor("chdiagrams.decreasing_font",
				"Decreasing font", labelsGroup);
		addField(decreasingFont);
		
		showTypes = new BooleanFieldEditor("chdiagrams.show_types",
				"Show types", labelsGroup);
		addField(showTypes);
	}

	/**
	 * Left empty so the base page does not reset the column count of the editor parent's grid
	 * layout, since the editors sit inside the group.
	 */
	@Override
	protected void adjustGridLayout() {
		// does nothing!
	}

	@Override
	public void dispose() {
		// Both fields are assigned only in createFieldEditors, so this relies on that method
		// having run.
		decreasingFont.dispose();
		showTypes.dispose();
		super.dispose();
	}

}
