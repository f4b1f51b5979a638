/*
 * Supplies a lazy tree with type elements gathered from a list of contributors. On the first child
 * request, computeAllElements asks each contributor for a TypesViewInput. It joins their root
 * wrappers, sums their counts, ORs their filter flags, numbers every wrapper depth-first under
 * TYPES_INDEX and then notifies the state listeners. getChildrenInternal serves slices of the
 * cached roots, or of a wrapper's own children, as TreePath objects linked back to their wrappers,
 * and hasChildren, getLastChild and getEndTreePath are built on it. resetModel empties the cache,
 * so the next request computes it again.
 */
package ro.evvono.dvt.ui.views.lazy.views.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTLanguageElement;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.tree.DVTModelEvent;
import ro.evvono.dvt.ui.views.lazy.tree.DVTModelEventType;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModelStateListener;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.StringMatcher;

public class TypesModel implements IModel{
	/**
	 * Orders tree paths so that a parent comes before its descendants and siblings follow the
	 * TYPES_INDEX assigned in a depth-first pass. Paths with an integer index come first, then
	 * wrappers without one, then paths whose element is not a wrapper.
	 */
	public static final Comparator<TreePath> indexComparator = (o1, o2) -> {
		// A null path is treated as equal to anything, so it does not move relative to other
		// paths.
		if(o1 == null || o2 == null) return 0;;
		// A path that is an ancestor of the other sorts first, whatever the indexes say.
		if(TreePath.isParent(o1, o2)) return -1;
		if(TreePath.isParent(o2, o1)) return 1;
		
		Object wr1 = o1.getElement();
		Object wr2 = o2.getElement();
		
		// If either element is not a wrapper, Boolean.compare puts the wrapper first: false sorts
		// before true, so a wrapper gets -1 against a non-wrapper.
		if(!(wr1 instanceof IDVTElementWrapper && wr2 instanceof IDVTElementWrapper))
			return Boolean.compare(!(wr1 instanceof IDVTElementWrapper), !(wr2 instanceof IDVTElementWrapper));
		
		Object index1 = ((IDVTElementWrapper) wr1).getAdditionalInfo(IDVTElementWrapper.Attribute.TYPES_INDEX);
		Object index2 = ((IDVTElementWrapper) wr2).getAdditionalInfo(IDVTElementWrapper.Attribute.TYPES_INDEX);
		
		// A wrapper without an Integer index, for example one skipped by a cancelled numbering
		// pass, sorts after one that has an index.
		if(!(index1 instanceof Integer && index2 instanceof Integer))
			return Boolean.compare(!(index1 instanceof Integer), !(index2 instanceof Integer));
		
		// Indexes come from the depth-first counter, so for indexes 3 and 7 the result is -4 and
		// the path numbered 3 comes first.
		return ((Integer) index1) - ((Integer) index2);
		
	};
	
	/**
	 * Gives the default label of each child path.
	 */
	private DVTBaseLabelProvider labelProvider;
	/**
	 * Cached root wrappers from all contributors; null or empty means the next child request
	 * computes them again.
	 */
	private List<IDVTElementWrapper> allElements;
	/**
	 * Sums over all contributors, reset to zero by resetElementCount before each computation.
	 */
	private int totalTypeCount, matchedTypeCount;
	/**
	 * ORed over all contributors, so one contributor reporting true is enough.
	 */
	private boolean hasGUIFilteredElements;
	private boolean searchedElementFiltered;
	
	private IProject project;
	private StringMatcher stringMatcher;
	private IRfFilterableTreeAccessor lazyView;
	
	private List<ITypesViewContributor> allTypesContibutors;
	
	/**
	 * The contributor list is kept by reference; null entries in it are skipped during
	 * computation.
	 */
	public TypesModel(DVTBaseLabelProvider labelProvider, IProject project, StringMatcher stringMatcher, IRfFilterableTreeAccessor lazyView,
			List<ITypesViewContributor> fAllTypesContibutors){
		this.labelProvider = labelProvider;
		this.project = project;
		this.stringMatcher  = stringMatcher;
		this.lazyView = lazyView;
		totalTypeCount = 0;
		matchedTypeCount = 0;
		allTypesContibutors = fAllTypesContibutors;
	}
	
	@Override
	public List<TreePath> getChildren(TreePath segments, int childStartIndex, int childEndIndex, final IProgressMonitor monitor) {		
		
		return getChildrenInternal(segments, childStartIndex, childEndIndex, monitor);
		
	}
	
	/**
	 * Returns an empty list on cancellation, a missing project or path, or an exception, but null
	 * when there is nothing to show. hasChildren and getLastChild treat both results the same way.
	 */
	private List<TreePath> getChildrenInternal(TreePath segments, int childStartIndex, int childEndIndex, final IProgressMonitor monitor) {
		try {
			
			if(monitor.isCanceled()) return Collections.emptyList();
						
			if(project == null || segments == null) return Collections.emptyList();
			
			// Locks on this, the same monitor computeAllElements holds, so two threads asking at
			// once compute the roots only once.
			synchronized(this) {
				if(allElements == null || allElements.isEmpty())
					allElements = computeAllElements(monitor);
			}
			
			if(allElements == null || allElements.isEmpty()) return null;
			
			List<IDVTElementWrapper> elements = new ArrayList<IDVTElementWrapper>();
			List<TreePath> result = new ArrayList<TreePath>();
			
			// Compares by identity with the shared top sentinel; the cached root list is used
			// directly, not copied.
			if(segments == TreePath.TOP_DUMMY_TREE_PATH) {
				elements = allElements;
			} else if(segments.getElement() instanceof IDVTElementWrapper) {
				if(monitor.isCanceled()) return null;
				Object element = segments.getElement();
				
				List<IDVTElementWrapper>  children = ((IDVTElementWrapper) element).getChildren();
				
				if(children == null || children.isEmpty()) return null;
				
				elements.addAll(children);
			}
			
			
			if(elements == null || elements.isEmpty()) return null;
			
			// A start index past the end returns null, not an empty list.
			if(childStartIndex >= elements.size()) return null;
			
			// The end index is clamped to the list size: with 5 elements, start 2 and end 10 give
			// children 2, 3 and 4.
			for (int i = childStartIndex; i < Math.min(childEndIndex, elements.size()); i ++) {
				if(monitor.isCanceled()) return Collections.emptyList();
				
				IDVTElementWrapper dvtElementWrapper = elements.get(i);
				String text = labelProvider.getText(dvtElementWrapper);
				
				// For a language element, the label becomes its info text up to the first '[',
				// trimmed, so info "foo [bar]" gives "foo". Info that is not a String becomes "",
				// has no bracket, and keeps the provider's label.
				if(dvtElementWrapper.getRfElement() instanceof DVTLanguageElement) {
					DVTLanguageElement dvtLanguageElement = (DVTLanguageElement) dvtElementWrapper.getRfElement();
					String langElementInfo = (dvtLanguageElement.getInfo() instanceof String) ? (String) dvtLanguageElement.getInfo() : "";
					
					int bracketIndex = langElementInfo.indexOf("[");
					if(bracketIndex >= 0) {
						text = langElementInfo.substring(0, bracketIndex).trim();
					}
				}
				
				// The child's position i and indexComparator are passed in with the label.
				TreePath child = TreePath.child(segments, text, i, indexComparator);
				// The wrapper keeps a reference to its own path, and the path keeps the wrapper,
				// so either can be reached from the other.
				dvtElementWrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH, child);
				child.setElement(dvtElementWrapper);
				
				// Only the previous child is compared, so a label gets a suffix when it equals the
				// label just before it.
				TreePath prevChild = result.isEmpty() ? null : result.get(result.size() - 1);
				// We cannot rely on equality of children based on the text label. Use
				// additional info to ensure uniqueness.
				if (child.equals(prevChild, true)) {
					// For example, the child at position 3 gets "@(3)@" appended.
					child.append("@(" + i + ")@");
				}
				result.add(child);
			}
			
			return result;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return Collections.emptyList();
		}
	}
	
	@Override
	public Boolean hasChildren(TreePath segments, IProgressMonitor monitor) {
		// Asks only for the slice [0, 1), so at most one child path is built.
		List<TreePath> children = getChildrenInternal(segments, 0, 1, monitor);
		if(children != null && !children.isEmpty()) return true;
		
		return false;
	}
	
	@Override
	public TreePath getLastChild(TreePath segments, IProgressMonitor monitor) {
		// Builds every child path of the node just to return the last one.
		List<TreePath> children = getChildren(segments, 0, Integer.MAX_VALUE, monitor);
		return children != null && !children.isEmpty() ? children.get(children.size() - 1) : null;
	}
	
	/**
	 * Follows the last child down level after level and returns the deepest last descendant. For
	 * example, root R with last child B, whose last child is B2 with no children, gives B2.
	 */
	@Override
	public TreePath getEndTreePath(TreePath path, IProgressMonitor monitor) {
		
		TreePath currentPath = path;
		List<TreePath> children = getChildren(currentPath, 0, Integer.MAX_VALUE, monitor);
		//there are no children so just return this path
		if( children == null || children.isEmpty() ) return currentPath;
		
		while( children != null && !children.isEmpty() ) {
			currentPath = children.get(children.size() - 1);
			
			children = getChildren(currentPath, 0, Integer.MAX_VALUE, monitor);
		}
		
		return currentPath;
	}
	
	/**
	 * Runs the contributors in list order, so the roots appear grouped by contributor in that
	 * order. On cancellation it returns the roots gathered so far without numbering them and
	 * reports MODEL_COMPUTING_CANCELED; on an exception it logs, returns null and still reports
	 * MODEL_COMPUTING_DONE.
	 */
	private synchronized List<IDVTElementWrapper> computeAllElements(IProgressMonitor monitor) {
		try {
			hasGUIFilteredElements = false;
			searchedElementFiltered = false;
			List<IDVTElementWrapper> elements = new ArrayList<>();

			// Also sets the cache to null; the caller stores the returned list afterwards.
			resetElementCount();

			for (ITypesViewContributor typesViewContentProvider : allTypesContibutors) {

				if (typesViewContentProvider == null)
					continue;

				// A new configurator is built for each contributor, so the sort preference and the
				// nature check are read again for each one.
				TypesViewInput input = typesViewContentProvider.getInput(new TypesViewInputConfigurator(lazyView,
						project, stringMatcher, PrefConst.getTypesViewSortByType(),
						ViewsUtils.hasMoreThanOneDVTNature(project), true, monitor)); 

				if (input == null)
					continue;
				
				if (monitor.isCanceled()) {
					notifyStateListeners(new DVTModelEvent(DVTModelEventType.MODEL_COMPUTING_CANCELED));
					// This partial list is cached by the caller if it is not empty.
					return elements;
				}

				List<IDVTElementWrapper> origElems = input.getElements();

				if (origElems == null) {
					continue;
				}
				
				elements.addAll(origElems);

				// A negative count from a contributor adds nothing.
				this.totalTypeCount += (input.getNrTypes() >= 0) ? input.getNrTypes() : 0;
				this.matchedTypeCount += (input.getNrMatchedTypes() >= 0) ? input.getNrMatchedTypes() : 0;
				this.hasGUIFilteredElements = this.hasGUIFilteredElements || input.hasGUIFilteredElements();
				this.searchedElementFiltered = this.searchedElementFiltered || input.isSearchedElementFiltered();

			}
			
			
			// One counter is shared across the trees of all contributors, so the numbers run from
			// 0 through every root and its descendants.
			updateWrapperIndexMetaInfo(elements, new AtomicInteger(0), monitor);
			notifyStateListeners(new DVTModelEvent(DVTModelEventType.MODEL_COMPUTING_DONE));
			return elements;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			notifyStateListeners(new DVTModelEvent(DVTModelEventType.MODEL_COMPUTING_DONE));
			return null;
		}
	}
	
	/**
	 * Numbers the wrappers in pre-order, with the AtomicInteger serving as a counter shared
	 * through the recursion. For example, roots A (children A1, A2) and B get A=0, A1=1, A2=2,
	 * B=3.
	 */
	private void updateWrapperIndexMetaInfo(List<IDVTElementWrapper> elements, AtomicInteger index, IProgressMonitor monitor) {
		// iterate over a copy; null entries are skipped
		List<IDVTElementWrapper> elementsCopy = new ArrayList<>();
		elementsCopy.addAll(elements);
		
		for (IDVTElementWrapper element : elementsCopy) {
			if(element == null) continue;
			
			// If cancelled partway through, some wrappers keep no index or an index from an
			// earlier run, and indexComparator then sorts the unindexed ones after the indexed ones.
			if(monitor.isCanceled()) return;
			
			element.setAdditionalInfo(IDVTElementWrapper.Attribute.TYPES_INDEX, index.getAndIncrement());
			
			List<IDVTElementWrapper> children = element.getChildren();
			
			if(children == null) continue;
			
			updateWrapperIndexMetaInfo(children, index, monitor);
		}
		
	}

	@Override
	public void resetModel(IProgressMonitor monitor) {
		// Clears the cached list in place, so any holder of that list sees it empty, and the next
		// child request recomputes it.
		if(allElements != null) allElements.clear();
	}
	
	/**
	 * Setting the cache to null here also forces the next request to recompute it.
	 */
	private void resetElementCount() {
		allElements = null;
		totalTypeCount = 0;
		matchedTypeCount = 0;
	}
	
	/**
	 * Computes with a NullProgressMonitor, so the computation cannot be cancelled; unlike
	 * getChildrenInternal it takes no lock before the check, though computeAllElements itself is
	 * synchronized.
	 */
	public List<IDVTElementWrapper> testGetRoots () {
		if(allElements == null || allElements.isEmpty()) {
			resetElementCount();
			allElements = computeAllElements(new NullProgressMonitor());
		}
		return allElements;
	}
	
	public int getElementCount() {
		return totalTypeCount;
	}

	public int getNotFilteredElementCount() {
		return matchedTypeCount;
	}

	public boolean hasGUIFilteredElements() {
		return hasGUIFilteredElements;
	}

	public boolean isSearchedElementFiltered() {
		return searchedElementFiltered;
	}
	
	/**
	 * Listeners are called in the order they were added, on the thread that fires the event.
	 */
	private List<IDVTModelStateListener> fStateListeners = new ArrayList<>();
	
	public void addStateListener(IDVTModelStateListener l) {
		fStateListeners.add(l);
	}
	
	@Override
	public void notifyStateListeners(DVTModelEvent event) {
		for (IDVTModelStateListener l : fStateListeners)
			l.stateChanged(event);
	}
	
	public void clearStateListeners() {
		fStateListeners.clear();
	}

	@Override
	public void clearModelCaches() {
		resetModel(new NullProgressMonitor());
	}
	
}
