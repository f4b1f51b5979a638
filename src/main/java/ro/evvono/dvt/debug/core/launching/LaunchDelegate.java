/*
 * Launch delegate that adds a DebugTarget to the launch without any socket lookup. It first
 * resolves the project named in the configuration and settles which project nature the debug
 * target uses, saving the configuration only when that choice changed. In debug mode it then
 * offers the perspective switch and attaches a target built from the launch alone.
 */
package ro.evvono.dvt.debug.core.launching;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.debug.core.model.DebugTarget;

/**
 * Simple {@link ILaunchConfigurationDelegate}
 * <p>
 * No actual processes are actually launched. Switches to debug perspective and
 * adds a simulation target when debugging.
 * </p>
 */
public class LaunchDelegate extends LaunchConfigurationDelegate {
	protected static final String EMPTY_STRING = ""; //$NON-NLS-1$

	/**
	 * @see ILaunchConfigurationDelegate#launch(ILaunchConfiguration, String,
	 *      ILaunch, IProgressMonitor)
	 */
	@Override
	public void launch(final ILaunchConfiguration config, String mode,
			final ILaunch launch, IProgressMonitor monitor) throws CoreException {
		IProject project = null;
		String projectName = config.getAttribute(
				"ro.evvono.dvt.launch.PROJECT_ATTR", EMPTY_STRING);
		// A blank or whitespace-only name leaves project null, which skips nature selection; the
		// name is trimmed first, so " proj " resolves to "proj".
		if (projectName != null && projectName.trim().length() != 0) {
			project = ResourcesPlugin.getWorkspace().getRoot()
					.getProject(projectName.trim());
		}

		// getProject returns a handle even for a project that does not exist, hence the exists
		// check.
		if (project != null && project.exists() && project.getDescription() != null) {

			ILaunchConfigurationWorkingCopy workingCopy = config.getWorkingCopy();
			String beforeNature = workingCopy.getAttribute("debug target use", "NA");

			// Candidates are the six DVT nature ids in project order; other natures are ignored.
			List<String> naturesToChose = new ArrayList<String>(3);

			String[] natures = project.getDescription().getNatureIds();
			if (natures != null) {
				for (String nature : natures) {
					if (nature.equals("ro.evvono.vlogdt.VlogNature")) {
						naturesToChose.add(nature);
					} else if (nature.equals("ro.evvono.vhdldt.VhdlNature")) {
						naturesToChose.add(nature);
					} else if (nature.equals("ro.evvono.edt.enature")) {
						naturesToChose.add(nature);
					} else if (nature.equals("ro.evvono.slndt.slnnature")) {
						naturesToChose.add(nature);
					} else if (nature.equals("ro.evvono.msdldt.msdlnature")) {
						naturesToChose.add(nature);
					} else if (nature.equals("ro.evvono.pssdt.pssnature")) {
						naturesToChose.add(nature);
						
					}
				}
			}
			// Exactly one candidate is stored without asking; otherwise the dialog is shown, and
			// cancelling it aborts the launch with OperationCanceledException.
			if (naturesToChose.size() == 1) {
				workingCopy.setAttribute("debug target use",
						naturesToChose.get(0));
			} else {
				final boolean[] cancelled = new boolean[1];
				PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
					public void run() {

						DVTDebugNatureDialog dialog = new DVTDebugNatureDialog(
								PlatformUI.getWorkbench()
										.getActiveWorkbenchWindow().getShell(),
								"Chose Debug Target Nature", workingCopy,
								naturesToChose, beforeNature);
						cancelled[0] = dialog.open() == Window.CANCEL;
					}
				});
				if (cancelled[0]) {
					throw new OperationCanceledException();
				}

			}

			String afterNature = workingCopy.getAttribute("debug target use", "NA");

			// Any value outside the candidates aborts the launch; with no candidates this check
			// always throws.
			if (!naturesToChose.contains(afterNature)) {

				throw new OperationCanceledException();
			}
			if (!beforeNature.equals(afterNature)) {
				workingCopy.doSave();
			}

		}

		// In run mode nothing more happens after the nature check; in debug mode the target is
		// added only after the perspective prompt returns.
		if (mode.equals(ILaunchManager.DEBUG_MODE)) {
			DebugLaunchUtils.switchToDebugPerspective();

			IDebugTarget target = new DebugTarget(launch);
			launch.addDebugTarget(target);
		}
	}

}
