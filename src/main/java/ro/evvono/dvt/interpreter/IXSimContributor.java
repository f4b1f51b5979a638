/*
 * Entry point an extension provides, keyed by a nature string, for starting the simulator on a
 * project with arguments and a flag for a start from the linter action.
 */
package ro.evvono.dvt.interpreter;

import org.eclipse.core.resources.IProject;

public interface IXSimContributor {
	
	public String getNature();
	
	public void startXSim(IProject project, String[] _args,  boolean isStartFromLinterAction);
}
