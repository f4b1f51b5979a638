/*
 * Describes a finite-state-machine diagram of one state variable within a scope, carrying its
 * configuration and transition table data. The shared builder runs three phases in order (FSM node
 * creation, layout, then scene creation), and getSceneGenerator binds them to this diagram.
 * Equality and hash code combine the superclass's with config and scope; the table data is left
 * out, so setTableConstructor can replace it without changing equality or hash code.
 */
package ro.evvono.dvt.diagrams.fsm;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DGenerator;
import ro.evvono.dvt.diagrams.DNamedElementDiagram;
import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDScene;
import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTableData;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Contains informations about an FSM diagram
 *
 *
 */
public class FSMDiagram extends DNamedElementDiagram
{
	/**
	 * Static and shared by every FSM diagram; each build call takes one diagram as the input of
	 * the phases.
	 */
	private static final DGenerator.Builder<FSMDiagram, FSMDScene> SCENE_GENERATOR = DGenerator.Builder
	      .input(FSMDiagram.class)
	      .phase(FSMDiagramPhases::createFSMKNode)
	      .phase(DPhases::layoutKNode)
	      .phase(FSMDiagramPhases::createFSMScene);

	private final FSMDiagramConfiguration config;

	private final IRfNamedElement stateVarScope;

	private FSMTransitionTableData tableConstructor;

	@SuppressWarnings("nls")
      public FSMDiagram(IRfFieldElement stateVar, IRfNamedElement stateVarScope,
            FSMTransitionTableData tableConstructor, FSMDiagramConfiguration config)
      {
		// The state variable is kept as the named element, with the "FSM of " prefix; getStateVar
		// casts it back, so it must stay an IRfFieldElement.
		super(stateVar, "FSM of ", null);
		this.config = config;
		this.stateVarScope = stateVarScope;
		this.tableConstructor = tableConstructor;
	}

	@Override
	public DGenerator<? extends DDiagram, ? extends DObject> getSceneGenerator() {
		return SCENE_GENERATOR.build(this);
	}

	public FSMDiagramConfiguration getConfig() {
		return config;
	}

	public IRfFieldElement getStateVar() {
		return (IRfFieldElement) getNamedElement();
	}

	public IRfNamedElement getStateVarScope() {
		return stateVarScope;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((config == null) ? 0 : config.hashCode());
		result = prime * result + ((stateVarScope == null) ? 0 : stateVarScope.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		// Requires an exact class match, so a subclass instance never equals an FSMDiagram.
		if (getClass() != obj.getClass()) {
			return false;
		}
		FSMDiagram other = (FSMDiagram) obj;
		if (config == null) {
			if (other.config != null) {
				return false;
			}
		} else if (!config.equals(other.config)) {
			return false;
		}
		if (stateVarScope == null) {
			if (other.stateVarScope != null) {
				return false;
			}
		} else if (!stateVarScope.equals(other.stateVarScope)) {
			return false;
		}
		return true;
	}

	public FSMTransitionTableData getTableConstructor() {
		return tableConstructor;
	}

	public void setTableConstructor(FSMTransitionTableData constructor) {
		this.tableConstructor = constructor;
	}
}
