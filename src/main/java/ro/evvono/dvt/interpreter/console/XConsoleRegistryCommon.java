/*
 * Keeps at most one console per project for each console type, in a static two-level map from type
 * to project to console. The public getConsole picks the type from the simulator-mode check and
 * creates the console on first request. Each new console gets a resource listener from
 * XConsoleRegistry. removeConsole drops the project's console from every type and removes the
 * matching listeners.
 */
package ro.evvono.dvt.interpreter.console;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.interpreter.XViewsUtils;

public abstract class XConsoleRegistryCommon
{
	enum XConsoleType
	{
		XSIM,
		UVM_RUNTIME_ELABORATION;
	}

	/**
	 * Shared by all callers; the inner map for a type is created on the first lookup of that type.
	 */
	private static final EnumMap<XConsoleType, Map<IProject, XConsole>> xConsoleMapByType = new EnumMap<>(XConsoleType.class);

	/** 
	 * Get the console for a project (simulator mode or UVM elab mode)
	 */
	public static XConsole getConsole(IProject project, boolean isSimulatorMode, boolean isStartedInBatch)
	{
		// The XSIM console is used only when XViewsUtils allows simulator mode; in every other
		// case the UVM elaboration console is used.
		return XViewsUtils.isSimulatorModeAllowed(isSimulatorMode)
				? getConsole(project, XConsoleType.XSIM, isStartedInBatch)
				: getConsole(project, XConsoleType.UVM_RUNTIME_ELABORATION, isStartedInBatch);
	}

	private static XConsole getConsole(IProject project, XConsoleType consoleType, boolean isStartedInBatch)
	{
		Map<IProject, XConsole> consoleMapByProject = xConsoleMapByType.get(consoleType);
		if (consoleMapByProject == null)
		{
			consoleMapByProject = new HashMap<>();
			xConsoleMapByType.put(consoleType, consoleMapByProject);
		}

		// A cached console is returned as it is, so isStartedInBatch only has an effect when the
		// console is first created.
		XConsole ret = consoleMapByProject.get(project);
		if (ret != null)
		{
			return ret;
		}

		ret = new XConsole(project, consoleType == XConsoleType.XSIM, isStartedInBatch);

		consoleMapByProject.put(project, ret);

		// Only newly created consoles get a listener, and removeConsole removes it again, so each
		// console is registered once.
		XConsoleRegistry.addResourceListenerForConsole(ret);
		return ret;
	}

	protected static void removeConsole(IProject project)
	{
		// A project can have one console of each type, so every type is checked.
		for (XConsoleType consoleType : XConsoleType.values())
		{
			Map<IProject, XConsole> consoleMapByProject = xConsoleMapByType.get(consoleType);
			if (consoleMapByProject == null)
			{
				continue;
			}

			XConsole console = consoleMapByProject.remove(project);
			if (console != null)
			{
				XConsoleRegistry.removeResourceListenerForConsole(console);
			}
		}
	}
}
