package ro.evvono.dvt.resourcefilters;

import java.util.Set;

/**
 * The resource filters chosen for a project directory: the paths to exclude (relative to the
 * directory; <code>null</code> when the choice was cancelled) and the filters selection.
 */
public class NewProjectResourceFiltersWrapper {

	private final Set<String> fExcludedPaths;
	private final ResourceFiltersManager.FiltersSelectionType fFiltersSelection;

	public NewProjectResourceFiltersWrapper(Set<String> excludedPaths,
			ResourceFiltersManager.FiltersSelectionType filtersSelection) {
		// The set is kept as given. A null set marks a cancelled choice, so callers must check for
		// null before using the paths.
		fExcludedPaths = excludedPaths;
		fFiltersSelection = filtersSelection;
	}

	public Set<String> getExcludedPaths() {
		return fExcludedPaths;
	}

	public ResourceFiltersManager.FiltersSelectionType getFiltersSelection() {
		return fFiltersSelection;
	}
}
