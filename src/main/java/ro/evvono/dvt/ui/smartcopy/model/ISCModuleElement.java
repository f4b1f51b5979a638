/*
 * Exposes the Verilog ports and parameters of a module as lists, each with a presence check.
 */
package ro.evvono.dvt.ui.smartcopy.model;

import java.util.List;

public interface ISCModuleElement extends ISCDesign {
	public List<ISCVlogPort> getPorts();

	public boolean hasPorts();

	public List<ISCParameter> getParameters();

	public boolean hasParameters();
}
