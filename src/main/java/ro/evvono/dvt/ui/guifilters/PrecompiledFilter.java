/*
 * Holds one mutable match flag, read and changed through a plain getter and setter.
 */
package ro.evvono.dvt.ui.guifilters;

public class PrecompiledFilter {
    private boolean match;
    
    public boolean isMatch() {
        return match;
    }
    public void setMatch(boolean match) {
        this.match = match;
    }

}
