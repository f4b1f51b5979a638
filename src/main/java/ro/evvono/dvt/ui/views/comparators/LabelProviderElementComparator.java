package ro.evvono.dvt.ui.views.comparators;

import java.util.Comparator;

import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.BasicElementWrapper;

/**
 * Comparator that uses the label provider to produce the string representation of an element
 * and then compares these 2 strings
 * 
 * Note that this comparator works on IRfNamedElement's instead of  IDVTElementWrapper's
 */
public class LabelProviderElementComparator implements Comparator<IRfNamedElement> {
	/**
	 * Must be set by the constructor; a null provider throws on the first compare.
	 */
	private ILabelProvider fLabelProvider=null;
	private boolean fIgnoreCase=true;
	
	public LabelProviderElementComparator(ILabelProvider labelProvider, boolean ignoreCase) {
		fLabelProvider=labelProvider;
		fIgnoreCase=ignoreCase;
	}

	@Override
	public int compare(IRfNamedElement w1, IRfNamedElement w2) {
		// Each element is wrapped anew on every compare so the label provider sees the same
		// wrapper type the views use.
		String text1=fLabelProvider.getText(new BasicElementWrapper(w1));
		// A null label is treated as empty, so unlabelled elements sort before labelled ones.
		if (text1==null) text1="";
		
		String text2=fLabelProvider.getText(new BasicElementWrapper(w2));
		if (text2==null) text2="";
		
		// With ignoreCase, "abc" and "ABC" compare equal and their order is left to the sort.
		return fIgnoreCase?
				text1.compareToIgnoreCase(text2):
				text1.compareTo(text2);
	}


}
