package ro.evvono.dvt.ui.search.favorites;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A saved ("favorite") search: a named set of elements of one language, given by their paths, whose
 * references are searched together. Queries are told apart by name and language; they sort by
 * their label.
 */
public class FavoriteQuery implements Comparable<FavoriteQuery> {

	private final String fLanguage;

	private final String fQueryLabel;

	private boolean fReportUnresolved;

	private List<String> fSearchedElements;

	/**
	 * @param language
	 *            the language name the element paths are resolved in ("SystemVerilog", "VHDL", ...)
	 * @param reportUnresolved
	 *            whether elements that cannot be resolved are reported when the query runs
	 */
	public FavoriteQuery(List<String> searchedElements, String language, String label, boolean reportUnresolved) {
		// Copied, so later changes to the caller's list do not alter the query.
		// setSearchedElements, by contrast, keeps the list it is given.
		fSearchedElements = new ArrayList<>(searchedElements);
		fLanguage = language;
		fQueryLabel = label;
		fReportUnresolved = reportUnresolved;
	}

	/**
	 * A query with no elements yet.
	 */
	public FavoriteQuery(String language, String label, boolean reportUnresolved) {
		this(new ArrayList<String>(), language, label, reportUnresolved);
	}

	public String getLanguageKind() {
		return fLanguage;
	}

	/**
	 * @return the name the user gave the query
	 */
	public String getQueryLabel() {
		return fQueryLabel;
	}

	/**
	 * @return the name shown in menus and lists, with the language, e.g. "Force assignments [VHDL]"
	 */
	public String getLabel() {
		return fQueryLabel + " [" + fLanguage + "]";
	}

	/**
	 * @return the element paths, one per line
	 */
	public String getText() {
		// An empty list gives "", and there is no trailing newline.
		return String.join("\n", fSearchedElements);
	}

	public boolean isReportUnresolved() {
		return fReportUnresolved;
	}

	public void setReportUnresolved(boolean reportUnresolved) {
		fReportUnresolved = reportUnresolved;
	}

	public List<String> getSearchedElements() {
		// The live list, not a copy: changes made through it alter the query.
		return fSearchedElements;
	}

	public void setSearchedElements(List<String> searchedElements) {
		fSearchedElements = searchedElements;
	}

	@Override
	public int compareTo(FavoriteQuery other) {
		// Sorts by name first and then language, e.g. "A [VHDL]" comes before "B [SystemVerilog]".
		// This is consistent with equals, since the label is built from both.
		return getLabel().compareTo(other.getLabel());
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FavoriteQuery)) {
			return false;
		}
		FavoriteQuery other = (FavoriteQuery) obj;
		// The reporting flag and the elements are ignored, so queries with the same name and
		// language are equal even when their contents differ.
		return Objects.equals(fLanguage, other.fLanguage) && Objects.equals(fQueryLabel, other.fQueryLabel);
	}

	@Override
	public int hashCode() {
		return Objects.hash(fLanguage, fQueryLabel);
	}
}
