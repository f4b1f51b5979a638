/*
 * Toggles a global GUI filtering flag held as the toggle state of a workbench command, then tells
 * all views to refresh. execute flips the state before notifying the views, so a view that calls
 * isFilteringEnabled while handling the event already sees the new value.
 */
package ro.evvono.dvt.ui.actions.guifilters;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.State;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.dvt.ui.views.ViewsUtils;

/**
 * Handler for the GUI Filters command.
 * 
 */
public class GUIFiltersHandler extends AbstractHandler {

	public static final String COMMAND_ID = "ro.evvono.dvt.actions.uvm.GUIFilters";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		HandlerUtil.toggleCommandState(event.getCommand());

		DVTViewManager.getInstanceByCurrentWorkbenchWindow().notifyViewsWithBuildEvents(
				BuildEvents.GUI_FILTERS_WORKSPACE, DVTPlugin.getSelectionManager().getLastSelectedProject(),
				ViewsUtils.ALL_VIEWS);

		return null;
	}
	
	/**
	 * Returns true if the global GUI filtering mechanism is enabled.
	 */
	public static boolean isFilteringEnabled() {
		try {
			ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
			ParameterizedCommand actualCommand = ParameterizedCommand.generateCommand(commandService.getCommand(COMMAND_ID), null);

			// The state is read through the command service rather than an execution event, so it
			// can be queried from anywhere; a value that is not a Boolean counts as disabled.
			State state = actualCommand.getCommand().getState("org.eclipse.ui.commands.toggleState"); //$NON-NLS-1$
			if (!(state.getValue() instanceof Boolean)) {
			    return false;
			}
			return (boolean) (Boolean) state.getValue();
		} catch(IllegalStateException e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

}
