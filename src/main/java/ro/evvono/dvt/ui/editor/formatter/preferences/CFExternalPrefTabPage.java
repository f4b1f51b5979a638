/*
 * Builds a tab with three external-program steps: pre-format, post-format and format. Each step is
 * a checkbox plus a command text field whose label says %f is the path to the file. Every editor
 * is registered with addField, and processPreferenceChanged copies the named editor's current
 * value into fPreferences before passing the name to the base class. setEnabled makes each command
 * field depend on its checkbox and keeps the main external format checkbox usable even when the
 * rest of the tab is disabled.
 */
package ro.evvono.dvt.ui.editor.formatter.preferences;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.ui.preferences.BooleanFieldEditor2;

public class CFExternalPrefTabPage extends CFBasePrefTabPage {

    private Composite fExternalEnableContainer;
    private BooleanFieldEditor2 fExternalEnable;
    private Composite fExternalCommandContainer;
    private StringFieldEditor fExternalCommand;
    
    private Composite fPreExternalEnableContainer;
    private BooleanFieldEditor2 fPreExternalEnable;
    private Composite fPreExternalCommandContainer;
    private StringFieldEditor fPreExternalCommand;
    
    private Composite fPostExternalEnableContainer;
    private BooleanFieldEditor2 fPostExternalEnable;
    private Composite fPostExternalCommandContainer;
    private StringFieldEditor fPostExternalCommand;
    
    public CFExternalPrefTabPage(CFPreferences preferences, CFPreferencesPage preferencesPage) {
        super(preferences, preferencesPage);
    }

    @Override
    protected void doCreatePreferences(Composite parent) {
        // The call order sets the on-screen order: pre-format, post-format, then the main external
        // format, even though the fields are declared in a different order.
        createPreExternalPrefs(parent);
        createPostExternalPrefs(parent);
        createExternalPrefs(parent);
    }

    /**
     * The checkbox and the command get separate containers, so setEnabled can disable the command
     * while its checkbox stays usable.
     */
    private void createExternalPrefs(Composite parent) {
        fExternalEnableContainer = createContainer(parent, 0);
        fExternalEnable = createBooleanFieldEditor(fExternalEnableContainer, "format.external", "Format code using external program");
        addField(fExternalEnable);
        
        fExternalCommandContainer = createContainer(parent, 2);
        fExternalCommand = createStringFieldEditor(fExternalCommandContainer, "format.external.command", "Format command (%f is the path to file):");
        addField(fExternalCommand);
    }

    private void createPreExternalPrefs(Composite parent) {
        fPreExternalEnableContainer = createContainer(parent, 0);
        fPreExternalEnable = createBooleanFieldEditor(fPreExternalEnableContainer, "format.pre_external", "Pre-format code using external program");
        addField(fPreExternalEnable);
        
        fPreExternalCommandContainer = createContainer(parent, 2);
        fPreExternalCommand = createStringFieldEditor(fPreExternalCommandContainer, "format.pre_external.command", "Pre-format command (%f is the path to file):");
        addField(fPreExternalCommand);
    }

    private void createPostExternalPrefs(Composite parent) {
        fPostExternalEnableContainer = createContainer(parent, 0);
        fPostExternalEnable = createBooleanFieldEditor(fPostExternalEnableContainer, "format.post_external", "Post-format code using external program");
        addField(fPostExternalEnable);
        
        fPostExternalCommandContainer = createContainer(parent, 2);
        fPostExternalCommand = createStringFieldEditor(fPostExternalCommandContainer, "format.post_external.command", "Post-format command (%f is the path to file):");
        addField(fPostExternalCommand);
    }
    
    @Override
    protected void performDefaults() {
        // After the base class reset, the stored values of all six keys on this tab are restored
        // in fPreferences; the editors themselves are not touched here.
        super.performDefaults();
        
        fPreferences.restoreDefaultBoolean("format.pre_external");
        fPreferences.restoreDefaultString("format.pre_external.command");
        fPreferences.restoreDefaultBoolean("format.post_external");
        fPreferences.restoreDefaultString("format.post_external.command");
        fPreferences.restoreDefaultBoolean("format.external");
        fPreferences.restoreDefaultString("format.external.command");
    }
    
    @Override
    protected void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        
        // Set pre-format enable/disable
        fPreExternalEnableContainer.setEnabled(enabled);
        fPreExternalEnable.setEnabled(enabled, fPreExternalEnableContainer);
        
        // Set pre-format command enable/disable
        fPreExternalCommandContainer.setEnabled(enabled);
        // The command is editable only while the page is enabled and its checkbox is ticked. For
        // example, enabled=true with the pre-format box unticked leaves the pre-format command
        // disabled.
        fPreExternalCommand.setEnabled(enabled && fPreExternalEnable.getBooleanValue(), fPreExternalCommandContainer);
        
        // Set post-format enable/disable
        fPostExternalEnableContainer.setEnabled(enabled);
        fPostExternalEnable.setEnabled(enabled, fPostExternalEnableContainer);
        
        // Set post-format command enable/disable
        fPostExternalCommandContainer.setEnabled(enabled);
        fPostExternalCommand.setEnabled(enabled && fPostExternalEnable.getBooleanValue(), fPostExternalCommandContainer);

        // The external format option is always available, regardless of the enabled state
        fExternalEnableContainer.setEnabled(true);
        fExternalEnable.setEnabled(true, fExternalEnableContainer);
        
        // The main command follows only its own checkbox and ignores enabled, so it stays editable
        // on a disabled page whenever external formatting is ticked.
        fExternalCommandContainer.setEnabled(fExternalEnable.getBooleanValue());
        fExternalCommand.setEnabled(fExternalEnable.getBooleanValue(), fExternalCommandContainer);
    }
    
    @Override
    public void processPreferenceChanged(String preferenceName) {
        // Two separate if chains: the first covers the pre-format keys, the second covers the
        // post-format and main keys. A name matches at most one test in total, so one value is
        // stored per call.
        if(preferenceName.equals("format.pre_external")) {
            fPreferences.changePreference(preferenceName, fPreExternalEnable.getBooleanValue());
        }
        else if(preferenceName.equals("format.pre_external.command")) {
            fPreferences.changePreference(preferenceName, fPreExternalCommand.getStringValue());
        }
        
        if(preferenceName.equals("format.post_external")) {
            fPreferences.changePreference(preferenceName, fPostExternalEnable.getBooleanValue());
        }
        else if(preferenceName.equals("format.post_external.command")) {
            fPreferences.changePreference(preferenceName, fPostExternalCommand.getStringValue());
        }
        else if(preferenceName.equals("format.external")) {
            fPreferences.changePreference(preferenceName, fExternalEnable.getBooleanValue());
        }
        else if(preferenceName.equals("format.external.command")) {
            fPreferences.changePreference(preferenceName, fExternalCommand.getStringValue());
        }
        
        // Reached for every name, matched or not.
        super.processPreferenceChanged(preferenceName);
    }
}
