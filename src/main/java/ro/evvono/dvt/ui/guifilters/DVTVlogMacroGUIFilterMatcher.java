package ro.evvono.dvt.ui.guifilters;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.precompiled.PrecompiledDBUtils;

/**
 * Matcher of SV macro occurrences. Note they have no scope or instance path.
 */
public class DVTVlogMacroGUIFilterMatcher extends DVTGUIFilterMatcher {

	/**
	 * The caller supplies the filter list directly, and the element type is always an SV macro.
	 */
	private DVTVlogMacroGUIFilterMatcher(ViewSet.ViewName viewName, String parserPath, List<GUIFilter> filters, IProject project, String macroName) {
		this.fViewName = viewName;
		this.fParserPath = parserPath;
		this.fProject = project;
		this.fFilters = filters;
		// The macro name is the text that text patterns are matched against.
		this.fTextProvider = () -> { return macroName; };
		this.fTypeProvider = () -> { return new ElementType(ElementType.ElementTypeName.MACRO, ElementType.ElementTypeLanguage.SV); };

		if (fParserPath != null)
			isPrecompiled = PrecompiledDBUtils.isPrecompiledFile(fProject, fParserPath);
	}

	/**
	 * Filters an SV macro occurrence
	 * @param viewName
	 * @param parserPath
	 * @param filters
	 * @param project
	 * @param macroName
	 * @return the filter result
	 */
	public static GUIFilterResult filterElement(ViewSet.ViewName viewName, String parserPath, List<GUIFilter> filters, IProject project, String macroName) {
		return new DVTVlogMacroGUIFilterMatcher(viewName, parserPath, filters, project, macroName).matches();
	}
}
