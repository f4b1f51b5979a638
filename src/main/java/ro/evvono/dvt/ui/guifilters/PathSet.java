package ro.evvono.dvt.ui.guifilters;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.ui.guifilters.ViewSet.ViewName;

/**
 * Holds the path, path-pattern and top-file-pattern sets of one filter rule, plus its match flags;
 * the getters return the live sets, so callers' changes go straight into the rule.
 */
public class PathSet {

    /**
     * Hash sets, so adding the same pattern twice keeps one copy and iteration order is not
     * defined.
     */
    private Set<String> fPathPatterns = new HashSet<String>();
    private Set<String> fPathTopFilePatterns = new HashSet<String>();

    /**
     * All paths registered for the rule.
     */
    private Set<String> fPaths = new HashSet<String>();

    /**
     * Stores whether this rule matches.
     */
    private boolean fMatch;
    
    /**
     * Stores whether this rule matches through macros.
     */
    private boolean fMatchThroughMacro;
    
    public Set<String> getPaths() {
        return fPaths;
    }
    
    public void addPath(String path) {
        fPaths.add(path);
    }

    /**
     * Returns whether this path set matches or not.
     */
    public boolean isMatch() {
        return fMatch;
    }


    public void setMatch(boolean match) {
        fMatch = match;
    }


    public Set<String> getPathPatterns() {
        return fPathPatterns;
    }

    public void addPathPattern(String pathPattern) {
        fPathPatterns.add(pathPattern);
    }
    
    public Set<String> getPathTopFilePatterns() {
        return fPathTopFilePatterns;
    }

    public void addPathTopFilePattern(String pathTopFilePattern) {
        fPathTopFilePatterns.add(pathTopFilePattern);
    }


    /**
     * @param viewName The view asking for the value
     * @return <code>false</code> always for the design hierarchy view; otherwise the stored value.
     */
    public boolean isMatchThroughMacro(ViewName viewName) {
        // Regardless of what was stored, the design hierarchy view never reports a match through
        // macros; the flag is kept and still seen by every other view.
        if(viewName == ViewName.DESIGN_HIERARCHY){
            // always false for the design hierarchy view
            return false;
        }
        return fMatchThroughMacro;
    }


    public void setMatchThroughMacro(boolean matchThroughMacro) {
        fMatchThroughMacro = matchThroughMacro;
    }

}
