/*
 * Callback invoked with no arguments when a termination happens.
 */
package ro.evvono.dvt.interpreter;

public interface IXTerminateListener {

	void terminate();

}
