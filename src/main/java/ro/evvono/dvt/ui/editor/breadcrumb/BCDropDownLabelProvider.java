package ro.evvono.dvt.ui.editor.breadcrumb;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label Provider for different TreeViewers and TableViewers inside Breadcrumb.
 * */
public abstract class BCDropDownLabelProvider extends ColumnLabelProvider {

	/**
	 * Text and image are redeclared abstract so each drop-down must provide its own labels instead
	 * of the inherited defaults.
	 */
	@Override
	public abstract String getText(Object elem);

	@Override
	public abstract Image getImage(Object obj);

}
