/*
 * Describes a parameter by its initial value and whether it is local.
 */
package ro.evvono.dvt.ui.smartcopy.model;

public interface ISCParameter {
	public String getInitialValue();

	public boolean hasInitialValue();
	
	public boolean isLocal();
}
