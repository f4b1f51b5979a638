/*
 * Orders element wrappers by the fully qualified class name of the model element each one wraps,
 * placing null wrappers and wrappers without a model element after all others.
 */
package ro.evvono.dvt.ui.views.comparators;

import java.util.Comparator;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Comparator that compares two elements by the namne of their class
 * 
 */
public class ClassComparator implements Comparator<IDVTElementWrapper> {
	
	public int compare(IDVTElementWrapper o1, IDVTElementWrapper o2) {
		if (o1==null && o2==null) return 0;
		if (o1==null) return +1;
		if (o2==null) return -1;
		
		Object re1=o1.getRfElement();
		Object re2=o2.getRfElement();
				
		if (re1==null && re2==null) return 0;
		if (re1==null) return +1;
		if (re2==null) return -1;
		
		return re1.getClass().getName().compareTo(re2.getClass().getName());
	}	
}
