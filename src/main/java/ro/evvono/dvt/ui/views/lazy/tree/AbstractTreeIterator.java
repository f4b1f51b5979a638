package ro.evvono.dvt.ui.views.lazy.tree;

import com.google.re2j.Pattern;

import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.ui.views.config.db.ConfigDBView;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;
import ro.evvono.dvt.ui.views.lazy.views.compileorder.CompileOrderModel;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTDHLabelProvider;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Iterates the tree lazily in various operating modes.</br>
 * The tree is navigated in depth-first traversal.</br>
 * 
 * <b>Extensions</b></br>
 * The iterator traverses everything that has children. This implementation must be given by subclass and is abstracted by the methods:
 * <ul>
 * <li>{@link #hasInstanceChildren(TreePath, IProgressMonitor)}</li>
 * <li>{@link #next(TreePath, boolean, IProgressMonitor)}</li>
 * <li>{@link #prev(TreePath, IProgressMonitor, boolean)}</li>
 * <li>{@link #getFirstChildOfPath(TreePath, IProgressMonitor)}</li>
 * <li>{@link #getEndTreePath(TreePath, IProgressMonitor)}</li>
 * </ul>
* <b>Terms</b></br> 
 * Throughout the doc the following terms are used:</br>
 * <ul>
 * <li><code>leaf</code> - nodes that have no children (if applicable)
 * <li><code>instance</code> - instance of a design class, module, interface, etc
 * <li><code>generate</code> - Verilog generate (if not available, a non-instance)
 * <li><code>non-instance</code> - item in the tree in at least one mode shown but not 'visitable' in that mode (generate if applicable or other...)
 * <li><code>visitable item</code> - means instance node in Design Hierarchy and non-generate node in Lazy Logic. It's what the user can select and operate on
 * <li><code>operation</code> - things such as main module, reveal instance in Design Hierarchy are operations that act on selection. More operations can be added.
 * </ul>
 * <p>
 * The <i>currently selected</i> visitable node is the one selected in the Design Hierarchy, Lazy Logic or other.<br/>
 * The <i>starting </i> visitable node is the node from which the window is computed, usually the top object from the top of the tree.</br>
 * <i>Start</> and <i>end</i> refer to the beginning and ending points of displayed data, not on the <i>selection</i>
 * 
 * <b>Components</b></br> 
 * Details about the <b>window</b> component:
 * <ul>
 * <li><i>Window</i> - Contains the visible rows
 * 		<ul>
 * 			<li>Window is parsed only when needed
 * 			<li>Node <i>within</i> a window do not guarantee to be valid in the tree view. 
 * 				That is, if the window is updated between a click event and the read on the view
 * 				for that particular cell, the node returned by the iterator is valid as a data object
 * 				but cannot be mapped to the newly created window. 
 * 		</ul>
 * <li><i>Visitable node</i> - Node in the tree that the user may select for 
 * an operation in any of modes (not a generate if applicable, not a top dummy node)
 * </ul>
* <b>Search flow</b></br>
 * The search works as follows:
 * <ul>
 * <li>For each search segment:
 * 	check current path against the segments
 *  <li>next search segment if all previous matched
 * </ul>
 * 
 * <b>Relevant methods</b></br>
 * <ul>
 * <li>{@link #matches(TreePath, IProgressMonitor)}</li>
 * <li>{@link #computeNextMatch(TreePath, IProgressMonitor)}</li>
 * <li>{@link #computePrevMatch(TreePath, IProgressMonitor)}</li>
 * </ul>
 */
public abstract class AbstractTreeIterator
{

	private static final int NUM_OF_NODES_TO_UPDATE_PROGRESS = 10000;

	/**
	 * The underlying view.
	 */
	private IDVTLazyView lazyView;

	/**
	 * Current filter operation.
	 */
	private TextFilterObject filter;

	/**
	 * Default expand state; paths whose state differs are kept in {@link #toggledStatePaths}.
	 */
	private ExpandCollapseState state = ExpandCollapseState.EXPANDED;
	
	//matches cache.
	private MatchCache matchCache;

	/**
	 * Toggled paths when collapsing/expanding are kept so the user may jump
	 * between levels.
	 */
	private Set<TreePath> toggledStatePaths = new HashSet<>();

	/**
	 * Bolded paths - highlights paths in GUI
	 */
	private static Set<TreePath> boldedPaths;

	/**
	 * The selected window paths
	 */
	private Deque<TreePath> window = new ArrayDeque<>();

	/**
	 * The window size to display.
	 */
	private int targetWindowSize = 20;

	private List<ITreeIteratorStateListener> stateListeners = new ArrayList<>();

	/**
	 * The path from which the window is computed.
	 * 
	 * If {@code null} then there is nothing parsed in the tree yet.
	 */
	private TreePath startTreePath;
	
	/**
	 * the selection
	 */
	private TreePath selection;

	/**
	 * Matches counter
	 */
	private int matchesCounter;
	
	/**
	 * flag that holds if the search was changed
	 */
	private boolean isSearchChanged;
	
	/**
	 * info about custom expand
	 */
	private CustomExpandStateInfo customExpandStateInfo;
	
	/**
	 * Rules for entering a valid search in types: set path
	 */
	public final static Pattern REVEAL_CONFIG_DB_PATTERN = Pattern.compile("((set|get) " + "\\[" + "[0-9]+" + "\\]" + ")("
			+ " \\| " + "((set|get) " + "\\[" + "[0-9]+" + "\\]" + "))*");

	
	public AbstractTreeIterator(IDVTLazyView lazyView) {
		matchCache = new MatchCache();
		this.lazyView = lazyView;
		
		stateListeners.add(new ITreeIteratorStateListener() {
			
			@Override
			public void stateChanged(TreeIteratorEvent event) {
				
				// Each constructor registers a built-in listener that records search changes. The
				// flag then picks the view shown when the tree is empty.
				if(event.getEventType() != TreeIteratorEventType.SEARCH_CHANGED)
					return;
				
				isSearchChanged = true;
			}
		});
	}
	
	public AbstractTreeIterator(IDVTLazyView lazyView, Comparator<TreePath> matchCacheComparator) {
		matchCache = new MatchCache(matchCacheComparator);
		this.lazyView = lazyView;
		
		stateListeners.add(new ITreeIteratorStateListener() {
			
			@Override
			public void stateChanged(TreeIteratorEvent event) {
				
				if(event.getEventType() != TreeIteratorEventType.SEARCH_CHANGED)
					return;
				
				isSearchChanged = true;
			}
		});
		
	}


	/**
	 * Add listener that decouples fire onto "protected" methods and notify
	 * external objects hooked onto this iterator
	 */
	public void addStateListener(ITreeIteratorStateListener l) {
		stateListeners.add(l);
	}

	public void clearStateListeners() {
		// This also removes the built-in search-change listener, so isSearchChanged is no longer
		// set by events after this call.
		stateListeners.clear();
	}

	/**
	 * Sets the number of paths the window should hold.
	 */
	public void setTargetWindowSize(int newWindowSize, IProgressMonitor monitor) {
		targetWindowSize = newWindowSize;
	}
	
	public int getTargetWindowSize(){
		return targetWindowSize;
	}

	/**
	 * Gets the window. The value should never be modified.
	 */
	public Deque<TreePath> getWindow() {
		return window;
	}
	
	/**
	 * Recomputes everything from scratch.
	 * 
	 * @param isCheckFirstPathToAddToTree
	 * 		check if the first path added in the tree needs to be
	 * 		checked against the filter
	 * @param isComputeOnlyFirstElement
	 * 		if only the first element should be computed
	 * @param monitor
	 * 		the monitor to update about progress.
	 */
	public void recompute(boolean isCheckFirstPathToAddToTree, boolean isComputeOnlyFirstElement, IProgressMonitor monitor) {
		growOrShrinkToSize(isCheckFirstPathToAddToTree, isComputeOnlyFirstElement, null, null, monitor);
	}
	
	public void recompute(IProgressMonitor monitor) {
		growOrShrinkToSize(false, false, null, null, monitor);
	}

	/**
	 * Reevaluates the window. The window grows or shrinks depending on the
	 * target size.
	 * 
	 * When growing, nodes are added at the bottom until the window is full. If no more
	 * nodes are available, nodes are added on the top of the window.
	 * 
	 * @param isCheckFirstPathToAddToTree
	 * 				check if the first path added in the tree needs to be
	 * 				checked against the filter
	 * @param customExpandState 
	 * 		the custom expand state. If <code>null</code> then
	 * 		not used
	 * @param customExpandArguments 
	 * 		the arguments of custom expanding. If 
	 * 		{@code null} then not used.
	 */
	private void growOrShrinkToSize(boolean isCheckFirstPathToAddToTree, boolean isComputeOnlyFirstElement,
			final CustomExpandStateInfo customExpandArguments, ExpandCollapseState customExpandState,
			IProgressMonitor monitor) {

		matchesCounter = 0;
		
		notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.ENABLE_SLIDER_ARROWS));

		// The window is rebuilt from the start path only when it is empty. Otherwise the existing
		// window is grown or shrunk in place.
		if (window.isEmpty()) {

			// first computation: start from the topmost children
			if ((startTreePath == null || startTreePath == TreePath.TOP_DUMMY_TREE_PATH)) {
				
				// topmost children only added
				lazyView.swapToTreeComposite();
				
				addPathLast(getDummyOperatioNode(TreePath.TOP_DUMMY_TREE_PATH));
				notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_ADD_FIRST));

				TreePath firstRoot = getFirstChildOfPath(TreePath.TOP_DUMMY_TREE_PATH, monitor);
				// The first root is itself a "..." node. The marker is added again, and
				// addPathLast ignores it because a "..." is already last, so the window holds just
				// that marker.
				if (firstRoot != null && firstRoot.equals(getDummyOperatioNode(TreePath.TOP_DUMMY_TREE_PATH))) {
					addPathLast(getDummyOperatioNode(TreePath.TOP_DUMMY_TREE_PATH));
					notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_ADD_FIRST));
					return;
				} else if (firstRoot == null || firstRoot.getElement() == null) {

					window.clear();
					
					notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.END_OF_TREE));
					notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.START_OF_TREE));
					
					if(lazyView.shouldShowSelectTopOption())
						lazyView.swapToButtonComposite();
					else if(!isSearchChanged)
						lazyView.swapToMessageComposite();
					else {
						lazyView.swapToTreeComposite();
						
						addPathLast(getDummyOperatioNode(TreePath.TOP_DUMMY_TREE_PATH));
						notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_ADD_FIRST));
						
						isSearchChanged = false;
					}
					
					notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.UPDATE_GUI_FILTERED_INDICATION));
					
					// model is empty
					return;
				}

				// From here on startTreePath is non-null, so the branch below that checks it
				// always runs on a first computation.
				startTreePath = firstRoot;

				//in case on custom expand state collapsed save the expanded tree path to collapse it
				if (customExpandArguments != null) {
					TreePath expandedTreePath = customExpandArguments.getExpandedTreePath();
					int expandLevel = customExpandArguments.getExpandLevel();
					
					//enter here only if the expand items is collapsed
					if (customExpandState == ExpandCollapseState.COLLAPSED) {

						// While collapsing to a custom level, any node exactly expandLevel levels
						// below the expanded path is recorded as toggled, so it stays collapsed.
						if (isHierarchyParentOf(expandedTreePath, startTreePath, expandLevel)) {
							toggledStatePaths.add(startTreePath);
						}
						
					}
				}
				
				notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.START_OF_TREE));
			}

			lazyView.swapToTreeComposite();
			
			//in case first root is was found
			if (startTreePath != null) {
				// The marker goes in first. If the start path is then chosen, the window is
				// cleared and only the start path is put first.
				addPathLast(getDummyOperatioNode(TreePath.TOP_DUMMY_TREE_PATH));
				notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_ADD_FIRST));

				boolean addFirstPathToWindow = false;
				
				// in case there is a custom expand path specified then
				// check if is parent, and if so save the new expand path
				if (customExpandArguments != null) {
					TreePath expandedTreePath = customExpandArguments.getExpandedTreePath();
					int expandLevel = customExpandArguments.getExpandLevel();
					
					//enter here only if the expand items is collapsed
					if (customExpandState == ExpandCollapseState.COLLAPSED) {
						
						if (isHierarchyParentOf(expandedTreePath, startTreePath, expandLevel)) {
							toggledStatePaths.add(startTreePath);
						}
						
					}
				}
				
				if (isCheckFirstPathToAddToTree) {

					// When filtering, the start path is put in the window only if it matches
					// itself, or if a match lies under it (next match) or above it (previous
					// match).
					if (matches(startTreePath, monitor)) {
						addFirstPathToWindow = true;
						// Jump mode: the window is left empty and listeners are sent straight to
						// the first matching element.
						if (isComputeOnlyFirstElement) {

							window.clear();
							
							lazyView.swapToTreeComposite();
							
							notifyStateListeners(
									new TreeIteratorGoToElementEvent(TreeIteratorEventType.WINDOW_GO_TO_FIRST_ELEMENT,
											startTreePath));

							notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.UPDATE_GUI_FILTERED_INDICATION));
							isSearchChanged = false;
							return;
						}

					} else {
						
						// if not, check for next match
						TreePath computeNextMatch = computeNextMatch(startTreePath, monitor);

						if (computeNextMatch == null) {
							// if not found, then scrolling down
							// is useless (no more subsequent next matches)
							// so compute prev match
							TreePath prevMatch = prevFiltered(startTreePath, monitor);

							// no match at all
							if (prevMatch == null) {
								
								window.clear();
								
								notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.END_OF_TREE));
								notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.START_OF_TREE));
								
								//in case on no more matches show something 
								if(lazyView.shouldShowSelectTopOption())
									lazyView.swapToButtonComposite();
								else 
									//in case the search was not changed 
									if(!isSearchChanged)
										lazyView.swapToMessageComposite();
									else {
										addPathLast(getDummyOperatioNode(TreePath.TOP_DUMMY_TREE_PATH));
										notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_ADD_FIRST));
										
										isSearchChanged = false;
									}
								
								notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.UPDATE_GUI_FILTERED_INDICATION));
								return;
							}

							// in case there is no match below the start tree path, check
							// if the previous match found is a parent of the start tree path;
							// also to be added
							if (TreePath.isParent(prevMatch, startTreePath)) {
								addFirstPathToWindow = true;
							}

						} else if (isComputeOnlyFirstElement) {
	
							window.clear();
							
							lazyView.swapToTreeComposite();
							
							notifyStateListeners(
									new TreeIteratorGoToElementEvent(TreeIteratorEventType.WINDOW_GO_TO_FIRST_ELEMENT,
											computeNextMatch));

							notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.UPDATE_GUI_FILTERED_INDICATION));
							isSearchChanged = false;
							return;
						}

						// in case there is a computeNextMatch, there must be added the first node
						// which is its parent
						if (computeNextMatch != null && TreePath.isParent(startTreePath, computeNextMatch)) {
							addFirstPathToWindow = true;
						}
					}
				} else {
					addFirstPathToWindow = true;
				}
								
				// put first
				if(addFirstPathToWindow){
					window.clear();
					addPathFirst(startTreePath);
					notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_ADD_FIRST));
				}
			}
		}
		
		lazyView.swapToTreeComposite();
		
		//in order to correctly shrink or grow, get rid 
		//of state node even if it exists.
		removeOperationNode(true /* last */);
		// Compute the new list.
		int currentWindowSize = window.size();
		// nothing to grow or shrink here, so just return
		if (targetWindowSize == currentWindowSize) {
			isSearchChanged = false;
			return;
		}
		
		if (targetWindowSize < currentWindowSize) {
			// Shrinking removes rows from the bottom, one per missing slot.
			for (int i = targetWindowSize; i < currentWindowSize; i++) {

				// cancel ops check
				if (monitor.isCanceled()) {

					isSearchChanged = false;
					return;
				}

				removeLastPath();
				notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_REMOVE_LAST));
			}
		} else {

			for (int i = currentWindowSize; i < targetWindowSize; i++) {

				TreePath last = getLastNode();
				if (last == null) {
					// Fallback when the window holds no real rows yet: the walk continues from the
					// start path, or from the top dummy.
					last = startTreePath != null ? startTreePath : TreePath.TOP_DUMMY_TREE_PATH;
				}
				// loop may be canceled by cancel ops
				if (monitor.isCanceled()) {

					removeOperationNode(true /* last */);
					
					notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.ENABLE_SLIDER_ARROWS));

					isSearchChanged = false;
					return;
				}

				// Add the "..." operation node last
				if (i == currentWindowSize) {
					addPathLast(getDummyOperatioNode(last));
					
					notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_ADD_LAST));
				}

				TreePath next = nextFiltered(last, monitor);

				if (next == null) {
					removeOperationNode(true /* last */);
					
					notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.END_OF_TREE));
					break;
				}

				// if the expand is collapsed -> save the expanded tree path
				if(customExpandArguments != null){
					TreePath expandedTreePath = customExpandArguments.getExpandedTreePath();
					int expandLevel = customExpandArguments.getExpandLevel();
					
					//enter here only if the expand items is collapsed
					if(customExpandState == ExpandCollapseState.COLLAPSED){
						
						// A null next path is handled above, so this check only sees real rows.
						if(isHierarchyParentOf(expandedTreePath, next, expandLevel)){
							toggledStatePaths.add(next);
						}
					}
				}
				
				addPathLast(next);
				notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_ADD_LAST));

				if (i == targetWindowSize - 1) {
					removeOperationNode(true /* last */);
				}
			}

			// if the end of the tree was reached before the window was full,
			// fill the rest of the window upwards from the first node
			currentWindowSize = window.size();

			removeOperationNode(true /* last */);
			removeOperationNode(false /* first */);
			
			for (int i = currentWindowSize; i < targetWindowSize; i++) {

				TreePath firstNode = getFirstNode();
				if (firstNode == null) {
					firstNode = startTreePath != null ? startTreePath : TreePath.TOP_DUMMY_TREE_PATH;
				}

				// if canceled no need to add anyhting
				if (monitor.isCanceled()) {
					
					notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.ENABLE_SLIDER_ARROWS));
					removeOperationNode(false /* first */);

					isSearchChanged = false;
					return;
				}

				// Add the "..." operation node first
				if (i == currentWindowSize) {
					// The upward marker sits under the parent of the first row, the same level as
					// the rows it stands for.
					addPathFirst(getDummyOperatioNode(firstNode.getParent()));

					// This upward fill sends a WINDOW_ADD_LAST event even though the marker is
					// added first.
					notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_ADD_LAST));
				}

				// prev can be null here, and isHierarchyParentOf then returns false. The null is
				// handled only after the toggle check.
				TreePath prev = prevFiltered(firstNode, monitor);

				// if the expand is collapsed -> save the expanded tree path
				if(customExpandArguments != null){
					TreePath expandedTreePath = customExpandArguments.getExpandedTreePath();
					int expandLevel = customExpandArguments.getExpandLevel();
					
					//enter here only if the expand items is collapsed
					if(customExpandState == ExpandCollapseState.COLLAPSED){
						
						if(isHierarchyParentOf(expandedTreePath, prev, expandLevel)){
							toggledStatePaths.add(prev);
						}
					}
				}
				
				if (prev == null) {
					notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.START_OF_TREE));

					removeOperationNode(false /* first */);
					break;
				}

				
				addPathFirst(prev);
				notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_ADD_FIRST));

				if (i == targetWindowSize - 1) {
					removeOperationNode(false /* first */);
				}
			}
		}

		// Every fill ended with no rows, so the window is treated as an empty result, the same as
		// at the start.
		if (window.size() == 0) {
			
			notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.END_OF_TREE));
			notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.START_OF_TREE));
			if(lazyView.shouldShowSelectTopOption())
				lazyView.swapToButtonComposite();
			else 
				// in case the search was not changed 
				if(!isSearchChanged)
					lazyView.swapToMessageComposite();
				else {
					addPathLast(getDummyOperatioNode(TreePath.TOP_DUMMY_TREE_PATH));
					notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_ADD_FIRST));
					
					isSearchChanged = false;
				}
		}
		
		// The search-changed flag is consumed by every full recompute, so the next empty result
		// shows the message again.
		isSearchChanged = false;
		notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.UPDATE_GUI_FILTERED_INDICATION));
	}
	
	/**
	 * Checks last node.
	 * 
	 * @return the last by equating {@code '...'} with the previous one
	 */
	private TreePath getLastNode() {
		
		int windowSize = window.size();
		TreePath last = windowSize == 0 ? null : window.getLast();

		// the previous just before '...' is last
		if (last != null && "...".equals(last.getLastSegment())) {
			// This returns the row just before the first "..." in window order. A "..." at the
			// very start makes the first element the result.
			TreePath prevPath = window.getFirst();
			for(TreePath path : window) {
				
				if(!"...".equals(path.getLastSegment())) {
					prevPath = path;
					continue;
				}
				
				return prevPath;
			}
		
		}
		
		return last;
	}

	private TreePath getFirstNode() {
		return getFirstNode(false);
	}
	
	/**
	 * @return the first in window. May return null
	 */
	public TreePath getFirstInWindow() {
		
		if(window == null) {
			return null;
		}
		
		int windowSize = window.size();
		return windowSize == 0? null:window.getFirst();
	}
	
	private TreePath getFirstNode(boolean excludeDummyTop) {

		int windowSize = window.size();
		TreePath first = windowSize == 0 ? null : window.getFirst();

		// the next just after '...' is first
		if (first != null && "...".equals(first.getLastSegment())) {
			// The result is the row just after the leading "...". With excludeDummyTop, the top
			// dummy path is skipped as well. This returns null if no row follows.
			Iterator<TreePath> it = window.iterator();
			while (it.hasNext()) {
				TreePath next = it.next();
				if ("...".equals(next.getLastSegment())) {
					break;
				}
			}

			TreePath next = it.hasNext() ? it.next() : null;
			if (excludeDummyTop && next != null && next == TreePath.TOP_DUMMY_TREE_PATH) {
				next = it.hasNext() ? it.next() : null;
			}

			return next;
		} else if (excludeDummyTop && first != null && first == TreePath.TOP_DUMMY_TREE_PATH) {
			Iterator<TreePath> it = window.iterator();
			it.next();

			return it.hasNext() ? it.next() : null;
		}

		return first;
	}

	/**
	 * Facility to remove the last path in a view where there may be other elements
	 * to be left out (such as a previous "..." element.
	 */
	private void removeLastPath() {
		
		if(window.size() == 0)
			return;
		
		TreePath last = window.getLast();

		// the last is '...'
		if (last != null && "...".equals(last.getLastSegment())) {

			// remove last '...'
			List<TreePath> windowCopy = new ArrayList<>(window);
			windowCopy = windowCopy.subList(0, windowCopy.size() - 1);

			//add back previous nodes
			window.clear();
			window.addAll(windowCopy);
			
			return;
		}

		window.removeLast();
	}
	
	/**
	 * Facility to add a path last in a view where there may be other elements
	 * to be left out (such as a previous "..." element.
	 * @param path the path to add
	 */
	public void addPathLast(TreePath path) {
		
		int windowSize = window.size();
		TreePath last = windowSize == 0 ? null : window.getLast();

		// Remove "..." and add to last
		if (last != null && "...".equals(last.getLastSegment())) {

			// a "..." node is already last
			if("...".equals(path.getLastSegment()))
				return;

			// remove last '...' first
			List<TreePath> windowCopy = new ArrayList<>(window);
			windowCopy = windowCopy.subList(0, windowCopy.size() - 1);
			// add last data and re-add '...'
			windowCopy.add(path);
			// The new row goes in before the marker. The marker is rebuilt one level under the new
			// row, so it stays last and follows the bottom row.
			last = getDummyOperatioNode(path);
			windowCopy.add(last);
			
			window.clear();
			window.addAll(windowCopy);
			
			return;
		}

		window.addLast(path);
	}
	
	private void removeFirstPath() {
		
		if(window.size() == 0)
			return;
		
		TreePath first = window.getFirst();

		// the first is '...'
		if (first != null && "...".equals(first.getLastSegment())) {

			// drop the leading '...' and move it to the end
			List<TreePath> windowCopy = new ArrayList<>(window);
			// A leading "..." is not dropped here. It is moved to the end, and the first real row
			// is left in place.
			windowCopy = windowCopy.subList(1, windowCopy.size());
			windowCopy.add(first);
			
			window.clear();
			window.addAll(windowCopy);
			
			return;
		}

		window.removeFirst();
	}
	
	private void addPathFirst(TreePath path) {
		
		int windowSize = window.size();
		TreePath first = windowSize == 0 ? null : window.getFirst();

		// Replace the leading "..." and re-add it before the path
		if (first != null && "...".equals(first.getLastSegment())) {

			if("...".equals(path.getLastSegment()))
				return;
			// dummy node under the parent of the added path
			first = getDummyOperatioNode(path.getParent());
			
			// remove first '...'
			List<TreePath> windowCopy = new ArrayList<>(window);
			windowCopy = windowCopy.subList(1, windowCopy.size());
			// add first data and re-add '...'
			windowCopy.add(0, path);
			windowCopy.add(0, first);
			
			window.clear();
			window.addAll(windowCopy);
			
			return;
		}

		window.addFirst(path);
	}

	private boolean isDummyOperationNode(TreePath last) {

		if (last == null) {
			return false;
		}

		String lastSegment = last.getLastSegment();

		if (lastSegment != null && lastSegment.equals("...")) {
			return true;
		}

		return false;
	}

	public void notifyStateListeners(TreeIteratorEvent event) {
		for (ITreeIteratorStateListener l : stateListeners) {
			l.stateChanged(event);
		}
	}

	/**
	 * Checks if the given path is a match.</br>
	 * Also considers if generates are hidden or not.
	 * The implementation relies on the label provider of the view to obtain
	 * the text item.</br>
	 * <p>
	 * Involves the following components
	 * <ul>
	 * <li>Generate hidden overwrite, matching, etc</li>
	 * <li>Regex and camel case matching</li>
	 * </ul>
	 * Matching paths are added to the bolded paths.
	 * </p>
	 * 
	 * @return
	 * 		<code>true</code> if a match is found</br>
	 * 		<code>false</code> otherwise
	 */
	protected boolean matches(TreePath next, IProgressMonitor monitor) {

		if (filter == null) {
			return true;
		}

		// progress reporting
		matchesCounter++;
		
		if(matchesCounter > 0 && lazyView.hasTotalNumOfNodes()) {
			
			long totalNumOfNodes = lazyView.getTotalNumOfNodes();
			if(totalNumOfNodes > 0) {
				
				// Progress advances by one unit each time the integer percentage of visited nodes
				// moves up. Example: with 400 nodes in total, the 4th, 8th, 12th … visit each add
				// one unit.
				long currPercent = (matchesCounter * 100)/totalNumOfNodes;
				long prevPercent = matchesCounter < 1? 0:((matchesCounter - 1) * 100)/totalNumOfNodes;
				// The task name is refreshed only every 10000 visits, to keep monitor updates rare
				// during long searches.
				if (matchesCounter % NUM_OF_NODES_TO_UPDATE_PROGRESS == 0) {
					monitor.setTaskName(MessageFormat.format("{0} nodes visited", matchesCounter));
				}
				
				if(currPercent > 0 && currPercent > prevPercent)
					monitor.worked(1);
			}
			
		} else if (matchesCounter > 0 && matchesCounter % NUM_OF_NODES_TO_UPDATE_PROGRESS == 0){
			monitor.setTaskName(MessageFormat.format("{0} nodes visited", matchesCounter));
			monitor.worked(1);
		}

		boolean isGenerate = false;

		// if user has the DH view hide generates option enabled then generates
		// are treated separately
		boolean dhViewHideGenerates = false;

		ILabelProvider labelProvider = lazyView.getLabelProvider();
		if (labelProvider instanceof DVTDHLabelProvider) {
			dhViewHideGenerates = ((DVTDHLabelProvider) labelProvider).getHideGenerates();
		}

		// if the dh hide generates option is activated and the current element is generate -> then hide it
		if (dhViewHideGenerates && (DesignUtils.getDesignKind(next.getElement()) == IRfNamedElement.ElementKind.VLOG_GENERATE
				|| DesignUtils.getDesignKind(next.getElement()) == IRfNamedElement.ElementKind.VHDL_BLOCK)) {
			isGenerate = true;
		}

		// With no search text, a hidden generate is never shown and every other node matches.
		if (!filter.isFiltered()) {

			// if hide generates is set on true, return false here
			if (isGenerate) {
				return false;
			}

			return true;
		}

		if (next.getElement() instanceof IDVTElementWrapper) {
			IDVTElementWrapper elementWrapper = (IDVTElementWrapper) next.getElement();

			// Rows that carry a message attribute are never search matches.
			if (elementWrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.IS_MESSAGE) != null) {
				return false;
			}
		}

		StringMatcher[] segments = filter.getSearchSegments();
		boolean matchesPath = false;
		
		// Config DB reveal search: each "set/get [n]" part is matched separately
		if (lazyView instanceof ConfigDBView
				&& segments.length == 1
				&& matchesRevealGrammer(segments[0])) {

			String substring = segments[0].getPattern()
					.substring(1,segments[0].getPattern().length() - 1);
			String[] split = DVTStringUtil.split("| ", substring);

			StringMatcher[] newMatches = new StringMatcher[split.length];
			for (int i = 0; i < split.length; i++) {
				
				newMatches[i] = ViewsUtils.createCamelCaseOrRegexMatcher(
						split[i].isEmpty() ? "*" : split[i].trim(), true, false);
			}

			for (int i = 0; i < newMatches.length; i++) {

				matchesPath |= ViewsUtils.matchesPath(next, 
						lazyView.getLabelProvider(), 
						new StringMatcher[] { newMatches[i] },
						new boolean[] { true },
						null, lazyView.getViewColumnCount());

				if (matchesPath) {
					break;
				}
			}
			
		} else {

			matchesPath = ViewsUtils.matchesPath(next, lazyView.getLabelProvider(), segments,
					filter.getSearchTextStrictness(), null, lazyView.getViewColumnCount());
		}

		boolean matchesPort = true;
		if (filter.getSearchPort() != null && lazyView instanceof IRfFilterableTreeAccessor) {
			matchesPort = ViewsUtils.matchesPort(next, (IRfFilterableTreeAccessor) lazyView);
		}

		boolean matches = matchesPath && matchesPort;

		// in case here it's a match -> it's generate case have to be checked
		if (matches) {

			if (isGenerate) {
				
				StringMatcher stringMatcher = filter.getStringMatcher();
				if (stringMatcher.getPattern().endsWith("/*")) {
					
					// if the search text ends with '/*' then
					// generates are not shown
					return false;
				} else if (!hasInstanceChildren(next, monitor)) {
					
					// a hidden generate is only shown if it has instance children
					return false;
				}
			}

			// add to bolded path since it is indeed
			// a match, regardless on what operation it is
			addBoldPath(next);
		}

		return matches;
	}

	/**
	 * Slides an {@code n} positions either to <i>next</i> or <i>prev</i> match
	 * while applying the given filter.
	 * 
	 * @param n
	 *            The number of positions to slide with.
	 */
	public void slide(int n, IProgressMonitor monitor) {
		
		matchesCounter = 0;

		notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.ENABLE_SLIDER_ARROWS));

		// a sliding by 0 is ignored
		if (n == 0 || window.size() == 0) {
			return;
		}

		for (int i = 0; i < Math.abs(n); i++) {

			// cancel ops check
			if (monitor.isCanceled()) {
				// The marker sits at the end that is moving: last when sliding down (n > 0), first
				// when sliding up.
				removeOperationNode(n > 0 ? true : false /* last? */);

				return;
			}

			if (i == 0) {
				if (n > 0) {

					// check last again for first call since window can be
					// modified.
					TreePath last = getLastNode();
					if (last == null) {
						
						notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.ENABLE_SLIDER_ARROWS));
						
						removeOperationNode(true /* last */);
						return;
					}
					
					addPathLast(getDummyOperatioNode(last));

					notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_ADD_LAST));

				} else {
					TreePath first = getFirstNode();
					if (first == null) {
						
						notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.ENABLE_SLIDER_ARROWS));
						
						removeOperationNode(false /* last? */);
						return;
					}

					addPathFirst(getDummyOperatioNode(first.getParent()));
					
					notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_ADD_FIRST));
				}
			}

			// Each step reads the current edge again, because the previous step moved the "..."
			// marker and changed the window.
			TreePath next = n > 0 ? nextFiltered(getLastNode(), monitor) : prevFiltered(getFirstNode(), monitor);
			// Reaching the top dummy path when moving up counts as the start of the tree, the same
			// as running out of paths.
			if (next == null || next == TreePath.TOP_DUMMY_TREE_PATH) {
				// nothing to do here
				removeOperationNode(n > 0 ? true : false /* last? */);
				
				if (n > 0)
					notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.END_OF_TREE));
				else
					notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.START_OF_TREE));

				return;
			}

			if (n > 0) {
				// The window keeps its size while sliding: one path drops off the opposite end for
				// each path added.
				removeFirstPath();
				addPathLast(next);
				notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_ADD_LAST));
			} else {
				removeLastPath();

				addPathFirst(next);
				notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_ADD_FIRST));
			}

			// on the last step remove the "..." operation node
			if (i == Math.abs(n) - 1) {
				removeOperationNode(n > 0 ? true : false /* last? */);
			}
		}
	}

	private void removeOperationNode(boolean isLast) {

		if (window.size() == 0) {
			return;
		}

		// get the last or first path
		TreePath node = isLast ? window.getLast() : window.getFirst();

		if (isDummyOperationNode(node)) {
			if (isLast) {
				window.removeLast();
			} else {
				window.removeFirst();
			}

			notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_REMOVE_STATE_NODE));
		}
	}

	/**
	 * Performs an hard reset with the given parameters.</br>
	 * 1. selection
	 * 2. toggle paths
	 * 3. startTreePath 
	 * etc -> what is reset depends on the reset params
	 * 
	 * @param resetToggledPathsState 
	 * @param resetState 
	 * @param isKeepSelection 
	 * @param restorePaths 
	 * @param isResetMatchCache 
	 */
	public void resetHard(IDVTLazyView lazyView, ExpandCollapseState state, TreePath first, TextFilterObject filter, boolean resetToggledPathsState, boolean resetState, boolean isKeepSelection, boolean restorePaths, boolean isResetMatchCache, IProgressMonitor monitor) {

		this.lazyView = lazyView;
		
		if(state != null){
			this.state = state;
		}
		this.filter = filter;
		// The window target is set to 1 on every hard reset. Callers set the real size before the
		// next recompute.
		targetWindowSize = 1;
		
		if (resetToggledPathsState) {
			toggledStatePaths.clear();
		}
		
		if (resetState) {
			this.state = ExpandCollapseState.EXPANDED;
			customExpandStateInfo = null;
		}
		// Bold paths are cleared before restoring paths and again after. The set is static, so it
		// is shared by every iterator.
		cleanBoldPaths();
		window.clear();
		startTreePath = first;

		if (startTreePath != null && restorePaths) {
			// Restoring needs a non-null start path and runs after the window is cleared.
			restoreStartPathAndStatePaths(monitor);
		}

		if (!isKeepSelection) {
			setSelection(null);
		}

		if(isResetMatchCache){
			getMatchCache().clear();
		}
		
		cleanBoldPaths();

		if (lazyView != null) {
			lazyView.resetModelSpecifiCaches();
		}

		resetHardInternal();
		
	}
	
	protected abstract void restoreStartPathAndStatePaths(IProgressMonitor monitor);
	
	
	/**
	 * Specific implementations that do more initialization that are not 
	 * common to all implementations
	 */
	protected abstract void resetHardInternal();
	
	
	/**
	 * Performs a soft reset with the given arguments.
	 */
	public void resetSoft(TextFilterObject filter, boolean resetExpandState) {
		this.filter = filter;
		
		if (resetExpandState) {
			toggledStatePaths.clear();
		}
		
		resetSoftInternal();
	}

	/**
	 * Specific extensions from subclasses
	 */
	protected abstract void resetSoftInternal();

	/**
	 * Custom expand tree paths (if the user decided to 2,3,e.g. levels of collapsing)
	 * Do collapse or expand.
	 * 
	 * @param customExpandArguments
	 *            the arguments of custom expanding
	 * @param state
	 *            custom expand state
	 */
	public void customExpandTreePaths(final CustomExpandStateInfo customExpandArguments, ExpandCollapseState state) {

		TreePath expandedTreePath = customExpandArguments.getExpandedTreePath();
		// in case custom expand with expand level > 0 the collapse path is toggled
		if ((customExpandArguments.getExpandLevel() > 0)
				&& (state == ExpandCollapseState.COLLAPSED)) {
			
			toggledStatePaths.add(expandedTreePath);
		}

		// get rid of paths after the collapsed path
		Iterator<TreePath> iterator = window.iterator();
		while(iterator.hasNext()) {
			
			TreePath cursor = iterator.next();
			// This uses an identity match. If the same object is not in the window, the first loop
			// runs to the end and nothing is removed.
			if(cursor == expandedTreePath) 
				break;
		}
		
		while(iterator.hasNext()) {
			iterator.next();
			iterator.remove();
		}

		// now compute the new tree paths while referencing the
		// custom expand level.
		growOrShrinkToSize(true /* check first path to add to tree */, false/* compute only first element*/, 
				customExpandArguments, state, new NullProgressMonitor());
	}
	
	/**
	 * Sets the state of a given tree path and updates the tree.
	 */
	public void setState(TreePath treePath, ExpandCollapseState state, IProgressMonitor monitor) {

		// Only paths whose state differs from the default are stored. Setting a path back to the
		// default removes it from the set.
		if (state == this.state) {
			toggledStatePaths.remove(treePath);
		} else {
			toggledStatePaths.add(treePath);
		}

		// get rid of paths after the toggled path
		Iterator<TreePath> iterator = window.iterator();
		while(iterator.hasNext()) {
			
			TreePath cursor = iterator.next();
			// Rows after the toggled path are removed by identity match, then rebuilt below it
			// with the new state.
			if(cursor == treePath) 
				break;
		}
		
		while(iterator.hasNext()) {
			
			iterator.next();
			iterator.remove();
		}

		growOrShrinkToSize(true /* check first path to add to tree */, false/* compute only first element*/, 
				null, null, monitor);
	}

	/**
	 * Debugging method.
	 */
	@Override
	public String toString() {

		StringBuilder result = new StringBuilder();
		result.append("-------------------------------");

		int index = 0;
		for (TreePath path : window) {
			result.append(index + ". " + Arrays.asList(path.getSegments()).stream().collect(Collectors.joining("/")));
			index++;
		}

		result.append("-------------------------------");
		return result.toString();
	}

	private static final TreePath getNoMatchesFoundElement() {
		
		// Placeholder row whose element is a message string rather than a model element; its
		// single segment is empty, so it never compares equal to a "..." node.
		TreePath noMatchElement = TreePath.of(null, new String[]{""}, new int[1]);
		noMatchElement.setElement("No matches found.");

		return noMatchElement;
	}

	/**
	 * Create the dummy "..." tree path for operation mode; the depth of the argument is
	 * extended by one segment.
	 * 
	 * @param parent
	 *            to 'clone'. May be {@code null}, in which case
	 *            {@link TreePath#TOP_DUMMY_TREE_PATH} is used
	 * 
	 * @return the specific TreePath that will be set on an operation;</br>
	 *         The following properties are currently set:
	 *         <ul>
	 *         <li>Segments</li>
	 *         </ul>
	 */
	public static final TreePath getDummyOperatioNode(TreePath parent) {

		if (parent == null) {
			parent = TreePath.TOP_DUMMY_TREE_PATH;
		}

		String[] segments = null;
		if (parent.getSegments() != null) {
			segments = new String[parent.segments.length + 1];
			System.arraycopy(parent.segments, 0, segments, 0, parent.segments.length);
		}

		if (segments == null) {
			segments = new String[1];
		}

		// The "..." marker always sits in the last slot, one level deeper than the parent.
		// Example: parent segments [a, b] give [a, b, "..."]; a parent with no segments gives
		// ["..."].
		segments[segments.length - 1] = "...";

		TreePath noDataElement = TreePath.of(parent, segments, new int[1]);

		return noDataElement;
	}

	public TreePath getSelection() {
		return selection;
	}

	/**
	 * set selection
	 * @param selection
	 */
	public void setSelection(TreePath selection) {

		// protection if the tree path is "..." element
		if (selection != null && selection.getLastSegment().equals("..."))
			selection = null;
		
		IDVTModel model = getModel(IModel.class);

		// In compile order, with more than one DVT nature on the project, the selection is swapped
		// for its equivalent path in the model.
		if (selection != null && model instanceof CompileOrderModel
				&& ViewsUtilsCommon.hasMoreThanOneDVTNature(getProject())) {

			selection = ((CompileOrderModel) model).getEquivalentTreePath(selection);
		}

		this.selection = selection;

	}

	/**
	 * @return the first in the collection according to current traversal
	 *         policy.
	 */
	public TreePath getFirst(boolean excludeDummyTop) {
		return getFirstNode(excludeDummyTop);
	}
	
	/**
	 * @return the first in the collection according to current traversal
	 *         policy. Does not exclude the dummy top node
	 */
	public TreePath getFirst() {
		return getFirstNode();
	}

	/**
	 * @return the last in the collection according to current traversal policy.
	 */
	public TreePath getLast() {
		return getLastNode();
	}
	
	/**
	 * Add a bolded path 
	 */
	public void addBoldPath(TreePath path) {
		
		if(boldedPaths == null) {
			boldedPaths = new HashSet<>();
		}
		
		boldedPaths.add(path);
	}
	
	/**
	 * Clear all paths from bolded cache
	 */
	public void cleanBoldPaths() {
	
		if(boldedPaths == null)
			return;
		
		// The static set is nulled, not just emptied. addBoldPath creates it again on the next
		// match.
		boldedPaths.clear();
		boldedPaths = null;
	}
	
	/**
	 * @return {@code true} if the path was marked 
	 * 		as matched</br>
	 * 		{@code false} otherwise
	 */
	public boolean isBolded(TreePath path) {
		
		if(boldedPaths != null && boldedPaths.contains(path))
			return true;
		
		return false;
	}

	/**
	 * Hack method
	 * 
	 * @param modelClass
	 *            the configured lazy version for the model class
	 * 
	 * @return the lazy visitor model for the specified view and model class
	 */
	protected IDVTModel getModel(@SuppressWarnings("rawtypes") Class<? extends IDVTModel> modelClass) {
		return lazyView.getModel(modelClass);
	}
		
	public CustomExpandStateInfo getCustomExpandStateInfo() {
		return customExpandStateInfo;
	}

	public Set<TreePath> getToggledStatePaths() {
		return toggledStatePaths;
	}

	public TreePath getStartTreePath() {
		return startTreePath;
	}
	
	/**
	 * Resets the start tree path.
	 */
	protected void resetStartTreePath() {
		startTreePath = null;
	}

	/**
	 * Resets the toggled state paths.
	 */
	protected void resetToggleStatePaths() {
		toggledStatePaths.clear();
	}
	
	/**
	 * Resets the selection.
	 */
	protected void resetSelection() {
		selection = null;
	}

	public void setStartTreePath(TreePath startTreePath) {
		this.startTreePath = startTreePath;
	}

	public void setToggledStatePaths(Set<TreePath> toggledStatePaths) {
		this.toggledStatePaths = toggledStatePaths;
	}

	/**
	 * @return <code>true</code> if the current filter
	 *         {@link #filter} has search segments.
	 */
	protected boolean isFiltered() {	
		// This is true whenever search segments exist, even if the filter reports it is not
		// filtered.
		if(filter == null || filter.getSearchSegments() == null)
			return false;
		
		return true;
	}
	
	protected ExpandCollapseState getState() {
		return state;
	}
	
	/**
	 * Gets the first next element searching from this item.</br> This returned
	 * TreePath always matches the filter. Returns <code>null</code> when there
	 * are not items to show.</br>
	 */
	protected TreePath nextFiltered(TreePath treePath, IProgressMonitor monitor) {

		TreePath next = treePath;
		TreePath nextMatch;
		do {
			next = next(next, true /* forward */, monitor);
			if (next == null) {
				return null;
			}

			if (monitor.isCanceled()) {
				return null;
			}

			notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.START_SEARCH));
			
			nextMatch = computeNextMatch(next, monitor /* to check cancel ops */);

			notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.DONE_SEARCH));

			if (nextMatch == null) {
				return null;
			}
		} while (!TreePath.isParent(next, nextMatch));

		return next;

	}

	/**
	 * Gets the next best match for a search filter starting from the treePath
	 * given as argument.</br> This method ends when a match is
	 * found. The returned {@code TreePath} may be {@code null} if nothing found.</br>
	 * <b>Extension</b></br> Where the
	 * implementations differentiate is the execution of {@link #next(TreePath, boolean, IProgressMonitor)}
	 * in depth-first traversal.
	 * 
	 * @return the first match or <code>null</code> if not found.
	 * 
	 * @see #matches(TreePath, IProgressMonitor)
	 */
	protected TreePath computeNextMatch(TreePath treePath, IProgressMonitor monitor) {

		// The cache is checked first. A direct hit returns at once. Otherwise the result may hold
		// an anchor with a known match further along the walk.
		MatchCache.MatchCacheResult result = matchCache.nextMatch(treePath);
		
		//match -> return
		if(result.match != null)
			return result.match;
		
		TreePath next = treePath;
		do {
			
			if(monitor.isCanceled())
				return null;
			
			// reached the cached anchor: reuse its match
			if (next.equals(result.nextAnchor)) {
				
				result.extendNextAnchor(treePath);
				return result.nextAnchorMatch;
			}

			if (matches(next, monitor)) {
				// The cache is keyed by the starting path, not the path that matched, so a later
				// search from the same start skips the walk.
				matchCache.put(treePath, next);
				return next;
			}
			
		} while ((next = next(next, false /* forward */, monitor)) != null);

		return null;
	}

	/**
	 * Computes the previous matching element starting from the given tree path.
	 * If {@code null} is returned, there is no match.
	 * 
	 * @param treePath
	 *            the reference path to search ascending before
	 * 
	 * @return the previous matching path.
	 * 
	 * @see #matches(TreePath, IProgressMonitor)
	 */
	protected TreePath computePrevMatch(TreePath treePath, IProgressMonitor monitor) {

		TreePath prev = treePath;
		do {
			if (monitor.isCanceled()) {
				return null;
			}

			if (matches(prev, monitor)) {
				return prev;
			}
		} while ((prev = prev(prev, monitor, false)) != null);

		return null;
	}

	/**
	 * Ascends until a path is found that is a parent of (or is) a match and
	 * returns that path.</br>
	 * Adding only the <i>match</i> and not the intermediate parents would
	 * be wrong, so for each previous path the next match is computed and
	 * the path is returned only if it is a parent of that match.
	 * 
	 * @param treePath
	 * 
	 * @return the previous filtered element according to the <code>TreePath</code>
	 *         model
	 */
	protected TreePath prevFiltered(TreePath treePath, IProgressMonitor monitor) {

		TreePath prev = treePath;
		TreePath nextMatch;

		do {
			
			// prev is called here with isForward true, while computePrevMatch calls it with false.
			prev = prev(prev, monitor, true /* forwards */);
			if (prev == null) {
				return null;
			}

			// The top dummy is compared by identity. It counts as running out of paths and is
			// never returned as a filtered row.
			if (TreePath.TOP_DUMMY_TREE_PATH == prev) {
				return null;
			}

			notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.START_SEARCH));

			nextMatch = computeNextMatch(prev, monitor /* cancel ops */);

			notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.DONE_SEARCH));

		} while (nextMatch == null || !TreePath.isParent(prev, nextMatch));

		return prev;
	}	
	
	/**
	 * @return the project of the view, or {@code null} if there is no view
	 */
	protected IProject getProject() {
		if (lazyView == null) {
			return null;
		}

		return lazyView.getProject();
	}
	
	/**
	 * See if invisible objects have to be trimmed.
	 * 
	 * @return <code>true</code> if the view's EL model is a {@code LazyELTrimModel}
	 */
	public boolean trimInvisibleParents() {

		// This assumes lazyView is non-null.
		return lazyView.getModel(IELModel.class) instanceof LazyELTrimModel;
	}

	public MatchCache getMatchCache() {
		return matchCache;
	}

	/**
	 * Extended checks of the already matched paths.
	 * 
	 * @return <code>true</code> if the model already matched this path;</br>
	 * 		<code>false</code> otherwise.
	 */
	public boolean isCachedTreePath(TreePath treePath) {
		
		return matchCache.checkMatch(treePath);
	}
	
	public IDVTLazyView getLazyView(){
		return lazyView;
	}

	/**
	 * Tests if {@code parent} is the ancestor of {@code path} exactly
	 * {@code parentLevel} levels above it.
	 * 
	 * @return <code>true</code> if it is; <code>false</code> otherwise or if any
	 *         of the paths is {@code null} or has no segments
	 */
	protected boolean isHierarchyParentOf(TreePath parent, TreePath path, int parentLevel) {
		
		if (parent == null || path == null)
			return false;
		
		String[] parentCandidateSegments = TreePathUtils.getSegmentsFromTreePath(parent, true);
		String[] pathSegments = TreePathUtils.getSegmentsFromTreePath(path, true);
		
		if (parentCandidateSegments == null || parentCandidateSegments.length == 0 || pathSegments == null
				|| pathSegments.length == 0)
			return false;
		
		// Example: parent [a] and path [a, b, c] with parentLevel 2 match, since 1 == 3 - 2. With
		// parentLevel 1 they do not.
		if (parentCandidateSegments.length != (pathSegments.length - parentLevel)) {
			return false;
		}

		for (int i = 0; i < parentCandidateSegments.length; i++) {
			if (!parentCandidateSegments[i].equals(pathSegments[i])) {
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Tests if the parent candidate segments are the direct parent of the path segments.
	 * 
	 * @param parentCandidateSegments
	 *            path segments of the parent that is tested
	 * @param pathSegments
	 *            path segments of the child path
	 * @return <code>true</code> if parentCandidate is direct parent of the child path. 
	 * <code>false</code> otherwise
	 */
	protected boolean isDirectParentOf(String[] parentCandidateSegments, String[] pathSegments) {
		
		if (parentCandidateSegments == null || parentCandidateSegments.length == 0 || pathSegments == null
				|| pathSegments.length == 0)
			return false;
		
		// Only an exact depth difference of one counts; deeper descendants return false.
		if (parentCandidateSegments.length != pathSegments.length - 1) {
			return false;
		}

		for (int i = 0; i < parentCandidateSegments.length; i++) {
			if (!parentCandidateSegments[i].equals(pathSegments[i])) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Retrieves the first child of a tree path
	 * @return {@code null} in case if there is no child or the tree path has no parent</br>
	 * 		the first child i.e. requested
	 */
	protected abstract TreePath getFirstChildOfPath(TreePath path, IProgressMonitor monitor);
	
	/**
	 * Traverses depth-first according to the rules from
	 * the {@link AbstractTreeIterator} description.
	 */
	protected abstract TreePath next(TreePath treePath, boolean isForward, IProgressMonitor monitor);
	
	/**
	 * Traverses depth-first according to the rules from
	 * the {@link AbstractTreeIterator} description.
	 */
	protected abstract TreePath prev(TreePath treePath, IProgressMonitor monitor, boolean isForward);
	
	/**
	 * Detects if the path is collapsed and has children 
	 * 
	 * @param path
	 * @param monitor 
	 * 
	 * @return {@code true} if the path is collapsed and has children.</br> {@code false} otherwise
	 */
	public abstract boolean isCollapsedAndHasChildren(TreePath path, IProgressMonitor monitor);
	
	public abstract boolean hasInstanceChildren(TreePath treePath, IProgressMonitor monitor);

	/**
	 * Method to get the last child of a tree path
	 */
	public abstract TreePath getEndTreePath(TreePath treePath, IProgressMonitor monitor);
	
	/**
	 * Verify, if a tree path is collapsed
	 * 
	 * @param path
	 * 
	 * @return {@code true} if it is collapsed, or {@code false} if the path is expanded, or path's implementation doestn't know it
	 */
	public abstract boolean isCollapsed(TreePath path);
	
	private static boolean matchesRevealGrammer(StringMatcher stringMatcher) {

		// The first and last characters of the pattern are ignored, matching the substring taken
		// in matches. A pattern shorter than two characters is rejected. Example: a 10-character
		// pattern is tested on characters 1 to 8.
		int beginIndex = 1;
		int endIndex = stringMatcher.getPattern().length() - beginIndex;

		if ((endIndex - beginIndex) < 0) {
			return false;
		}
		
		return REVEAL_CONFIG_DB_PATTERN
				.matches(stringMatcher.getPattern().substring(beginIndex, endIndex));
	}
}
