/*
 * Adds to the contributor contract a way to record interpreter failure and to reset state.
 */
package ro.evvono.dvt.ui.views.registers;

import ro.evvono.dvt.interpreter.IXContributor;

public interface IXRegistersContributor extends IXContributor
{
	public void setHasInterpreterFailed(boolean isInterpreterProcessFailed);
	public void resetState();
}
