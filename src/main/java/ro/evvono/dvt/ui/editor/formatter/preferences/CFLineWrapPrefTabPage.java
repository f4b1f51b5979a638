/*
 * Builds a line-wrapping tab with a checkbox that turns wrapping on, a line width integer field,
 * and checkboxes for wrapping single-line and multi-line comments. Each editor is registered with
 * addField. setEnabled makes the width and both comment options depend on the wrapping checkbox.
 * processPreferenceChanged copies the named editor's value into fPreferences before the base class
 * handles the name, and performDefaults restores the four keys in fPreferences.
 */
package ro.evvono.dvt.ui.editor.formatter.preferences;

import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.ui.preferences.BooleanFieldEditor2;
import ro.evvono.dvt.utils.IntegerFieldEditor;

public class CFLineWrapPrefTabPage extends CFBasePrefTabPage {

    private Composite fLineWrapEnableContainer;
    private BooleanFieldEditor2 fLineWrapEnable;
    private Composite fLineWrapThresholdContainer;
    private IntegerFieldEditor fLineWrapThreshold;
    private Composite fLineWrapSLCommentsEnableContainer;
    private BooleanFieldEditor2 fLineWrapSLCommentsEnable;
    private Composite fLineWrapMLCommentsEnableContainer;
    private BooleanFieldEditor2 fLineWrapMLCommentsEnable;

    public CFLineWrapPrefTabPage(CFPreferences preferences, CFPreferencesPage preferencesPage) {
        super(preferences, preferencesPage);
    }

    @Override
    protected void doCreatePreferences(Composite parent) {
        createLineWrapEnablePrefs(parent);
        createLineWrapThresholdPrefs(parent);
        createLineWrapSLCommentsPrefs(parent);
        createLineWrapMLCommentsPrefs(parent);
    }

    private void createLineWrapEnablePrefs(Composite parent) {
        fLineWrapEnableContainer = createContainer(parent, 0);
        fLineWrapEnable = createBooleanFieldEditor(fLineWrapEnableContainer, "format.line_wrap", "Enable line wrapping");
        addField(fLineWrapEnable);
    }

    private void createLineWrapThresholdPrefs(Composite parent) {
        // setEnabled never toggles this container directly; it only toggles the editor inside it.
        fLineWrapThresholdContainer = createContainer(parent, 2);
        fLineWrapThreshold = createIntegerFieldEditor(fLineWrapThresholdContainer, "format.line_wrap.threshold", "Line width:", 3);
        addField(fLineWrapThreshold);
    }
    
    private void createLineWrapSLCommentsPrefs(Composite parent) {
        fLineWrapSLCommentsEnableContainer = createContainer(parent, 0);
        fLineWrapSLCommentsEnable = createBooleanFieldEditor(fLineWrapSLCommentsEnableContainer, "format.line_wrap.sl_comments", "Wrap single line comments and move above code when needed");
        addField(fLineWrapSLCommentsEnable);
    }

    private void createLineWrapMLCommentsPrefs(Composite parent) {
        fLineWrapMLCommentsEnableContainer = createContainer(parent, 0);
        fLineWrapMLCommentsEnable = createBooleanFieldEditor(fLineWrapMLCommentsEnableContainer, "format.line_wrap.ml_comments", "Wrap multi line comments");
        addField(fLineWrapMLCommentsEnable);
    }

    @Override
    protected void performDefaults() {
        // After the base class reset, the stored values of the four wrap keys are restored; the
        // editors are not updated here.
        super.performDefaults();
        
        fPreferences.restoreDefaultBoolean("format.line_wrap");
        fPreferences.restoreDefaultInt("format.line_wrap.threshold");
        fPreferences.restoreDefaultBoolean("format.line_wrap.sl_comments");
        fPreferences.restoreDefaultBoolean("format.line_wrap.ml_comments");
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        
        // Set linewrap enable disable
        fLineWrapEnableContainer.setEnabled(enabled);
        // The wrapping checkbox depends only on enabled, so it stays usable while it is unticked
        // and can switch its dependants back on.
        fLineWrapEnable.setEnabled(enabled, fLineWrapEnableContainer);
        
        // Set linewrap threshold enable/disable
        fLineWrapThreshold.setEnabled(enabled && fLineWrapEnable.getBooleanValue(), fLineWrapThresholdContainer);
        
        // Set linewrap single line comments enable/disable
        fLineWrapSLCommentsEnableContainer.setEnabled(enabled && fLineWrapEnable.getBooleanValue());
        fLineWrapSLCommentsEnable.setEnabled(enabled && fLineWrapEnable.getBooleanValue(), fLineWrapSLCommentsEnableContainer);
        
        // Set linewrap multi line comments enable/disable
        fLineWrapMLCommentsEnableContainer.setEnabled(enabled && fLineWrapEnable.getBooleanValue());
        fLineWrapMLCommentsEnable.setEnabled(enabled && fLineWrapEnable.getBooleanValue(), fLineWrapMLCommentsEnableContainer);
    }
    
    @Override
    public void processPreferenceChanged(String preferenceName) {
        // The enable key is tested on its own, and the other three keys are tested in one chain.
        // Each name matches at most one test, so one value is stored before the base class is
        // called.
        if(preferenceName.equals("format.line_wrap")) {
            fPreferences.changePreference(preferenceName, fLineWrapEnable.getBooleanValue());
        }
        
        if(preferenceName.equals("format.line_wrap.threshold")) {
            fPreferences.changePreference(preferenceName, fLineWrapThreshold.getIntValue());
        }
        else if(preferenceName.equals("format.line_wrap.sl_comments")) {
            fPreferences.changePreference(preferenceName, fLineWrapSLCommentsEnable.getBooleanValue());
        }
        else if(preferenceName.equals("format.line_wrap.ml_comments")) {
            fPreferences.changePreference(preferenceName, fLineWrapMLCommentsEnable.getBooleanValue());
        }
        
        super.processPreferenceChanged(preferenceName);
    }
}
