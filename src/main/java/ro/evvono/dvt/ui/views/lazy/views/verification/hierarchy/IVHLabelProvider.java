/*
 * Supplies display text and an image for a tree element.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import org.eclipse.swt.graphics.Image;

public interface IVHLabelProvider {

	public String getText(Object element);

	public Image getImage(Object element);

}
