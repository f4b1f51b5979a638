/*
 * Registers Find Next and Find Previous handlers on the current text console page each time a
 * console page participant is activated. The init, dispose and deactivated callbacks do nothing,
 * and getAdapter offers no adapters.
 */
package ro.evvono.dvt.externaltools;

import java.util.ResourceBundle;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsolePageParticipant;
import org.eclipse.ui.console.TextConsolePage;
import org.eclipse.ui.internal.console.ConsoleResourceBundleMessages;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.part.PageBookView;
import org.eclipse.ui.texteditor.FindNextAction;

import ro.evvono.dvt.ui.Utils;

/**
 * Console page participant for DVT consoles. This is used for adding Find Next/Find Previous
 * actions for the DVT Console.
 */
public class DVTConsolePageParticipant implements IConsolePageParticipant {

	@Override
	public void init(IPageBookViewPage page, IConsole console) {
		// nothing to do
	}

	@Override
	public void dispose() {
		// nothing to do
	}

	@Override
	public void activated() {
		// The active part of the active page is taken to be the console view; if it is not a page
		// book view showing a text console page, nothing is registered.
		final IWorkbenchPart consoleView = Utils.getActivePage().getActivePart();
		if (consoleView instanceof PageBookView) {
			final PageBookView consolePageBookView = (PageBookView) consoleView;
			if (consolePageBookView.getCurrentPage() instanceof TextConsolePage) {
				final TextConsolePage consolePage = (TextConsolePage) consolePageBookView.getCurrentPage();
				final IActionBars actionBars = consolePage.getSite().getActionBars();
				final ResourceBundle bundle = ConsoleResourceBundleMessages.getBundle();
				// The last argument sets the search direction: true searches forward, and false
				// (below) searches backward; both actions take their labels from the console
				// resource bundle under the given key prefixes.
				FindNextAction findNextAction = new FindNextAction(bundle, "find_next_action_", consoleView, true);
				findNextAction.setActionDefinitionId("org.eclipse.ui.edit.findNext");
				// Setting the command id on the action and registering it as the global handler
				// for that same id lets the standard find-next key binding reach this console
				// page.
				actionBars.setGlobalActionHandler("org.eclipse.ui.edit.findNext", findNextAction);

				FindNextAction findPrevAction = new FindNextAction(bundle, "find_prev_action_", consoleView, false);
				findPrevAction.setActionDefinitionId("org.eclipse.ui.edit.findPrevious");
				actionBars.setGlobalActionHandler("org.eclipse.ui.edit.findPrevious", findPrevAction);

				// Refreshing the action bars is what makes the newly set global handlers take
				// effect.
				actionBars.updateActionBars();
			}
		}
	}

	@Override
	public void deactivated() {
		// nothing to do
	}

	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}

}
