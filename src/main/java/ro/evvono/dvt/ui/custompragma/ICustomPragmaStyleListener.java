package ro.evvono.dvt.ui.custompragma;

import org.eclipse.core.resources.IProject;

/**
 * The listener interface for receiving the custom pragma style change events. Listeners are registered with
 * <code>CustomPragmaUtils.addListener(ICustomPragmaStyleListener)</code> and notified when the custom pragmas of a
 * project change.
 * 
 */
public interface ICustomPragmaStyleListener {

	/**
	 * @param project
	 *            <code>IProject</code> project
	 */
	public void updateCustomPragmas(IProject project);

}
