/*
 * Lists the transition label choices offered by the preferences combo, in display order.
 */
package ro.evvono.dvt.diagrams.fsm.editor.actions;

public enum TransitionLabelType {
    NONE, INDEX, CONDITION
}
