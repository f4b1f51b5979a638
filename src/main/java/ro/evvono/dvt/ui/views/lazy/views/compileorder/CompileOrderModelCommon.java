/*
 * Builds one list of compile-order entries, gathered from every registered compile-order
 * contributor, and serves it to a lazy tree as pages of TreePath children. The list is cached in
 * allFiles: recompute fills it with the given search filters, while the first getChildren call on
 * an empty cache fills it with no search segments. Element counts, table info and filter flags are
 * collected in the same pass. Top-level rows are the cached list itself, and deeper rows are a
 * wrapper's own children sorted the same way. Dummy wrappers are first mapped onto the real cached
 * wrapper through getEquivalentTreePath.
 */
package ro.evvono.dvt.ui.views.lazy.views.compileorder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTLanguageElement;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.compileorder.CompileOrderViewInput;
import ro.evvono.dvt.ui.views.compileorder.CompileOrderViewInputConfigurator;
import ro.evvono.dvt.ui.views.compileorder.ICompileOrderViewContributor;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

@SuppressWarnings("restriction")
public abstract class CompileOrderModelCommon implements IModel{

	public static final String DEFAULT_FILTER_ID = "default-filter";
	/**
	 * Cached, sorted top-level entries shared by paging, equivalence lookup and getCompiledFiles;
	 * an empty list means the next getChildren rebuilds it.
	 */
	private List<IDVTElementWrapper> allFiles = new ArrayList<IDVTElementWrapper>();
	/**
	 * Looked up once in the constructor, so contributors registered later are not seen by this
	 * model.
	 */
	List<ICompileOrderViewContributor> allCompileOrderContributors;
	public IRfFilterableTreeAccessor compileOrderView;
	private DVTBaseLabelProvider labelProvider;
	private boolean showFilesWithErrors;
	/**
	 * Each of these two flags is true if any contributor reported it in the last compute.
	 */
	private boolean hasGUIFilteredElements;
	private boolean hasSearchedElementFiltered;
	private IProject project;
	/**
	 * Summed over contributors that returned a non-null element list.
	 */
	private int elementCount;
	private int notFilteredElementCount;
	private String tableInfo;
	
	
	protected CompileOrderModelCommon(DVTBaseLabelProvider labelProvider,
			IProject selectedProject,IRfFilterableTreeAccessor part, boolean showFilesWithErrors) {
		
		DVTViewContributors contributorsExtesionsPoint = DVTViewContributors.getInstance();
		allCompileOrderContributors = contributorsExtesionsPoint.getAllInstanceOf(ICompileOrderViewContributor.class);
		this.labelProvider = labelProvider;
		this.project = selectedProject;
		this.showFilesWithErrors = showFilesWithErrors;
		tableInfo = "";

		this.compileOrderView = part;
	}
	
	public int getElementCount(){
		return elementCount;
	}

	public int getNotFilteredElementCount() {
		return notFilteredElementCount;
	}

	public String getTableInfo() {
		return tableInfo;
	}

	public boolean hasGUIFilteredElements() {
		return hasGUIFilteredElements;
	}

	public boolean hasSearchedElementFiltered() {
		return hasSearchedElementFiltered;
	}

	/**
	 * Rebuilds the cache at once with the given search segments, replacing the project and
	 * error-filter setting kept for later lazy rebuilds.
	 */
	public void recompute(IProject selectedProject, boolean showFilesWithErrors,
			StringMatcher[] searchText,
			boolean[] searchTextStrictness) {
		elementCount = 0;
		allFiles.clear();
		this.project = selectedProject;
		this.showFilesWithErrors = showFilesWithErrors;
		allFiles.addAll(computeAllElements(new CompileOrderViewInputConfigurator
				(selectedProject, searchText, searchTextStrictness, ViewsUtils.hasMoreThanOneDVTNature(selectedProject), showFilesWithErrors, compileOrderView)));
		
	}
	
	/**
	 * Resets every aggregate and then asks each contributor for its input in registration order.
	 * The combined list is sorted with CompileIndexComparator.
	 */
	private List<IDVTElementWrapper> computeAllElements(CompileOrderViewInputConfigurator inputSourceConfigurator){
		List<IDVTElementWrapper> result = new ArrayList<IDVTElementWrapper>();
		
		elementCount = 0;
		notFilteredElementCount = 0;
		tableInfo = "";
		hasGUIFilteredElements = false;
		hasSearchedElementFiltered = false;
		tableInfo = "";
		for (ICompileOrderViewContributor compileOrderViewContentProvider : allCompileOrderContributors) {
			@SuppressWarnings("rawtypes")
			CompileOrderViewInput input = compileOrderViewContentProvider.getInput(inputSourceConfigurator);
			// The flags are read before the null check, so a contributor with no elements can
			// still report that elements were filtered out.
			hasGUIFilteredElements = hasGUIFilteredElements || input.hasGUIFilteredElements();
			hasSearchedElementFiltered = hasSearchedElementFiltered || input.hasSearchedElementFiltered();
			List<IDVTElementWrapper> inputElements = input.getElements();
			if(inputElements == null){
				continue;	// this contributor has no input - skip it
			}
			// elementCount is reset at the start of this method, so each reload recomputes the
			// total.
			elementCount += input.getElementCount();
			notFilteredElementCount += input.getNotFilteredElementCount();
			String info = input.getTableInfo();
			// Only the first info that leaves tableInfo non-empty is kept: with infos "", "x", "y"
			// the result is "x".
			if(tableInfo.isEmpty()){
				tableInfo = info;
			}
			result.addAll(inputElements);
		}
		// Collections.sort is stable, so entries that compare equal keep contributor order.
		Collections.sort(result, CompileIndexComparator);
		return result;
	}

	/**
	 * Orders by element kind and then by compile index. Wrappers with different element classes
	 * sort by class name, with every DVTLanguageElement subclass using the DVTLanguageElement
	 * name. File instances of the same class put positive indices first in ascending order, then
	 * entries with index zero or below. Example: indices 3, 0, 1 become 1, 3, 0.
	 */
	private static final Comparator<IDVTElementWrapper> CompileIndexComparator = new Comparator<IDVTElementWrapper>() {
		@Override
		public int compare(IDVTElementWrapper w1, IDVTElementWrapper w2) {
			
			if(w1 != null && w2!=null){
				
				Object rfElement1 = w1.getRfElement();
				Object rfElement2 = w2.getRfElement();
				if(rfElement1 instanceof DVTLanguageElement && rfElement2 instanceof DVTLanguageElement){
					// Two language elements compare equal, so their relative order stays as the
					// contributors gave it.
					return 0;
				}else{
					// Elements of different runtime classes are ordered by class name, with all
					// language elements grouped together.
					if(rfElement1.getClass().equals(rfElement2.getClass()) == false){
						String c1 = rfElement1 instanceof DVTLanguageElement ? DVTLanguageElement.class.getName() : rfElement1.getClass().getName();
						String c2 = rfElement2 instanceof DVTLanguageElement ? DVTLanguageElement.class.getName() : rfElement2.getClass().getName();
						return c1.compareTo(c2);
					}
					if(rfElement1 instanceof IDVTFileInstance && rfElement2 instanceof IDVTFileInstance){
						IDVTFileInstance f1 = (IDVTFileInstance) rfElement1;
						IDVTFileInstance f2 = (IDVTFileInstance) rfElement2;
						// Among unindexed files, paths ending in ".libfile" go first, and ties are
						// broken by ParserPath order.
						if(f1.getIndex() <= 0 && f2.getIndex() <= 0){
							if(f1.getParserPath().path.endsWith(".libfile") && !f2.getParserPath().path.endsWith(".libfile")){
								return -1;
							}else if(f2.getParserPath().path.endsWith(".libfile") && !f1.getParserPath().path.endsWith(".libfile")){
								return 1;
							}
							return f1.getParserPath().compareTo(f2.getParserPath());
						}else if(f1.getIndex() <= 0){
							return 1;
						}else if(f2.getIndex() <= 0){
							return -1;
						}
						// Both indices are positive here, so the subtraction cannot overflow.
						return f1.getIndex() - f2.getIndex();
					}
					return 0;
				}
			}
			return -1;
		}
	};
	/**
	 * Set as the custom comparator on the child TreePaths built here. Only pairs whose wrapped
	 * elements are both file instances are ordered, by delegating to CompileIndexComparator. A
	 * null path gives 0, and any other pair gives -1.
	 */
	public static final Comparator<TreePath> TreePathComparator = new Comparator<TreePath>() {
		@Override
		public int compare(TreePath t1, TreePath t2) {
			if(t1 == null || t2 == null){
				return 0;
			}
			Object w1 = t1.getElement();
			Object w2 = t2.getElement();
			if(w1 instanceof IDVTElementWrapper == false || w2 instanceof IDVTElementWrapper == false){
				return -1;
			}
			Object f1 = ((IDVTElementWrapper) w1).getRfElement();
			Object f2 = ((IDVTElementWrapper) w2).getRfElement();
			if(f1 instanceof IDVTFileInstance && f2 instanceof IDVTFileInstance){
				return CompileIndexComparator.compare((IDVTElementWrapper) w1,(IDVTElementWrapper) w2);
			}
			return -1;
		}
	};
	
	@Override
	public List<TreePath> getChildren(TreePath treepath, int startIndex, int endIndex, IProgressMonitor monitor) {

		return getChildrenInternal(treepath, startIndex, endIndex, monitor);	
	}


	/**
	 * Returns the children with positions in [startIndex, min(endIndex, size)) as TreePaths
	 * labelled by the label provider. For example, 5 children with start 3 and end
	 * Integer.MAX_VALUE give the paths at positions 3 and 4.
	 */
	private List<TreePath> getChildrenInternal(TreePath treepath, int startIndex, int endIndex, IProgressMonitor monitor){

		try {

			if (treepath == null) {

				return Collections.emptyList();

			}
			
			// Locking on the model means two concurrent calls cannot both fill the cache.
			synchronized (this) {
				if (allFiles.isEmpty()) {
					CompileOrderViewInputConfigurator inputSourceConfigurator = new CompileOrderViewInputConfigurator
							(project, null, null, ViewsUtils.hasMoreThanOneDVTNature(project), showFilesWithErrors, compileOrderView);
					allFiles.addAll(computeAllElements(inputSourceConfigurator));
				}
			}
			if(allFiles.isEmpty()){
				return Collections.emptyList();
			}
			
			// The monitor is checked before the work and inside the loop, and cancellation always
			// yields an empty list rather than a partial page.
			if(monitor.isCanceled()){
				return Collections.emptyList();
			}
			List<IDVTElementWrapper> elements = new ArrayList<IDVTElementWrapper>();
			List<TreePath> result = new ArrayList<TreePath>();
			// Identity comparison: only the shared top sentinel path gets the cached top-level
			// list.
			if (treepath == TreePath.TOP_DUMMY_TREE_PATH) {

				elements = allFiles;

			}  else if (treepath.getElement() instanceof IDVTElementWrapper) {
				if(monitor.isCanceled()){
					return Collections.emptyList();
				}
				
				IDVTElementWrapper elementWrapper = (IDVTElementWrapper) treepath.getElement();
				// Dummy wrappers are resolved to the matching wrapper in the cache; if no match is
				// found, the dummy itself is used.
				if(elementWrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.IS_DUMMY) !=null){
					TreePath equivalentTreePath = getEquivalentTreePath(treepath);
					if(equivalentTreePath != null){
						elementWrapper = (IDVTElementWrapper) equivalentTreePath.getElement();
					}
				}
				if(elementWrapper == null){
					return Collections.emptyList();
				}
				
				List<IDVTElementWrapper> children =  elementWrapper.getChildren();
				if(children == null || children.isEmpty()){
					return Collections.emptyList();
				}
				
				// Children are copied into a new list before sorting, so the wrapper's own child
				// list keeps its order.
				elements.addAll(children);
				Collections.sort(elements, CompileIndexComparator);
			}
					
			if (elements == null || elements.isEmpty()) {
				return Collections.emptyList();
			}
			
			if(startIndex >= elements.size()){
				return Collections.emptyList();
			}

			for (int i = startIndex; i < Math.min(endIndex, elements.size()); i += 1) {
					
				if(monitor.isCanceled()){
					return Collections.emptyList();
				}
				IDVTElementWrapper dvtElementWrapper = elements.get(i);
				String text = labelProvider.getText(dvtElementWrapper);
				
				// Language elements are labelled from their info string instead of the label
				// provider text.
				if(dvtElementWrapper != null && dvtElementWrapper.getRfElement() instanceof DVTLanguageElement){
					
					text = computeTextForLanguageElement(dvtElementWrapper, text);
				}
				
				// The index i is the absolute position among all the siblings, not the position
				// within this page.
				TreePath child = TreePath.child(treepath, text, i, TreePathComparator);
				child.setElement(dvtElementWrapper);
				result.add(child);
			}
			
					

			return result;
		}catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return Collections.emptyList();
		}
	}
	
	/**
	 * Walks up from treePath, skipping the top sentinel, to collect ancestors root-first, then
	 * appends treePath itself. It then descends from allFiles one level per ancestor. Language
	 * elements match by LanguageKind, and file instances or file definitions match by ParserPath.
	 * Each match also rewrites that ancestor in place. The result is a new chain ending at the
	 * deepest matched wrapper, or null when nothing matched.
	 */
	public TreePath getEquivalentTreePath(TreePath treePath){
		List<TreePath> ancestors = new ArrayList<TreePath>();
		
		TreePath aux = treePath;
		while((aux= aux.getParent()) != null){
			if(aux == TreePath.TOP_DUMMY_TREE_PATH){
				continue;
			}
			ancestors.add(aux);
		}
		TreePath result = null;
		Collections.reverse(ancestors);
		ancestors.add(treePath);
		List<IDVTElementWrapper> viewWrappers = allFiles;
		for (TreePath ancestor : ancestors) {
			
			if(ancestor.getElement() instanceof IDVTElementWrapper == false){
				continue;
			}
			// The search stops once a matched wrapper has no further children to compare against.
			if(viewWrappers == null || viewWrappers.isEmpty()){
				break;
			}
			boolean isEquivalent = false;
			IDVTElementWrapper ancestorWrapper = (IDVTElementWrapper) ancestor.getElement();
			for (int i = 0; i < viewWrappers.size(); i++) {
				isEquivalent = false;
				IDVTElementWrapper wrapper = viewWrappers.get(i);
				if(wrapper.getRfElement() instanceof DVTLanguageElement && ancestorWrapper.getRfElement() instanceof DVTLanguageElement){
					LanguageKind  wrapperKind = ((DVTLanguageElement<?>) wrapper.getRfElement()).getKind();
					LanguageKind ancestorKind =  ((DVTLanguageElement<?>) ancestorWrapper.getRfElement()).getKind();
					isEquivalent =  wrapperKind.equals(ancestorKind );
				}
				// This check runs after the language-kind check, so for file instances it decides
				// the outcome.
				if(wrapper.getRfElement()  instanceof IDVTFileInstance && ancestorWrapper.getRfElement()  instanceof IDVTFileInstance){
					ParserPath parserPath = ((IDVTFileInstance) wrapper.getRfElement()).getParserPath();
					ParserPath parserPath2 = ((IDVTFileInstance) ancestorWrapper.getRfElement()).getParserPath();
					isEquivalent = parserPath.equals(parserPath2);
				}else if(wrapper.getRfElement()  instanceof IRfFileDef && ancestorWrapper.getRfElement() instanceof IRfFileDef){
					ParserPath parserPath = ((IRfFileDef) wrapper.getRfElement()).getParserPath();

					ParserPath parserPath2 = ((IRfFileDef) ancestorWrapper.getRfElement()).getParserPath();
					isEquivalent = parserPath.equals(parserPath2);
				}
				if(isEquivalent){
					ancestorWrapper = wrapper;
					// The matched ancestor is updated in place with the cached wrapper, its index
					// and the comparator, so callers holding that path see the change.
					ancestor.setElement(wrapper);
					ancestor.setIndices(new int[]{i});
					ancestor.customComparator = TreePathComparator;
					// The next level is searched among getAllChildren of the matched wrapper, not
					// getChildren.
					viewWrappers = wrapper.getAllChildren();
					String text = labelProvider.getText(wrapper);
					if(wrapper != null && wrapper.getRfElement() instanceof DVTLanguageElement){
						text = computeTextForLanguageElement(wrapper, text);
					}
					result = TreePath.child(result, text,i,TreePathComparator );
					result.setElement(wrapper);
					break;
				}
			}
			
		}
		return result;
	}


	@Override
	public Boolean hasChildren(TreePath treepath, IProgressMonitor monitor) {

		// Asking for only the first child keeps the check cheap, but an empty cache is still
		// rebuilt first.
		List<TreePath> children = getChildrenInternal(treepath, 0, 1, monitor);
		return children != null && !children.isEmpty();

	}


	/**
	 * Returns the last child of a given {@link TreePath}, or null if none
	 * exists.
	 *
	 */

	@Override
	public TreePath getLastChild(TreePath path, IProgressMonitor monitor) {

		// Builds TreePaths for every child just to return the last one.
		List<TreePath> children = getChildren(path, 0, Integer.MAX_VALUE, monitor);

		if (children == null || children.isEmpty()) {

			return null;

		}
		return children.get(children.size() - 1);

	}
	
	
	/**
	 * Follows the last child again and again until it reaches a node with no children, so this
	 * returns the last descendant in display order. A path with no children returns itself.
	 */
	@Override
	public TreePath getEndTreePath(TreePath path, IProgressMonitor monitor) {

		TreePath currentPath = path;

		List<TreePath> children = getChildren(currentPath, 0, Integer.MAX_VALUE, monitor);

		if (children == null || children.isEmpty()) {

			return currentPath;

		}

		while (children != null && !children.isEmpty()) {

			currentPath = children.get(children.size() - 1);

			children = getChildren(currentPath, 0, Integer.MAX_VALUE, monitor);

		}

		return currentPath;

	}

	/**
	 * When the element's info is a String containing "[", the label becomes the trimmed text
	 * before the first bracket: "abc [x]" gives "abc". Otherwise the given text is kept.
	 */
	private String computeTextForLanguageElement(
			IDVTElementWrapper dvtElementWrapper, String text) {
		if(dvtElementWrapper != null && dvtElementWrapper.getRfElement() instanceof DVTLanguageElement){
			
			DVTLanguageElement<?> dvtLanguageElement = (DVTLanguageElement<?>) dvtElementWrapper.getRfElement();
			
			String langElementInfo = (String) (dvtLanguageElement.getInfo() instanceof String ? dvtLanguageElement.getInfo() : "");
			int bracketIndex = langElementInfo.indexOf("[");
			if(bracketIndex >=0){
				text = langElementInfo.substring(0,bracketIndex).trim();
			}
			return text;
		}
		return text;
	}
	

	/**
	 * Returns the cached list itself, so a later recompute or clearModelCaches changes what
	 * callers see.
	 */
	public List<IDVTElementWrapper> getCompiledFiles(){
		return allFiles;
	}
	
	@Override
	public void clearModelCaches(){
		// After this, the next getChildren rebuilds the cache with no search segments.
		allFiles.clear();
	}

	protected abstract StringMatcher[] getTreeSearchSegments();

	protected abstract boolean[] getTreeSearchStrictness();

	public boolean isShowFilesWithErrors() {
		return showFilesWithErrors;
	}
}
