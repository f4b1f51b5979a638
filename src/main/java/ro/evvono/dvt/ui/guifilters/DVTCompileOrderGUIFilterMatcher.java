package ro.evvono.dvt.ui.guifilters;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

public class DVTCompileOrderGUIFilterMatcher extends DVTGUIFilterMatcher {
	/**
	 * The DVTCompileOrderGUIFilterMatcher constructor from an IDVTFileInstance.
	 * 
	 * @param _viewName
	 * @param _project
	 * @param _fileInstance
	 * @param _textProvider
	 */
	public DVTCompileOrderGUIFilterMatcher(ViewSet.ViewName _viewName, IProject _project, IDVTFileInstance _fileInstance, ITextProvider _textProvider) {
		super();
		
		fViewName = _viewName;
		fParserPath = _fileInstance.getParserPath().path;
		fTextProvider = _textProvider;
		fFilters = DVTViewManager.getGuiFilters(_project, fViewName);
		// Only this constructor records the precompiled flag; instances built from an IRfFileDef
		// leave isPrecompiled false, so a precompiled filter treats them as not precompiled.
		isPrecompiled = _fileInstance.isPrecompiledDbFile();
	}

	/**
	 * The DVTCompileOrderGUIFilterMatcher constructor from an IRfFileDef.
	 * 
	 * @param _viewName
	 * @param _project
	 * @param _fileDef
	 * @param _textProvider
	 */
	public DVTCompileOrderGUIFilterMatcher(ViewSet.ViewName _viewName, IProject _project, IRfFileDef _fileDef, ITextProvider _textProvider) {
		super();
		
		fViewName = _viewName;
		// No type provider is set in either constructor, so the inherited one returns null and any
		// filter with an element type set fails to match.
		fParserPath = _fileDef.getParserPath().path;
		fTextProvider = _textProvider;
		fFilters = DVTViewManager.getGuiFilters(_project, fViewName);
	}

	/**
	 * Tests if an IDVTFileInstance should be filtered given a specified ViewSet.ViewName.
	 * 
	 * @param _viewName
	 * @param _project
	 * @param _fileInstance
	 * @param _textProvider
	 * @return the filter result
	 */
	public static GUIFilterResult filterElement(ViewSet.ViewName _viewName, IProject _project, IDVTFileInstance _fileInstance, ITextProvider _textProvider) {
		return new DVTCompileOrderGUIFilterMatcher(_viewName, _project, _fileInstance, _textProvider).matches();
	}

	/**
	 * Tests if an IRfFileDef should be filtered given a specified ViewSet.ViewName.
	 * 
	 * @param _viewName
	 * @param _project
	 * @param _fileDef
	 * @param _textProvider
	 * @return the filter result
	 */
	public static GUIFilterResult filterElement(ViewSet.ViewName _viewName, IProject _project, IRfFileDef _fileDef, ITextProvider _textProvider) {
		// The instance lives only for this one call; the filter list is read from the view manager
		// each time.
		return new DVTCompileOrderGUIFilterMatcher(_viewName, _project, _fileDef, _textProvider).matches();
	}

}
