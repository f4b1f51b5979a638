/*
 * Turns a List of ExternalToolsPattern into an array for a structured viewer, keeping the list
 * order. It reacts to no input changes and holds no resources to dispose.
 */
package ro.evvono.dvt.externaltools.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

import ro.evvono.dvt.externaltools.ExternalToolsPattern;

public class ExternalToolsContentProvider implements IStructuredContentProvider{

	@Override
	public Object[] getElements(Object input) {
		@SuppressWarnings("unchecked")
        List<ExternalToolsPattern> inputList = (List<ExternalToolsPattern>)input;

		List<ExternalToolsPattern> filters  = new ArrayList<ExternalToolsPattern>();
		// The elements are copied one by one, so a list of three patterns yields a three-element
		// array in the same order.
		for(int i  = 0; i<inputList.size(); i++)
		{
			ExternalToolsPattern builderFilter = inputList.get(i);
			filters.add(builderFilter);

		}
		return filters.toArray(new ExternalToolsPattern[filters.size()]);
		
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public void dispose() {
	}

}
