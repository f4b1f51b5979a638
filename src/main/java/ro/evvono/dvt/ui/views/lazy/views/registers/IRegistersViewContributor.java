/*
 * Builds the tree paths that the registers view uses to show and locate register blocks and
 * registers in an Eclipse project, either as a flat list or as a nested hierarchy. Implementations
 * supply the register models (flat and tree), the sort order and the children lookup. The default
 * methods combine these into paths under TreePath.TOP_DUMMY_TREE_PATH. createTreePath reads the
 * open registers view's sort and display settings, then searches the model depth-first with
 * internalFindTreePath. An ordered map of path segments is grown and shrunk as the search goes,
 * and its keys, in order, become the path from the root to the target.
 */
package ro.evvono.dvt.ui.views.lazy.views.registers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.IXXVMRegBlock;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTViewContributor;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;
import ro.evvono.dvt.ui.views.registers.DVTXRegistersLabelProvider;
import ro.evvono.dvt.ui.views.registers.RegistersDisplayKind;
import ro.evvono.dvt.ui.views.registers.RegistersSortKind;
import ro.evvono.dvt.ui.views.registers.RegistersView;
import ro.evvono.dvt.utils.StringMatcher;

public interface IRegistersViewContributor extends IDVTViewContributor {
	
	public static final String UVM_PKG = "uvm_pkg";
	public static final String OVM_PKG = "ovm_pkg";
	public static final String UVM = "uvm";
	public static final String OVM = "ovm";
	public static final String _REG_BLOCK = "_reg_block";
	public static final String _REG = "_reg";

	/**
	 * @return whether the project may show the registers of this contributor (its licence check)
	 */
	boolean c(IProject project);
	
	/**
	 * Sorts a list of {@code IXXVMRegBlock} registers by name
	 * 
	 * @param registers
	 *            List of registers to sort
	 */
	public static void sortRegistersListByName(List<? extends Object> registers) {
		// Entries that are not both IXXVMRegBlock compare as equal. Equal names fall back to the
		// hex address when both are REGISTER kinds, and then to r1's GoToInfo. For example, two
		// REGISTER entries named "ctrl" are ordered by getAddressBase16.
		Collections.sort(registers, (r1, r2) -> {
			if(r1 instanceof IXXVMRegBlock && r2 instanceof IXXVMRegBlock) {
				int compareToValue = ((IXXVMRegBlock)r1).getName().compareTo(((IXXVMRegBlock)r2).getName());
				if(compareToValue == 0) {
					int compareToAddressValue = 0;
					IXXVMRegBlock.RegisterKind k1 = ((IXXVMRegBlock)r1).getKind();
					IXXVMRegBlock.RegisterKind k2 = ((IXXVMRegBlock)r2).getKind();
					if(k1 == IXXVMRegBlock.RegisterKind.REGISTER &&
									k2 == IXXVMRegBlock.RegisterKind.REGISTER) {
						compareToAddressValue = ((IXXVMRegBlock)r1).getAddressBase16().compareTo(((IXXVMRegBlock)r2).getAddressBase16());
						if(compareToAddressValue == 0) {
							return ((IXXVMRegBlock)r1).getGoToInfo() != null ? 
											((IXXVMRegBlock)r1).getGoToInfo().compareTo(((IXXVMRegBlock)r2).getGoToInfo()) : compareToAddressValue;
						} else {
							return compareToAddressValue;
						}
					} else {
						return ((IXXVMRegBlock)r1).getGoToInfo() != null ? ((IXXVMRegBlock)r1).getGoToInfo().compareTo(((IXXVMRegBlock)r2).getGoToInfo()) : compareToAddressValue;
					}
				} else {
					return compareToValue;
				}
			} else {
				return 0;
			}
		});
	}
	
	public abstract List<TreePath> createRootTreePath(final IProgressMonitor monitor, final IProject project);
	
	public List<? extends IXXVMRegBlock> computeRegistersModelTree(final IProject project, IProgressMonitor monitor);
	
	public List<? extends IXXVMRegBlock> computeRegistersModelFlat(final IProject project, IProgressMonitor monitor);
	
	// the children of a register block can be register blocks or registers
	public List<Object> getChildrenForElement(Object element, boolean isStatic, IProject project, IProgressMonitor monitor);
	
	public void sortRegisters(List<IXXVMRegBlock> registers, boolean isSortByName);
	
	public String getTreeLabelText(final HistoryItem historyItem);
	
	public void resetState();
	
	public boolean isModelBuildDone(final IProject project);
	
	public void buildModel(final IProject project);
	
	public default TreePath createTreePath(final GoToInfo info, final IRfNamedElement namedElement) {
		// Null when no workbench window, page or registers view is open, so the instanceof check
		// below also covers that case.
		final IViewPart registersViewPart = getView();
		if (!(registersViewPart instanceof RegistersView)) {
			return null;
		}
		
		final IProject project = namedElement.getRfProject().getProject();
		final RegistersView registersView = (RegistersView) registersViewPart;
		// The path indices must match what the view shows, so children are sorted with the same
		// setting the view uses.
		final boolean isSortByName = registersView.getSortKind() == RegistersSortKind.NAME;
		final boolean isFlatHierarchy = registersView.getDisplayKind() == RegistersDisplayKind.List;
		// In list mode, a register block element is not walked to. The view's text filter is set
		// to its name and only the top dummy path is returned.
		if (isFlatHierarchy && isXVMRegBlockSubclass(namedElement)) {
			TextFilterObject filter = registersView.getFilter();
			if(filter != null) {
				filter.setTextFilterText(namedElement.getName());
			}
			return TreePath.TOP_DUMMY_TREE_PATH;
		}
		
		List<? extends IXXVMRegBlock> regBlocks = null;
		if(isFlatHierarchy) {
			regBlocks = computeRegistersModelFlat(project, new NullProgressMonitor());
		} else {
			regBlocks = computeRegistersModelTree(project, new NullProgressMonitor());
		}
		
		if (regBlocks == null || regBlocks.isEmpty()) {
			return null;
		}
		
		int index = -1;
		// Insertion order is the path from the root to the target, and each value is the index
		// within its parent's sorted children. For example, block A at index 0 holding a matching
		// child at index 2 leaves {A:0, child:2}, which gives TOP/A/child.
		Map<IXXVMRegBlock, Integer> pathSegments = new LinkedHashMap<>();
		for (final IXXVMRegBlock reg : regBlocks) {
			index++;
			pathSegments.put(reg, Integer.valueOf(index));
			// A direct top-level match returns a one-segment path labelled with the full register
			// name, whereas deeper paths use plain names.
			if (namedElement.equals(reg.getNamedElement())) {
				TreePath child = TreePath.child(TreePath.TOP_DUMMY_TREE_PATH, reg.getRegisterFullName(), index);
				child.setElement(reg);
				return child;
			} else {
				// A flat list has no children to search, so a non-matching entry is dropped at
				// once.
				if(isFlatHierarchy) {
					pathSegments.remove(reg);
					continue;
				}
					
				List<IXXVMRegBlock> children = reg.getChildren();
				if (children == null || children.isEmpty()) {
					continue;
				}
				// Sorting happens in place on the list from getChildren, before indices are
				// assigned, so each index equals the child's position in the sorted order.
				sortRegisters(children, isSortByName);
				
				boolean foundChild = false;
				int childIndex = -1;
				for (final IXXVMRegBlock child : children) {
					childIndex++;
					pathSegments.put(child, Integer.valueOf(childIndex));
					if (namedElement.equals(child.getNamedElement())) {
						foundChild = true;
						break;
					} else {
						foundChild = internalFindTreePath(info, pathSegments, child, isSortByName, namedElement);
						if(foundChild) {
							break;
						}
						// Backtracks, so that only the segments along the successful branch stay
						// in the map.
						pathSegments.remove(child);
					}
				}
				
				if(foundChild) {
					break;
				}
				// The whole branch failed, so it is removed. If no branch matches, the map ends up
				// empty and null is returned below.
				pathSegments.remove(reg);
			}
		}
		
		if (pathSegments.isEmpty()) {
			return null;
		}
		
		// create tree path for the register
		List<IXXVMRegBlock> regPaths = new ArrayList<>(pathSegments.keySet());
		TreePath prevParent = TreePath.TOP_DUMMY_TREE_PATH;
		for(final IXXVMRegBlock regBlock : regPaths) {
			// Each segment becomes a child of the previous one, so the last created path is the
			// deepest and is the one returned.
			TreePath child = TreePath.child(prevParent, regBlock.getName(), pathSegments.get(regBlock).intValue());
			child.setElement(regBlock);
			prevParent = child;
		}
		
		return prevParent;
	}
	
	public boolean isXVMRegBlockSubclass(IRfNamedElement namedElement);
	
	public default boolean internalFindTreePath(final GoToInfo info, Map<IXXVMRegBlock, Integer> pathSegments, final IXXVMRegBlock prevChild, final boolean isSortByName, final IRfNamedElement namedElement) {
		// Recursive depth-first step. It pushes each child into pathSegments before testing it and
		// removes it on a miss, so on true the map holds exactly the branch to the match.
		List<IXXVMRegBlock> children = prevChild.getChildren();
		if (children == null || children.isEmpty()) {
			return false;
		}
		
		int index = -1;
		boolean foundChild = false;
		sortRegisters(children, isSortByName);
		
		for (final IXXVMRegBlock child : children) {
			index++;
			pathSegments.put(child, Integer.valueOf(index));
			GoToInfo goToInfo = child.getGoToInfo();
			// A match by source location (same file path and line) takes priority over a match by
			// named element. It only applies when both GoToInfo values exist.
			if (info != null && goToInfo != null && info.filePath.equals(goToInfo.filePath) && info.line == goToInfo.line) {
				foundChild = true;
			} else if((child.getNamedElement() != null && child.getNamedElement().equals(namedElement)) || internalFindTreePath(info, pathSegments, child, isSortByName, namedElement)) {
				foundChild = true;
			}
			
			if(foundChild) {
				return true;
			}
			pathSegments.remove(child);
		}
		
		return false;
	}
	
	public default List<TreePath> createFlatTreePath(final IProgressMonitor monitor, final IProject project, boolean sortByName) {
		
		// A cancelled monitor yields an empty list without computing the model.
		if (monitor.isCanceled()) {
			return Collections.emptyList();
		}
		
		final List<? extends IXXVMRegBlock> registers = computeRegistersModelFlat(project, monitor);
		
		if (registers == null || registers.isEmpty()) {
			return Collections.emptyList();
		}
		
		// The model list is copied into a mutable list of the concrete element type, so sorting
		// does not reorder the returned model list.
		List<IXXVMRegBlock> objectRegisters = new ArrayList<>();
		objectRegisters.addAll(registers);
		
		// With the default isStatic() returning true, the flat list keeps the model order. Sorting
		// only happens when an implementation reports a non-static state.
		if (!isStatic()) {
			sortRegisters(objectRegisters, sortByName);
		}
		
		List<TreePath> paths = new ArrayList<>();
		
		for (int i = 0; i < objectRegisters.size(); i++) {
			IXXVMRegBlock block = objectRegisters.get(i);
			// Each index i is the element's position in the possibly sorted copy, and it labels
			// the path with the full register name.
			TreePath parentRoot = TreePath.child(TreePath.TOP_DUMMY_TREE_PATH, block.getRegisterFullName(), i);
			parentRoot.setElement(objectRegisters.get(i));
			paths.add(parentRoot);
		}
		
		return paths;
	}
	
	public default String getText(Object dvtElementWrapper, TreePath treePath) {
		if (!(dvtElementWrapper instanceof IXXVMRegBlock)) {
			return "";
		}
		
		IXXVMRegBlock register = (IXXVMRegBlock)dvtElementWrapper;
		String seqName = register.getSequencerName();
		String name = register.getName();
		
		// Static mode shows the bare name. Only the non-static mode adds mapping information.
		if (isStatic()) {
			return name;
		}
		
		// A register that is not a block and has a null or empty sequencer name is marked; for
		// example "ctrl" becomes "ctrl [unmapped]".
		if(!register.isBlockRegisters()) {
			if(seqName == null || seqName.isEmpty()) {
				name += " [unmapped]";
			}
		}
		
		return name;
	}
	
	public default boolean hasInterpreterFailed() {
		return false;
	}
	
	public default IViewPart getView() {
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null) {
			return null;
		}
		
		IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
		if (activePage == null) {
			return null;
		}
		
		// Looks the view up by its id on the active page. The result is null when that view is not
		// open on the page.
		IViewPart registersViewPart = activePage.findView("ro.evvono.dvt.ui.views.RegistersView");
		return registersViewPart;
	}
	
	public default boolean isCollectionEnabled(IProject project) {
		return DVTPlugin.getDefault().collect().c(project, "F7376");
	}
	
	public default void setHasInterpreterFailed(boolean isInterpreterProcessFailed) {
	}
	
	/**
	 * Defaults to static mode, which switches off sorting in createFlatTreePath and the unmapped
	 * suffix in getText.
	 */
	public default boolean isStatic() {
		return true;
	}
	
	public default GoToInfo computeGoToInfo(TreePath path) {
		return null;
	}
	
	public long getTotalRegisterCount();
	
	@Override
	public default String getComment(Object dvtElementWrapper) {
		return null;
	}

	@Override
	public default DVTBaseLabelProvider getLabelProvider(Object dvtElementWrapper) {
		return new DVTXRegistersLabelProvider();
	}

	@Override
	public default boolean isSelectable(Object dvtElementWrapper, Object referenceData, StringMatcher matcher) {
		return false;
	}

	@Override
	public default boolean adaptsTo(Object dvtElementWrapper) {
		return true;
	}
	
	@Override
	public default LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}
	
	public default void addListener(DVTLazyView dvtLazyView) {
	}

	public default void cleanRegisterRoots() {
	}
	
	public default void clearStateListeners() {
	}
}
