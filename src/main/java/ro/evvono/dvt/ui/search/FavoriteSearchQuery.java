/*
 * Aggregate search query whose search type is always the fixed favorite-search label; scope, label
 * and project go to the parent unchanged.
 */
package ro.evvono.dvt.ui.search;

import org.eclipse.core.resources.IProject;
import org.eclipse.search.ui.text.FileTextSearchScope;

public class FavoriteSearchQuery extends AggregateSearchQuery {
	
	private static final String FAVOURITE_SEARCH_LABEL = "Favorite search";
	public FavoriteSearchQuery(FileTextSearchScope scope, String searchLabel, IProject project) {
		super(scope, searchLabel, project);
	}
	
	@Override
	public String getSearchType() {
		return FAVOURITE_SEARCH_LABEL;
	}
}
