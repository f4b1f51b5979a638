/*
 * Adapter factory that returns one shared SearchPageScoreComputer for every object and requested
 * type; getAdapterList declares only ISearchPageScoreComputer.
 */
package ro.evvono.dvt.ui.search;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.search.ui.ISearchPageScoreComputer;

public class SearchPageFactory implements IAdapterFactory {

	protected SearchPageScoreComputer c = new SearchPageScoreComputer();

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		return c;
	}

	public Class<?>[] getAdapterList() {
		Class[] classes = {ISearchPageScoreComputer.class};
		return classes;
	} 
   
}
