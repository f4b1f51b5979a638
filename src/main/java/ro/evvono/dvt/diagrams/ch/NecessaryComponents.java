package ro.evvono.dvt.diagrams.ch;

import java.util.ArrayList;

import ro.evvono.dvt.diagrams.ch.model.CHConnection;
import ro.evvono.dvt.diagrams.ch.model.CHPort;

/**
 * 
 * Auxiliary class used to determine necessary components and ports to be displayed in the graph
 */
public class NecessaryComponents {
    /**
     * Mutable public lists filled by whoever determines what to show. They start empty, never
     * null.
     */
    public ArrayList<CHConnection> necessaryConnections = new ArrayList<CHConnection>();
    public ArrayList<CHConnection> interfacesConnections = new ArrayList<CHConnection>();
    public ArrayList<CHPort> necessaryPorts = new ArrayList<CHPort>();
}
