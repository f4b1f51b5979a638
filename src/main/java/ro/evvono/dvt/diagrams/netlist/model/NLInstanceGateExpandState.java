package ro.evvono.dvt.diagrams.netlist.model;

/**
 * Display state of an instance gate in the diagram.
 */
public enum NLInstanceGateExpandState {
    /**
     * Instance is expanded: fully, badge or non-collapsible instance that is expanded automatically.
     */
    EXPANDED,
    /**
     * Instance is collapsed: fully
     */
    COLLAPSED,
    /**
     * Instance is expanded: partially - only parent or node is drawn (even if it could be fully)
     */
    PARTIALLY_EXPANDED,
    /**
     * Instance is invisible: collapsed from the parent.
     */
    INVISIBLE;

}
