/*
 * Resolves a launch configuration by exact name from all configurations known to the Eclipse
 * launch manager and keeps only those that support the requested mode. The mode is "debug" when
 * the debug flag is present and "run" otherwise. The first remaining match is launched. With the
 * blocking flag the launch runs on the calling thread with the given monitor; otherwise it is
 * queued on the workbench UI thread and handle returns at once. Mode mismatches are reported as
 * info lines, and finding no usable configuration ends in a DVTCliException.
 */
package ro.evvono.dvt.cli;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.cli.DVTCliException;
import ro.evvono.dvt.startup.cli.DVTCliHandlerV1;

/**
 * Handles {@code launchRunConfig} CLI command for DVT.
 * 
 */
public class LaunchRunConfig extends AbstractCliHandlerDelegate {
	
	public String getCommandName() {
		return "launchRunConfig";
	}

	@Override
	public void handle(IProgressMonitor monitor, DVTCliHandlerV1.ResultBuilder result, String cwd,
			CommandLine commandLine) throws DVTCliException, CoreException {
		// Selects between the synchronous working-copy launch and the asynchronous UI launch at
		// the end of handle.
		boolean blocking = commandLine.hasOption(BLOCKING);
		// getOptions marks NAME as required, so Apache CLI parsing against those options already
		// rejects a missing name; this check covers a command line that was not parsed that way.
		if (!commandLine.hasOption(NAME)) {
			throw new DVTCliException("Internal error: missing launch configuration name.");
		}
		final String launchConfigName = commandLine.getOptionValue(NAME);

		final ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		final ILaunchConfiguration[] launchConfigurations = launchManager.getLaunchConfigurations();
		// An empty list fails early with its own message, before any name matching.
		if (launchConfigurations.length == 0) {
			throw new DVTCliException("There are no launch configurations defined!");
		}
		
		// The DEBUG constant doubles as the mode string, because its value "debug" equals the
		// launch manager's debug mode id.
		final String launchMode = commandLine.hasOption(DEBUG) ? DEBUG : "run";
		final List<ILaunchConfiguration> candidates = new ArrayList<>();
		// Names are compared with equals, so matching is exact and case-sensitive, and every
		// configuration with that name is considered.
		for (ILaunchConfiguration launchConfig : launchConfigurations) {
			if (launchConfig.getName().equals(launchConfigName)) {
				// A name match in the wrong mode is not fatal; it only adds an info line, so the
				// user sees it next to the error thrown below when nothing else matches.
				if (!launchConfig.supportsMode(launchMode)) {
					result.appendInfo("Launch configuration '" + getDisplayName(launchConfig) + 
							"' matches the required name but does not support '" + launchMode + "' mode.");
				}
				else {
					candidates.add(launchConfig);
				}
			}
		}
		if (candidates.isEmpty()) {
			throw new DVTCliException("Unable to find a launch configuration called '" + launchConfigName + 
					"' that supports '" + launchMode + "' mode.");
		}
		
		// launch the first matching configuration
		ILaunchConfiguration launchConfig = candidates.get(0);
		// Candidates keep the order returned by getLaunchConfigurations, and only the first is
		// launched; the info line names it through getDisplayName.
		if (candidates.size() > 1) {
			result.appendInfo("Several matching configurations found, launching '" + 
								getDisplayName(launchConfig) + "'.");
		}

		if (blocking) {
			// The attribute is set on a working copy that this method never saves, so the stored
			// configuration is left unchanged.
			final ILaunchConfigurationWorkingCopy launchConfigWC = launchConfig.getWorkingCopy();
			launchConfigWC.setAttribute("ro.evvono.dvt.launch.PREPEND_OUTPUT", false);
			launchConfigWC.launch(launchMode, monitor);
		}
		else {
			final ILaunchConfiguration lc = launchConfig;
			// asyncExec returns immediately, so handle finishes before the launch starts, and
			// errors from DebugUITools.launch never reach result.
			PlatformUI
			.getWorkbench()
			.getDisplay()
			.asyncExec(() -> { 
				DebugUITools.launch(lc, launchMode); 
			});
		}
	}
	
	/**
	 * Builds the label as the workspace path of the file that stores the configuration, or the
	 * configuration name when there is no file, followed by the type name in parentheses, e.g.
	 * "/proj/sim.launch (TypeName)".
	 */
	private String getDisplayName(ILaunchConfiguration launchConfig) {
		IFile file = launchConfig.getFile();
		String result = (file != null ? 
				file.getFullPath().toOSString() : launchConfig.getName());

		// Any failure to get the type is swallowed, leaving only the path or name.
		try {
			final ILaunchConfigurationType type = launchConfig.getType();
			result += " (" + type.getName() + ")";
		}
		catch (Exception e) {
			// the type is unavailable, keep only the name
		}

		return result;
	}

	@Override
	public Options getOptions() {
		final Options options = new Options();
		options.addOption(OptionBuilder.create(BLOCKING));
		// hasArg makes -name take a value, and isRequired makes parsing fail when it is absent.
		options.addOption(OptionBuilder.hasArg().isRequired().create(NAME));
		options.addOption(OptionBuilder.create(DEBUG));
		return options;
	}	
	
	public boolean isAvailable() {
		return DVTPlugin.getDefault().collect().c();
	}
	
	private static final String NAME = "name";
	private static final String BLOCKING = "blocking";
	private static final String DEBUG = "debug";
}
