/*
 * Callback that receives the XThread concerned; the method name reads as a query but returns
 * nothing.
 */
package ro.evvono.dvt.interpreter;

public interface IXThreadListener {

	void isTerminated(XThread xSimThread);

}
