/*
 * Switches to the vi key scheme and turns vi emulation on or off by running one parameterized
 * workbench command. activate applies the scheme first and then enables the command, while
 * deactivate only disables it. Availability depends only on the vi plugin bundle being installed.
 * setEnabled looks up the command service, the command and the handler service in turn, and
 * returns quietly as soon as any of them is missing. Failures while the command runs are logged
 * and swallowed, so neither activate nor deactivate throws.
 */
package ro.evvono.dvt.ui.editor.emulation;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Activates vim editor scheme from eclipse
 */
class ViEmulationHandler extends EditorEmulationHandler {

	private static final String COMMAND_ID = "com.mbartl.viplugineclipse.LoadViAction";
	private static final String PARAM_ID = "com.mbartl.viplugineclipse.LoadViAction.activateParameter";

	private static final String BUNDLE_ID = "com.mbartl.eclipse.viplugin";
	private static final String SCHEME_ID = "ViPluginKeyConfiguration";

	@Override
	public boolean isAvailable() {
		return bundleExists(BUNDLE_ID);
	}

	@Override
	public void activate() {
		activateScheme(SCHEME_ID);
		setEnabled(true);
	}

	@Override
	public void deactivate() {
		// Only the vi command is switched off; the key scheme chosen in activate is left in place.
		setEnabled(false);
	}

	private void setEnabled(boolean enabled) {
		// retrieve command from eclipse service
		ICommandService commandService = (PlatformUI.getWorkbench().getService(ICommandService.class));
		if (commandService == null) {
			return;
		}

		Command command = commandService.getCommand(COMMAND_ID);
		if (command == null) {
			return;
		}

		// parameterize the command for activating vim
		Map<String, String> parameters = new HashMap<>(1);
		// The single parameter carries "true" or "false" from Boolean.toString, so the same
		// command both enables and disables vi.
		parameters.put(PARAM_ID, Boolean.toString(enabled));
		ParameterizedCommand paramCommand = ParameterizedCommand.generateCommand(command, parameters);
		// A null result ends the call without running the command.
		if (paramCommand == null) {
			return;
		}

		// get eclipse handler service
		IHandlerService handlerService = (PlatformUI.getWorkbench().getService(IHandlerService.class));
		if (handlerService == null) {
			return;
		}

		// and execute
		try {
			// The trigger event is passed as null. Each of the four checked exceptions is only
			// logged, so the caller never learns whether the switch took effect.
			handlerService.executeCommand(paramCommand, null);
		} catch (ExecutionException e) {
			DVTLogger.INSTANCE.logError(e);
		} catch (NotDefinedException e) {
			DVTLogger.INSTANCE.logError(e);
		} catch (NotEnabledException e) {
			DVTLogger.INSTANCE.logError(e);
		} catch (NotHandledException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
