/*
 * Holds a name fixed at construction and an enabled flag that starts false and can be changed
 * afterwards through setEnabled.
 */
package ro.evvono.dvt.ui.editor.formatter.preferences;

public class CFNoIndentDefinition {
    private String fName;
    private boolean fEnabled;

    public CFNoIndentDefinition(String name) {
        fName = name;
    }

    public String getName() {
        return fName;
    }

    public boolean isEnabled() {
        return fEnabled;
    }

    public void setEnabled(boolean enabled) {
        this.fEnabled = enabled;
    }
}
