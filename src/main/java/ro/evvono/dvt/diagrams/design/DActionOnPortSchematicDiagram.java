package ro.evvono.dvt.diagrams.design;

import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;

/**
 * Schematics diagram derived from a partial modify on a connection.
 * It keeps the selected port and its parent element.
 * 
 *
 */
public class DActionOnPortSchematicDiagram extends DActionSchematicDiagram {
	/**
	 * Parent of the selected port
	 */
	private IRfNamedElement portParent;
	/**
	 * The port on which the diagram was created
	 */
	private IRfPortElement port;

	/**
	 * The port and its parent are stored next to the depth and element passed to the parent
	 * schematic; either may be null, since nothing here checks them.
	 */
	public DActionOnPortSchematicDiagram(final int depth,
			final IRfNamedElement namedElement,
			final IRfNamedElement portParent,
			final IRfPortElement port,
			final NLConfig config,
			ElementPath topPath) {
		super(depth, namedElement, config, topPath);
		this.portParent = portParent;
		this.port = port;
	}

	public IRfNamedElement getPortParent() {
		return portParent;
	}

	public IRfPortElement getPort() {
		return port;
	}
	
	/**
	 * Set the parent and the port for this schematic
	 */
	public void setPortAndParent(final IRfNamedElement portParent, final IRfPortElement port) {
		// Both values are replaced together so the port and its parent stay a matching pair.
		this.portParent = portParent;
		this.port = port;
	}

}
