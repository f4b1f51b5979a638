package ro.evvono.dvt.ui.views.lazy.tree;

/**
 * Enum of possible states in which a tree can be.
 */
public enum LazyTreeStateLabel {
    
    /** Slide state. */
    SLIDE("Slide..."),
    /** Search state. */
    SEARCH("Search..."),
    /** Updating tree state. */
    UPDATE("Update..."),
    /** Expand all action state. */
    EXPAND_ALL("Expand All..."),
    /** Expand action state. */
    EXPAND("Expand.."),
    /** Collapse all action. */
    COLLAPSE_ALL("Collapse All..."),
    /** Collapse action state. */
    COLLAPSE("Collapse..."),
    /** Prepend library action state. */
    PREPEND_LIBRARY("Prepend Library..."),
    /** Prepend package action state. */
    PREPEND_PACKAGE("Prepend Package..."),
    /** Hide generates action state. */
    HIDE_GENERATES("Hide Generates..."),
    /** Resize action state. */
    RESIZE("Resize..."),
    
    /**
     * Label shown while the tree is filtered to files with errors.
     */
    SHOW_ONLY_FILES_WITH_ERRORS("Show only files with errors..."),
    
    /**
     * Label shown while build config argument files are being shown.
     */
    SHOW_BUILD_CONFIG_ARG_FILES("Show build config argument files...");

    /**
     * Text shown to the user for this state; fixed per constant.
     */
    String label;

    LazyTreeStateLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
