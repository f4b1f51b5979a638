package ro.evvono.dvt.debug.core.intrp.model;

import org.eclipse.swt.graphics.Image;

/**
 * Supplies the label text and icon for a variable shown in the debug views.
 */
public interface IIntrpLabelProvider {
	/**
	 * Return the image representing the variable
	 * @return the image
	 */
	public Image getImage();
	/**
	 * Return the text representing the variable
	 */
	public String getText();
}
