package ro.evvono.dvt.ui.views.comparators;

import java.util.Comparator;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Comparator that makes the elements to be ordered after their category: 
 * elements that are not named objects first, then the named objects ordered by their kind name
 * 
 */
public class CategoryComparator implements Comparator<IDVTElementWrapper> {

	@Override
	public int compare(IDVTElementWrapper w1, IDVTElementWrapper w2) {
		Object rfElement1=w1.getRfElement();
		// Definition elements are compared by their named element, so a definition and its named
		// element fall in the same category.
		if (rfElement1 instanceof IRfDefElement) {
			rfElement1=((IRfDefElement)rfElement1).getNamedElement();
		}
		
		Object rfElement2=w2.getRfElement();
		if (rfElement2 instanceof IRfDefElement) {
			rfElement2=((IRfDefElement)rfElement2).getNamedElement();
		}

		// Two non-named elements count as equal, which keeps their relative order under a stable
		// sort.
		if ((!(rfElement1 instanceof IRfNamedElement))&&
			(!(rfElement2 instanceof IRfNamedElement))){
			return 0;
		}
		if (!(rfElement1 instanceof IRfNamedElement)) {
			return -1;
		}
		
		if (!(rfElement2 instanceof IRfNamedElement)) {
			return +1;
		}
		
		String rfKind1 = ((IRfNamedElement)rfElement1).getKindName();
		String rfKind2 = ((IRfNamedElement)rfElement2).getKindName();

		if (rfKind1==null && rfKind2==null) {
			return 0;
		}
		
		// A null kind name sorts before any non-null one, so null kinds come first among named
		// elements.
		if (rfKind1==null) {
			return -1;
		}
		
		if (rfKind2==null) {
			return +1;
		}
		
		// Kind names compare case-sensitively, so "Z" sorts before "a".
		return rfKind1.compareTo(rfKind2);
	}	
}
