package ro.evvono.dvt.ui.guifilters;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.ui.views.DVTViewManager;

/**
 * Matcher for a search result, where only the displayed string, parser path and project are known.
 */
public class DVTSearchGUIFilterMatcher extends DVTGUIFilterMatcher {

	/**
	 * Create a matcher for a search result.
	 *
	 * @param viewName
	 * @param parserPath
	 * @param displayedString - the text that is filtered
	 * @param project
	 */
	public DVTSearchGUIFilterMatcher(ViewSet.ViewName viewName, String parserPath, String displayedString, IProject project) {
		fViewName = viewName;
		fParserPath = parserPath;
		fProject = project;

		fFilters = DVTViewManager.getGuiFilters(fProject, viewName);
		fTextProvider = () -> {
								return displayedString;
							};

		// Precompiled status is checked only when a parser path is given.
		if (fParserPath != null)
			isPrecompiled = PrecompiledDBUtils.isPrecompiledFile(fProject, fParserPath);
	}

	public static GUIFilterResult filterElement(ViewSet.ViewName viewName, String parserPath, String displayedString, IProject project) {
		return new DVTSearchGUIFilterMatcher(viewName, parserPath, displayedString, project).matches();
	}
}
