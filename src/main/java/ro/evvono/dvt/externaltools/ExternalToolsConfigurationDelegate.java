package ro.evvono.dvt.externaltools;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

/**
 * Delegatul pentru lansarea build-urilor external tools - clasa care implementeaza ILaunchConfigurationDelegate.
 * <p/>
 * Lansarea nu face nimic aici; logica build-ului e scrisa dincolo de aceasta clasa.
 *
 */
public class ExternalToolsConfigurationDelegate implements ILaunchConfigurationDelegate {

	/**
	 * Constanta String prin care se identifica delegatul nostru
	 */
	public static final String ID = "ro.evvono.dvt.launch.ExternalToolsConfigurationDelegateType"; //$NON-NLS-1$

	/**
	 * Returns immediately without reading the configuration or the monitor; no launch work happens
	 * here.
	 */
	@Override
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch,
			IProgressMonitor monitor) throws CoreException {
		// nu face nimic
	}

}
