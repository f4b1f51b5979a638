package ro.evvono.dvt.ui.search.favorites;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.util.RfGUIReferencesUtils;

/**
 * Favorite search helpers for the code that saves the queries.
 */
public class RfFavoriteUtils {

	/**
	 * @return the queries in the XML form stored in the preferences (see
	 *         {@link RfGUIReferencesUtils#getFavoriteQueries(String)} for reading it back)
	 */
	public static String getSerializedPredefinedSearchQueries(Map<String, List<FavoriteQuery>> queries) {
		// Delegates to the model side, so writing and reading the stored form use one format.
		return RfGUIReferencesUtils.getSerializedPredefinedSearchQueries(queries);
	}
}
