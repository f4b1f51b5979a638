/*
 * Supplies label text, images and child elements for outline tree elements, plus images looked up
 * by field name.
 */
package ro.evvono.dvt.model.reflection.views;

import org.eclipse.swt.graphics.Image;

public interface IOutlineTreeViewProvider {
	public String getText(Object element);

	public Image getImage(Object element);

	public Object[] getChildren(Object element);
	
	Image getImageByFieldName(String fieldName);
}
