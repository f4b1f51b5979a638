/*
 * Builds and serves a lazily loaded tree of compile-order elements for one project.
 * computeAllElements gets its input from the contributor, copies the input's counters and table
 * info into fields, and sorts the top-level wrappers with CompileIndexComparator. The sorted
 * result is cached in allFiles until recompute or clearModelCaches runs. getChildrenInternal fills
 * that cache on first demand, then turns a window of elements into TreePath children.
 * initBuildConfigHierarchy separately rebuilds parsedBCFiles, a map of build-config file instances
 * with their nested files and invocations, which every configurator built here receives.
 * Subclasses supply the tree's search segments and strictness.
 */
package ro.evvono.dvt.ui.views.lazy.views.compileorder;

import antlr.Token;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.buildconfig.BCDvtInit;
import ro.evvono.dvt.buildconfig.BCFileInstance;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigParser;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.BuildConfigToken;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.buildconfig.LanguageElementFileInstance;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.views.BCCompileOrderViewContributor;
import ro.evvono.dvt.model.reflection.views.BCTreeElementWrapper;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.compileorder.CompileOrderViewInput;
import ro.evvono.dvt.ui.views.compileorder.CompileOrderViewInputConfigurator;
import ro.evvono.dvt.ui.views.compileorder.ICompileOrderViewContributor;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

public abstract class BCCompileOrderModelCommon implements IModel {

	public static final String DEFAULT_FILTER_ID = "default-filter";

	/**
	 * Cached, sorted top-level wrappers. An empty list means "not computed", so
	 * getChildrenInternal recomputes whenever it finds the list empty, including when the last
	 * computation produced nothing.
	 */
	private List<IDVTElementWrapper> allFiles = new ArrayList<IDVTElementWrapper>();

	/**
	 * Contributor that creates content to be added in the tree
	 */
	ICompileOrderViewContributor bcContributor = new BCCompileOrderViewContributor();
	public IRfFilterableTreeAccessor compileOrderView;

	// lazy load
	private Map<String, BCFileInstance> parsedBCFiles = new HashMap<String, BCFileInstance>();
	private DVTBaseLabelProvider labelProvider;
	private boolean showBuildConfigArgFiles;
	private boolean hasGUIFilteredElements;
	private boolean hasSearchedElementFiltered;
	private IProject project;
	// number of elements that have the getText(elem) attr containing the
	// filtering string- irrespective to the fact this string
	// is matched or not with a mnemonic
	private int elementCount;
	// number of elements in the tree for which the constraints with both filter
	// text tree and GUI were checked
	private int notFilteredElementCount;
	private String tableInfo;
	/**
	 * Pre-incremented for each nested file instance, so the first one created gets 1 and the next
	 * gets 2. It is not reset when the hierarchy is rebuilt, so numbering continues from the
	 * previous build.
	 */
	private int fBCIndex; // for compile_index

	protected BCCompileOrderModelCommon(DVTBaseLabelProvider labelProvider, IProject project,
			IRfFilterableTreeAccessor view, boolean showBuildConfigArgFiles) {
		this.labelProvider = labelProvider;
		this.project = project;
		this.showBuildConfigArgFiles = showBuildConfigArgFiles;
		tableInfo = "";
		compileOrderView = view;
	}

	/**
	 * Orders siblings only. A null element, a wrapper that is not a BCTreeElementWrapper, or two
	 * wrappers with different parents all give -1. Within one parent, two DVT inits compare by
	 * invocation number and an init against a file compares by offset. Two files compare by index,
	 * and two language element instances compare by descending language-kind ordinal. Any other
	 * pair compares equal. Example: invocation numbers 3 and 5 give -2, so the first sorts
	 * earlier.
	 */
	private static final Comparator<IDVTElementWrapper> CompileIndexComparator = (w1, w2) -> {
		if (w1 == null || w2 == null) {
			return -1;
		}
		if (!(w1 instanceof BCTreeElementWrapper) || !(w2 instanceof BCTreeElementWrapper))
			return -1;
		BCTreeElementWrapper elem1 = (BCTreeElementWrapper) w1;
		BCTreeElementWrapper elem2 = (BCTreeElementWrapper) w2;
		if (!elem1.getParent().equals(elem2.getParent())) {
			return -1;
		}
		Object rfElement1 = w1.getRfElement();
		Object rfElement2 = w2.getRfElement();

		// DVTInit-DVTInit
		if (rfElement1 instanceof BCDvtInit && rfElement2 instanceof BCDvtInit) {
			return (((BCDvtInit) rfElement1).getInvocNumber() - ((BCDvtInit) rfElement2).getInvocNumber());

		}
		// DVTInit-BCFile
		if (rfElement1 instanceof BCDvtInit && rfElement2 instanceof BCFileInstance) {
			return (((BCDvtInit) rfElement1).getOffset() - ((BCFileInstance) rfElement2).getOffset());

		}

		// BCFile-DVTInit
		if (rfElement1 instanceof BCFileInstance && rfElement2 instanceof BCDvtInit) {
			return (((BCFileInstance) rfElement1).getOffset() - ((BCDvtInit) rfElement2).getOffset());

		}

		// BCFile-BCFile
		if (rfElement1 instanceof BCFileInstance && rfElement2 instanceof BCFileInstance) {
			return (((BCFileInstance) rfElement1).getIndex() - ((BCFileInstance) rfElement2).getIndex());
		}

		// LanguageElementFileInstance-LanguageElementFileInstance
		if (rfElement1 instanceof LanguageElementFileInstance && rfElement2 instanceof LanguageElementFileInstance) {
			// Negated difference, so the higher ordinal sorts first: ordinals 2 and 0 give -2 + 0
			// = -2.
			return -(((LanguageElementFileInstance) rfElement1).getLanguageKind())
					.ordinal() + (((LanguageElementFileInstance) rfElement2).getLanguageKind()).ordinal();
		}
		return 0;

	};

	/*
	 * allows sorting of rfFile and related views
	 */
	public static final Comparator<TreePath> TreePathComparator = (t1, t2) -> {
		if (t1 == null || t2 == null)
			return 0;

		// Parent-child compare
		if (TreePath.isParent(t1, t2)) {
			return -1;
		}

		if (TreePath.isParent(t2, t1)) {
			return 1;
		}
		Object w1 = t1.getElement();
		Object w2 = t2.getElement();
		if (!(w1 instanceof IDVTElementWrapper) || !(w2 instanceof IDVTElementWrapper)) {
			return -1;

		}

		Object f1 = ((IDVTElementWrapper) w1).getRfElement();
		Object f2 = ((IDVTElementWrapper) w2).getRfElement();
		if (!(f1 instanceof IDVTFileInstance) || !(f2 instanceof IDVTFileInstance)) {
			return -1;
		}

		return CompileIndexComparator.compare((IDVTElementWrapper) w1, (IDVTElementWrapper) w2);

	};

	/**
	 * 
	 * @param inputSourceConfigurator
	 *            The source configurator
	 * @return The resulting RfFiles after search process
	 */
	private List<IDVTElementWrapper> computeAllElements(CompileOrderViewInputConfigurator inputSourceConfigurator) {
		List<IDVTElementWrapper> result = new ArrayList<IDVTElementWrapper>();
		// Counters and flags are reset first, so a computation that yields no elements leaves zero
		// counts and empty table info behind.
		notFilteredElementCount = 0;
		tableInfo = "";
		hasGUIFilteredElements = false;

		hasSearchedElementFiltered = false;

		CompileOrderViewInput input = bcContributor.getInput(inputSourceConfigurator);

		// The field was set to false just above, so in effect this takes the input's flag.
		hasGUIFilteredElements = hasGUIFilteredElements() || input.hasGUIFilteredElements();
		hasSearchedElementFiltered = hasSearchedElementFiltered || input.hasSearchedElementFiltered();

		List<IDVTElementWrapper> inputElements = input.getElements();

		if (inputElements == null) {
			return result;
		}

		// Counts are taken from the input rather than accumulated. notFilteredElementCount was
		// zeroed above, so after the next line it equals the input's count.
		elementCount = input.getElementCount();

		notFilteredElementCount = getNotFilteredElementCount() + input.getNotFilteredElementCount();
		tableInfo = input.getTableInfo();
		result.addAll(inputElements);

		// sort files based on their index
		Collections.sort(result, CompileIndexComparator);
		return result;
	}

	/**
	 * Unlike the lazy fill in getChildrenInternal, this passes the given search segments and
	 * strictness, so the cache holds the filtered result. The project argument feeds only the
	 * configurator; the project field is left unchanged.
	 */
	public void recompute(final IProject project, boolean showBuildConfigArgFiles, StringMatcher[] searchSegments,
			boolean[] searchTextStrictness) {
		setElementCount(0);
		this.allFiles.clear();
		setShowBuildConfigArgFiles(showBuildConfigArgFiles);
		this.allFiles
				.addAll(computeAllElements(new CompileOrderViewInputConfigurator(project, searchSegments,
						searchTextStrictness, ViewsUtils.hasMoreThanOneDVTNature(project), false, compileOrderView, parsedBCFiles)));

	}

	/**
	 * Emptying allFiles makes the next getChildren call recompute the elements.
	 */
	public void clearModelCaches() {
		parsedBCFiles.clear();
		allFiles.clear();
	}

	@Override
	public List<TreePath> getChildren(TreePath treePath, int childStartIndex, int childEndIndex,
			IProgressMonitor monitor) {

		return getChildrenInternal(treePath, childStartIndex, childEndIndex, monitor);
	}

	/**
	 * Returns the children from startIndex up to min(endIndex, size). Example: with 10 elements,
	 * start 8 and end 20 yield indices 8 and 9. The result is empty for a null path, an empty
	 * model, a cancelled monitor, or any exception, and exceptions are logged.
	 */
	private List<TreePath> getChildrenInternal(TreePath treePath, int startIndex, int endIndex,
			IProgressMonitor monitor) {
		try {
			if (treePath == null) {
				return Collections.emptyList();

			}
			List<TreePath> result = new ArrayList<TreePath>();

			if (allFiles.isEmpty()) {
				// The lazy fill passes null segments and strictness, so elements are computed
				// without search filtering.
				CompileOrderViewInputConfigurator inputSourceConfigurator = new CompileOrderViewInputConfigurator(
						project, null, null, ViewsUtils.hasMoreThanOneDVTNature(project), false, compileOrderView, parsedBCFiles);
				List<IDVTElementWrapper> elems = computeAllElements(inputSourceConfigurator);
				if (elems != null && !elems.isEmpty()) {
					allFiles.addAll(elems);
				}
			}

			if (allFiles.isEmpty()) {
				return Collections.emptyList();

			}

			if (monitor.isCanceled()) {
				return Collections.emptyList();

			}

			List<IDVTElementWrapper> elements = new ArrayList<IDVTElementWrapper>();

			if (treePath == TreePath.TOP_DUMMY_TREE_PATH) {
				// Aliases the cached list instead of copying it; it is already sorted and is only
				// read below.
				elements = allFiles;

			} else if (treePath.getElement() instanceof IDVTElementWrapper) {

				if (monitor.isCanceled()) {
					return Collections.emptyList();

				}

				IDVTElementWrapper elementWrapper = (IDVTElementWrapper) treePath.getElement();
				if (elementWrapper == null) {
					return Collections.emptyList();

				}
				List<IDVTElementWrapper> children = elementWrapper.getChildren();
				if (children == null || children.isEmpty()) {
					return Collections.emptyList();
				}

				// Children are copied before sorting, so the wrapper's own list keeps its order.
				elements.addAll(children);
				Collections.sort(elements, CompileIndexComparator);

			}

			if (elements == null || elements.isEmpty()) {
				return Collections.emptyList();

			}

			if (startIndex >= elements.size()) {
				return Collections.emptyList();

			}

			for (int i = startIndex; i < Math.min(endIndex, elements.size()); i++) {

				if (monitor.isCanceled()) {
					return Collections.emptyList();

				}
				IDVTElementWrapper dvtElementWrapper = elements.get(i);

				// Each child path carries the label text and its index, with TreePathComparator as
				// its ordering.
				TreePath child = TreePath.child(treePath, labelProvider.getText(dvtElementWrapper), i,
						TreePathComparator);

				child.setElement(dvtElementWrapper);
				// Only the immediately previous child is checked. When TreePath.equals with the
				// true flag matches, the "@(i)@" suffix keeps adjacent twins distinct, e.g. the
				// second of two equal labels at index 5 gets "@(5)@".
				TreePath prevChild = (result.isEmpty()) ? (null) : (result.get(result.size() - 1));
				if (child.equals(prevChild, true)) {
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

	/**
	 * Asks for the window [0, 1), so at most one TreePath is built. This still triggers the lazy
	 * computation of allFiles when the cache is empty.
	 */
	public Boolean hasChildren(final TreePath path, IProgressMonitor monitor) {
		List<TreePath> children = getChildrenInternal(path, 0, 1, monitor);
		if (children != null && !children.isEmpty()) {
			return true;
		}

		return false;
	}

	public TreePath getLastChild(TreePath path, IProgressMonitor monitor) {

		List<TreePath> children = getChildren(path, 0, Integer.MAX_VALUE, monitor);

		return (children == null || children.isEmpty()) ? (null) : (children.get(children.size() - 1));
	}

	/**
	 * Descends through the last child at each level until it reaches a node without children, and
	 * returns that deepest last descendant. A leaf returns itself. If the monitor is cancelled,
	 * getChildren returns an empty list, so the walk stops at the current node.
	 */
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
	 * @return The parsed files
	 */
	public List<IDVTElementWrapper> getParsedFiles() {
		return allFiles;
	}

	public boolean isShowBuildConfigArgFiles() {
		return showBuildConfigArgFiles;
	}

	public void setShowBuildConfigArgFiles(boolean showBuildConfigArgFiles) {
		this.showBuildConfigArgFiles = showBuildConfigArgFiles;
	}

	public int getElementCount() {
		return elementCount;
	}

	public void setElementCount(int elementCount) {
		this.elementCount = elementCount;
	}

	public int getNotFilteredElementCount() {
		return notFilteredElementCount;
	}

	public void setNotFilteredElementCount(int notFilteredElementCount) {
		this.notFilteredElementCount = notFilteredElementCount;
	}

	public String getTableInfo() {
		return tableInfo;
	}

	public void setTableInfo(String tableInfo) {
		this.tableInfo = tableInfo;
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	public DVTBaseLabelProvider getLabelProvider() {
		return labelProvider;
	}

	public void setLabelProvider(DVTBaseLabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}

	public boolean hasGUIFilteredElements() {
		return hasGUIFilteredElements;
	}

	public boolean hasSearchedElementFiltered() {
		return hasSearchedElementFiltered;
	}

	public void setHasGUIFilteredElements(boolean hasGUIFilteredElements) {
		this.hasGUIFilteredElements = hasGUIFilteredElements;
	}

	/*
	 * create hierarchy of BC nested files
	 */
	public void initBuildConfigHierarchy() {
		// The map is cleared first, so the hierarchy is rebuilt from scratch. Include properties
		// are handled before invocations so that invocations can find their files.
		parsedBCFiles.clear();

		List<BuildConfigProperty> incProps = BuildConfigManager.getIncludeProperties(project);
		if (incProps == null || incProps.isEmpty()) {
			return;
		}
		for (BuildConfigProperty property : incProps) {

			// An include property without a token becomes the root file under the "default" key. A
			// property with a token becomes a nested file under its own path.
			BuildConfigToken tokenConfigFile = (BuildConfigToken) property.getAttributes().get("ATTRIBUTE_TOKEN");
			if (tokenConfigFile == null) {
				// Relative values are resolved against the project location. For example,
				// "cfg/a.f" in a project located at /ws/p becomes /ws/p/cfg/a.f in OS form.
				String propertyFileAbsolutePath = Path.fromOSString(property.getValue()).isAbsolute()
						? property.getValue()
						: makeAbsolutePath(property.getValue());
				parsedBCFiles.put("default",
						new BCFileInstance(1, propertyFileAbsolutePath, new ParserPath(propertyFileAbsolutePath), 1));
			} else {
				createBCFileInstance(tokenConfigFile, property.getValue(), "-f");
			}

		}

		// Update the invocation list from all nested files
		List<Invocation> invocations = BuildConfigManager.getInvocations(project);

		for (Invocation invocation : invocations) {

			createEmptyInvocationForBCFileInstance(invocation);
		}

		// transfer the information about the invocation-files relation also in the
		// project info for the RfMixedLangManager
		RfMixedLangManager.getInstance().updateInvocationsInfo(project, parsedBCFiles);

	}

	/*
	 * Creates a bc file instance
	 * 
	 * @param token Lexer token
	 * 
	 * @param cannonicCmdFilePath Also path to command file
	 * 
	 * @param directiveString
	 */
	private void createBCFileInstance(BuildConfigToken token, String cannonicCmdFilePath, String directiveString) {
		// The first instance registered for a path wins, and later duplicates are ignored.
		if (parsedBCFiles.containsKey(cannonicCmdFilePath)) {
			return;
		}
		// Directive strings other than the -f forms are replaced by the token's own text. The only
		// call shown passes "-f".
		if (!directiveString.startsWith("-f") && !directiveString.startsWith("-F)")) {
			directiveString = token.getText();
		}

		IPath path = DVTFileUtils.getInstance().pathOf(token.getFilename());
		if (path == null) {
			return;
		}

		// The parent is the instance registered under the path of the file that contains the
		// token. If there is none, "default" is used. If that is missing too, the nested file is
		// dropped.
		BCFileInstance parentFileInstance = parsedBCFiles.get(path.toOSString());
		if (parentFileInstance == null) {
			parentFileInstance = parsedBCFiles.get("default");
			if (parentFileInstance == null) {
				return;
			}
		}

		// The next fBCIndex value is passed along with the token's length, line and offset.
		BCFileInstance bcFileInstance = new BCFileInstance(cannonicCmdFilePath, -1, token.getLength(), token.getLine(),
				token.getOffset(), parentFileInstance, directiveString, new ParserPath(cannonicCmdFilePath),
				++fBCIndex);
		// Registering before attaching lets includes inside this file resolve it as their parent,
		// provided their file path matches this key.
		parsedBCFiles.put(cannonicCmdFilePath, bcFileInstance);

		List<BCFileInstance> parentBCChildren = parentFileInstance.getBCChildren();
		// With no child list on the parent, the instance stays in the map but is not attached to
		// the parent.
		if (parentBCChildren == null) {
			return;
		}
		parentBCChildren.add(bcFileInstance);
	}

	/*
	 * Creates an instance of a dvt init in a bcfile
	 * 
	 * @param invocation
	 */
	private void createEmptyInvocationForBCFileInstance(Invocation invocation) {
		if (parsedBCFiles == null) {
			parsedBCFiles = new HashMap<String, BCFileInstance>();
		}

		// All invocations from build config nested files
		BCFileInstance bcFileInstance = parsedBCFiles.get(invocation.getState().fStartFile);

		if (bcFileInstance == null) {
			bcFileInstance = parsedBCFiles.get("default");
		}
		if (bcFileInstance == null) {
			return;
		}

		ArrayList<BCDvtInit> invocations = bcFileInstance.getInvocations();
		if (invocations == null) {
			return;
		}

		BuildConfigParser.InvocationState invocationState = invocation.getState();
		if (invocationState == null) {
			return;
		}

		// Length is 0 for REUSE_CONFIG invocations or when there is no invocation string.
		// Otherwise it is the string's length, e.g. 12 for a 12-character string.
		int stringLength = 0;
		if ((invocationState.invocationString != null)
				&& invocationState.fKind != BuildConfigParser.InvocationKind.REUSE_CONFIG) {
			stringLength = invocationState.invocationString.length();
		}
		BCDvtInit dvtInit = new BCDvtInit(invocationState.invocationNumber, invocationState.fStartLine,
				invocationState.fStartOffset, bcFileInstance.getFilePath(), stringLength, project);

		invocations.add(dvtInit);

	}

	/*
	 * if a strictness is set for the tree, returns it
	 */
	protected abstract boolean[] getTreeSearchStrictness();

	/*
	 * if a filter is set for the tree, returns the formatted strings
	 */
	protected abstract StringMatcher[] getTreeSearchSegments();

	/**
	 * Resolves a relative path against the project location and returns it in OS form.
	 */
	private String makeAbsolutePath(String value) {
		return project.getLocation().append(value).toOSString();
	}

}
