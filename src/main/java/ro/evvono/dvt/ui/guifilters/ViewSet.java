package ro.evvono.dvt.ui.guifilters;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import ro.evvono.dvt.utils.DVTStringUtil;

public class ViewSet {

    public enum ViewName {
        CALL_HIERARCHY,
        CHECKS,
        COVERAGE,
        DESIGN_HIERARCHY,
        DESIGN_HIERARCHY_TOP_SELECTOR,
        DIAGRAM,
        FIELD_EDITOR,
        MACRO,
        OUTLINE,
        PROBLEMS,
        SEARCH,
        TASKS,
        TYPE_HIERARCHY_MEMBERS,
        TYPES,
        COMPILE_ORDER,
        TYPES_MEMBERS,
        UVM_BROWSER_CLASSES,
        UVM_BROWSER_MEMBERS,
        UVM_SEQUENCE_TREE,
        VERIFICATION_HIERARCHY,
        
        SCOPE_BREADCRUMB;
        
        /**
         * Matching ignores case and surrounding spaces of the input, so " outline " gives OUTLINE;
         * null or an unknown name gives null, never an exception.
         */
        public static ViewName from(String n) { 
            if(n == null) {
                return null;
            }
            for(ViewName name : values()) {
                if(name.toString().equalsIgnoreCase(n.trim())) {
                    return name;
                }
            }
            return null;
        }
        
        /**
         * Lists the constant names in declaration order, comma separated, with no spaces.
         */
        public static String valuesList() {
            return DVTStringUtil.join(Arrays.asList(values()), ",");
        }
        
    }
    
    
    /**
     * The set of predefined view set containing all available views.
     */
    public static final ViewSet ALL = new ViewSet();

    static {
        // Filled once at class load with every constant; since getViews returns the live set, a
        // caller adding to or removing from ALL changes it for everyone.
        for(ViewName viewName : ViewName.values()) {
            ALL.addView(viewName);
        }
        ALL.setMatch(true);
    }
    
    
    /**
     * Whether the view set matches or not.
     */
    boolean fMatch;
    
    /**
     * The set of views.
     */
    private Set<ViewName> fViews = EnumSet.noneOf(ViewName.class);


    public boolean isMatch() {
        return fMatch;
    }


    public void setMatch(boolean match) {
        this.fMatch = match;
    }


    /**
     * @return the set of views.
     */
    public Set<ViewName> getViews() {
        return fViews;
    }


    /**
     * Adds one view to the set.
     * @param view The view to be added.
     */
    public void addView(ViewName view) {
        fViews.add(view);
    }

}
