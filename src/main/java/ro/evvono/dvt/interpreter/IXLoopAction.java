/*
 * Single-method callback run with no arguments and no result.
 */
package ro.evvono.dvt.interpreter;

public interface IXLoopAction {

    public void execute();
}
