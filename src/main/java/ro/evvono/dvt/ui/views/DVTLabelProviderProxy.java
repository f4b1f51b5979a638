/*
 * Delegates text and images to the label provider of the view contributor that DVTViewContributors
 * returns for each element and contributor type T, with the lookup repeated on every call. Most
 * methods unwrap a TreePath to its element first. Wrappers around a plain string are shown as that
 * string with the NONE image. fReferenceData reaches the contributor inside a LabelProviderInput
 * built per call.
 */
package ro.evvono.dvt.ui.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHViewContributor;

public class DVTLabelProviderProxy<T extends IDVTViewContributor> extends
		DVTBaseLabelProvider {

	/**
	 * Selects which kind of contributor is looked up for an element.
	 */
	private final Class<T> fClass;
	/**
	 * Passed unchanged to contributors in every LabelProviderInput.
	 */
	private final Object   fReferenceData;

	public DVTLabelProviderProxy(Class<T> clazz, Object referenceData) {
		this.fClass = clazz;
		this.fReferenceData = referenceData;
	}

	@Override
	public String getText(Object object) {
		String result = internalGetText(object); 
		// internalGetText returns null when no contributor is found; this turns it into an empty
		// label.
		if (result == null) {
			return "";
		}
		return result;
	}
	
	public String internalGetText(Object wrapper) {
		// a wrapper around a plain string is shown as is
		if (wrapper instanceof IDVTElementWrapper && ((IDVTElementWrapper) wrapper).getRfElement() instanceof String) {
			return ((IDVTElementWrapper) wrapper).getRfElement().toString();
		}
		
		Object element = wrapper;
		if (wrapper instanceof TreePath)
			element = ((TreePath) wrapper).getElement();

		LabelProviderInput labelProviderInput = new LabelProviderInput(element, fReferenceData);

		T viewContributor = DVTViewContributors.getInstance().getViewContributor(element, fClass);
		
		if (viewContributor == null)
			return null;
				
		// IVH contributors compute the text using the parent path
		if (viewContributor instanceof IVHViewContributor && wrapper instanceof TreePath) {
			// Uses the original path, not the unwrapped element, to supply the parent. So this
			// branch applies only when the input is a TreePath.
			return ((IVHViewContributor) viewContributor).getText(element, ((TreePath) wrapper).getParent());
		}
		
		DVTBaseLabelProvider labelProvider = viewContributor.getLabelProvider(labelProviderInput);
		
		if (labelProvider != null)
			return labelProvider.getText(element);
		else
			return "";

	}

	@Override
	public String getColumnText(Object element, int columnIndex) {

		if (element instanceof TreePath) {
			element = ((TreePath) element).getElement();
		} 
		// The string shortcut holds only for column 0; other columns of a string wrapper still go
		// through the contributor lookup.
		if (element instanceof IDVTElementWrapper && ((IDVTElementWrapper) element).getRfElement() instanceof String &&
				columnIndex == 0) {
			return ((IDVTElementWrapper) element).getRfElement().toString();
		}
		
		

		LabelProviderInput labelProviderInput = new LabelProviderInput(element, fReferenceData);

		T viewContributor = DVTViewContributors.getInstance().getViewContributor(element, fClass);

		// Unlike internalGetText, a missing contributor gives an empty string directly here.
		if (viewContributor == null)
			return "";  

		DVTBaseLabelProvider labelProvider = viewContributor.getLabelProvider(labelProviderInput);
		if (labelProvider != null) {
			return labelProvider.getColumnText(element, columnIndex);
		} else {
			return "";
		}

	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof TreePath)
			element = ((TreePath) element).getElement();
		
		if (element instanceof IDVTElementWrapper && 
				((IDVTElementWrapper) element).getRfElement() instanceof String) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}

		LabelProviderInput labelProviderInput = new LabelProviderInput(element, fReferenceData);

		T viewContributor = DVTViewContributors.getInstance().getViewContributor(element, fClass);
		// No contributor gives no image at all. A contributor without a label provider gives the
		// NONE image instead.
		if (viewContributor == null)
			return null;

		DVTBaseLabelProvider labelProvider = viewContributor.getLabelProvider(labelProviderInput);
		if (labelProvider != null) {
			return labelProvider.getImage(element);
		} else {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {

		// Unlike the other methods, a TreePath is not unwrapped here and is passed to the
		// contributor lookup as given.
		if (element instanceof IDVTElementWrapper && 
				((IDVTElementWrapper) element).getRfElement() instanceof String) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}

		LabelProviderInput labelProviderInput = new LabelProviderInput(element, fReferenceData);

		T viewContributor = DVTViewContributors.getInstance().getViewContributor(element, fClass);
		if (viewContributor == null)
			return null;

		DVTBaseLabelProvider labelProvider = viewContributor.getLabelProvider(labelProviderInput);
		if (labelProvider != null) {
			return labelProvider.getColumnImage(element, columnIndex);
		} else {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
	}

}
