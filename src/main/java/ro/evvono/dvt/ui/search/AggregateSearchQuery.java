/*
 * Runs several file search queries one after another as one search, so their matches land in a
 * single result shown under one label. Each added query is pointed at this query's own result and
 * collector and is flagged to accumulate. The first query that does not return OK stops the run,
 * and its status is returned.
 */
package ro.evvono.dvt.ui.search;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.model.reflection.util.RfGUISearchUtils;
import ro.evvono.dvt.ui.search.text.BaseTextSearchResultCollector;
import ro.evvono.dvt.utils.DVTStringUtil;

public class AggregateSearchQuery extends BaseTextSearchQuery {

	public AggregateSearchQuery(FileTextSearchScope scope, String searchLabel, IProject p) {
		super(scope, searchLabel);
		project = p;
	}

	private static final String AGGREGATED_SEARCH_LABEL = "Aggregated search";

	private ArrayList<BaseFileSearchQuery> fQueries = new ArrayList<BaseFileSearchQuery>();
	private BaseTextSearchResultCollector fCollector;
	private IProject project;

	public IStatus run(IProgressMonitor monitor) throws OperationCanceledException {

		AbstractTextSearchResult textResult = (AbstractTextSearchResult) getSearchResult();
		// The result is cleared once here, before any sub-query runs, because the sub-queries are
		// flagged to accumulate into it.
		textResult.removeAll();

		IStatus resultStatus;
		for (BaseFileSearchQuery query : fQueries) {
			query.setSearchResult((BaseFileSearchResult) getSearchResult());
			query.setAccumulateResults(true);
			// Queries run in the order they were added, all sharing the same monitor and
			// collector.
			resultStatus = query.run(monitor, fCollector);
			// Any code other than OK, including a cancel, skips the remaining queries.
			if (resultStatus.getCode() != IStatus.OK) {
				return resultStatus;
			}
		}

		return Status.OK_STATUS;
	}

	@Override
	public String getSearchType() {
		return AGGREGATED_SEARCH_LABEL;
	}

	public void addQuery(BaseFileSearchQuery query) {
		fQueries.add(query);
	}

	@Override
	public boolean isFileNameSearch() {
		return false;
	}

	@Override
	protected BaseFileSearchResult makeFileSearchResult(BaseTextSearchQuery query) {
		return RfGUISearchUtils.getResult(query, project);
	}

	@Override
	public String getResultLabel(int nMatches) {
		String searchString = getSearchLabel();
		String searchType = getSearchType();
		// An empty search label yields an empty result label, whatever the match count.
		if (searchString.length() > 0) {
			String scopeDesc = DVTStringUtil.removeTicks(getScope().getDescription());
			// Only exactly one match uses the singular pattern, which takes no count; zero and two
			// or more both use the plural pattern, for example "… 0 …" or "… 7 …".
			if (nMatches == 1) {
				return MessageFormat.format(ro.evvono.dvt.ui.search.ui.SearchMessages.ReferenceSearchQuery_singularLabel,
						searchType, searchString, "", scopeDesc);
			}
			return MessageFormat.format(ro.evvono.dvt.ui.search.ui.SearchMessages.ReferenceSearchQuery_pluralPattern,
					searchType, searchString, nMatches, "", scopeDesc);
		}
		return "";
	}
}
