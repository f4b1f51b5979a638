package ro.evvono.dvt.ui.search.text;

import org.eclipse.search.core.text.TextSearchRequestor;

/**
 * The requestor handed to the file searches that an aggregated search runs; the searches report
 * their matches into the shared result themselves, so it adds nothing to {@link TextSearchRequestor}.
 */
public class BaseTextSearchResultCollector extends TextSearchRequestor {
}
