/*
 * Preference page with one checkbox for each library or header group whose elements the views
 * should hide. Each checkbox is stored as a boolean in the plugin's preference store under its own
 * key. Below the editors, a note lists the affected views. On OK, the page compares each editor's
 * value with the stored value before saving. If saving succeeds and any value changed, the views
 * of the current workbench window receive a GUI filters build event for the last selected project.
 */
package ro.evvono.dvt.ui.guifilters;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.dvt.ui.views.ViewsUtils;

public class DVTGUIFiltersPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	public static final String ID = "ro.evvono.dvt.ui.guifilters.DVTGUIFiltersPreferencePage";
	/**
	 * Labels shown next to the checkboxes.
	 */
	public static final String OVM_LIBRARY = "OVM library";
	public static final String UVM_LIBRARY = "UVM library";
	public static final String VMM_LIBRARY = "VMM library";
	public static final String XILINX_LIBRARIES = "Xilinx libraries";
	public static final String PERSPEC_LIBRARIES = "Perspec libraries";
	public static final String C_SYSTEM_HEADERS = "C/C++ system headers";
	public static final String PSS_C_HEADERS = "PSS C/C++ headers";
	public static final String SYSTEMC_HEADERS = "SystemC headers";
	public static final String PRECOMPILED_DATABASES = "Precompiled databases";
	
	BooleanFieldEditor fFilterOVMLibrary;
	BooleanFieldEditor fFilterUVMLibrary;
	BooleanFieldEditor fFilterVMMLibrary;
	BooleanFieldEditor fFilterXilinxLibraries;
	BooleanFieldEditor fFilterPerspecLibraries;
	BooleanFieldEditor fFilterCSystemHeaders;
	BooleanFieldEditor fFilterPSSCHeaders;
	BooleanFieldEditor fFilterSystemCHeaders;
	BooleanFieldEditor fFilterPrecompiledDatabases;


	/**
	 * Nothing to set up here; the constructor already binds the preference store.
	 */
	public void init(IWorkbench workbench) {
	}
	
	public DVTGUIFiltersPreferencePage() {
		// GRID lays the field editors out in a grid; the description becomes the heading above the
		// checkboxes.
		super(FieldEditorPreferencePage.GRID);
		
		setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
		setDescription("Filter out elements from the following libraries:");
	}

	@Override
	protected Control createContents(Composite parent) {
		// The superclass builds the field editor area first, and the note composite is then added
		// to the same parent, so it appears below the checkboxes.
		Control c = super.createContents(parent);
		Composite comp = new Composite(parent, SWT.NONE);
	    GridLayout layout = new GridLayout();
	    comp.setLayout(layout);
	    GridData d = new GridData(SWT.FILL, SWT.FILL, true, false);
	    comp.setLayoutData(d);
		createNoteComposite(parent.getFont(), 
	             comp, 
	             "Note:", 
	             "The above Content Filters are applied to the following views:\nCall Hierachy, Checks, Coverage, Diagrams, Field Editor,\nMacros, Outline, Problems, Scope Breadcrumb Navigation Bar,\nSearch, Tasks, Type Hierarchy, Members Panel, Types,\nUVM Browser Classes and Members, Panel,\nUVM Sequence Tree, Verification Hierarchy\n");
		return c;
	}
	
	@Override
	protected void createFieldEditors() {
		// Each preference key here must match the key read for the same editor in performOk;
		// otherwise the change check compares the wrong values.
		fFilterOVMLibrary = new BooleanFieldEditor("guiFiltersHideOVMLibrary", OVM_LIBRARY, getFieldEditorParent());
		addField(fFilterOVMLibrary);

		fFilterUVMLibrary = new BooleanFieldEditor("guiFiltersHideUVMLibrary", UVM_LIBRARY, getFieldEditorParent());
		addField(fFilterUVMLibrary);

		fFilterVMMLibrary = new BooleanFieldEditor("guiFiltersHideVMMLibrary", VMM_LIBRARY, getFieldEditorParent());
		addField(fFilterVMMLibrary);

		fFilterXilinxLibraries = new BooleanFieldEditor("guiFiltersHideXilinxLibraries", XILINX_LIBRARIES, getFieldEditorParent());
		addField(fFilterXilinxLibraries);

		fFilterPerspecLibraries = new BooleanFieldEditor("guiFiltersHidePerspecLibraries", PERSPEC_LIBRARIES, getFieldEditorParent());
		addField(fFilterPerspecLibraries);

		fFilterCSystemHeaders = new BooleanFieldEditor("guiFiltersHideCSystemHeaders", C_SYSTEM_HEADERS, getFieldEditorParent());
		addField(fFilterCSystemHeaders);

		fFilterPSSCHeaders = new BooleanFieldEditor("guiFiltersHidePSSCHeaders", PSS_C_HEADERS, getFieldEditorParent());
		addField(fFilterPSSCHeaders);

		fFilterSystemCHeaders = new BooleanFieldEditor("guiFiltersHideSystemCHeaders", SYSTEMC_HEADERS, getFieldEditorParent());
		addField(fFilterSystemCHeaders);
		
		fFilterPrecompiledDatabases = new BooleanFieldEditor("guiFiltersHidePrecompiledDatabases", PRECOMPILED_DATABASES, getFieldEditorParent());
		addField(fFilterPrecompiledDatabases);
	}
	
	@Override
	public boolean performOk() {
		
		// The change check must run before super.performOk, because that call writes the editor
		// values into the store, after which every comparison would be equal.
		boolean guiFiltersChanged = fFilterOVMLibrary.getBooleanValue() != getPreferenceStore().getBoolean("guiFiltersHideOVMLibrary") ||
				fFilterUVMLibrary.getBooleanValue() != getPreferenceStore().getBoolean("guiFiltersHideUVMLibrary") ||
				fFilterVMMLibrary.getBooleanValue() != getPreferenceStore().getBoolean("guiFiltersHideVMMLibrary") ||
				fFilterXilinxLibraries.getBooleanValue() != getPreferenceStore().getBoolean("guiFiltersHideXilinxLibraries") ||
				fFilterPerspecLibraries.getBooleanValue() != getPreferenceStore().getBoolean("guiFiltersHidePerspecLibraries") ||
				fFilterCSystemHeaders.getBooleanValue() != getPreferenceStore().getBoolean("guiFiltersHideCSystemHeaders") ||
				fFilterPSSCHeaders.getBooleanValue() != getPreferenceStore().getBoolean("guiFiltersHidePSSCHeaders") ||
				fFilterSystemCHeaders.getBooleanValue() != getPreferenceStore().getBoolean("guiFiltersHideSystemCHeaders") ||
				fFilterPrecompiledDatabases.getBooleanValue() != getPreferenceStore().getBoolean("guiFiltersHidePrecompiledDatabases");
        
        boolean result = super.performOk();
        // Views are refreshed only when storing succeeded and at least one checkbox actually
        // changed, so pressing OK with no edits triggers nothing.
        if (result && guiFiltersChanged) {
	        DVTViewManager.getInstanceByCurrentWorkbenchWindow().notifyViewsWithBuildEvents(BuildEvents.GUI_FILTERS_PROJECT, DVTPlugin.getSelectionManager().getLastSelectedProject(), ViewsUtils.ALL_VIEWS);
        }
        
        return result;
	}

}
