/*
 * Groups the VHDL ports and generics of an entity, each list paired with a check for whether any
 * exist.
 */
package ro.evvono.dvt.ui.smartcopy.model;

import java.util.List;

public interface ISCEntityElement extends ISCDesign {

	public List<ISCVhdlPort> getPorts();

	public boolean hasPorts();

	public List<ISCGeneric> getGenerics();

	public boolean hasGenerics();
}
