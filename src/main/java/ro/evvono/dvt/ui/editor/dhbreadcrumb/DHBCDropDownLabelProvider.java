/*
 * Gives drop-down entries of the design hierarchy breadcrumb the same text and icon as the design
 * hierarchy view. Each ElementPath is converted to its elaboration form, mapped to a tree path in
 * the editor's project, and handed to a new DVTDHLabelProvider. The root path, non-path elements
 * and a missing editor get empty text or no image.
 */
package ro.evvono.dvt.ui.editor.dhbreadcrumb;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.breadcrumb.BCDropDownLabelProvider;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTDHLabelProvider;

/**
 * An implementation for labels and images, for the drop-down menu in the design hierarchy breadcrumb
 *
 */
public class DHBCDropDownLabelProvider extends BCDropDownLabelProvider {
	
	private IDVTBreadcrumbHost editor = null;
	
	/**
	 * Constructor
	 * 
	 * @param editor The editor which contains the hierarchy breadcrumb
	 */
	public DHBCDropDownLabelProvider(IDVTBreadcrumbHost editor) {
		this.editor = editor;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object element) {
		try {
			if (editor == null) {
				return "";
			}
			if (!(element instanceof ElementPath)) {
				return "";
			}
			// Any element equal to $ROOT_NAME_PATH counts as the root and is shown with a blank
			// label.
			if (ElementPath.$ROOT_NAME_PATH.equals(element)) {
				return "";
			}
			// A new DVTDHLabelProvider is created on each call, so no label provider state is
			// shared between entries.
			return new DVTDHLabelProvider().getText(TreePathUtils.computeTreePathFromBreadrumbElementPath(((ElementPath)element).toElaborationForm(), editor.getProject()));
			
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
			return "";
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	@Override
	public Image getImage(Object element) {
		try {
			if (editor == null) {
				return null;
			}
			if (!(element instanceof ElementPath)) {
				return null;
			}
			if (ElementPath.$ROOT_NAME_PATH.equals(element)) {
				return null;
			}
			Object input = TreePathUtils.computeTreePathFromBreadrumbElementPath(((ElementPath)element).toElaborationForm(), editor.getProject());
			return new DVTDHLabelProvider().getImage(input);
		} catch (RuntimeException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}
}
