/*
 * Supplies a name and a check for whether one is set.
 */
package ro.evvono.dvt.ui.smartcopy.model;

public interface ISCNameAspect {

	public String getName();

	public boolean hasName();
}
