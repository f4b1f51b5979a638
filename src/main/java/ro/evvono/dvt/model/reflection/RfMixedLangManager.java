/*
 * Acts as a process-wide hub that finds language contributors through three Eclipse extension
 * points when the class loads, then routes project-level requests to them. Each IProject maps to
 * one RfMixedLangProject held in the inherited fMixedLangProjects map. On every lookup, that
 * project is passed the currently enabled reflection contributors. Query methods ask the enabled
 * contributors in list order and return the first non-null answer. Navigation and view methods
 * pick contributors whose nature ID equals the element's language nature. The lazily created
 * singleton registers a workspace listener that tears down a project's model when the project is
 * closed or deleted.
 */
package ro.evvono.dvt.model.reflection;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.SourceViewer;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.debug.core.model.breakpoints.LineBreakpoint;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.reflection.util.RfGUIReferencesUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.views.BCXmlTopSaverViewType;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.dvt.ui.views.DVTXmlSaveConfig;
import ro.evvono.dvt.ui.views.HistoryItemType;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IGUISearchContributor;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;
import ro.evvono.dvt.ui.views.ISearchContributor;
import ro.evvono.dvt.ui.views.MembersViewInput;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTRfNameTypeScopeHelper;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.NamedElementAndConfigInfo;
import ro.evvono.dvt.ui.views.lazy.views.macros.CDTMacroWrapper;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * This class stores information about language extensions and provides all the
 * global services which are exposed by those language extensions, 
 * regarding Project restore, Hierarchy elaboration, Search and GoTo (SystemVerilog src/def/...) 
 *
 */
public class RfMixedLangManager extends RfMixedLangManagerCommon {

	/**
	 * Filled once, when the class loads, from the searchContributors extension point. It holds
	 * enabled and disabled contributors alike; getEnabledSearchContributors filters them per
	 * project on each call.
	 */
	private static final List<ISearchContributor> fSearchContributors = getSearchContributors();
	private static final List<IGUISearchContributor> fGUISearchContributors = getGUISearchContributors();
	/**
	 * Static and filled at class load, so the list is complete before getInstance builds the
	 * singleton. The superclass reaches it through getReflectionContributor.
	 */
	protected static final List<IReflectionContributor> fReflectionContributors = getReflectionContributors();

	/**
	 * Singleton
	 */
	private static final Object fSyncInstance = new Object();
	/**
	 * Volatile so that a thread reading it outside the lock in getInstance sees a fully
	 * constructed instance.
	 */
	private static volatile RfMixedLangManager fInstance = null;

	/**
	 * Singleton
	 */
	public static final RfMixedLangManager getInstance() {
		// Double-checked locking. The unlocked check avoids synchronizing on every call. The
		// second check under fSyncInstance lets only one thread run the constructor, which matters
		// because the constructor registers a workspace listener.
		if (fInstance == null) {
			synchronized (fSyncInstance) {
				if (fInstance == null) {
					fInstance = new RfMixedLangManager();
				}
			}
		}
		return fInstance;
	}

	@Override
	public IProject getProject() {
		// Resolved from the GUI on every call, so the result follows whichever project is current
		// at that moment.
		return RfGUIReferencesUtils.getCurrentProject();
	}

	@Override
	public RfMixedLangProject getRfMixedLangProject(final IProject project, boolean restore) {
		// Closed or missing projects yield null rather than a model, so callers must handle null.
		if (project == null || !project.isAccessible()) {
			return null;
		}

		// Creation and resync happen under the map lock; restore runs afterwards, outside that
		// lock.
		RfMixedLangProject rfMixedLangProject = getOrCreateRfMixedLangProject(project);

		/*
		 * performe restore of project
		 */
		if (restore == true) {
			rfMixedLangProject.restore();
		}

		return rfMixedLangProject;

	}
	
	/**
	 * The same as getRfMixedLangProject, but without the restore call
	 * @param project
	 * @return
	 */
	protected RfMixedLangProject getOrCreateRfMixedLangProject(final IProject project) {
		// Locking the shared map makes lookup, resync and insert one atomic step, so two threads
		// asking for the same project cannot create two models.
		synchronized (fMixedLangProjects) {
			List<IReflectionContributor> contributors = getEnabledContributors(project);
			RfMixedLangProject result = fMixedLangProjects.get(project);

			// Existing entries are also passed the current enabled list, on every lookup and not
			// only on creation, so a change in enabled contributors reaches a cached project the
			// next time it is requested.
			if (result != null) {
				result.createAndRemoveSingleLangProjects(contributors);
			} else {
				result = new RfMixedLangProject(project);
				result.createAndRemoveSingleLangProjects(contributors);
				fMixedLangProjects.put(project, result);
			}
			return result;
		}
			
	}

	public IRfSingleLangProject getRfSingleLangProject(IProject project, String natureID, boolean restore) {
		// Checked here so the following call cannot return null for a closed project. The project
		// itself must be non-null.
		if (!project.isAccessible()) {
			return null;
		}
		RfMixedLangProject rfMixedLangProject = getRfMixedLangProject(project, restore);
		// Looks up the single-language project by nature ID. A requested restore applies to the
		// whole mixed-language project, not just this nature.
		return rfMixedLangProject.getSingleLangProject(natureID);

	}

	/**
	 * Get all contributors for search functionality
	 * 
	 * @return a list of {@link ISearchContributor}s, enabled and disabled.
	 */
	private static List<ISearchContributor> getSearchContributors() {
		List<ISearchContributor> delegates = new ArrayList<ISearchContributor>();
		try {
			// Each configuration element is instantiated from its class attribute. A CoreException
			// from any one of them ends the scan, and the contributors already added before it are
			// kept.
			IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
					.getExtensionPoint("ro.evvono.dvt.searchContributors");
			for (IExtension extension : extensionPoint.getExtensions()) {
				for (IConfigurationElement configurationElement : extension.getConfigurationElements()) {
					if (!"searchContributor".equals(configurationElement.getName())) {
						DVTLogger.INSTANCE.logError(new Exception(
								"Invalid element: " + configurationElement + "for extension point: " + "ro.evvono.dvt.searchContributors"));
					}
					ISearchContributor buildContributor = (ISearchContributor) configurationElement
							.createExecutableExtension("class");
					delegates.add(buildContributor);
				}
			}
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return delegates;
	}

	/**
	 * Get all contributors for search ("GUI") functionality
	 * 
	 * @return a list of {@link IGUISearchContributor}s, enabled and disabled.
	 */
	private static List<IGUISearchContributor> getGUISearchContributors() {
		List<IGUISearchContributor> delegates = new ArrayList<IGUISearchContributor>();
		try {
			// Same scan as getSearchContributors, over the guiSearchContributors point and its
			// guiSearchContributor elements.
			IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
					.getExtensionPoint("ro.evvono.dvt.guiSearchContributors");
			for (IExtension extension : extensionPoint.getExtensions()) {
				for (IConfigurationElement configurationElement : extension.getConfigurationElements()) {
					if (!"guiSearchContributor".equals(configurationElement.getName())) {
						DVTLogger.INSTANCE.logError(new Exception(
								"Invalid element: " + configurationElement + "for extension point: " + "ro.evvono.dvt.guiSearchContributors"));
					}
					IGUISearchContributor buildContributor = (IGUISearchContributor) configurationElement
							.createExecutableExtension("class");
					delegates.add(buildContributor);
				}
			}
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return delegates;
	}

	/**
	 * @return a list of {@link ISearchContributor}s that were enabled for the
	 *         given <code>project</code>
	 */
	public List<ISearchContributor> getEnabledSearchContributors(IProject project) {
		if (fSearchContributors == null) {
			return Collections.emptyList();
		}

		List<ISearchContributor> result = new ArrayList<ISearchContributor>(3);
		// Enabled state is queried on every call, so the result reflects the project settings at
		// that moment. Order follows the registry order of the static list, and a fresh list is
		// returned each time.
		for (ISearchContributor searchContributor : fSearchContributors) {
			if (searchContributor.isEnabled(project)) {
				result.add(searchContributor);
			}
		}
		return result;
	}

	/**
	 * @return a list of {@link IGUISearchContributor}s that were enabled for the
	 *         given <code>project</code>
	 */
	public List<IGUISearchContributor> getEnabledGUISearchContributors(IProject project) {
		if (fGUISearchContributors == null) {
			return Collections.emptyList();
		}

		List<IGUISearchContributor> result = new ArrayList<IGUISearchContributor>(3);
		// Filtered exactly like getEnabledSearchContributors, giving a fresh, registry-ordered
		// list per call.
		for (IGUISearchContributor searchContributor : fGUISearchContributors) {
			if (searchContributor.isEnabled(project)) {
				result.add(searchContributor);
			}
		}
		return result;
	}

	private RfMixedLangManager() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		
		// The listener stays registered with the workspace. It is added once, because only
		// getInstance calls this private constructor.
		workspace.addResourceChangeListener((event) -> {
			try {
				// Runs for every event, before the project filter, so linked-resource handling
				// also sees workspace changes that are not a project close or delete.
				DVTFileUtils.getInstance().manageLinkedResourceCreation(event.getDelta(), "DVT Auto-Linked");

				IResource resource = event.getResource();
				// For pre-close and pre-delete events the resource is the project. For change and
				// build events Eclipse passes no resource, so the listener stops here.
				if (!(resource instanceof IProject)) {
					return;
				}

				IProject project = (IProject) resource;
				if (event.getType() == IResourceChangeEvent.PRE_CLOSE || event.getType() == IResourceChangeEvent.PRE_DELETE) {
					// A project never loaded into the model has nothing to tear down. This return
					// also exits the whole listener, so on delete the build config cleanup below
					// is skipped for such a project.
					RfMixedLangProject rfMixedLangProject = fMixedLangProjects.get(project);
					if (rfMixedLangProject == null) {
						return;
					}
					// The teardown steps share one try block. A failure in any of them is logged,
					// and the map entry and problem cleanup after this block still run.
					try {
						FIncrementalNotificationTracker.INSTANCE.unregisterProject(project);
						rfMixedLangProject.removeMixedLangProject();
						DVTViewManager.getInstanceByCurrentWorkbenchWindow().notifyProjectClose(project);
					} catch(Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
					
					removeRfMixedLangProject(project);
					DVTProblemManager.getInstance().clean(project);;
				}

				// Deletion also removes the .dvt/.build_config_dict folder under the project
				// location. This happens only when the project's build config has no
				// DVT_DB_LOCATION directive.
				if (event.getType() ==  IResourceChangeEvent.PRE_DELETE) {
					if (!BuildConfigManager.hasDirective(project, IBuildConfigParserConstants.Directive.DVT_DB_LOCATION)) {
						IPath projectPath = project.getLocation();
						// getLocation returns null when the project has no resolvable local
						// location, and then nothing is removed.
						if (projectPath != null) {
							projectPath = projectPath.append(".dvt").append(".build_config_dict");
							String pathString = projectPath.toOSString();
							DVTFileUtils.getInstance().removeRecursive(Path.of(pathString));
						}
					}
					
				}

			} catch (Exception e) {
				// Errors are logged, never rethrown, so a failure here does not propagate into the
				// workspace's event delivery.
				DVTLogger.INSTANCE.logError(e);
			}
		});
	}

	// **************************************************************************
	// Forward services
	// **************************************************************************

	@Override
	public HistoryItem createHistoryItem(DVTXmlSaveConfig config, IProject project, HistoryItemType historyItemType) {
		if (project == null){
			return null;
		}
		// Asks the enabled contributors in order and returns the first non-null item. For example,
		// with contributors A then B, where A returns null and B returns an item, B's item is
		// returned and any later contributor is not asked. Null means no contributor answered.
		List<IReflectionContributor> contributors = getEnabledContributors(project);

		for (IReflectionContributor contributor : contributors) {
			HistoryItem result = contributor.createHistoryItem(config, project, historyItemType);
			if (result != null) {
				return result;
			}
		}
		
		return null;
	}

	@Override
	public HistoryItem getHistoryItemFromBCXmlString(String bcXMLString, IProject project, HistoryItemType historyItemType) {
		if (project == null){
			return null;
		}
		// Same rule as createHistoryItem: the first non-null parse in contributor order wins,
		// otherwise null.
		List<IReflectionContributor> contributors = getEnabledContributors(project);

		for (IReflectionContributor contributor : contributors) {
			HistoryItem result = contributor.getHistoryItemFromBCXmlString(bcXMLString, project, historyItemType);
			if (result != null) {
				return result;
			}
		}
		
		return null;
	}

	@Override
	public NamedElementAndConfigInfo getNamedElementAndConfigFromHistoryItem(HistoryItem historyItem, IProject project,
			BCXmlTopSaverViewType viewType) {
		if (project == null){
			return null;
		}
		// The first contributor that recognizes the history item supplies the element and
		// configuration; the rest are not asked.
		List<IReflectionContributor> contributors = getEnabledContributors(project);

		for (IReflectionContributor contributor : contributors) {
			NamedElementAndConfigInfo result = contributor.getNamedElementAndConfigFromHistoryItem(historyItem, project,
					viewType);
			if (result != null) {
				return result;
			}
		}
		
		return null;
	}

	@Override
	public HistoryItemType getHistoryItemTypeFromHistoryItem(HistoryItem historyItem, IProject project,
			BCXmlTopSaverViewType viewType) {
		if (project == null){
			return null;
		}
		// The first non-null type wins, in contributor order.
		List<IReflectionContributor> contributors = getEnabledContributors(project);

		for (IReflectionContributor contributor : contributors) {
			HistoryItemType result = contributor.getHistoryItemTypeFromHistoryItem(historyItem, project, viewType);
			if (result != null) {
				return result;
			}
		}
		
		return null;
	}

	public void gotoSelectedMember(IProject project, IDVTElementWrapper element) {
		if (project == null){
			return;
		}
		List<IReflectionContributor> contributors = getEnabledContributors(project);

		// Every enabled contributor whose nature equals the element's nature is invoked, not just
		// the first, so two contributors sharing a nature would both navigate.
		for (IReflectionContributor contributor : contributors) {
			LanguageKind languageKind = element.getLanguageKind();
			String currentLanguageNature = languageKind.NATURE_ID;
			String nature = contributor.getNature();
			if (contributor.isEnabled(project) && nature.equals(currentLanguageNature)) {
				contributor.gotoSelectedMember(project, element);
			}
		}
	}

	public void gotoElement(IProject project, Object element) {
		if (project == null){
			return;
		}
		// Stays null for element types not listed below. Since equals(null) is false, such
		// elements reach no contributor and the call does nothing.
		String currentLanguageNature = null;
		if (element instanceof IDVTElementWrapper) {
			currentLanguageNature = ((IDVTElementWrapper) element).getLanguageKind().NATURE_ID;
		} else if (element instanceof IRfNamedElement) {
			currentLanguageNature = ((IRfNamedElement) element).getLanguageKind().NATURE_ID;
		} else if (element instanceof CDTMacroWrapper) {
			currentLanguageNature = ((CDTMacroWrapper) element).getLanguageKind().NATURE_ID;
		} else if (element instanceof HistoryItem) {
			currentLanguageNature = ((HistoryItem) element).getLanguage().NATURE_ID;
		} else if (element instanceof IRfVHBreadcrumbElement) {
			// Breadcrumbs are routed by the language of the named element they wrap.
			currentLanguageNature = ((IRfVHBreadcrumbElement) element).getNamedElement().getLanguageKind().NATURE_ID;
		}

		List<IReflectionContributor> contributors = getEnabledContributors(project);

		for (IReflectionContributor contributor : contributors) {
			if (contributor.isEnabled(project) && contributor.getNature().equals(currentLanguageNature)) {
				contributor.gotoElement(project, element);
			}
		}
	}

	public IMembersLabelProvider getMembersLabelProvider(IProject project, IDVTElementWrapper wrapper) {
		if (project == null){
			return null;
		}
		List<IReflectionContributor> contributors = getEnabledContributors(project);

		for (IReflectionContributor contributor : contributors) {
			String currentLanguageNature = wrapper.getLanguageKind().NATURE_ID;

			// Unlike the goto methods, only the first contributor whose nature matches is used,
			// and its provider is returned even if null.
			if (contributor.isEnabled(project) && contributor.getNature().equals(currentLanguageNature)) {
				return contributor.getMembersLabelProvider();
			}
		}

		return null;
	}

	public MembersViewInput getMembersInput(IProject project, IDVTElementWrapper wrapper, StringMatcher stringMatcher,
			IMembersLabelProvider defaultLabelProvider, boolean applyContentFilters) {
		if (project == null){
			return null;
		}
		List<IReflectionContributor> contributors = getEnabledContributors(project);

		for (IReflectionContributor contributor : contributors) {
			String currentLanguageNature = wrapper.getLanguageKind().NATURE_ID;

			if (contributor.isEnabled(project) && contributor.getNature().equals(currentLanguageNature)) {
				// The wrapper's nature picks the contributor. A null result means no enabled
				// contributor handles that language.
				return contributor.getMembersInput(wrapper, stringMatcher, defaultLabelProvider, applyContentFilters);
			}
		}

		return null;
	}

	public Comparator<IDVTElementWrapper> getMembersCategoryComparator(IProject project, IDVTElementWrapper element) {
		if (project == null){
			return null;
		}
		List<IReflectionContributor> contributors = getEnabledContributors(project);

		for (IReflectionContributor contributor : contributors) {
			String currentLanguageNature = element.getLanguageKind().NATURE_ID;

			if (contributor.isEnabled(project) && contributor.getNature().equals(currentLanguageNature)) {
				// Returned from the first matching contributor. Null when the project is null or
				// no enabled contributor handles the element's language.
				return contributor.getMembersCategoryComparator();
			}
		}

		return null;
	}

	@Override
	public List<? extends DVTRfNameTypeScopeHelper> getDefOfScopeElement(IRfNamedElement element) {

		// The project comes from the element rather than the GUI. Each link of that chain is
		// checked so the method returns null instead of throwing.
		if (element == null || element.getRfProject() == null || element.getRfProject().getProject() == null) {
			return null;
		}

		IProject project = element.getRfProject().getProject();
		List<IReflectionContributor> contributors = getEnabledContributors(project);

		for (IReflectionContributor contributor : contributors) {
			// Contributors are tried in order until one returns a non-null list; an empty list
			// also counts as an answer.
			List<? extends DVTRfNameTypeScopeHelper> result = contributor.getDefOfScopeElement(element);
			if (result != null) {
				return result;
			}
		}

		return null;
	}

	public List<ISearchContributor> getAllSearchContributors() {
		// Returns the shared static list itself, including disabled contributors.
		return fSearchContributors;
	}
	
	/**
	 * Get all contributors for reflection functionality
	 * 
	 * @return a list of {@link IReflectionContributor}s, enabled and disabled.
	 */
	public static List<IReflectionContributor> getReflectionContributors() {
		// Each call creates new contributor instances from the registry. The static field keeps
		// the set built at class load, while direct callers of this method get a separate set.
		List<IReflectionContributor> delegates = new ArrayList<>();
		try {
			IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
			// A missing registry yields an empty list instead of an exception during static
			// initialization.
			if (extensionRegistry == null) {
				return delegates;
			}
			IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint("ro.evvono.dvt.reflectionContributors");
			for (IExtension extension : extensionPoint.getExtensions()) {
				for (IConfigurationElement configurationElement : extension.getConfigurationElements()) {
					if (!"reflectionContributor".equals(configurationElement.getName())) {
						DVTLogger.INSTANCE.logError(new Exception(
								"Invalid element: " + configurationElement + "for extension point: " + "ro.evvono.dvt.reflectionContributors"));
					}
					IReflectionContributor buildContributor = (IReflectionContributor) configurationElement
							.createExecutableExtension("class");
					delegates.add(buildContributor);
				}
			}
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return delegates;
	}

	@Override
	protected List<IReflectionContributor> getReflectionContributor() {
		return fReflectionContributors;
	}

	@Override
	protected void notifyIncrementalElaboration() {
		// Only the lazy design hierarchy view is notified, with an incremental-build event for the
		// last selected project.
		DVTViewManager.getInstanceByCurrentWorkbenchWindow().notifyViewsWithBuildEvents(BuildEvents.INCREMENTAL_BUILD,
				DVTPlugin.getSelectionManager().getLastSelectedProject(), Collections.singleton("ro.evvono.dvt.ui.views.LazyDesignHierarchyView"));
	}

	/**
	 * Returns the element at the cursor offset
	 */
	public IRfNamedElement getElementAtExactCursor() {
		// Uses the contributors of the GUI's current project; the first one reporting an element
		// at the cursor wins.
		List<IReflectionContributor> contributors = getEnabledContributors(getProject());

		for (IReflectionContributor contributor : contributors) {
			IRfNamedElement result = contributor.getElementAtExactCursor();
			if (result != null) {
				return result;
			}
		}

		return null;

	}

	/**
	 * @param resource
	 * @param lineNumber where to toggle the line breakpoint
	 */
	public String computeTraceTextAtLine(IResource resource, int lineNumber) {
		// Contributors come from the current GUI project, not from the project owning the
		// resource. The first non-null trace text for that line is returned.
		List<IReflectionContributor> contributors = getEnabledContributors(getProject());

		for (IReflectionContributor contributor : contributors) {
			String test = contributor.computeTraceTextAtLine(resource, lineNumber);
			if (test != null) {
				return test;
			}
		}

		return null;
	}

	public DVTSourceViewerConfiguration getDebugSourceViewerConfigurationForLang(final LanguageKind lang, final IProject project,
			final LineBreakpoint breakpoint, final SourceViewer viewer) {
		if (lang == null || project == null) {
			return null;
		}

		List<IReflectionContributor> contributors = getEnabledContributors(project);

		for (IReflectionContributor contributor : contributors) {
			// Matched only by nature, relying on the enabled list. The first contributor of that
			// language builds the configuration, and its result is returned even if null.
			if (lang.NATURE_ID.equals(contributor.getNature())) {
				return contributor.getDebugSourceViewerConfiguration(breakpoint, viewer);
			}
		}

		return null;
	}

	public void installPartitionerForDocument (final LanguageKind lang, final IProject project, final IDocument document) {
		if (lang == null || project == null) {
			return;
		}

		List<IReflectionContributor> contributors = getEnabledContributors(project);

		for (IReflectionContributor contributor : contributors) {
			if (lang.NATURE_ID.equals(contributor.getNature())) {
				// The break ensures at most one partitioner is installed on the document, by the
				// first contributor of that language.
				contributor.installPartitionerForDocument(lang, document);
				break;
			}
		}

		return;
	}

}
