/*
 * Models one GUI filter as a mutable bean: its origin type and kind, a name and description, and
 * the optional criteria sets for views, paths, element types, element text and precompiled status
 * that matchers consult. The nested enums parse strings case-insensitively after trimming and
 * return null for null or unmatched input. Only the view set is initialized, to ViewSet.ALL; every
 * other field stays null until its setter runs.
 */
package ro.evvono.dvt.ui.guifilters;

import java.util.Arrays;

import ro.evvono.dvt.utils.DVTStringUtil;

public class GUIFilter {
	public enum FilterType {
		PREFERENCE,
		PREDEFINED,
		USER_DEFINED;

		/**
		 * Example: "user_defined " matches USER_DEFINED, while an unknown string yields null.
		 */
		public static FilterType from(String n) {
			if (n == null)
				return null;

			for (FilterType type : values())
				if (type.toString().equalsIgnoreCase(n.trim()))
					return type;

			return null;
		}

		public static String valuesList() {
			return DVTStringUtil.join(Arrays.asList(FilterType.values()), ",");
		}
	}

	public enum FilterKind {
		/**
		 * HIDE is the only kind, so every parsed filter either hides elements or has a null kind.
		 */
		HIDE;

		public static FilterKind from(String n) {
			if (n == null)
				return null;

			for (FilterKind type : values())
				if (type.toString().equalsIgnoreCase(n.trim()))
					return type;

			return null;
		}

		public static String valuesList() {
			return DVTStringUtil.join(Arrays.asList(FilterKind.values()), ",");
		}
	}

	private FilterType fType;
	private FilterKind fKind;
	private String fDescription;
	private String fName;
	private ViewSet fViewSet;
	private PathSet fPathSet;
	private ElementTypeSet fElementTypeSet;
	private ElementTextSet fElementTextSet;

	private PrecompiledFilter fPrecompiledFilter;

	/**
	 * Defaulting to ViewSet.ALL means a filter with no view set applies to every view.
	 */
	public GUIFilter() {
		fViewSet = ViewSet.ALL;
	}

	public FilterType getType() {
		return fType;
	}

	public void setType(FilterType type) {
		this.fType = type;
	}

	public FilterKind getKind() {
		return fKind;
	}

	public void setKind(FilterKind kind) {
		this.fKind = kind;
	}

	public String getDescription() {
		return fDescription;
	}

	public void setDescription(String description) {
		this.fDescription = description;
	}

	public String getName() {
		return fName;
	}

	public void setName(String name) {
		this.fName = name;
	}

	public ViewSet getViewSet() {
		return fViewSet;
	}

	public void setViewSet(ViewSet viewSet) {
		this.fViewSet = viewSet;
	}

	public PathSet getPathSet() {
		return fPathSet;
	}

	public void setPathSet(PathSet pathSet) {
		this.fPathSet = pathSet;
	}

	public ElementTypeSet getElementTypeSet() {
		return fElementTypeSet;
	}

	public void setElementTypeSet(ElementTypeSet elementTypeSet) {
		this.fElementTypeSet = elementTypeSet;
	}

	public ElementTextSet getElementTextSet() {
		return fElementTextSet;
	}

	public void setElementTextSet(ElementTextSet elementTextSet) {
		this.fElementTextSet = elementTextSet;
	}

	public void setPrecompiledFilter(PrecompiledFilter newPrecompiledFilter) {
		fPrecompiledFilter = newPrecompiledFilter;
	}

	public PrecompiledFilter getPrecompiledFilter() {
		return fPrecompiledFilter;
	}

	@Override
	public String toString() {
		// Only the name is printed, so two filters with the same name look identical in logs.
		return "GUIFilter [fName=" + fName + "]";
	}
}
