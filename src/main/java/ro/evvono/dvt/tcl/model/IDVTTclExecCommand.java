/*
 * A command object run through executeCommand, and marked Cloneable.
 */
package ro.evvono.dvt.tcl.model;

public interface IDVTTclExecCommand extends Cloneable {
	public void executeCommand();
}
