/*
 * Lists the workbench commands of the AI category in a single-choice dialog and runs the one the
 * user picks. selectCommand goes through every defined command and keeps those in the category
 * that are handled and enabled and have a handler. Each one becomes a NamedHandler that holds a
 * trimmed label, the handler and an ExecutionEvent built while the list is made. After the dialog
 * returns, the handler of the first selected element runs with its stored event.
 */
package ro.evvono.dvt.ai;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.Category;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.utils.ElementListSelectionDialog;

public enum AiCommandPicker {
	// enum singleton instance
	INSTANCE;

	//final values
	private static final String DIALOG_MESSAGE = "Select an AI Assistant command to execute:";
	private static final String DIALOG_TITLE = "AI Assistant Commands";
	/**
	 * Only commands whose category has exactly this id are offered.
	 */
	private static final String COMMAND_CATEGORY_ID = "ro.evvono.dvt.ai.category";
	/**
	 * The prefix is removed together with the character after it, so "DVT AI Explain code" is
	 * shown as "Explain code".
	 */
	private static final String AI_COMMAND_PREFIX = "DVT AI";
	
	/**
	 * Used only as a dialog element; the label provider shows its name.
	 */
	private class NamedHandler {
		private final String name;
		private final IHandler handler;
		private final ExecutionEvent executionEvent;
		
		private NamedHandler(String name, IHandler handler, ExecutionEvent executionEvent) {
			this.name = name;
			this.handler = handler;
			this.executionEvent = executionEvent;
		}
	}
	
	public void selectCommand() {
		// Without a shell to parent the dialog, or without either workbench service, the picker
		// quietly does nothing.
		Shell shell = DVTUiUtils.getActiveWorkbenchShell();
		if(shell == null) {
			return;
		}
		
		final ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		if(commandService == null) {
			return;
		}

		final IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);
		if(handlerService == null) {
			return;
		}
		
		final Command[] allCommands = commandService.getDefinedCommands();
		final List<NamedHandler> namedHandlersList = new ArrayList<>();
		for(final Command command : allCommands) {
			// Errors are logged for each command on its own, so one failing command does not stop
			// the rest from being listed.
			try {
				if(!command.isDefined()) {
					continue;
				}
				
				//validate stuff to be listed
				final Category category = command.getCategory();
				if(category == null || !COMMAND_CATEGORY_ID.equals(category.getId())) {
					continue;
				}
				if(!command.isHandled() || !command.isEnabled()) {
					continue;
				}
				
				final IHandler handler = command.getHandler();
				if(handler == null) {
					continue;
				}
				// The evaluation context, including the current selection, is taken while the list
				// is built, so a handler later sees the state from before the dialog opened.
				final IEvaluationContext context = handlerService.createContextSnapshot(true);
				final ExecutionEvent executionEvent = new ExecutionEvent(command, Collections.emptyMap(), null, context);
				//the command selection command itself is not listed
				if("ro.evvono.dvt.ai.SelectCommand".equals(command.getId())) {
					continue;
				}
				String name = command.getName();
				if(name.startsWith(AI_COMMAND_PREFIX)) {
					name = name.substring(AI_COMMAND_PREFIX.length() + 1);
				}
				// Removes one more leading space: "DVT AI  Fix" becomes " Fix" after substring(7)
				// and then "Fix" here.
				if(name.startsWith(" ")) {
					name = name.substring(1);
				}
				namedHandlersList.add(new NamedHandler(name, handler, executionEvent));
			} catch(Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(shell, new LabelProvider() {
			@Override
			public String getText(Object element) {
				if(!(element instanceof NamedHandler)) {
					return super.getText(element);
				}
				final NamedHandler namedHandler = (NamedHandler)element;
				return namedHandler.name;
			}
		});
		dialog.setElements(namedHandlersList.toArray());
		dialog.setMultipleSelection(false);
		dialog.setTitle(DIALOG_TITLE);
		dialog.setMessage(DIALOG_MESSAGE);
		dialog.setHelpAvailable(false);
		dialog.open();
		
		// An empty result, or anything other than a NamedHandler in the first slot, ends the call
		// without running anything.
		final Object[] result = dialog.getResult();
		if(result == null || result.length == 0) {
			return;
		}
		if(result[0] == null || !(result[0] instanceof NamedHandler)) {
			return;
		}
		
		final NamedHandler selectedCommand = (NamedHandler)result[0];
		try {
			// The handler is called directly with the stored event rather than through the handler
			// service, and execution failures are only logged.
			selectedCommand.handler.execute(selectedCommand.executionEvent);
		} catch (ExecutionException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
