/*
 * Adds the current text selection, trimmed, as a new watch expression in the platform debug
 * expression manager.
 */
package ro.evvono.dvt.debug.ui.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.handlers.HandlerUtil;

public class WatchHandler extends AbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		ISelection selection = HandlerUtil.getCurrentSelection(event);
		// Non-text selections are ignored and nothing is added.
		if (selection instanceof ITextSelection) {
			// get selected text
			ITextSelection textSelection = (ITextSelection) selection;
			String text = textSelection.getText();
			if (text != null) {
				text = text.trim();
			}
			// A null or whitespace-only selection adds nothing; "  sig  " is added as "sig".
			if (text == null || text.isEmpty()) {
				return null;
			}

			// add watch expression
			IWatchExpression expression = DebugPlugin.getDefault()
					.getExpressionManager().newWatchExpression(text);
			DebugPlugin.getDefault().getExpressionManager()
					.addExpression(expression);
		}
		return null;
	}
}
