/*
 * Lists the Verilog ports and parameters of a primitive; unlike module elements, it does not
 * extend ISCDesign.
 */
package ro.evvono.dvt.ui.smartcopy.model;

import java.util.List;

public interface ISCPrimitive {
	public List<ISCVlogPort> getPorts();

	public boolean hasPorts();

	public List<ISCParameter> getParameters();

	public boolean hasParameters();
}
