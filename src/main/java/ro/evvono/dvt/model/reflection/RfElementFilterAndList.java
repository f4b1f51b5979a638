/*
 * Combines element filters so that an element passes only when every added filter accepts it; enum
 * elements are likewise allowed only if all filters allow them.
 */
package ro.evvono.dvt.model.reflection;

import java.util.ArrayList;
import java.util.List;

public class RfElementFilterAndList implements IRfElementFilter {

	private List<IRfElementFilter> listFilters = new ArrayList<IRfElementFilter>();
	
	/**
	 * Null filters are dropped here, so the loops below need no null check.
	 */
	public void addElementFilter(IRfElementFilter elementFilter) {
		if (elementFilter!=null)
			listFilters.add(elementFilter);
	}

	@Override
	public boolean validElement(IRfNamedElement rfResult) {
		for (IRfElementFilter filter:listFilters) {
			if (!filter.validElement(rfResult))
				return false;
		}
		return true;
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
		// An empty list gives Integer.MAX_VALUE, meaning no limit; filter limits of 50 and 20 give
		// 20.
		int max = Integer.MAX_VALUE;
		for (IRfElementFilter filter:listFilters) {
			max = Math.min(max, filter.resultMaxSize());
		}
		return max;
	}
}
