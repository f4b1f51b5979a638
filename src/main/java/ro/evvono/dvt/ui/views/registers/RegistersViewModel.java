package ro.evvono.dvt.ui.views.registers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.interpreter.IInterpreterViewsCommon;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.registers.IRegistersViewContributor;

/**
 * The registers view model class that gives information about the children of the visible registers hierarchy.
 */
public class RegistersViewModel implements IRegistersViewModel
{
	/** The DVT project */
	private IProject project;
	
	/** The label provider used to compute the children labels */
	private DVTBaseLabelProvider labelProvider;

	/** The contributor associated with Registers view*/
	private IRegistersViewContributor currentContributor;
	
	/** The Registers view instance */
	private RegistersView registersView;
	
	/**
	 * Constructor
	 * @param project The associated DVT project
	 * @param labelProvider Label provider used to compute the children labels
	 * @param isInterpreterMode A flag telling if the model must process interpreted data
	 * @param registersView The Registers view instance
	 */
	public RegistersViewModel(IProject project,
							DVTBaseLabelProvider labelProvider, 
							RegistersView registersView, 
							boolean isInterpreterMode)
	{
		this.project = project;
		this.labelProvider = labelProvider;
		this.registersView = registersView;
		
		// Interpreter mode is forced either by the argument or by the global interpreter state.
		currentContributor = XRegistersViewUtils.getViewContributor(isInterpreterMode || IInterpreterViewsCommon.isInterpreterMode());
		
		// Outside interpreter mode only a static contributor is reset and given the view as a
		// listener.
		if (currentContributor != null &&  (isInterpreterMode || currentContributor.isStatic()))
		{
			currentContributor.resetState();
			currentContributor.addListener(registersView);
		}
		
	}
	
	@Override
	public List<TreePath> getChildren(TreePath treePath, int childStartIndex, int childEndIndex, IProgressMonitor progressMonitor)
	{
		// A cancelled request yields an empty list, never a partial one.
		if (progressMonitor.isCanceled())
		{
			return Collections.emptyList();
		}

		if (project == null || treePath == null)
		{
			return Collections.emptyList();
		}
		
		// When the interpreter has failed, no content is returned at all, including no dummy node.
		if (currentContributor == null || currentContributor.hasInterpreterFailed())
		{
			return Collections.emptyList();
		}
		
		List<TreePath> result = new ArrayList<TreePath>();
		
		// request to compute the tree root elements
		if (treePath == TreePath.TOP_DUMMY_TREE_PATH)
		{
			// Tree mode asks for root paths; list mode asks for one flat list of all registers.
			boolean displayHierarhical = registersView.getDisplayKind() == RegistersDisplayKind.Tree;
			if (displayHierarhical)
			{
				List<TreePath> children = currentContributor.createRootTreePath(progressMonitor, project);
				if (children == null)
				{
					// When no roots are available, a single dummy node is shown so the tree is not
					// blank.
					result.add(AbstractTreeIterator.getDummyOperatioNode(null));
				}
				else
				{
					result = children;
				}
			}
			else
			{
				result = currentContributor.createFlatTreePath(progressMonitor, project ,
						registersView.getSortKind() == RegistersSortKind.NAME || currentContributor.isStatic());
				if (result == null)
				{
					result = new ArrayList<TreePath>();
					// This list was just created, so the check always passes and the dummy node is
					// always added.
					if (result.isEmpty())
					{
						result.add(AbstractTreeIterator.getDummyOperatioNode(null));
					}
				}
			}
			return result;
		}
		
		Object element = treePath.getElement();
		
		// A dummy node has no children.
		if (element instanceof DummyElement)
		{
			return result;
		}
		List<Object> children = currentContributor.getChildrenForElement(element, registersView.getSortKind() == RegistersSortKind.NAME, project, progressMonitor);
		
		if (children == null)
		{
			return result;
		}
		
		// The range is start-inclusive and end-exclusive, capped at the child count, so
		// Integer.MAX_VALUE asks for all children.
		for (int i = childStartIndex; i < Math.min(childEndIndex, children.size()); ++i)
		{
			if (progressMonitor.isCanceled())
			{
				return Collections.emptyList();
			}
			Object dvtElementWrapper = children.get(i);
			String text = labelProvider.getText(dvtElementWrapper);
			TreePath child = TreePath.child(treePath, text, i);
			child.setElement(dvtElementWrapper);
			
			TreePath prevChild = result.isEmpty() ? null : result.get(result.size() - 1);
			// Two adjacent siblings with equal paths are told apart by their index, e.g. "@(3)@"
			// on the second one.
			if (child.equals(prevChild, true))
			{
				child.append("@("+i+")@");
			}

			result.add(child);
		}
		
		return result;
	}
	
	@Override
	public Boolean hasChildren(TreePath treeNode, IProgressMonitor progressMonitor)
	{
		// Asking for the range 0 to 1 builds at most one child path, which is enough to answer the
		// question.
		List<TreePath> children = getChildren(treeNode, 0, 1, progressMonitor);
		if (children != null && !children.isEmpty())
			return true;
		else
			return false;
	}
	
	@Override
	public TreePath getLastChild(TreePath treeNode, IProgressMonitor progressMonitor)
	{
		List<TreePath> children = getChildren(treeNode, 0, Integer.MAX_VALUE, progressMonitor);
		return children == null || children.isEmpty() ? null : children.get(children.size() - 1); 
	}

	@Override
	public TreePath getEndTreePath(TreePath startNode, IProgressMonitor progressMonitor)
	{
		if (progressMonitor.isCanceled())
		{
			return startNode;
		}
		
		TreePath currentPath = startNode;
		List<TreePath> children = getChildren(currentPath, 0, Integer.MAX_VALUE, progressMonitor);
		if (children == null || children.isEmpty())
		{
			return currentPath;
		}
		
		// Follows the last child at each level down to the deepest last node of the subtree.
		do
		{
			if (progressMonitor.isCanceled())
			{
				return currentPath;
			}
			
			currentPath = children.get(children.size() - 1);
			
			children = getChildren(currentPath, 0, Integer.MAX_VALUE, progressMonitor);
		} 
		while (children != null && !children.isEmpty());
		
		return currentPath;
	}
	
	@Override
	public void clearModelCaches()
	{
			// No null check here, unlike the failure-flag methods; the constructor can leave the
			// contributor null.
			currentContributor.cleanRegisterRoots();
	}
	
	/**
	 * Check if the interpreter process failed of not
	 */
	@Override
	public boolean hasInterpreterFailed()
	{
		if (currentContributor == null)
		{
			// The failure flag lives in the contributor, so a model with no contributor cannot
			// answer.
			throw new IllegalStateException("Contributor cannot be null!");
		}
		return currentContributor.hasInterpreterFailed();
	}

	/** Sets whether the interpreter process failed or not */
	@Override
	public void setHasInterpreterFailed(boolean isInterpreterProcessFailed)
	{
		if (currentContributor == null)
		{
			throw new IllegalStateException("Contributor cannot be null!");
		}
		currentContributor.setHasInterpreterFailed(isInterpreterProcessFailed);
	}

	/**
	 * Method used to interrogate the current registers contributor for its children.
	 * @param root unused; the elements are always computed from the top of the tree.
	 * @return the root elements of the tree, each holding its computed children.
	 */
	@Override
	public List<Object> getTreeElementsForRoot(Object root)
	{
		List<Object> children = new ArrayList<Object>();
		
		if (registersView == null)
		{
			return children;
		}
		
		// NullProgressMonitor means this walk can never be cancelled, so the whole tree is always
		// built.
		List<TreePath> rootTreePaths = getChildren(TreePath.TOP_DUMMY_TREE_PATH, 0, Integer.MAX_VALUE, new NullProgressMonitor());
		for (TreePath rootTreePath : rootTreePaths)
		{
			DVTTreeElementWrapper rootWrapper = new DVTTreeElementWrapper(rootTreePath);
			computeChildrenForElement(rootWrapper);
			children.add(rootWrapper);
		}
		
		return children;
	}
	
	/**
	 * Computes the children for the given {@link DVTTreeElementWrapper} element.
	 * @param element the {@link DVTTreeElementWrapper} element for which we compute the children.
	 */
	private void computeChildrenForElement(DVTTreeElementWrapper element)
	{
		// Recursion builds the full subtree depth-first; a very deep tree means a deep call stack.
		List<TreePath> elementChildren = getChildren((TreePath)element.getRfElement(), 0, Integer.MAX_VALUE, new NullProgressMonitor());
		
		if (elementChildren != null && !elementChildren.isEmpty())
		{
			for (Object child : elementChildren)
			{
				DVTTreeElementWrapper elementWrapper = new DVTTreeElementWrapper(child);
				computeChildrenForElement(elementWrapper);
				// add the child to the children list
				element.addChild(elementWrapper);
			}
			return;
		}
	}

}
