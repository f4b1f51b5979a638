/*
 * Command handler that turns each row selected in a variables tree into a watch expression. For
 * each selected path, createExpression joins the names of the IntrpVariable segments into an
 * expression string and registers a new watch expression with the debug plugin's expression
 * manager. It binds that expression to the current debug context and then brings the Expressions
 * view forward. Each selected path produces its own expression, and the Expressions view is
 * revealed once per expression.
 */
package ro.evvono.dvt.debug.core.model.variables;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.actions.IWatchExpressionFactoryAdapter;
import org.eclipse.debug.ui.actions.IWatchExpressionFactoryAdapter2;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

import ro.evvono.dvt.debug.core.intrp.model.IntrpVariable;

public class DVTWatchHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ISelection currentSelection = HandlerUtil.getCurrentSelection(event);

		// Anything other than a tree selection, or a tree selection with no paths, is ignored and
		// the handler returns without side effects.
		if (!(currentSelection instanceof TreeSelection))
			return null;

		TreeSelection treeSel = (TreeSelection) currentSelection;

		TreePath[] treePaths = treeSel.getPaths();
		if (treePaths == null || treePaths.length == 0)
			return null;

		// add a watch expression for each selection in the variables view
		for (final TreePath treePath : treePaths) {
			createExpression(treePath);
		}

		return null;
	}

	private void showExpressionsView() {
		// Assumes an active workbench window and page exist. If the view is not open yet it is
		// opened; otherwise the existing view is raised.
		IWorkbenchPage page = DebugUIPlugin.getDefault().getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		IViewPart view = page
				.findView(IDebugUIConstants.ID_EXPRESSION_VIEW);
		if (view == null) {
			try {
				page.showView(IDebugUIConstants.ID_EXPRESSION_VIEW);
			} catch (PartInitException e) {

			}
		} else {
			page.bringToTop(view);
		}
	}

	/**
	 * Paths with zero segments produce no expression. A path with no IntrpVariable segments still
	 * registers an expression with an empty string.
	 */
	private void createExpression(Object o) {
		StringBuilder expressionStringBuilder = new StringBuilder();
		if (!(o instanceof TreePath))
			return;
		TreePath path = (TreePath) o;
		if (path.getSegmentCount() == 0)
			return;

		for (int i = 0; i < path.getSegmentCount(); i++) {
			Object segment = path.getSegment(i);
			// Segments that are not IntrpVariable, such as frames or threads, add nothing to the
			// expression.
			if (!(segment instanceof IntrpVariable))
				continue;

			IntrpVariable var = (IntrpVariable) segment;
			String name = var.getName();

			// Trace for segments "top", "mem[0..7]", "[3]": "top" starts the string, "mem[0..7]"
			// is cut to "mem" and appended with a dot, and "[3]" starts with a bracket, so it is
			// kept whole and appended without a dot. The result is "top.mem[3]".
			if (name.contains("[") && !name.trim().startsWith("["))
				name = name.substring(0, name.indexOf("["));
			expressionStringBuilder
					.append((expressionStringBuilder.toString().isEmpty() || name
							.trim().startsWith("[")) ? "" : ".").append(name);

		}

		IWatchExpression expression = DebugPlugin.getDefault()
				.getExpressionManager()
				.newWatchExpression(expressionStringBuilder.toString());

		DebugPlugin.getDefault().getExpressionManager()
				.addExpression(expression);

		// The context is the selected debug element, or the debug target when a launch is
		// selected. Otherwise it stays null.
		IAdaptable object = DebugUITools.getDebugContext();
		IDebugElement expressionContext = null;
		if (object instanceof IDebugElement) {
			expressionContext = (IDebugElement) object;
		} else if (object instanceof ILaunch) {
			expressionContext = ((ILaunch) object).getDebugTarget();
		}
		expression.setExpressionContext(expressionContext);

		showExpressionsView();
	}

	static IWatchExpressionFactoryAdapter getFactory(IVariable var) {
		return var
				.getAdapter(IWatchExpressionFactoryAdapter.class);
	}

	/**
	 * Returns null for elements that are not IAdaptable, and also when the adaptable has no such
	 * adapter.
	 */
	static IWatchExpressionFactoryAdapter2 getFactory2(Object element) {
		if (element instanceof IAdaptable) {
			return ((IAdaptable) element)
					.getAdapter(IWatchExpressionFactoryAdapter2.class);
		}
		return null;
	}
}
