package ro.evvono.dvt.ui.search;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.TextSearchQueryProvider;
import org.eclipse.ui.IWorkingSet;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.util.RfGUIReferencesUtils;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Base provider for search queries.
 */
abstract public class BaseSearchQueryProvider extends TextSearchQueryProvider {
	/**
	 * The title used when the element's kind name is null or empty.
	 */
	private static final String ELEMENT_STRING = "Element"; //$NON-NLS-1$

	/**
	 * Return the search string title.
	 * 
	 * @return the title of search pane; e.g. for e is: Definition;
	 */
	abstract protected String  getSearchType();

	/**
	 * Return the search string title.
	 * 
	 * @param element
	 *            dependent on the project language of selected element a
	 *            different search string can be constructed; e.g. 'function'
	 *            keyword for e files and 'FUNCTION' for vhdl
	 * @return the title of search pane; e.g. for e is: Definition;
	 */
	protected String getSearchType(IRfNamedElement element) {
		// Null elements and ISearchQueryElement instances use the subclass title. Any other
		// element uses its kind name with the first letter upper-cased, e.g. "function" becomes
		// "Function".
		if (element != null && !(element instanceof ISearchQueryElement)) {
			String kindName =  element.getKindName();
			if (kindName != null && !kindName.isEmpty())
				return (new StringBuilder(kindName.substring(0,1).toUpperCase())).append(kindName.substring(1)).toString();
			else
				return ELEMENT_STRING;
		} else {
			return getSearchType();
		}
	}


	/**
	 * Compute the project in which the search should take place.
	 *
	 * @param element
	 *            the element from which we want to derive the project
	 * @param input
	 *            {@link TextSearchInput} used to get the project if input is a
	 *            TextSearchPageInput
	 * @return the {@link IProject} determined, or null
	 */
	protected IProject getProject(IRfNamedElement element, TextSearchInput input) {
		// The project is resolved in this order: the project chosen on the search page, then the
		// scope root for query elements, then the element's own project, then the Project Explorer
		// selection. Any exception is logged and gives null.
		try {
			// project possible choices: the one computed by TextSearchPage
			if (input instanceof TextSearchPageInput) {
				if (((TextSearchPageInput) input).getProject() != null)
					return ((TextSearchPageInput) input).getProject();
			}

			if (element == null)
				return null;

			if (element instanceof ISearchQueryElement) {
				// A query element gets a project only when the scope has exactly one root and that
				// root is a project. Otherwise it returns null, without falling back to the
				// Project Explorer selection.
				if (input != null && input.getScope() != null
						&& input.getScope().getRoots() != null
						&& input.getScope().getRoots().length == 1
						&& input.getScope().getRoots()[0] instanceof IProject) {
					return (IProject) input.getScope().getRoots()[0];
				} else
					return null;
			}

			// project correct
			IRfSingleLangProject rfProject = element.getRfProject();
			if (rfProject != null) {
				return rfProject.getProject();
			}

			// last resort: derive the selected project from Project Explorer
			IProject selectedProject = RfGUIReferencesUtils.getSelectedProject();
			return selectedProject;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}


	/**
	 * Force the implementation of this class. Implementations are useful only
	 * if they return something else than null
	 *
	 * @param searchForString
	 *            the searched string
	 * @return null, as the search result is not my responsibility
	 */
	@Override
	public ISearchQuery createQuery(String searchForString) {
		// Subclasses must override this to produce a query. This base version always returns null.
		return null;
	}
	/**
	 * Force the implementation of this class. Implementations are useful only
	 * if they return something else than null
	 *
	 * @param selectedText
	 *            the searched string
	 * @return null, as the search result is not my responsibility
	 */
	public ISearchQuery createQuery(String selectedText, IResource[] resources) {
		return null;
	}
	/**
	 * Force the implementation of this class. Implementations are useful only
	 * if they return something else than null
	 *
	 * @param selectedText
	 *            the searched string
	 * @return null, as the search result is not my responsibility
	 */
	public ISearchQuery createQuery(String selectedText, IWorkingSet[] workingSet) {
		return null;
	}

}
