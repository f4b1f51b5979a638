/*
 * Bundles the options for one getInput call; CoverageView.updateNonGuiPart builds a fresh one for
 * each contributor. It carries the source (the current project there), the filter's segments with
 * their strictness flags, whether to show the language name as root, the category sort choice and
 * the running update job.
 */
package ro.evvono.dvt.ui.views.coverage;

import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.utils.StringMatcher;

public class CoverageViewInputConfigurator {

	private final Object fSource;
	private final StringMatcher[] fSearchSegments;
	private final boolean[] fSearchStrictness;
	private final boolean fShowLanguageNameAsRoot;
	private final boolean fSortByType;
	private UpdateJob fUpdateJob;

	/**
	 * Both arrays are stored as passed, not copied.
	 */
	public CoverageViewInputConfigurator(Object source, StringMatcher[] searchSegments, boolean[] searchStrictness,
			boolean showLanguageNameAsRoot, boolean sortByType, UpdateJob updateJob) {
		fSource = source;
		fSearchSegments = searchSegments;
		fSearchStrictness = searchStrictness;
		fShowLanguageNameAsRoot = showLanguageNameAsRoot;
		fSortByType = sortByType;
		fUpdateJob = updateJob;
	}

	public StringMatcher[] getSearchSegments() {
		return fSearchSegments;
	}

	public boolean[] getSearchStrictness() {
		return fSearchStrictness;
	}

	public Object getSource() {
		return fSource;
	}

	public boolean isShowLanguageNameAsRootElement() {
		return fShowLanguageNameAsRoot;
	}

	public boolean isSortByType() {
		return fSortByType;
	}

	public UpdateJob getUpdateJob() {
		return fUpdateJob;
	}
}
