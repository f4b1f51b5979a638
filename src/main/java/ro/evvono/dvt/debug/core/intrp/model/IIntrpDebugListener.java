/*
 * Callback contract that receives a notification when the interpreted debug session stops at a
 * breakpoint.
 */
package ro.evvono.dvt.debug.core.intrp.model;

public interface IIntrpDebugListener {

	void notifyStopInBreakpoint();

}
