/*
 * Defines a preference page bound to the plugin's preference store that has no field editors and
 * no Defaults or Apply buttons, carrying only a description.
 */
package ro.evvono.dvt.ui.buildconfig.preferences;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.dvt.DVTPlugin;

public class BCPreferencePage extends FieldEditorPreferencePage implements
        IWorkbenchPreferencePage {

    public BCPreferencePage() {
        super(GRID);
        setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
        setDescription("General Settings for Build Configurations");
        // With no fields on the page, there is nothing for Defaults or Apply to act on.
        noDefaultAndApplyButton();
    }

    @Override
    public void createFieldEditors() {
    }

    public void init(IWorkbench workbench) {

    }

    @Override
    protected Control createContents(Composite _parent) {
        return null;
    }
}
