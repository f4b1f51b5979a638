package ro.evvono.dvt.diagrams.netlist.model;

import java.util.Collection;

import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 *
 * The NLViewSelectable interface defines how diagram elements data is encapsulated
 * for the "add neighbors" action
 *
 *
 */
public interface INLViewSelectable {

    /**
     * Checks for goto source location.
     *
     * @return true, if successful
     */
    boolean hasGoToSource();

    /**
     * Gets the goto source location.
     * Designed to return a path in case of Interfaces, e.g. : top.intIf_inst.rdy
     *
     * @return the go to source location
     */
    Collection<GoToInfo> getGoToSource();

    /**
     * Gets the port sources.
     *
     * @return the port sources
     */
    Collection<NLPort> getSourcePorts();

    /**
     * Gets the port destinations.
     *
     * @return the destinations
     */
    Collection<NLPort> getDestinationPorts();

    /**
     * Gets the parent gates of the source ports .
     *
     * @return the gate sources
     */
    Collection<NLGate> getSourceGates();

    /**
     * Gets the parent gates of the destination ports.
     *
     * @return the destination gates
     */
    Collection<NLGate> getDestinationGates();

}
