package ro.evvono.dvt.ui.search;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Interface meant to provide category filters capabilities
 * 
 *
 */
public interface ISerchResultCategoryFilter {

	/**
	 * Filters from map the categories that do not match search criteria
	 * 
	 * @param root - the search criteria element
	 * @param filteredMap - map mapping resources containing hits with the hit lines
	 * @param hasFilteredElements - set when elements were filtered out
	 */
	void filter(Object root, Map<Object, Set<Object>> filteredMap, AtomicBoolean hasFilteredElements);

}
