/*
 * Callback that receives each index and value pair while an array runs foreach.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.elaboration.model.IELParamValue;

public interface IXInternalForeachLoopAction {
    public boolean execute(IELParamValue index, IELParamValue value);
}
