package ro.evvono.dvt.ui.search;

import org.eclipse.search.ui.ISearchQuery;

/**
 * Must be implemented for workspace wide searches.
 */
abstract public class BaseSearchQuery implements ISearchQuery  {


	/**
	* @return true if this used for a find file name ( {@link ro.evvono.dvt.ui.search.BaseFileNameMatch} searches),
	 * false otherwise ( {@link ro.evvono.dvt.ui.search.BaseMatch} searches)
	 * Default is false.
	 */
	public boolean isFileNameSearch(){
		// File name searches override this to return true.
		return false;
	}
}
