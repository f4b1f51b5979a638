/*
 * Orders element wrappers alphabetically by the text the given label provider shows for them,
 * optionally ignoring case.
 */
package ro.evvono.dvt.ui.views.comparators;

import java.util.Comparator;

import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Comparator that compares 2 elements after their string representation that is built by
 * the label provider
 * 
 */
public class LabelProviderWrapperComparator implements Comparator<IDVTElementWrapper> {
	
	private ILabelProvider fLabelProvider=null;
	private boolean fIgnoreCase=true;
	
	public LabelProviderWrapperComparator(ILabelProvider labelProvider,boolean ignoreCase) {
		fLabelProvider=labelProvider;
		fIgnoreCase=ignoreCase;
	}

	@Override
	public int compare(IDVTElementWrapper w1, IDVTElementWrapper w2) {
		String text1=fLabelProvider.getText(w1);
		// A missing label counts as empty text, so it sorts before every non-empty label.
		if (text1==null) text1="";
		
		String text2=fLabelProvider.getText(w2);
		if (text2==null) text2="";
		
		// With ignoreCase, "abc" and "ABC" compare equal; otherwise "ABC" sorts first because
		// uppercase letters have lower char values.
		return fIgnoreCase?
				text1.compareToIgnoreCase(text2):
				text1.compareTo(text2);
	}	

}
