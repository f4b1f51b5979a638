/*
 * Combines element filters so that an element passes when any added filter accepts it, while enum
 * elements stay allowed only if every filter allows them, and the result limit is the smallest
 * filter limit.
 */
package ro.evvono.dvt.model.reflection;

import java.util.ArrayList;
import java.util.List;

public class RfElementFilterOrList implements IRfElementFilter {

	private List<IRfElementFilter> listFilters = new ArrayList<IRfElementFilter>();
	
	public void addElementFilter(IRfElementFilter elementFilter) {
		if (elementFilter!=null)
			listFilters.add(elementFilter);
	}

	/**
	 * With no filters added, every element is rejected.
	 */
	@Override
	public boolean validElement(IRfNamedElement rfResult) {
		for (IRfElementFilter filter:listFilters) {
			if (filter.validElement(rfResult))
				return true;
		}
		return false;
	}

	@Override
	public boolean allowEnumElement() {
		for (IRfElementFilter filter:listFilters) {
			if (!filter.allowEnumElement())
				return false;
		}
		return true;
	}

	@Override
	public int resultMaxSize() {
		int max = Integer.MAX_VALUE;
		for (IRfElementFilter filter:listFilters) {
			max = Math.min(max, filter.resultMaxSize());
		}
		return max;
	}
}
