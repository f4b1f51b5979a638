/*
 * Keeps key bindings, a name-to-configuration map and a toolbar in step with launch configuration
 * events. Additions and changes are first filtered by two launch configuration type identifiers
 * and by skipping dirty working copies. The real work is always posted with asyncExec, so
 * bindings, the map and the toolbar are only touched on the workbench display thread. A change is
 * handled as a removal followed by an addition. A removal also undefines the generated command
 * and, on Eclipse 4.x, strips it from the workbench application model through reflection.
 */
package ro.evvono.dvt.dynamicactions.launchconfigs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.Command;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationListener;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.bindings.Binding;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.startup.core.EclipseUtils;

/**
 * The single constant makes this a process-wide singleton, so the cleanE4ModelDisabled flag holds
 * across all events.
 */
public enum LaunchConfigListener implements ILaunchConfigurationListener {
	INSTANCE;

	private static final String DVT_LAUNCH_CONFIG_TYPE_ID = "ro.evvono.dvt.launch.DVTGenericLaunchConfigurationType";
	private static final String SVLINT_LAUNCH_CONFIG_TYPE_ID = "ro.evvono.dvt.linter.launch.SVLintLaunchConfiguration";
	
	@Override
	public void launchConfigurationAdded(ILaunchConfiguration configuration) {
		// Filtering here on the calling thread means unrelated configurations post no
		// display-thread work; the check is repeated inside the runnable when it runs later.
		if (!isValidLaunchConfigurationType(configuration))
			return;

		// unsaved working copies are ignored
		if (configuration.isWorkingCopy())
			if (((ILaunchConfigurationWorkingCopy) configuration).isDirty())
				return;

		// asyncExec returns at once; the runnable runs later on the display thread, after
		// runnables posted earlier.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				try {
					if (!isValidLaunchConfigurationType(configuration))
						return;

					Set<Binding> bindings = DynamicLaunchConfigUtils.getBindings();

					// addBinding reports whether the set changed, so the bindings are persisted
					// only when something was actually added.
					boolean bindingsChanged = DynamicLaunchConfigUtils.addBinding(configuration, bindings);

					if (bindingsChanged) {
						DynamicLaunchConfigUtils.saveBindings(bindings);
					}

					// The map is keyed by name, so a later configuration with the same name
					// replaces the earlier entry; the stored value is a working copy obtained from
					// the configuration.
					DynamicLaunchConfigToolbar.INSTANCE.fNameLaunchConfigMap.put(configuration.getName(), configuration.getWorkingCopy());

					if (DynamicLaunchConfigUtils.shouldCreateToolItem(configuration)) {
						// The toolbar is rebuilt only when the configuration should get a tool
						// item.
						DynamicLaunchConfigToolbar.INSTANCE.refresh();
					}
				} catch (Exception e) {
					// Logging and swallowing keeps the exception from leaving the runnable on the
					// display thread.
					DVTLogger.INSTANCE.logError(e);
				}
			}
		});
	}

	@Override
	public void launchConfigurationChanged(ILaunchConfiguration configuration) {
		// we treat the changed event as remove followed by add
		if (!isValidLaunchConfigurationType(configuration))
			return;
		
		// unsaved working copies are ignored
		if (configuration.isWorkingCopy())
			if (((ILaunchConfigurationWorkingCopy) configuration).isDirty())
				return;
		
		
		// Both calls below post their own runnables, so the removal's work is queued before the
		// addition's and runs first.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				launchConfigurationRemoved(configuration);
				launchConfigurationAdded(configuration);

			}
		});

	}

	@Override
	public void launchConfigurationRemoved(ILaunchConfiguration configuration) {
		// No type check is made here, so every removed configuration runs this cleanup, including
		// the first half of a change.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				try {
					Set<Binding> bindings = DynamicLaunchConfigUtils.getBindings();
					boolean bindingsChanged = DynamicLaunchConfigUtils.removeBinding(configuration, bindings);

					if (bindingsChanged) {

						DynamicLaunchConfigUtils.saveBindings(bindings);
					}
					DynamicLaunchConfigToolbar.INSTANCE.fNameLaunchConfigMap.remove(configuration.getName());

					Command command = DynamicLaunchConfigUtils.getCommand(configuration, false);
					// When the lookup returns null, undefine and the model cleanup are skipped.
					if (command != null) {
						command.undefine();
						
						if (EclipseUtils.isEclipse4x())
							cleanE4Model(command);
					}

					// Unlike the addition, the toolbar is refreshed on every removal.
					DynamicLaunchConfigToolbar.INSTANCE.refresh();
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}

			}
		});

	}

	private boolean isValidLaunchConfigurationType(ILaunchConfiguration configuration) {
		boolean result = false;

		try {
			result = configuration != null
					&& configuration.getType() != null
					&& (DVT_LAUNCH_CONFIG_TYPE_ID.equals(configuration.getType().getIdentifier())
							|| SVLINT_LAUNCH_CONFIG_TYPE_ID.equals(configuration.getType().getIdentifier()));
		} catch (CoreException e) {
			// A CoreException from getType makes the configuration count as not of interest.
			result = false;
		}
		return result;
	}

	/*
	 * Remove the old generated command (with same id) from the E4 model of the workbench window, accessed by reflection.
	 */
	private boolean cleanE4ModelDisabled = false;
	/**
	 * Reads the field named application declared directly on the window's runtime class
	 * (getDeclaredField does not search superclasses) and calls getCommands on it. It then removes
	 * the first entry whose getElementId equals the command id.
	 */
	private void cleanE4Model(Command command) {
		// Set after a reflective failure, so later calls skip the lookup for the rest of the
		// session.
		if (cleanE4ModelDisabled)
			return;
		
		try {
			IWorkbenchWindow window = DVTUiUtils.getActiveWorkbenchWindow();
			Field applicationF = window.getClass().getDeclaredField("application");
			applicationF.setAccessible(true);
			Object applicationO = applicationF.get(window);
			
			Method getCommandsM = applicationO.getClass().getMethod("getCommands");
			
			Object mCommandsO = getCommandsM.invoke(applicationO);

			if (mCommandsO != null && mCommandsO instanceof List) {
				
				for (Object mCommand : ((List<?>) mCommandsO)) {
					
					Method getElementIdM = mCommand.getClass().getMethod("getElementId");
					Object commandIDO = getElementIdM.invoke(mCommand);

					if (commandIDO != null && commandIDO instanceof String && ((String)commandIDO).equals(command.getId())) {
						((List<?>) mCommandsO).remove(mCommand);
						// Stopping at the first match matters, because continuing a for-each after
						// removing from the list can throw ConcurrentModificationException.
						break;
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			// A missing field or method would fail the same way on every call, so the cleanup is
			// logged once and then turned off.
			DVTLogger.INSTANCE.logError(e); // log and disable
			cleanE4ModelDisabled = true;
		}catch (Throwable e) {
			// Other failures are logged, but the cleanup stays enabled and is tried again on the
			// next removal.
			DVTLogger.INSTANCE.logError(e);
			
		}
	}
}
