/*
 * Carries the settings a checks contributor receives in getInput: the source, name search segments
 * with their strictness flags, whether to show the language name as root, whether to sort by type,
 * and the update job. Every field is set once in the constructor and only read afterwards.
 */
package ro.evvono.dvt.ui.views.checks;

import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.utils.StringMatcher;

public class ChecksViewInputConfigurator {
	
	private final Object fSource;
	
	/**
	 * Stored and returned as the same array, not a copy.
	 */
	private final StringMatcher[] fSearchSegments;
	
	private final boolean[] fSearchStrictness;

	private final boolean fShowLanguageNameAsRoot;
	
	private final boolean fSortByType;
	
	private UpdateJob fUpdateJob;

	public ChecksViewInputConfigurator(Object source, StringMatcher[] searchSegments, boolean[] searchStrictness,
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
