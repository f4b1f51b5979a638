package ro.evvono.dvt.ui.guifilters;

import java.util.Collection;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.ui.views.DVTViewManager;

public class DVTNamedElementGUIFilterMatcher extends DVTGUIFilterMatcher {
	private IRfNamedElement fNamedElement;
	private IRfDefElement fDeclaration;
	private ElementPath fInstancePath;

	/**
	 * Create a DVTGUIFilterMatcher from an IRfNamedElement
	 * 
	 * @param viewName
	 *            - the name of the view where the element is displayed
	 * @param namedElement
	 *            - the IRfNamedElement to be analyzed
	 * @param declaration
	 *            - the intended declaration of the element. If only the named element is known, this can be retrieved by using
	 *            IRfNamedElement.getDeclaration()
	 * @param instancePath
	 *            - the ElementPath in case the element is an instance
	 * @param elementText
	 *            - the text provider for the element text
	 */
	public DVTNamedElementGUIFilterMatcher(ViewSet.ViewName viewName, IRfNamedElement namedElement, IRfDefElement declaration, ElementPath instancePath,
			ITextProvider elementText) {
		fViewName = viewName;
		fNamedElement = namedElement;
		fDeclaration = declaration;
		fViewName = viewName;
		fInstancePath = instancePath;

		// Without a named element, or without its project, no filters are loaded and matching
		// proceeds with only the view set.
		if (fNamedElement == null)
			return;

		isPrecompiled = namedElement.isPrecompiledDB();

		IRfSingleLangProject rfProject = fNamedElement.getRfProject();
		if (rfProject == null)
			return;

		fProject = rfProject.getProject();

		fTextProvider = elementText;

		// With no filters for this view, the type, path and reparse providers are never installed.
		fFilters = DVTViewManager.getGuiFilters(fProject, viewName);
		if (fFilters == null || fFilters.isEmpty())
			return;

		if (fDeclaration != null) {
			// The parser path is taken only when the declaration has both a definition file and a
			// parser path.
			if (fDeclaration.getDefFile() != null && fDeclaration.getParserPath() != null)
				fParserPath = fDeclaration.getParserPath().path;

			// Element type computation is deferred until a filter needs it, and uses the
			// declaration when one is given.
			fTypeProvider = () -> {
									return rfProject.computeElementType(fDeclaration, fNamedElement, fInstancePath);
								};
		} else {
			fTypeProvider = () -> {
									return rfProject.computeElementType(fNamedElement, fInstancePath);
								};
		}

		// The macro reparse stack is computed from the declaration, which may be null here.
		fReparsePathsProvider = () -> {
									return rfProject.computeFilesInMacroReparseStack(fDeclaration);
								};
	}

	/**
	 * Filters a named element using the declaration returned by IRfNamedElement.getDeclaration().
	 * 
	 * @param viewName
	 * @param namedElement
	 * @param instancePath
	 * @param elementText
	 * @return the filter result
	 */
	public static GUIFilterResult filterElement(ViewSet.ViewName viewName, IRfNamedElement namedElement, ElementPath instancePath, ITextProvider elementText) {
		return new DVTNamedElementGUIFilterMatcher(viewName, namedElement, namedElement.getDeclaration(), instancePath, elementText).matches();
	}

	/**
	 * Same as {@link #filterElement(ViewSet.ViewName, IRfNamedElement, ElementPath, ITextProvider)}, but with a pre-initialized
	 * DVTNamedElementGUIFilterMatcher.
	 * 
	 * @param guiFilterMatcher
	 * @return the filter result
	 */
	public static GUIFilterResult filterElement(DVTNamedElementGUIFilterMatcher guiFilterMatcher) {
		return guiFilterMatcher.matches();
	}

	/**
	 * Same as {@link #filterElement(ViewSet.ViewName, IRfNamedElement, ElementPath, ITextProvider)}, but just analyze an element without any
	 * declaration and any instance path respectively with the intention of using all the found declarations. If there is at least one
	 * declaration for this named element that is allowed to be shown, return that result.
	 * 
	 * @param viewName
	 * @param namedElement
	 * @param elementText
	 * @return the filter result
	 */
	public static GUIFilterResult filterElement(ViewSet.ViewName viewName, IRfNamedElement namedElement, ITextProvider elementText) {
		// A user declaration is one with a definition file that is not predefined.
		Collection<? extends IRfDefElement> declarations = namedElement.getDeclarations();

		// no user definitions: filter the element without a declaration
		if (hasNoUserDefs(declarations)) {
			return new DVTNamedElementGUIFilterMatcher(viewName, namedElement, null, null, elementText).matches();
		}

		// The first declaration that leaves the element visible wins; otherwise the most relevant
		// of the filtered results is returned. For example, two declarations both filtered yield
		// the more relevant of the two results.
		GUIFilterResult result = GUIFilterResult.NOT_FILTERED;
		for (IRfDefElement def : declarations)
			if (def.getDefFile() != null && !def.isPredefinedDef()) {
				GUIFilterResult defResult = new DVTNamedElementGUIFilterMatcher(viewName, namedElement, def, null, elementText).matches();
				if (defResult == GUIFilterResult.NOT_FILTERED)
					return GUIFilterResult.NOT_FILTERED;
				result = result.mostRelevant(defResult);
			}

		return result;
	}

	/**
	 * True for null, empty, or when every declaration is predefined or lacks a definition file.
	 */
	private static boolean hasNoUserDefs(Collection<? extends IRfDefElement> declarations) {
		if (declarations == null)
			return true;

		if (declarations.isEmpty())
			return true;

		for (IRfDefElement def : declarations)
			if (def.getDefFile() != null && !def.isPredefinedDef())
				return false;

		return true;
	}

	/**
	 * Same as {@link #filterElement(ViewSet.ViewName, IRfNamedElement, ElementPath, ITextProvider)}, but with given declaration and without an
	 * instance path
	 * 
	 * @param viewName
	 * @param defElement
	 * @param elementText
	 * @return the filter result
	 */
	public static GUIFilterResult filterElement(ViewSet.ViewName viewName, IRfDefElement defElement, ITextProvider elementText) {
		return new DVTNamedElementGUIFilterMatcher(viewName, defElement.getNamedElement(), defElement, null, elementText).matches();
	}
}
