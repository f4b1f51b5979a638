package ro.evvono.dvt.ui.editor.breadcrumb;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * LabelProvider class for Breadcrumb Item input element. Must be implemented inside BreadcrumbItem when an input label is required
 *
 * */
public abstract class BCInputLabelProvider extends LabelProvider {

	/**
	 * Returns the label text of the given element.
	 *
	 * @param elem
	 *            Object
	 * @return String
	 */
	@Override
	public abstract String getText(Object elem);

	/**
	 * Returns the image of the given element.
	 *
	 * @param obj
	 *            Object
	 * @return Image
	 */
	@Override
	public abstract Image getImage(Object obj);

	/**
	 * Returns the foreground color of the given element.
	 *
	 * @param element
	 *            Object
	 * @return Color
	 */
	public abstract Color getForeground(Object element);

	/**
	 * Returns the background color of the given element.
	 *
	 * @param element
	 *            Object
	 * @return Color
	 */
	public abstract Color getBackground(Object element);

}
