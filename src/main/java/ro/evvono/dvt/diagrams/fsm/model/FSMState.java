package ro.evvono.dvt.diagrams.fsm.model;

import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.KNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.fsm.debug.FSMDebugUtils;
import ro.evvono.dvt.fsm.model.IFSMInput;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;
import ro.evvono.dvt.fsm.utils.FSMUtils;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.RfElementPathInProject;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;

/**
 * A state of an FSM: one value of the state variable.<br>
 * Equality and hashing use only the ID, so a model holds one state per value.
 */
public class FSMState implements IFSMState, IFSMViewSelectable, IFSMViewSelectable2 {

	/**
	 * The pseudo-state start transitions come from; it is never drawn.
	 */
	public static final FSMState VOID = new FSMState("", "", null, Integer.MIN_VALUE);

	/**
	 * The value a state variable compares with when every bit is '?': it matches any state, so
	 * transitions on it leave the state shown as "[ ANY STATE ]".
	 */
	public static final HidImplicit ANY_STATE_IMPLICIT = HidUtils.makeStandInImplicit("[ ANY STATE ]",
			IHidImplicitConstants.ImplicitType.ID.id);

	/**
	 * Equality and hashing use ID alone, so two states with the same ID count as one state in sets
	 * and maps, even when their names or transitions differ.
	 */
	private final String ID;
	/**
	 * The shown name may change after creation; it takes no part in equality, so renaming a state
	 * keeps it findable in any set holding it.
	 */
	private String niceID;
	private final RfElementPathInProject elementPath;
	/**
	 * The numeric encoding of the state, or Integer.MIN_VALUE when it has none
	 */
	private final int number;
	private boolean isStart;
	private boolean isDefault;
	/**
	 * Lists, not sets: a transition added twice is held twice, while null is never added.
	 */
	private final List<IFSMTransition> outgoingTransitions = new ArrayList<>(4);
	private final List<IFSMTransition> incomingTransitions = new ArrayList<>(4);
	/**
	 * Insertion order is kept, so goToSource always opens the first marker added; an equal marker
	 * added again is dropped.
	 */
	private final Set<GoToInfo> markers = new LinkedHashSet<>(2);
	/**
	 * Null until a diagram node is set; until then this state's node is left out of the drivers
	 * and loads of other elements.
	 */
	private KNode node;

	/**
	 * @param ID          the key of the state
	 * @param niceID      the name shown for the state
	 * @param elementPath the path of the element that names the state, or null
	 * @param number      the numeric encoding, or Integer.MIN_VALUE
	 */
	protected FSMState(String ID, String niceID, RfElementPathInProject elementPath, int number) {
		this.ID = ID;
		this.niceID = niceID;
		this.elementPath = elementPath;
		this.number = number;
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getNiceID() {
		return niceID;
	}

	@Override
	public void setNiceID(String niceID) {
		this.niceID = niceID;
	}

	/**
	 * @return the element that names the state, looked up again in its project; null when it is
	 *         gone or there is none
	 */
	@Override
	public IRfNamedElement getElement() {
		return elementPath != null ? elementPath.toNamedElement() : null;
	}

	@Override
	public boolean isStart() {
		return isStart;
	}

	@Override
	public boolean isDefault() {
		return isDefault;
	}

	@Override
	public void setIsStart(boolean isStart) {
		this.isStart = isStart;
	}

	@Override
	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	/**
	 * @return the live list of the outgoing transitions; removing through its iterator removes
	 *         the transition from the state
	 */
	@Override
	public Collection<? extends IFSMTransition> getOutgoingTransitions() {
		return outgoingTransitions;
	}

	@Override
	public Collection<? extends IFSMTransition> getOutgoingTransitions(boolean withLoopbackTransitions) {
		// Without loop backs, the result is a fresh list, so changing it does not change the
		// state; with them, it is the live list.
		return withLoopbackTransitions ? outgoingTransitions : withoutLoopbacks(outgoingTransitions);
	}

	@Override
	public Collection<? extends IFSMTransition> getIncomingTransitions() {
		return incomingTransitions;
	}

	@Override
	public Collection<? extends IFSMTransition> getIncomingTransitions(boolean withLoopbackTransitions) {
		return withLoopbackTransitions ? incomingTransitions : withoutLoopbacks(incomingTransitions);
	}

	/**
	 * Keeps the order of the transitions.
	 */
	private static List<IFSMTransition> withoutLoopbacks(List<IFSMTransition> transitions) {
		List<IFSMTransition> result = new ArrayList<>(transitions.size());
		for (IFSMTransition transition : transitions) {
			if (!FSMUtils.isLoopbackTransition(transition)) {
				result.add(transition);
			}
		}
		return result;
	}

	@Override
	public void addOutgoingTransition(IFSMTransition transition) {
		if (transition != null) {
			outgoingTransitions.add(transition);
		}
	}

	@Override
	public void addIncomingTransition(IFSMTransition transition) {
		if (transition != null) {
			incomingTransitions.add(transition);
		}
	}

	@Override
	public boolean removeIncomingTransition(IFSMTransition transition) {
		return incomingTransitions.remove(transition);
	}

	/**
	 * @return the outgoing transition taken on the given input (the same input object), or null
	 */
	@Override
	public IFSMTransition getOutgoingTransition(IFSMInput input) {
		for (IFSMTransition transition : outgoingTransitions) {
			// Inputs are compared by identity, so an equal but distinct input object finds
			// nothing; when several transitions share the input, the first one added wins.
			if (transition.getSourceInput() == input) {
				return transition;
			}
		}
		return null;
	}

	@Override
	public void addMarker(GoToInfo markerInfo) {
		if (markerInfo != null) {
			markers.add(markerInfo);
		}
	}

	@Override
	@NotNull
	public Set<GoToInfo> hasGoToSource() {
		return markers;
	}

	@Override
	public void goToSource(IProject project, boolean activateEditor) {
		// A state without markers only logs at debug level, and nothing is opened.
		if (markers.isEmpty()) {
			FSMDebugUtils.debugLevelThree("Go to source null for state '" + toString() + "'");
			return;
		}
		markers.iterator().next().open(project, activateEditor);
	}

	public void setNode(KNode node) {
		this.node = node;
	}

	public KNode getNode() {
		return node;
	}

	/**
	 * @return the incoming edges and the nodes of the states they come from, loop backs left out
	 */
	@Override
	public Collection<KGraphElement> getDrivers() {
		// A source state reached by several transitions appears once, in the order of its first
		// transition.
		Set<KGraphElement> drivers = new LinkedHashSet<>();
		for (IFSMTransition transition : getIncomingTransitions(false)) {
			addEnd(drivers, transition, transition.getSource());
		}
		return drivers;
	}

	/**
	 * @return the outgoing edges and the nodes of the states they go to, loop backs left out
	 */
	@Override
	public Collection<KGraphElement> getLoads() {
		Set<KGraphElement> loads = new LinkedHashSet<>();
		for (IFSMTransition transition : getOutgoingTransitions(false)) {
			addEnd(loads, transition, transition.getDestination());
		}
		return loads;
	}

	private static void addEnd(Set<KGraphElement> elements, IFSMTransition transition, IFSMState state) {
		// Transitions of other types, or without a drawn edge, add no edge; states of other types,
		// or without a node, add no node.
		if (transition instanceof FSMTransition && ((FSMTransition) transition).getEdge() != null) {
			elements.add(((FSMTransition) transition).getEdge());
		}
		if (state instanceof FSMState && ((FSMState) state).getNode() != null) {
			elements.add(((FSMState) state).getNode());
		}
	}

	@Override
	public int hashCode() {
		// A null ID hashes to 0, which matches equals treating two null IDs as equal.
		return ID == null ? 0 : ID.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// getClass rather than instanceof, so an instance of a subclass never equals an FSMState
		// with the same ID.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		FSMState other = (FSMState) obj;
		return ID == null ? other.ID == null : ID.equals(other.ID);
	}

	/**
	 * @return the name shown for the state
	 */
	@Override
	public String toString() {
		return niceID;
	}
}
