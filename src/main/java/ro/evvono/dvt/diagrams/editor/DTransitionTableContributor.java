/*
 * Supplies an editor's FSM transition table; EMPTY hands out a new, separate table on every call.
 */
package ro.evvono.dvt.diagrams.editor;

import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTable;

@FunctionalInterface
public interface DTransitionTableContributor {

	public FSMTransitionTable getTransitionTable(DDiagramEditor diagramEditor);

	public static DTransitionTableContributor EMPTY = d -> new FSMTransitionTable();
}
