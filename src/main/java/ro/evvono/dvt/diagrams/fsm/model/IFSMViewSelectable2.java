package ro.evvono.dvt.diagrams.fsm.model;

import java.util.Collection;

import de.cau.cs.kieler.core.kgraph.KGraphElement;

/**
 * An FSM model object whose drivers (what leads to it) and loads (what it leads to) can be
 * highlighted in the diagram.
 */
public interface IFSMViewSelectable2 {

	/**
	 * Elements without a drawn counterpart add nothing to either collection.
	 */
	Collection<KGraphElement> getDrivers();

	Collection<KGraphElement> getLoads();
}
