/*
 * Edits the design diagram settings. The page has a radio choice of the starting diagram kind and
 * three titled groups (Schematic, Flow, Port Settings) holding boolean field editors. Every editor
 * is bound to the plugin's store and registered with addField, so the base page loads, stores and
 * resets them. The groups are all created before any editor. Their top-to-bottom order therefore
 * follows their creation order, not the order in which editors are added. Each editor shows up
 * inside the group passed as its parent.
 */
package ro.evvono.dvt.diagrams.preferences;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.klay.KLayDiagramKind;

public class DesignDiagramsPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	
	public DesignDiagramsPreferencePage() {
		super(GRID);
        setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
	}

	public void init(IWorkbench workbench) {
	}
	

	@Override
	protected void createFieldEditors() {
		Composite parent = getFieldEditorParent();
		initializeDialogUnits(parent);
		// One temporary is reused for every boolean editor; each is registered before the variable
		// is overwritten.
		BooleanFieldEditor tempFieldEditor;
		//starting diagram type
		RadioGroupFieldEditor defaultDesignRadioButton;
		// Labels are shown to the user, and the KLayDiagramKind names are what gets stored under
		// designdiagrams.starting_type.
		String[][] designOptions = new String[3][2];
		designOptions[0] = new String[]{"Block", KLayDiagramKind.BLOCK.getName()};
		designOptions[1] = new String[]{"Flow", KLayDiagramKind.FLOW.getName()};
		designOptions[2] = new String[]{"Schematic", KLayDiagramKind.SCHEMATIC.getName()};
		// Three columns put the three kinds on one row, and true wraps them in a titled group box.
		defaultDesignRadioButton = new RadioGroupFieldEditor(
				"designdiagrams.starting_type",
				"Starting Type", 3, designOptions, parent, true);
		defaultDesignRadioButton.setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
		addField(defaultDesignRadioButton);
		
		// build schematic group
        Group schematicGroup = new Group(parent, SWT.NONE);
        schematicGroup.setText("Schematic");
        // swtDefaults keeps the standard SWT margins, giving the group padding around its editors.
        GridLayoutFactory.swtDefaults().applyTo(schematicGroup);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(schematicGroup);
        // Applies the dialog font so the group text matches the rest of the dialog.
        Dialog.applyDialogFont(schematicGroup);
		// build flow group
		Group flowGroup = new Group(parent, SWT.NONE);
		flowGroup.setText("Flow");
		GridLayoutFactory.swtDefaults().applyTo(flowGroup);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(flowGroup);
		Dialog.applyDialogFont(flowGroup);
		// build port settings group
		Group portSettings = new Group(parent, SWT.NONE);
		portSettings.setText("Port Settings");
		GridLayoutFactory.swtDefaults().applyTo(portSettings);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(portSettings);
		Dialog.applyDialogFont(portSettings);
		//show boundary connections
		tempFieldEditor = new BooleanFieldEditor(
				"designdiagrams.flow_show_boundary_connections", "Show boundary connections", flowGroup);
		// This is the only Flow setting, and it is added before the Schematic ones. Its parent
		// still places it in the Flow group, which is laid out after Schematic.
		tempFieldEditor.setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
		addField(tempFieldEditor);
		//show details in Always Blocks
		tempFieldEditor = new BooleanFieldEditor(
				"designdiagrams.schematic_show_details_in_always_blocks", "Show details of process logic", schematicGroup);
		// The key names always blocks, but the label shown to the user says process logic.
		tempFieldEditor.setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
		addField(tempFieldEditor);
		//show waveform info
		tempFieldEditor = new BooleanFieldEditor("designdiagrams.schematic_show_waveform_info", "Show Waveform Info", schematicGroup);
		tempFieldEditor.setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
			addField(tempFieldEditor);
		//hide logic gates
		tempFieldEditor = new BooleanFieldEditor("designdiagrams.schematic_hide_logic_gates", "Hide logic gates", schematicGroup);
		tempFieldEditor.setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
		addField(tempFieldEditor);
		//show constants
		tempFieldEditor = new BooleanFieldEditor("designdiagrams.schematic_show_constants", "Show Constants", schematicGroup);
		tempFieldEditor.setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
		addField(tempFieldEditor);
		//show ports bit-vector information
		tempFieldEditor = new BooleanFieldEditor("designdiagrams.diagram_port_label_infos", "Show Port Width", portSettings);
		tempFieldEditor.setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
		addField(tempFieldEditor);
		//show fully qualified type
		tempFieldEditor = new BooleanFieldEditor("designdiagrams.diagram_show_fully_qualified_type", "Show Port Fully Qualified Type", portSettings);
		tempFieldEditor.setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
		addField(tempFieldEditor);
	}
}
