/*
 * Moves element wrappers whose label matches a pattern ahead of those that don't. The label
 * provider supplies each label, and ViewsUtils does the camel-case-or-regex matching.
 */
package ro.evvono.dvt.ui.views.comparators;

import java.util.Comparator;

import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Comparator that makes the elements to be promoted on the top of the list
 * 
 * The elements are promoted after a matcher pattern
 */
public class PromoteComparator implements Comparator<IDVTElementWrapper> {
	
	private ILabelProvider fLabelProvider=null;
	private StringMatcher fPromoteMatcher=null;
	
	public PromoteComparator(StringMatcher promoteMatcher, ILabelProvider labelProvider) {
		fLabelProvider=labelProvider;
		fPromoteMatcher=promoteMatcher;
	}

	@Override
	public int compare(IDVTElementWrapper w1, IDVTElementWrapper w2) {
		// Without a matcher every pair compares equal, so a stable sort leaves the order
		// unchanged.
		if (fPromoteMatcher==null) {
			return 0;
		}

		boolean promoteP1=false;
		boolean promoteP2=false;
		
		String text1=fLabelProvider.getText(w1);
		String text2=fLabelProvider.getText(w2);
		promoteP1=ViewsUtils.matchCamelCaseOrRegex(fPromoteMatcher,text1);
		promoteP2=ViewsUtils.matchCamelCaseOrRegex(fPromoteMatcher,text2);

		// Two matches or two non-matches compare equal, so this comparator decides only the
		// promoted versus not-promoted split.
		if (promoteP1&&promoteP2) {
			return 0;
		}
		if (promoteP1) {
			return -1;
		}
		if (promoteP2) {
			return 1;
		}
		
		return 0;
		
	}

}
