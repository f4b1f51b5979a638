/*
 * Callback that receives a project with type and message strings on build configuration changes.
 */
package ro.evvono.dvt.buildconfig;

import org.eclipse.core.resources.IProject;

public interface IBuildConfigChangeListener
{
	public void buildConfigListenerChanged(IProject project, String type, String message);
}
