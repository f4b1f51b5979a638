/*
 * Creates FSM diagram editors. newFSMDiagram wraps the state variable, its scope, the transition
 * table source and the configuration in an FSMDiagram. createEditorInput binds a diagram to the
 * FSM contributor functions.
 */
package ro.evvono.dvt.diagrams.fsm.editor;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorFactory;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.diagrams.editor.DFocusContributor;
import ro.evvono.dvt.diagrams.editor.DMKCContributor;
import ro.evvono.dvt.diagrams.fsm.FSMDiagram;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * This is the primary builder for the FSM diagram
 */
public class DFSMEditorFactory extends DDiagramEditorFactory {
	
	/**
	 * Private, so instances come only through newFSMDiagram; the diagram field is inherited from
	 * DDiagramEditorFactory.
	 */
	private DFSMEditorFactory(FSMDiagram diagram) {
		this.diagram = diagram;
	}
	
	public static DFSMEditorFactory newFSMDiagram(IRfFieldElement stateVar, IRfNamedElement stateVarScope,
			FSMTransitionTableData tableConstructor, FSMDiagramConfiguration config) {
		return new DFSMEditorFactory(new FSMDiagram(stateVar, stateVarScope, tableConstructor, config));
	}
	
	@Override
	public DDiagramEditorInput createEditorInput(DDiagram diagram) {
		// Uses the diagram passed in, not the field set by the constructor. The toolbar comes from
		// DFSMEditorContributors, while menu, selection and table come from the common class. The
		// MKC and focus contributors are their EMPTY constants, and the last argument is null.
		return new DDiagramEditorInput(diagram,
				DFSMEditorContributors::getToolbarActions,
				DFSMEditorContributorsCommon::getMenuItems,
				DFSMEditorContributorsCommon::getSelectedObjects,
				DFSMEditorContributorsCommon::getTransitionTable,
				DMKCContributor.EMPTY,
				DFocusContributor.EMPTY, null);
	}
	
}
