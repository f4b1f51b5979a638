package ro.evvono.dvt.ui.views;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.xml.sax.SAXParseException;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.settings.DVTSFiles;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.guifilters.DVTGUIFiltersTopFilePatternExpander;
import ro.evvono.dvt.ui.guifilters.DVTGUIFiltersXMLParser;
import ro.evvono.dvt.ui.guifilters.DVTPredefinedGUIFilters;
import ro.evvono.dvt.ui.guifilters.GUIFilter;
import ro.evvono.dvt.ui.guifilters.ViewSet;

/**
 * This class keeps references for all the views that should be refreshed when build
 * is executed.
 */
public abstract class DVTViewManagerCommon implements IBuildEventManagerListener {

	public static final String GUI_FILTERS_XML = ".dvt/content_filters.xml";

	/** Keeps a mapping between a project and the filters defined for it. */
	protected static Map<IProject, List<GUIFilter>> fGuiFilters = new HashMap<IProject, List<GUIFilter>>();

	/**
	 * Loads all the GUI filters defined at all levels: preference scope, workspace scope
	 * and the project scopes.
	 * 
	 * @param project
	 * @param filtering
	 */
	public static synchronized void loadGuiFilters(IProject project, boolean filtering) {
		// Closed or null projects are ignored, so they keep whatever filters were stored for them
		// before.
		if (project == null || !project.isOpen()) {
			return;
		}
		// remove old filters
		fGuiFilters.remove(project);

		// start with preference filters
		List<GUIFilter> allFilters = new CopyOnWriteArrayList<GUIFilter>();

		// always load the preference filters, even if filtering is not requested
		allFilters.addAll(DVTPredefinedGUIFilters.getPreferenceFilters());
		// The project's entry is published before any parsing, so readers see at least the
		// preference filters while the rest load, and again if a later step throws.
		fGuiFilters.put(project, allFilters);

		// With filtering off, the project keeps only the preference filters.
		if (!filtering) {
			return;
		}

		try {
			Set<GUIFilter> predefinedFilters = DVTPredefinedGUIFilters.getPredefinedFilters(project);
			allFilters.addAll(predefinedFilters);
			// add the workspace filters
			List<File> allWSFiles = DVTSFiles.GUI_FILTERS.getAllFiles(true);
			// A null file list is replaced, so the project file below is still parsed.
			if (allWSFiles == null) {
				allWSFiles = new ArrayList<File>();
			}
			// add the project filters
			allWSFiles.add(project.getLocation().append(GUI_FILTERS_XML).toFile());

			// now parse all the files
			for (File f : allWSFiles) {
				// Missing files are skipped quietly; only parse failures are reported.
				if (!f.exists()) {
					continue;
				}
				DVTGUIFiltersXMLParser filterParser = DVTGUIFiltersXMLParser.newParser(project, f);
				allFilters.addAll(filterParser.load());

				// Parser messages go to the project's build console one at a time, after that
				// file's filters were added.
				for (String msg : filterParser.getMessages()) {
					reportToConsole(project, msg);
				}

			}
			// expand if needed those during the filters run
			DVTGUIFiltersTopFilePatternExpander.expand(allFilters, project);
			// The list was already stored above; re-putting an empty list changes nothing.
			if (!allFilters.isEmpty()) {
				fGuiFilters.put(project, allFilters);
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			reportToConsole(project, "Failed to load filters for project " + project.getName() + " because: ");
			String st = "";
			if (e instanceof SAXParseException) {
				st = "In " + ((SAXParseException) e).getSystemId() + " at line " + ((SAXParseException) e).getLineNumber() + ": ";
			}
			reportToConsole(project, st + e.getMessage());

		}

	}

	/**
	 * Removes all non-preference filters.
	 */
	protected synchronized void removeNonPreferenceFilters() {
		// Removing through the list, not the iterator, relies on the copy-on-write list, whose
		// iterator walks a snapshot.
		for (Map.Entry<IProject, List<GUIFilter>> entry : fGuiFilters.entrySet()) {
			List<GUIFilter> list = entry.getValue();
			Iterator<GUIFilter> iterator = list.iterator();
			while (iterator.hasNext()) {
				GUIFilter f = iterator.next();
				if (f.getType() != GUIFilter.FilterType.PREFERENCE) {
					list.remove(f);
				}
			}
		}
	}


	protected static synchronized void reportToConsole(IProject project, String string) {
		DVTBuildConsoleRegistry.getConsole(project).print(string);
	}

	/*
	 * Methods to work with the GUI FILTERS. For ViewSet we need to have maps in place
	 * that associate each ViewTypes with a list of GUIFilters
	 */
	public static synchronized List<GUIFilter> getGuiFilters(IProject project) {
		return fGuiFilters.get(project);
	}

	/*
	 * getGuiFilters that apply to the given view
	 */
	public static synchronized List<GUIFilter> getGuiFilters(IProject project, ViewSet.ViewName view) {
		List<GUIFilter> filters = new ArrayList<GUIFilter>();
		List<GUIFilter> allFilters = getGuiFilters(project);
		if (allFilters == null || allFilters.isEmpty()) {
			return Collections.emptyList();
		}
		for (GUIFilter f : allFilters) {
			ViewSet vs = f.getViewSet();
			if (vs == null) {
				continue;
			}
			Set<ViewSet.ViewName> views = vs.getViews();
			if (views == null) {
				continue;
			}
			if (views.contains(view)) {
				filters.add(f);
			}
		}
		return filters;
	}

	/*
	 * hasGuiFilters - check whether a project has filters associated with this ViewType
	 */
	public static synchronized boolean hasGuiFilters(IProject project, ViewSet.ViewName view) {
		List<GUIFilter> allFilters = getGuiFilters(project);
		if (allFilters == null || allFilters.isEmpty()) {
			return false;
		}
		for (GUIFilter f : allFilters) {
			ViewSet vs = f.getViewSet();
			if (vs == null) {
				continue;
			}
			Set<ViewSet.ViewName> views = vs.getViews();
			if (views == null) {
				continue;
			}
			if (views.contains(view)) {
				return true;
			}
		}
		return false;
	}

	public void notifyViewsWithBuildEvents(BuildEvents buildType, IProject project, Set<String> registeredViews) {
		notifyViewsWithBuildEventsInternal(buildType, project, null, registeredViews);

	};

	@Override
	public void notifyFullBuild(IProject project) {
		notifyViewsWithBuildEvents(BuildEvents.FULL_BUILD, project, ViewsUtils.ALL_VIEWS);
	}

	@Override
	public void notifyIncrementalBuild(IProject project, Map<LanguageKind, Set<FileCompileInfo>> map, Set<String> viewIds) {

		if (map == null) {
			return;
		}

		for (Set<FileCompileInfo> set : map.values()) {
			if (set == null) {
				continue;
			}
			for (FileCompileInfo fileInfo : set) {
				if (fileInfo == null) {
					continue;
				}
				if (fileInfo.isIncrCompiled()) {
					notifyViewsWithBuildEvents(BuildEvents.INCREMENTAL_BUILD, project, viewIds);
					return;
				}
			}
		}

	}

	@Override
	public void notifyCleanBuild(IProject project) {
		notifyViewsWithBuildEvents(BuildEvents.CLEAN_BUILD, project, ViewsUtils.ALL_VIEWS);
	}

	protected abstract void notifyViewsWithBuildEventsInternal(BuildEvents buildType, IProject project, Set<?> viewInstances, Set<String> registeredViews);

	/*
	 * Updates the GUI FILTERED views /
	 */
	protected abstract void updateGuiFilteredViews(BuildEvents evt);

	/**
	 * @param buildType
	 * @param response
	 *            Build event response
	 * @return true if a view with the given kinds can handle the build event
	 * 
	 */
	protected boolean canHandleBuildEvent(BuildEvents buildType, EnumSet<ViewKind> response) {
		if (response.contains(ViewKind.NO_INFORMATION)) {
			return false;
		}
		if ((buildType == BuildEvents.GUI_FILTERS_WORKSPACE || buildType == BuildEvents.GUI_FILTERS_PROJECT) && response.contains(ViewKind.CAN_HANDLE_GUI_FILTERS)) {
			return true;
		}
		if (buildType == BuildEvents.FULL_BUILD && (response.contains(ViewKind.CAN_HANDLE_FULL_BUILD) || response.contains(ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS))) {
			return true;
		}
		if (buildType == BuildEvents.INCREMENTAL_BUILD && (response.contains(ViewKind.CAN_HANDLE_INCREMENTAL_BUILD) || response.contains(ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS))) {
			return true;
		}
		if (buildType == BuildEvents.CLEAN_BUILD && (response.contains(ViewKind.CAN_HANDLE_CLEAN_BUILD) || response.contains(ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS))) {
			return true;
		}

		return false;

	}

	/**
	 * Notifies only the given view instances, for every registered view id.
	 */
	public void notifySelectedViewsWithBuildEvents(BuildEvents buildType, IProject project, Set<?> sceneViewInstances) {
		notifyViewsWithBuildEventsInternal(buildType, project, sceneViewInstances, ViewsUtils.ALL_VIEWS);

	};


}
