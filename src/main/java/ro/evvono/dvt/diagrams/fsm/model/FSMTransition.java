package ro.evvono.dvt.diagrams.fsm.model;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KGraphElement;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.tables.ITableRowData;
import ro.evvono.dvt.fsm.debug.FSMDebugUtils;
import ro.evvono.dvt.fsm.model.IFSMInput;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.NotNull;

/**
 * A transition of an FSM from one state to another, taken on an input; it is also a row of the
 * transition table.
 */
public class FSMTransition implements IFSMTransition, IFSMViewSelectable, IFSMViewSelectable2, ITableRowData {

	/**
	 * equals is not overridden, so transitions compare by identity; two transitions with the same
	 * source, destination and input stay distinct.
	 */
	private final FSMInput input;
	private final IFSMState source;
	private final IFSMState destination;
	private final String stateVarName;
	private final String nextStateVarName;
	/**
	 * Not final, because setMarkers replaces the set; a set taken earlier from getMarkers no
	 * longer follows later additions.
	 */
	private Set<GoToInfo> markers = new LinkedHashSet<>(2);
	private int index;
	private KEdge edge;

	/**
	 * @param input            the input the transition is taken on
	 * @param source           the state left
	 * @param destination      the state entered
	 * @param stateVarName     the name of the state variable, or null
	 * @param nextStateVarName the name of the next state variable, or null
	 */
	protected FSMTransition(FSMInput input, IFSMState source, IFSMState destination, String stateVarName,
			String nextStateVarName) {
		this.input = input;
		this.source = source;
		this.destination = destination;
		this.stateVarName = stateVarName;
		this.nextStateVarName = nextStateVarName;
	}

	@Override
	@NotNull
	public IFSMInput getSourceInput() {
		return input;
	}

	@Override
	@NotNull
	public IFSMState getSource() {
		return source;
	}

	@Override
	@NotNull
	public IFSMState getDestination() {
		return destination;
	}

	public String getStateVarName() {
		return stateVarName;
	}

	public String getNextStateVarName() {
		return nextStateVarName;
	}

	@Override
	@NotNull
	public Set<GoToInfo> getMarkers() {
		return markers;
	}

	/**
	 * Replaces the markers with the given ones, in their order, without duplicates.
	 */
	public void setMarkers(List<GoToInfo> markers) {
		// The list must not be null; LinkedHashSet rejects a null collection with a
		// NullPointerException.
		this.markers = new LinkedHashSet<>(markers);
	}

	@Override
	public void addMarker(GoToInfo markerInfo) {
		if (markerInfo != null) {
			markers.add(markerInfo);
		}
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public void setIndex(int index) {
		this.index = index;
	}

	public void setEdge(KEdge edge) {
		this.edge = edge;
	}

	public KEdge getEdge() {
		return edge;
	}

	@Override
	@NotNull
	public Set<GoToInfo> hasGoToSource() {
		return markers;
	}

	@Override
	public void goToSource(IProject project, boolean activateEditor) {
		if (markers.isEmpty()) {
			FSMDebugUtils.debugLevelThree("Go to source null for transition '" + toString() + "'");
			return;
		}
		// Only the first marker added is opened.
		markers.iterator().next().open(project, activateEditor);
	}

	/**
	 * @return the node of the source state
	 */
	@Override
	public Collection<KGraphElement> getDrivers() {
		return nodeOf(source);
	}

	/**
	 * @return the node of the destination state
	 */
	@Override
	public Collection<KGraphElement> getLoads() {
		return nodeOf(destination);
	}

	private static Collection<KGraphElement> nodeOf(IFSMState state) {
		// The result holds at most one node; it is empty when the state is of another type or has
		// no node, such as the void state, which is never drawn.
		if (state instanceof FSMState && ((FSMState) state).getNode() != null) {
			return Collections.singletonList(((FSMState) state).getNode());
		}
		return Collections.emptyList();
	}

	/**
	 * Start transitions (from the void state) are not rows of the transition table.
	 */
	@Override
	public boolean shouldFilterRow() {
		// Compared by identity with the single VOID instance.
		return source == FSMState.VOID;
	}

	@Override
	public String toString() {
		return source + " -> " + destination + " : " + input;
	}
}
