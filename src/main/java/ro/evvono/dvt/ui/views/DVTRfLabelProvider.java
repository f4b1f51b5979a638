/*
 * Labels wrappers around IRfNamedElement. Text comes from getNamedElementText, the element name by
 * default. The image comes from getNamedElementImage, falling back to the element's own image, and
 * is passed through fDecorator when one is set. Any other input goes to the base provider.
 */
package ro.evvono.dvt.ui.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class DVTRfLabelProvider extends DVTBaseLabelProvider {
	@Override
	public Image getImage(Object wrapper) {
		if (!(wrapper instanceof IDVTElementWrapper)) {
			return super.getImage(wrapper);
		}
		
		Object element = ((IDVTElementWrapper)wrapper).getRfElement();
		if (!(element instanceof IRfNamedElement)) {
			return super.getImage(wrapper);
		}
		
		Image result = getNamedElementImage((IRfNamedElement) element);
		if (result == null) {
			result = ((IRfNamedElement) element).getImage();
		}

		// The decorator receives the wrapper, not the inner element.
		if (fDecorator != null) {
			return fDecorator.decorateImage(result, wrapper);
		}

		return result;
	}
	
	/**
	 * Hook for subclasses; returning null, as here, makes getImage use the element's own image.
	 */
	public Image getNamedElementImage(IRfNamedElement element ) {
		return null;
	}

	

	@Override
	public String getText(Object wrapper) {
		if (!(wrapper instanceof IDVTElementWrapper)) {
			return super.getText(wrapper);
		}
		Object element = ((IDVTElementWrapper)wrapper).getRfElement();
		if (!(element instanceof IRfNamedElement)) {
			return super.getText(wrapper);
		}
		return getNamedElementText((IRfNamedElement) element);
	}
	
	/**
	 * Subclasses may override this to change the text without repeating getText's type checks.
	 */
	public String getNamedElementText(IRfNamedElement element) {
		return element.getName();
	}

	
	
}
