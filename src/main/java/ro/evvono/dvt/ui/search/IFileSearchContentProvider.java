package ro.evvono.dvt.ui.search;

import java.util.HashSet;

import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.ui.views.TextFilterObject;

/**
 * Interface for a search results content provider. Apart from the usual
 * content provider functions, like getting the elements, we need additional control over
 * matches filtering and an easy way of getting information regarding the displayed number
 * of matches.
 */
public interface IFileSearchContentProvider {

	/**
	 * Updates the content and the filtering structure of this content provider.
	 *
	 * @param updatedElements
	 *            the list of elements that have changed
	 */
	void elementsChanged(Object[] updatedElements);

	/**
	 * Clears the structures used for storing the results.
	 */
	void clear();

	/**
	 * Filters the results using a given filter string and a filter categories
	 * @param filterTextObject - holds the detailed filter
	 * @param categoryFilter - category style filtering
	 * @return  true if the results were actually filtered false otherwise
	 */
	boolean filter(TextFilterObject filterTextObject,ISerchResultCategoryFilter categoryFilter);

	/**
	 * @return the number of results displayed.
	 */
	int getDisplayed();

	/**
	 * @return the total number of results found.
	 */
	int getTotal();

	/**
	 * Returns <code>true</code> if one of the GUI filters was applied. This is needed for
	 * the status message.
	 */
	boolean isGuiFiltered();

	/**
	 * @return the elements matching the text filter
	 */
	HashSet<Object> getMatchedBold();

	/**
	 * 
	 * @return the number of exact and potential matches displayed for the given resource
	 */
	ExactAndPotentialMatchesPerResourcePair getDisplayedPerResource(IResource resource);
}
