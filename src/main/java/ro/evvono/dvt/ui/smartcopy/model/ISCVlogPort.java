package ro.evvono.dvt.ui.smartcopy.model;

/**
 * This interface is used to get information about a Verilog port
 * 
 */
public interface ISCVlogPort extends ISCPortDirection {
	public String getDirection();

	public ISCPortData getData();

	/**
	 * Interface ports can be resolved to their interface through getInterface.
	 */
	public boolean isInterfacePort();

	public boolean isGenericInterfacePort();

	public ISCModuleElement getInterface();
}
