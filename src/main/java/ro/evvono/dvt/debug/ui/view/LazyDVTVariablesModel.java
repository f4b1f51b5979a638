package ro.evvono.dvt.debug.ui.view;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.debug.core.intrp.model.IntrpStackFrame;
import ro.evvono.dvt.debug.core.intrp.model.IntrpVariable;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Lazy tree model built over the variables of the interpreter stack frame shown in the platform
 * Variables View. Children are recomputed on every request and nothing is cached.
 */
public class LazyDVTVariablesModel implements ILazySearchVariablesModel {

	/** Provides the text of the child nodes. */
	private final DVTBaseLabelProvider provider;
	private final IProject project;
	/** Element whose variable is searched; when null all the variables are shown. */
	private IRfNamedElement inspectedElement;

	/**
	 * Creates a new Lazy Model for DVT Variables view. The project is set on the wrappers of the root variables.
	 * 
	 * @param provider
	 * @param project
	 */
	public LazyDVTVariablesModel(DVTBaseLabelProvider provider, IProject project) {
		this.provider = provider;
		this.project = project;
	}

	@Override
	public List<TreePath> getChildren(TreePath treePath, int childStartIndex, int childEndIndex,
			IProgressMonitor monitor) {
		// A cancelled request returns an empty list rather than partial results.
		if (monitor.isCanceled()) {
			return Collections.emptyList();
		}
		if (treePath == null) {
			return Collections.emptyList();
		}
		List<TreePath> result = new ArrayList<TreePath>();
		// The top dummy path is compared by identity. Its children are the root variables, or the
		// single node for an unresolved inspected element.
		if (treePath == TreePath.TOP_DUMMY_TREE_PATH) {
			// get children of the dummy root used to capture the first element.
			try {
				result = internalComputeRoots(monitor);
			} catch (DebugException e) {
				DVTLogger.INSTANCE.logError(e);
				result = null;
			}
			// when no roots were computed return a dummy node instead
			if (result == null) {
				result = new ArrayList<>();
				if (result.isEmpty()) {
					result.add(AbstractTreeIterator.getDummyOperatioNode(null));
				}
				return result;
			}
			return result;
		}
		Object element = treePath.getElement();
		// Dummy nodes, such as the recurrence or unresolved markers, are always leaves.
		if (element instanceof DummyElement) {
			return result;
		}

		// check for recursion here!
		// if found a reference to be revisited then return with no children. But first need to make a dummy node here!
		if (isRecursiveNode(treePath)) {
			TreePath reccurenceNode = TreePath.child(treePath, DummyElement.RECURRENCE_NODE.getName(), 0);
			reccurenceNode.setElement(DummyElement.RECURRENCE_NODE);
			return Collections.singletonList(reccurenceNode);
		}
		List<Object> children = null;
		try {
			children = internalGetChildrenForElement(element, monitor);
		} catch (DebugException e) {
			DVTLogger.INSTANCE.logError(e);
			return result;
		}
		if (children == null) {
			return result;
		}
		// Only indexes in [childStartIndex, min(childEndIndex, size)) are returned. For example,
		// start 0, end 1 and 5 children yield just child 0, which is how hasChildren probes.
		for (int i = childStartIndex; i < Math.min(childEndIndex, children.size()); i++) {
			if (monitor.isCanceled()) {
				return Collections.emptyList();
			}
			Object dvtElementWrapper = children.get(i);
			String text = provider.getText(dvtElementWrapper);
			TreePath child = TreePath.child(treePath, text, i);
			child.setElement(dvtElementWrapper);
			TreePath prevChild = result.isEmpty() ? null : result.get(result.size() - 1);
			// When a child equals the previous one, it gets its index appended, for example
			// "@(3)@", so adjacent paths stay distinct. Only the immediately preceding child is
			// compared.
			if (child.equals(prevChild, true)) {
				child.append("@(" + i + ")@");
			}
			result.add(child);
		}
		return result;
	}

	/**
	 * Checks if treePath points to a node that is referenced for a second time in current structure. This is needed in case of
	 * Classes because their properties points to either themseleves or a prent class type which is the same or not resolved! This
	 * method will traverse the UI structure on the tree path on and check for Reference to <i>IntrpVariable</i> and check if
	 * on any level above the same IntrpVariable appears or not. For other elements it will leave the node as is and not perform
	 * other additional checks!
	 * 
	 * @param treePath to be tested for Reference. Only variables checks
	 * @return true if there is a 'recurrence' on the variable elements that are passed along the way till the root.
	 */
	private boolean isRecursiveNode(TreePath treePath) {
		Object elementObj = treePath.getElement();
		if (elementObj instanceof IDVTElementWrapper) {
			elementObj = ((IDVTElementWrapper) elementObj).getRfElement();
		}
		if (!(elementObj instanceof IntrpVariable)) {
			return false;
		}
		IntrpVariable varNode = (IntrpVariable) elementObj;
		// The recurrence test compares values, not variable objects, because the same value can be
		// reached through different variables.
		IELParamValue varXNodeValue = varNode.getxValue();
		// in case of missing value then cannot check further! Return false!
		if (varXNodeValue == null) {
			return false;
		}
		TreePath parentPath = treePath.getParent();
		// search until top the same variable or the same X Value
		while (parentPath != null) {
			Object parentPathElement = parentPath.getElement();
			if (parentPathElement instanceof IDVTElementWrapper) {
				parentPathElement = ((IDVTElementWrapper) parentPathElement).getRfElement();
			}
			IELParamValue parentXNodeValue = null;
			if (parentPathElement instanceof IntrpVariable) {
				parentXNodeValue = ((IntrpVariable) parentPathElement).getxValue();
			}
			// A null ancestor value never matches, since varXNodeValue is non-null here. The
			// identity check below also covers an equals that is not reflexive.
			if (varXNodeValue.equals(parentXNodeValue)) {
				return true;
			}
			if (varXNodeValue == parentXNodeValue) {
				return true;
			}
			parentPath = parentPath.getParent();
		}
		return false;
	}

	/**
	 * Computes/obtains the children of a specific element. Unlike internalGetChildren this method will return only the values
	 * without trying to compute further sub-nodes for the specific children elements.
	 * 
	 * @param element to evaluate
	 * @return the immediate children of this node, an empty list, or null if cancelled.
	 * @throws DebugException in case of problems with obtaining the variable's value
	 */
	private List<Object> internalGetChildrenForElement(Object element, IProgressMonitor monitor) throws DebugException {
		if (monitor.isCanceled()) {
			return null;
		}
		Object obj = element;
		// begin by detecting what sort of object we are dealing with and
		// extracting the children
		if (obj instanceof IDVTElementWrapper) {
			obj = ((IDVTElementWrapper) obj).getRfElement();
		}
		List<Object> result = new ArrayList<>();
		if (obj instanceof IntrpVariable) {
			IValue value = ((IntrpVariable) obj).getValue();
			if (value.hasVariables()) {
				for (IVariable variable : value.getVariables()) {
					result.add(new DVTTreeElementWrapper(variable));
				}
				return result;
			}
		}
		return result;
	}

	/**
	 * Computes the root tree paths that point to variables. The indexes are set starting with 0. Returns null when cancelled or
	 * when there are no root variables.
	 * 
	 * @return
	 * @throws DebugException
	 */
	private List<TreePath> internalComputeRoots(IProgressMonitor monitor) throws DebugException {
		if (monitor.isCanceled()) {
			return null;
		}
		List<IVariable> roots = internalGetFromPlatformRootVariables();

		if (roots.isEmpty()) {
			return null;
		}
		if (inspectedElement != null) {
			// if there is some element to be searched then search it in the variables.
			IVariable variable = internalFindVariableOnStack(roots, new LinkedList<IVariable>(), monitor);
			if (variable == null) {
				// When the element is not found, the whole tree is one marker node that names the
				// element.
				DummyElement dummyElement = new DummyElement(
						"\"" + inspectedElement.getName() + "\" " + "cannot be resolved to a variable", true);
				TreePath unresolvedNode = TreePath.child(TreePath.TOP_DUMMY_TREE_PATH, dummyElement.getName(), 0);
				unresolvedNode.setElement(dummyElement);
				return Collections.singletonList(unresolvedNode);
			}
			// if the element resolves to a variable then construct the roots in the variable's tree path.
			return internalComputeAllRoots(Arrays.asList(variable), monitor);
		}
		// if nothing to inspect compute all the roots.
		return internalComputeAllRoots(roots, monitor);
	}

	/**
	 * Searches the root variables for a variable that refers the element to inspect. Each variable descended into is pushed in
	 * the stack.
	 * 
	 * @param roots to search in
	 * @param stack to push visited variables in
	 * @param monitor to check for cancellation.
	 * @return the variable that refers the element or null if not found.
	 * @throws DebugException .
	 */
	private IVariable internalFindVariableOnStack(List<IVariable> roots, LinkedList<IVariable> stack,
			IProgressMonitor monitor) throws DebugException {
		for (IVariable variable : roots) {
			// Every variable in the frame must be an IntrpVariable, and a different type aborts
			// the search with an exception. internalComputeAllRoots skips such variables instead.
			if (!(variable instanceof IntrpVariable)) {
				throw new IllegalStateException("Unknown evaluation of variable " + variable);
			}
			if (monitor.isCanceled()) {
				return null;
			}
			IELParamValue xValue = ((IntrpVariable) variable).getxValue();
			IRfNamedElement element = null;
			if (xValue instanceof XValueHolder) {
				element = ((XValueHolder) xValue).getElement();
			}
			// numeric values also carry the element they belong to
			if (xValue instanceof ELParamValues.ParamValueNumber) {
				element = ((ELParamValues.ParamValueNumber) xValue).getElement();
			}
			// Elements are matched by identity. A variable with no element of its own is still
			// searched through its nested values.
			if (element == null || element != inspectedElement) {
				IValue value = variable.getValue();
				if (value.hasVariables() && !isVisited(stack, variable, xValue)) {
					// Visited variables are pushed on the stack but never popped, so the stack
					// holds every variable descended into, not only the path to the match.
					stack.add(variable);
					IVariable foundVar = internalFindVariableOnStack(Arrays.asList(value.getVariables()), stack, monitor);
					if (foundVar != null) {
						return foundVar;
					}
				}
			} else {
				return variable;
			}
		}
		return null;
	}

	/**
	 * Checks whether the variable, or another variable holding the same value, was already descended into.
	 */
	private boolean isVisited(LinkedList<IVariable> stack, IVariable variable, IELParamValue xValue) {
		if (xValue == null) {
			return stack.contains(variable);
		}
		for (IVariable visited : stack) {
			IELParamValue visitedValue = ((IntrpVariable) visited).getxValue();
			if (visitedValue == xValue || xValue.equals(visitedValue)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Computes the roots for search
	 * 
	 * @param roots
	 * @param monitor
	 * @return
	 */
	private List<TreePath> internalComputeAllRoots(List<IVariable> roots, IProgressMonitor monitor) {
		if (roots == null || roots.isEmpty()) {
			return null;
		}
		int index = 0;
		List<TreePath> varPaths = new ArrayList<>();
		for (IVariable variable : roots) {
			if (!(variable instanceof IntrpVariable)) {
				// unexpected variable type
				continue;
			}
			if (monitor.isCanceled()) {
				// On cancellation the roots built so far are returned, not null.
				return varPaths;
			}
			// Indexes count only the IntrpVariable roots that were kept. Skipped variables leave
			// no gap, so with roots [a, x, b] where x is skipped, a gets 0 and b gets 1.
			TreePath elem = TreePath.child(TreePath.TOP_DUMMY_TREE_PATH, variable.toString(), index++);
			DVTTreeElementWrapper dvtWrapper = new DVTTreeElementWrapper(variable);
			// Only root wrappers carry the project. Nested children created in
			// internalGetChildrenForElement do not.
			dvtWrapper.setProject(project);
			elem.setElement(dvtWrapper);
			varPaths.add(elem);
		}
		return varPaths;
	}

	/**
	 * Obtains from the platform the root variables list. The lookup runs synchronously on the UI thread.
	 * 
	 * @return the root variables or empty list.
	 */
	private List<IVariable> internalGetFromPlatformRootVariables() {
		final List<IVariable> variables = new ArrayList<>();
		// The workbench and view lookups must run on the UI thread. syncExec blocks until they
		// finish, so the list is complete when it is returned.
		Utils.syncExec(() -> {
			IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (activeWorkbenchWindow == null) {
				return;
			}

			IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
			if (activePage == null) {
				return;
			}

			IViewPart varsView = activePage.findView("org.eclipse.debug.ui.VariableView");
			if (!(varsView instanceof AbstractDebugView)) {
				return;
			}

			Viewer viewer = ((AbstractDebugView) varsView).getViewer();
			if (!(viewer instanceof TreeViewer)) {
				return;
			}

			Object input = ((TreeViewer) viewer).getInput();
			if (!(input instanceof IntrpStackFrame)) {
				return;
			}

			IVariable[] vars = ((IntrpStackFrame) input).getVariables();
			if (vars == null || vars.length == 0) {
				return;
			}
			Collections.addAll(variables, vars);
		});
		return variables;
	}

	@Override
	public Boolean hasChildren(TreePath path, IProgressMonitor monitor) {
		// This probes with a range of one child. The top path always has at least one child,
		// either the roots or a dummy node.
		List<TreePath> children = getChildren(path, 0, 1, monitor);
		if (children != null && !children.isEmpty()) {
			return true;
		}
		return false;
	}

	@Override
	public TreePath getLastChild(TreePath path, IProgressMonitor monitor) {
		List<TreePath> children = getChildren(path, 0, Integer.MAX_VALUE, monitor);
		return children != null && !children.isEmpty() ? children.get(children.size() - 1) : null;
	}

	@Override
	public TreePath getEndTreePath(TreePath treePath, IProgressMonitor monitor) {
		if (monitor.isCanceled()) {
			return treePath;
		}
		TreePath currentPath = treePath;
		// find the current child's last child. the same approach as above
		for (List<TreePath> children = getChildren(treePath, 0, Integer.MAX_VALUE, monitor); children != null
				&& !children.isEmpty(); children = getChildren(currentPath, 0, Integer.MAX_VALUE, monitor)) {
			if (monitor.isCanceled()) {
				return currentPath;
			}
			currentPath = children.get(children.size() - 1);
		}
		return currentPath;
	}

	@Override
	public void clearModelCaches() {
		// Nothing to do here. It does a simple non-cached strategy!
	}

	/**
	 * The element must be an IRfNamedElement and cannot be null; anything else throws. It takes
	 * effect the next time the roots are computed.
	 */
	public void setElementToInspect(Object namedElement) {
		if (!(namedElement instanceof IRfNamedElement)) {
			throw new IllegalStateException("Unsupported element to inspect " + namedElement);
		}
		this.inspectedElement = (IRfNamedElement) namedElement;
	}

}
