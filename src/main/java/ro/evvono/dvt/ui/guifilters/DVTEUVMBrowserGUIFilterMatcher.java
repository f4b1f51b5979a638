package ro.evvono.dvt.ui.guifilters;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;

public class DVTEUVMBrowserGUIFilterMatcher extends DVTGUIFilterMatcher {

	/**
	 * The DVTEUVMBrowserGUIFilterMatcher constructor from a path, its reparse paths and a list of filters.
	 * 
	 * @param _viewName
	 * @param _parserPath
	 * @param _reparseStackPaths
	 * @param _filters
	 * @param _project
	 */
	public DVTEUVMBrowserGUIFilterMatcher(ViewSet.ViewName _viewName, String _parserPath, Set<String> _reparseStackPaths, List<GUIFilter> _filters, IProject _project) {
		super();
		
		fViewName = _viewName;
		fParserPath = _parserPath;
		fProject = _project;
		// The caller's filter list is used as given instead of the project's list, so callers may
		// pass an already expanded list.
		fFilters = _filters;
		// Reparse paths are consulted only when a path set matches through macros for this view; a
		// null or empty set then gives no macro match.
		fReparsePathsProvider = () -> { return _reparseStackPaths; };
	}
	
	/**
	 * Tests if a path should be filtered given a specified ViewSet.ViewName and a list of filters.
	 * 
	 * @param _viewName
	 * @param _parserPath
	 * @param _reparseStackPaths
	 * @param _filters
	 * @param _project
	 * @return the filter result
	 */
	public static GUIFilterResult filterElement(ViewSet.ViewName _viewName, String _parserPath, Set<String> _reparseStackPaths, List<GUIFilter> _filters, IProject _project) {
		return new DVTEUVMBrowserGUIFilterMatcher(_viewName, _parserPath, _reparseStackPaths, _filters, _project).matches();
	}
}
