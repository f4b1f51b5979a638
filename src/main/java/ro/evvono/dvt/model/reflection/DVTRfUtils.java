/*
 * Static helpers for the reflection model that open source locations for model elements, find
 * where a parameter gets its value, and decide whether a cursor position is a hierarchical access.
 * Navigation tries fallbacks in order: first the port connection row, then the first driver of the
 * signal in a trace-connections node, then the plain declaration. Parameter jumps are computed in
 * a background Job from the project's elaboration memory, and the editor is opened back on the UI
 * thread. The public static member-class sets and the hotswap cache are shared mutable state, and
 * clearHotSwapDesignElementsHidsCache drains the cache.
 */
package ro.evvono.dvt.model.reflection;

import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.diagrams.wave.DVTOpenMode;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.pathmanager.IDesignPathProvider;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.ui.trace.connections.model.TCConnSignal;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCPathPoint;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;
import ro.evvono.dvt.ui.trace.connections.utils.TCUtils;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.WSignalElementPath;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

/**
 * @desc Collection of small utilities for model
 */
public class DVTRfUtils {

	public static final Set<Class<? extends IRfNamedElement>> MEMBERS_DESIGN = new HashSet<>();

	public static final Set<Class<? extends IRfNamedElement>> MEMBERS_OTHERS = new HashSet<>();

	/**
	 * Contains all model classes that may be used to declare data types
	 */
	public static final Set<Class<? extends IRfNamedElement>> MEMBERS_TYPES = new HashSet<>();

	public static final Set<Class<? extends IRfNamedElement>> MEMBERS_PARAM_ELEMENT = new HashSet<>();

	public static final Set<Class<? extends IRfNamedElement>> MEMBERS_SPECIALIZED = new HashSet<>();

	/**
	 * Contains all model classes that may be used to declare data types except type aliases
	 */
	public static final Set<Class<? extends IRfNamedElement>> MEMBERS_TYPES_NO_TYPE_ALIAS = new HashSet<>();

	public static final Set<Class<? extends IRfNamedElement>> MEMBERS_TYPES_NO_TYPE_PARAM = new HashSet<>();

	public static final Set<Class<? extends IRfNamedElement>> MEMBERS_GENERIC_TYPE_ELEMENTS = new HashSet<>();

	public static final Set<Class<? extends IRfNamedElement>> MEMBERS_METHOD = new HashSet<>();

	public static final Set<Class<? extends IRfNamedElement>> MEMBERS_CONFIG = new HashSet<>();

	/**
	 * Cache of previously computed hierarchical objects per design element.
	 * <p>
	 * It is removed from the elements and cleared by {@link #clearHotSwapDesignElementsHidsCache()}.
	 */
	public static final Map<IRfNamedElement, Map<ParserPath, ListContainer<IHidObject>>> DESIGN_ELEMENTS_HIDS_HOTSWAP_CACHE = new HashMap<>();

	/**
	 * Each key is first told to drop its own cached map through removeCache and only then is the
	 * shared map cleared. Clearing first would lose the keys, and the elements would keep their
	 * stale maps.
	 */
	public static void clearHotSwapDesignElementsHidsCache() {

		for (Map.Entry<IRfNamedElement, Map<ParserPath, ListContainer<IHidObject>>> entry : DESIGN_ELEMENTS_HIDS_HOTSWAP_CACHE.entrySet()) {

			entry.getKey().removeCache(entry.getValue());
		}

		DESIGN_ELEMENTS_HIDS_HOTSWAP_CACHE.clear();
	}

	/**
	 * Walks outward from scope through getEnclosingScope and returns the first enclosing scope
	 * that matches, not searchedScope itself. With checkGenerics, specialized types are compared
	 * through their generic element. For example, a method scope inside C#(8) with searchedScope
	 * C#(16) maps both sides to C and returns C#(8). Returns null when searchedScope is null or no
	 * ancestor matches.
	 */
	public static <T extends IRfNamedElement> T findScope(IRfScopeElement scope, T searchedScope, boolean checkGenerics) {

		if (searchedScope == null) {
			return null;
		}

		while (scope != null) {

			if (checkGenerics) {

				IRfScopeElement genericScope = scope;

				if (scope instanceof IRfSpecializedTypeElement) {
					genericScope = ((IRfSpecializedTypeElement) scope).getGenericElement();
				}

				IRfScopeElement genericSearchedScope = searchedScope;

				if (searchedScope instanceof IRfSpecializedTypeElement) {
					genericSearchedScope = ((IRfSpecializedTypeElement) searchedScope).getGenericElement();
				}

				if (genericScope.equals(genericSearchedScope)) {
					return (T) scope;
				}
			} else if (scope.equals(searchedScope)) {
				return (T) scope;
			}

			scope = scope.getEnclosingScope();
		}

		return null;
	}

	/**
	 * Go to declaration of the given named element. It first creates a source info object of the element and it opens it.
	 */
	public static void goToDeclaration(IRfNamedElement namedElem, boolean activateEditor) {

		// sourceOf returning null means there is no location to open, so nothing happens.
		GoToInfo sourceInfo = GoToInfo.sourceOf(namedElem);

		if (sourceInfo == null) {
			return;
		}

		sourceInfo.open(DVTUtilsCommon.INSTANCE.getProject(namedElem), activateEditor);
	}

	/**
	 * Go to port connection or declaration
	 */
	public static DVTOpenMode goToPortConnectionOrDeclaration(IRfNamedElement signal, DesignUtils.DesignRequest request, Map<IRfInstanceElement, Set<DummyPort>> dummyPortMap, boolean activateEditor) {

		// A hierarchical element is reduced to its first segment, and the connection search and
		// the declaration jump both use that segment.
		if (signal instanceof HierarchicalElement) {
			signal = ((HierarchicalElement) signal).getFirstSegment();
		}

		// A non-null result means a connection was handled. Otherwise this falls back to the
		// declaration and reports DECLARATION, even when the declaration had no source to open.
		DVTOpenMode goToPortConnection = goToPortConnection(signal, request, dummyPortMap, activateEditor);

		if (goToPortConnection != null) {
			return goToPortConnection;
		}

		goToDeclaration(signal, activateEditor);
		return DVTOpenMode.DECLARATION;
	}

	/**
	 * Go to port connection or declaration
	 */
	public static void goToPortConnectionOrDeclaration(IRfNamedElement signal, TCNode selectedNode, boolean activateEditor) {

		// Same fallback order as the other overload, with a third step in between: the first
		// writer of the signal inside the selected node. Its request and dummy ports come from the
		// node.
		if (signal == null ||
			selectedNode == null)
		{
			return;
		}

		if (signal instanceof HierarchicalElement) {
			signal = ((HierarchicalElement) signal).getFirstSegment();
		}

		// First we try to see if we have a "connection row" to go to
		DVTOpenMode goToPortConnection = goToPortConnection(signal, selectedNode.designRequest(), selectedNode.dummyPortMap, activateEditor);

		if (goToPortConnection != null) {
			return;
		}

		// We now try to GoTo to the first driving event
		DVTOpenMode goToFirstWriter = goToFirstWriter(signal, selectedNode, activateEditor);

		if (goToFirstWriter != null) {
			return;
		}

		goToDeclaration(signal, activateEditor);
	}

	/**
	 * Go to port connection - connection row.
	 */
	private static DVTOpenMode goToPortConnection(IRfNamedElement signal, DesignUtils.DesignRequest request, Map<IRfInstanceElement, Set<DummyPort>> dummyPortMap, boolean activateEditor) {

		// If it's a port and we have a design request perform a search for port connection
		if (signal instanceof IRfPortElement && request != null) {

			// Builds the port-to-connections map for the whole request, with implicit connections
			// ignored, and keeps only the entry for this port.
			Set<TCConnSignal> connections = DesignUtils.mapInstancePortConnections(request, dummyPortMap, EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS)).get(signal);

			if (connections != null && !connections.isEmpty()) {

				// Uses whichever connection the set yields first, and from it the statement's
				// location.
				GoToInfo sourceInfo = connections.iterator().next().statement.goToInfo;

				if (sourceInfo != null) {

					String portName = signal.getName();
					// A null port name becomes an empty string so the copied GoToInfo never
					// carries a null name.
					portName = portName == null ? "" : portName;
					// Keeps every location field of the connecting statement and replaces only the
					// name with the port name.
					GoToInfo portGoToInfo = new GoToInfo(//
							sourceInfo.filePath, //
							sourceInfo.offset, //
							sourceInfo.virtualOffset, //
							sourceInfo.line, //
							sourceInfo.endLine, //
							portName, //
							sourceInfo.languageKind);

					portGoToInfo.open(DVTUtilsCommon.INSTANCE.getProject(signal), activateEditor);
				}

				// CONNECTION is returned even when the statement had no GoToInfo and nothing was
				// opened, so callers still skip their fallbacks.
				return DVTOpenMode.CONNECTION;
			}
		}

		return null;
	}

	/**
	 * Go to the first driving event of the signal
	 */
	private static DVTOpenMode goToFirstWriter(IRfNamedElement signal, TCNode selectedNode, boolean activateEditor) {

		if (selectedNode == null) {
			return null;
		}

		// Wraps the signal as a path point in the selected node and asks TCUtils for its DRIVE
		// points. Only the first one returned is used.
		TCPathPoint pathPoint = TCPathPoint.of(selectedNode, signal, null);

		List<TCPathPoint> writers = TCUtils.getSignalWritersOrReaders2(TCOperation.DRIVE, pathPoint, selectedNode, null, false);

		if (writers != null && !writers.isEmpty()) {

			TCPathPoint writer = writers.get(0);

			if (writer.statement != null &&
				writer.statement.goToInfo != null)
			{
				writer.statement.goToInfo.open(DVTUtilsCommon.INSTANCE.getProject(signal), activateEditor);
				// A writer jump reports CONNECTION, the same mode as a port connection. null is
				// returned only when there is no writer or the first writer has no location.
				return DVTOpenMode.CONNECTION;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Computes the place where the parameter is assigned
	 * 
	 * @param namedElement
	 *            - the IRfFieldElement that we want to compute the assignment location for
	 * @param rfProject
	 *            - rf project used for finding the elaboration memory and the project
	 * @param breadcrumbPath
	 *            - the path of the element in the design hierarchy
	 */
	public static GoToInfoWithElementPath computeGoToParamAssignment(IRfFieldElement namedElement, IRfSingleLangProject rfProject, ElementPath breadcrumbPath) {

		// Each missing piece, from the project down to the value, returns null, and the callers
		// then fall back to the declaration.
		if (namedElement == null ||
			rfProject == null)
		{
			return null;
		}

		ELManager elManager = rfProject.getELManager();
		IProject project = rfProject.getProject();

		if (elManager == null ||
			project == null)
		{
			return null;
		}

		IELMemory memory = elManager.getMemory();

		if (memory == null) {
			return null;
		}

		ELParamValues paramValuesFor = memory.paramValuesFor(breadcrumbPath);

		if (paramValuesFor == null) {
			return null;
		}

		// The value is looked up by the parameter's name among the values elaborated for the
		// breadcrumb path.
		IELParamValue value = paramValuesFor.getValueDirectly(namedElement.getName());

		if (value == null) {
			return null;
		}

		// A value taken from a config file points at its offset there. The length is the parameter
		// name's length, and there is no element path.
		if (value instanceof ELParamValues.ParamValueType.ParamValueTypeFromConfig) {

			int offset = ((ELParamValues.ParamValueType.ParamValueTypeFromConfig) value).getOffset();
			ParserPath parserPath = ((ELParamValues.ParamValueType.ParamValueTypeFromConfig) value).getParserPath();

			if (parserPath == null) {
				return null;
			}

			return new GoToInfoWithElementPath(offset, namedElement.getName().length(), parserPath.path, null, GoToInfoWithElementPath.WriteType.CONFIG_VAL);

		} else if (value instanceof ELParamValues.ParamValueNumber.ParamValueNumberFromConfig) {

			int offset = ((ELParamValues.ParamValueNumber.ParamValueNumberFromConfig) value).getOffset();
			ParserPath parserPath = ((ELParamValues.ParamValueNumber.ParamValueNumberFromConfig) value).getParserPath();

			if (parserPath == null) {
				return null;
			}

			return new GoToInfoWithElementPath(offset, namedElement.getName().length(), parserPath.path, null, GoToInfoWithElementPath.WriteType.CONFIG_VAL);

		} else if (value instanceof ELParamValues.ParamValueNumber.ParamValueNumberFromDefparam) {

			// A defparam value also carries the hierarchy path of the defparam statement, which
			// becomes the element path of the result.
			int offset = ((ELParamValues.ParamValueNumber.ParamValueNumberFromDefparam) value).getOffset();
			ParserPath parserPath = ((ELParamValues.ParamValueNumber.ParamValueNumberFromDefparam) value).getParserPath();

			if (parserPath == null) {
				return null;
			}

			ElementPath elementPath = ((ELParamValues.ParamValueNumber.ParamValueNumberFromDefparam) value).getHierarchyPath();

			return new GoToInfoWithElementPath(offset, namedElement.getName().length(), parserPath.path, elementPath, GoToInfoWithElementPath.WriteType.DEFPARAM_VAL);

		} else if (value instanceof ELParamValues.ParamValueNumber) {

			// Reached only for numeric values that matched none of the config or defparam checks
			// above. Here the write is found by a reference search scoped to the elaborated
			// instance.
			ELInstance elInstance = memory.instanceFor(breadcrumbPath.toElaborationForm());

			if (elInstance == null) {
				return null;
			}

			// The instance's description is the instance element that a write hit must belong to,
			// if the hit names one.
			IRfInstanceElement leafInstance = elInstance.getDescription();

			if (leafInstance == null) {
				return null;
			}

			Set<SearchHit> allMatches = new HashSet<>();

			// The listener keeps a hit only if it is new, is a write that does not come from a
			// defparam, has a parser path, and names either no instance or this leaf instance.
			// Kept hits are collected in allMatches. getMatches is not used to read them back.
			IReportHitsListener<SearchHit> reportHitsListener = new IReportHitsListener<SearchHit>() {

				@Override
				public void addMatch(SearchHit match) {

					if (allMatches.contains(match)) {
						return;
					}

					if (match.getAccess() != RWKind.WRITE ||
						match.isFromDefparam())
					{
						return;
					}

					IRfNamedElement instance = match.getInstance();

					// Check instance
					if (instance != null &&
						!instance.checkEquals(leafInstance))
					{
						return;
					}

					if (match.getParserPath() == null) {
						return;
					}

					allMatches.add(match);
				}

				@Override
				public Set<SearchHit> getMatches() {
					return null;
				}
			};

			HashMap<IProject, Set<ParserPath>> hashMap = new HashMap<>();
			// The search runs with a NullProgressMonitor, so it reports no progress and cannot be
			// cancelled from here.
			NullProgressMonitor monitor = new NullProgressMonitor();
			FileSynchedAndAvailableManager fileManager = new FileSynchedAndAvailableManager(RfReferencesUtils.getSearchedFiles(hashMap), monitor);

			// Do a search for all the possible writes in the instance
			RfSearchUtils.computeReferences(reportHitsListener, project, //
					namedElement, null, namedElement.getName(), monitor, //
					hashMap, fileManager, false, false, false, false, false);

			if (allMatches.isEmpty()) {
				return null;
			}

			// If we have multiple positions for this instance return the ones with actual instance matches.
			if (allMatches.size() > 1) {

				// When there are several hits, the ones that name an instance win over default
				// writes. For example, a default value in the declaration plus an override for
				// this instance keeps only the override. If every hit was a default write, the set
				// ends up empty and the method returns null.
				allMatches.removeIf(hit -> hit.getInstance() == null);
			}

			if (allMatches.isEmpty()) {
				return null;
			}

			// Whichever hit the HashSet yields first is used. INSTANCE_VAL is chosen when the hit
			// names an instance, DEFAULT_VAL otherwise.
			SearchHit hit = allMatches.iterator().next();

			return new GoToInfoWithElementPath(//
					hit.getOffset(), //
					hit.getMatchLength(), //
					hit.getParserPath().path,
					null,
					hit.getInstance() != null ? GoToInfoWithElementPath.WriteType.INSTANCE_VAL : GoToInfoWithElementPath.WriteType.DEFAULT_VAL);

		} else {
			return null;
		}
	}

	/**
	 * The assignment lookup runs in a user Job off the UI thread, and opening the editor runs on
	 * the UI thread. If no assignment is found, the declaration opens instead. In test mode the
	 * caller blocks until the PARAMETER_JUMP objection is cleared.
	 */
	public static void goToGenericConnectionOrDeclaration(IRfFieldElement genericValue, final IRfSingleLangProject rfProject, final TreePath treePath, final boolean activateEditor) {

		Job job = new Job("Go to generic connection") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				// The tree path segments become the ElementPath that serves as the breadcrumb for
				// the elaboration lookup.
				final GoToInfoWithElementPath goToParamAssignment = computeGoToParamAssignment(genericValue, rfProject, ElementPath.create(treePath.getSegments()));

				Utils.safeRunSynchInUIThread(() -> {

					if (goToParamAssignment == null) {
						goToDeclaration(genericValue, activateEditor);
						return;
					}

					goToParamAssignment.open(rfProject.getProject(), activateEditor);

					// After a successful jump, the active editor's path manager is set to the same
					// tree path.
					IDesignPathProvider.updatePathManagerForActiveEditor(treePath);
					ObjectionManager.getInstance().clear(Objection.PARAMETER_JUMP);
				});

				return Status.OK_STATUS;
			}
		};

		job.setUser(true);
		job.schedule();

		if (TestHelper.isTestMode()) {
			ObjectionManager.getInstance().waitFor(Objection.PARAMETER_JUMP);
		}
	}

	/**
	 * Same background lookup as goToGenericConnectionOrDeclaration, but the breadcrumb is the
	 * parent instance of a wave viewer signal. The editor breadcrumb is then updated with
	 * DECLARATION or CONNECTION mode to match the jump, and there is no test-mode wait.
	 */
	public static void goToGenericConnectionOrDeclarationFromWaveViewer(final IRfFieldElement genericValue, //
			final IRfSingleLangProject rfProject, final WSignalElementPath signalPath, final boolean activateEditor) {

		Job job = new Job("Go to generic connection") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				final GoToInfoWithElementPath goToParamAssignment = computeGoToParamAssignment(genericValue, rfProject, signalPath.getParentInstancePath());

				Utils.safeRunSynchInUIThread(() -> {

					if (goToParamAssignment == null) {
						goToDeclaration(genericValue, activateEditor);

						DVTVCDUtils.updateBreadcrumbForEditor(signalPath, DVTOpenMode.DECLARATION);
						return;
					}

					goToParamAssignment.open(rfProject.getProject(), activateEditor);
					DVTVCDUtils.updateBreadcrumbForEditor(signalPath, DVTOpenMode.CONNECTION);
					ObjectionManager.getInstance().clear(Objection.PARAMETER_JUMP);
				});

				return Status.OK_STATUS;
			}
		};

		job.setUser(true);
		job.schedule();
	}

	public static IFile getFile(IDVTFileInstance instance, IProject project) {

		// Returns null if the instance, its parser path or the path string is missing. Otherwise
		// the path is resolved to a file in the given project.
		if (instance == null || //
			instance.getParserPath() == null || //
			instance.getParserPath().path == null)
		{
			return null;
		}

		return DVTFileUtils.getInstance().findProjectFile(project, instance.getParserPath().path);
	}

	/**
	 * Check if the {@code element} could be declared as type
	 * 
	 * @param element
	 *            The element to be checked
	 * @return true if the element belongs to {@code MEMBERS_TYPES}
	 */
	public static boolean isTypeElement(IRfNamedElement element) {

		// Fields are never type elements, even if their class is listed. The check uses the exact
		// runtime class against MEMBERS_TYPES, so a subclass counts only if it is listed itself.
		// null gives false.
		if (element instanceof IRfFieldElement) {
			return false;
		} else if (element != null &&
					MEMBERS_TYPES.contains(element.getClass())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check if it's a hierarchical access (not in a declaration and not in a block declaration if is the first segment)
	 * 
	 * @param namedElementAndScope
	 *            The element to be checked
	 * @return true if the element is part of an hierarchical access
	 */
	public static boolean isHierarchicalAccess(final IRfNamedElementAndScope namedElementAndScope, final int offset) {

		if (namedElementAndScope == null) {
			return false;
		}

		// True when the element carries a non-empty scope stack whose head has a named element.
		// Without that stack, it is true only when the element is the first segment of an access
		// and the cursor is not on its declaration.
		if (!hasHierarchicalStack(namedElementAndScope)) {

			if (!isFirstSegmentInHierarchicalAccess(namedElementAndScope, offset)) {
				return false;
			}
		}

		return true;
	}

	@SuppressWarnings("unchecked")
	private static boolean hasHierarchicalStack(IRfNamedElementAndScope namedElementAndScope) {

		final Deque<? extends IRfNamedElementAndScope> elementAndScopeStack = namedElementAndScope.getElementAndScopeStack();

		if (elementAndScopeStack == null ||
			elementAndScopeStack.isEmpty() ||
			elementAndScopeStack.getFirst() == null ||
			elementAndScopeStack.getFirst().getIRfNamedElement() == null)
		{
			return false;
		}

		return true;
	}

	private static boolean isFirstSegmentInHierarchicalAccess(IRfNamedElementAndScope namedElementAndScope, int offset) {

		IRfNamedElement namedElement = namedElementAndScope.getIRfNamedElement();

		// An element that is both an instance and a block still counts. Only pure blocks are
		// excluded.
		if (!(namedElement instanceof IRfInstanceElement) && namedElement instanceof IRfBlockElement) {
			// Block elements are not treated as the first segment of a hierarchical access
			return false;
		}

		// If the declaration range contains the offset, the cursor is on the declaration itself,
		// so this is not treated as an access. For example, an offset inside the declaration
		// returns false. An element without a declaration also gives false.
		if (namedElement != null &&
			namedElement.getDeclaration() != null)
		{

			// If the first segment in the hierarchical access is not directly under the cursor then we don't go to declaration
			return !namedElement.getDeclaration().containsOffset(offset);
		}

		return false;
	}
}
