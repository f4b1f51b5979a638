package ro.evvono.dvt.ui.guifilters;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.views.DVTViewManager;

public class DVTEPackageGUIFilterMatcher extends DVTGUIFilterMatcher {

	private DVTEPackageGUIFilterMatcher(ViewSet.ViewName _viewName, IProject _project, String _text) {
		super();
		
		fViewName = _viewName;
		// The empty path is never null, so path sets are tested against "" rather than failing the
		// match at once.
		fParserPath = "";
		fProject = _project;
		fFilters = DVTViewManager.getGuiFilters(_project, _viewName);
		// Both providers return fixed values captured at construction, so every text or type check
		// sees the same package name and E package type.
		fTextProvider = () -> { return _text; };
		fTypeProvider = () -> { return new ElementType(ElementType.ElementTypeName.PACKAGE, ElementType.ElementTypeLanguage.E); };
	}
	
	/**
	 * Tests if an E package should be filtered given a specified ViewSet.ViewName and the element's text.
	 * 
	 * @param _viewName
	 * @param _project
	 * @param _text
	 * @return the filter result
	 */
	public static GUIFilterResult filterElement(ViewSet.ViewName _viewName, IProject _project, String _text) {
		return new DVTEPackageGUIFilterMatcher(_viewName, _project, _text).matches();
	}

}
