package ro.evvono.dvt.ui.guifilters;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.ui.views.DVTViewManager;

public class DVTExplorationGUIFilterMatcher extends DVTGUIFilterMatcher {
	/**
	 * The DVTExplorationGUIFilterMatcher constructor from a path and text.
	 * 
	 * @param _viewName
	 * @param _project
	 * @param _parserPath
	 * @param _textProvider
	 */
	public DVTExplorationGUIFilterMatcher(ViewSet.ViewName _viewName, IProject _project, String _parserPath, ITextProvider _textProvider) {
		super();
		
		fViewName = _viewName;
		fParserPath = _parserPath;
		fTextProvider = _textProvider;
		fFilters = DVTViewManager.getGuiFilters(_project, fViewName);
		// A null path leaves isPrecompiled false, and any filter with a path set then fails to
		// match.
		if(fParserPath != null)
			this.isPrecompiled = PrecompiledDBUtils.isPrecompiledFile(_project, fParserPath);
	}
	
	/**
	 * Tests if a path should be filtered given a specified ViewSet.ViewName.
	 * 
	 * @param _viewName
	 * @param _project
	 * @param _parserPath
	 * @param _textProvider
	 * @return the filter result
	 */
	public static GUIFilterResult filterElement(ViewSet.ViewName _viewName, IProject _project, String _parserPath, ITextProvider _textProvider) {
		return new DVTExplorationGUIFilterMatcher(_viewName, _project, _parserPath, _textProvider).matches();
	}

}
