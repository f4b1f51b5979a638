/*
 * Decides whether a UI element is hidden by a GUI filter, and which kind of filter hid it.
 * Subclass constructors fill the protected fields: view name, parser path, project, text, type and
 * reparse-path providers, filter list and precompiled flag. Then matches() walks the filters in
 * list order and returns the type of the first filter whose checks all pass. Each filter may
 * combine view, path, text, type and precompiled criteria, and each criterion can be inverted by
 * its isMatch flag.
 */
package ro.evvono.dvt.ui.guifilters;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.utils.DVTStringUtil;

public abstract class DVTGUIFilterMatcher {

	public interface ITypeProvider {
		public ElementType getElementType();		
	}
	
	public interface ITextProvider {
		public String getText();		
	}
	
	public interface IReparseStackProvider {
		Set<String> getReparseParserPaths();
	}
	
	/**
	 * Declaration order matters: mostRelevant ranks results by ordinal, so USER_DEFINED outranks
	 * PREDEFINED, which outranks PREFERENCE and NOT_FILTERED.
	 */
	public enum GUIFilterResult {
		NOT_FILTERED,
		PREFERENCE,
		PREDEFINED,
		USER_DEFINED;

		/**
		 * Matching trims the input and ignores case, so " predefined " gives PREDEFINED; null
		 * input or an unknown name gives null.
		 */
		public static GUIFilterResult from(String _value) {
			if (_value == null) {
				return null;
			}
			
			for (GUIFilterResult res : values()) {
				if (res.toString().equalsIgnoreCase(_value.trim())) {
					return res;
				}
			}
			
			return null;
		}
		
		public static String valuesList() {
			return DVTStringUtil.join(Arrays.asList(values()), ",");
		}

		/**
		 * Returns whichever result is declared later, e.g. PREFERENCE.mostRelevant(USER_DEFINED)
		 * is USER_DEFINED; a null argument keeps this result.
		 */
		public GUIFilterResult mostRelevant(GUIFilterResult otherResult) {
			if(otherResult == null) {
				return this;
			}
			if(otherResult.ordinal() > this.ordinal()) {
				return otherResult;
			}
			return this;
		}
	}
	
	protected ViewSet.ViewName fViewName;
	protected String fParserPath;
	protected IProject fProject;
	/**
	 * The default providers return null, so a filter with a type or text criterion never matches
	 * unless a subclass installs a real provider.
	 */
	protected ITypeProvider fTypeProvider = () -> { return null; };
	protected ITextProvider fTextProvider = () -> { return null; };
	/**
	 * May stay null; path sets then match only against fParserPath and never through reparse
	 * paths.
	 */
	protected IReparseStackProvider fReparsePathsProvider;
	protected List<GUIFilter> fFilters;
	protected boolean isPrecompiled;
	
	protected GUIFilterResult matches() {
		if (fViewName == null) {
			return GUIFilterResult.NOT_FILTERED;
		}
		
		if (fFilters == null || fFilters.isEmpty()) {
			return GUIFilterResult.NOT_FILTERED;
		}

		// The first matching filter wins, so a later filter is never consulted even if it is of a
		// different type.
		for (final GUIFilter filter : fFilters) {
			if(matches(filter)) {
				return GUIFilterResult.from(filter.getType().toString());
			}
		}
		
		return GUIFilterResult.NOT_FILTERED;
	}
	
	
	/**
	 * A null element or filter list counts as a match. An element without a def file or parser
	 * path also counts as a match, because the null path reaches the String overload.
	 */
	public static boolean simpleXVMPathMatch(IRfDefElement xvmTopElement, List<GUIFilter> expandedXVMGUIFilters) {
		if(xvmTopElement == null || expandedXVMGUIFilters == null)
			return true;
		String pathToCheck = null;
		if(xvmTopElement.getDefFile() != null && xvmTopElement.getParserPath() != null)
			pathToCheck = xvmTopElement.getParserPath().path;
		return simpleXVMPathMatch(pathToCheck, expandedXVMGUIFilters);
	}
	
	/**
	 * Returns true as soon as any filter's path set accepts the path; an empty filter list gives
	 * false.
	 */
	public static boolean simpleXVMPathMatch(String parserPath, List<GUIFilter> expandedXVMGUIFilters) {
		if(parserPath == null || expandedXVMGUIFilters == null)
			return true;
		for (GUIFilter guiFilter : expandedXVMGUIFilters) {
			PathSet pathSet = guiFilter.getPathSet();
			if(matches(pathSet, parserPath))
				return true;
		}
		return false;
	}
	
	/**
	 * Every criterion a filter has must hold, and missing criteria are skipped. The filter applies
	 * only if at least one of view, path, text or type was present, so a filter with only a
	 * precompiled criterion never matches. When the precompiled criterion evaluates true, the
	 * filter is rejected. With isMatch set, that happens for non-precompiled elements, so the
	 * filter can only hide precompiled ones.
	 */
	private boolean matches(GUIFilter _filter) {
		Boolean viewMatch = null;
		Boolean pathMatch = null;
		Boolean textMatch = null;
		Boolean typeMatch = null;
		// ViewSet check
		ViewSet viewSet = _filter.getViewSet();
		if (viewSet != null) {
			if (fViewName == null) {
				return false;
			}
			
			viewMatch = viewSet.isMatch() ? matches(viewSet) : ! matches(viewSet);
		}

		if (viewMatch != null && ! viewMatch) {
			return false;
		}
		
		// PathSet check
		PathSet pathSet = _filter.getPathSet();
		if (pathSet != null) {
			if (fParserPath == null) {
				return false;
			}
			
			pathMatch = pathSet.isMatch() ? matches(pathSet) : ! matches(pathSet);
		}

		if (pathMatch != null && ! pathMatch) {
			return false;
		}
		
		// ElementText check
		ElementTextSet elementTextSet = _filter.getElementTextSet();
		if (elementTextSet != null) {
			if (fTextProvider.getText() == null) {
				return false;
			}
			
			textMatch = elementTextSet.isMatch() ? matches(elementTextSet) : ! matches(elementTextSet);
		}

		if (textMatch != null && ! textMatch) {
			return false;
		}
		
		// ElementType check
		ElementTypeSet elementTypeSet = _filter.getElementTypeSet();
		if (elementTypeSet != null) {
			if (fTypeProvider.getElementType() == null) {
				return false;
			}
			
			typeMatch = elementTypeSet.isMatch() ? matches(elementTypeSet) : ! matches(elementTypeSet);
		}
		
		// Precompiled check
		PrecompiledFilter precompiledFilter = _filter.getPrecompiledFilter();
		if(precompiledFilter!=null) {
			boolean match = precompiledFilter.isMatch() ? matches(precompiledFilter) : ! matches(precompiledFilter);
			if(match==true) {
				return false;
			}
		}
		
		if (typeMatch != null && ! typeMatch) {
			return false;
		}

		// Check if there was any match. 
		return !(viewMatch == null && pathMatch == null && textMatch == null
				&& typeMatch == null);
	}
	
	private boolean matches(ViewSet _viewSet) {
		return _viewSet.getViews().contains(fViewName);
	}
	
	/**
	 * The element's own path is tried first. Reparse paths are tried only when the path set
	 * enables macro matching for this view and a provider is set.
	 */
	private boolean matches(PathSet _pathSet) {
		if (matches(_pathSet, fParserPath)) {
			return true;
		}
		
		if (_pathSet.isMatchThroughMacro(fViewName) && fReparsePathsProvider != null) {
			Set<String> reparseParserPaths = fReparsePathsProvider.getReparseParserPaths();
			
			if (reparseParserPaths == null || reparseParserPaths.isEmpty()) {
				return false;
			}
			
			for (String parserPath : reparseParserPaths) {
				if (matches(_pathSet, parserPath)) {
					return true;
				}
			}
		}
		
		return false;
	}

	private static boolean matches(PathSet _pathSet, String _parserPath) {
		// Matching by path
		Set<String> paths = _pathSet.getPaths();
		if (paths != null && ! paths.isEmpty() && paths.contains(_parserPath)) {
			return true;
		}

		// Matching by pattern
		Set<String> pathPatterns = _pathSet.getPathPatterns();
		if (pathPatterns == null || pathPatterns.isEmpty()) {
			return false;
		}
		
		// Pattern entries are also compared literally before being used as patterns.
		if (pathPatterns.contains(_parserPath)) {
			return true;
		}
		
		for (String pathRegEx : pathPatterns) {
			if (GUIFilterPatternCache.getInstance().getCachedStringMatcher(pathRegEx, true).match(_parserPath)) {
				return true;
			}
		}
		
		return false;
	}
	
	private boolean matches(ElementTextSet _elementTextSet) {
		for (String textPattern : _elementTextSet.getElementTextPatterns()) {
			// The text is fetched once per pattern; an empty pattern set gives false.
			String text = fTextProvider.getText();
			if (text == null) {
				return false;
			}
			
			if (GUIFilterPatternCache.getInstance().getCachedStringMatcher(textPattern, false).match(text)) {
				return true;
			}
		}
		
		return false;
	}
	
	private boolean matches(ElementTypeSet _elementTypeSet) {
		
		// In the problems, tasks and search views the type criterion always counts as matched,
		// before the element type is even read.
		if (fViewName.equals(ViewSet.ViewName.PROBLEMS) || fViewName.equals(ViewSet.ViewName.TASKS) || fViewName.equals(ViewSet.ViewName.SEARCH)) {
			return true;
		}
		
		ElementType type = fTypeProvider.getElementType();
		
		// A PSS block never matches any type set.
		if (type.equals(new ElementType(ElementType.ElementTypeName.BLOCK, ElementType.ElementTypeLanguage.PSS))) {
			return false;
		}
		
		if (_elementTypeSet.getElementTypes().contains(fTypeProvider.getElementType())) {
			return true;
		}
		
		return false;
	}
	
	private boolean matches(PrecompiledFilter _precompiledFilter) {
		// Depends only on the element's precompiled flag and ignores the filter's contents.
		return !isPrecompiled;
	}
}
