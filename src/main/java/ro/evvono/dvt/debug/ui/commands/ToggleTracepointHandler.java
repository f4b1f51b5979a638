/*
 * Toggles a tracepoint at the cursor line of the active DVTEditor by reusing the editor's
 * line-breakpoint toggle adapter. The shared TracepointsUtils flag is raised just before the
 * adapter call and lowered in the finally block, so every exit, early return or exception leaves
 * it unset. Failures are logged, not thrown.
 */
package ro.evvono.dvt.debug.ui.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

import ro.evvono.dvt.debug.ui.breakpoints.ToggleLineBreakpointAdapter;
import ro.evvono.dvt.debug.ui.breakpoints.TracepointsUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Handler for toggling tracepoints.
 */
public class ToggleTracepointHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {

			/*
			 * find editor and its text selection
			 */
			IWorkbenchPart part = HandlerUtil.getActivePart(event);

			// Other editors and views are ignored, but the finally block still clears the
			// tracepoint flag.
			if (!(part instanceof DVTEditor)) {
				return null;
			}

			DVTEditor rtlEditor = (DVTEditor) part;

			/*
			 * get the adapter
			 */
			Object obj = part.getAdapter(IToggleBreakpointsTarget.class);
			// Only the concrete ToggleLineBreakpointAdapter is used; any other
			// IToggleBreakpointsTarget makes the handler do nothing.
			if (!(obj instanceof ToggleLineBreakpointAdapter)) {
				return null;
			}
			ToggleLineBreakpointAdapter adapter = (ToggleLineBreakpointAdapter) obj;

			/*
			 * set for tracepoints
			 */
			TracepointsUtils.setUnsetTracepoints(true);

			/*
			 * Compute textSelection and toggle breakpoint using adapter.
			 */
			int lineNumber = rtlEditor.getCursorLineNumber() - 1;
			ITextSelection textSelection = TracepointsUtils.getTextSelection(rtlEditor.getDocument(), lineNumber, part);
			adapter.toggleBreakpoints(part, textSelection);

		} catch (Exception e) {
			// Any failure, including one from the adapter, is logged and the command still returns
			// null.
			DVTLogger.INSTANCE.logError(e);
		} finally {
			TracepointsUtils.setUnsetTracepoints(false);
		}

		return null;
	}
}
