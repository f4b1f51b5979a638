/*
 * Extends the breadcrumb utilities with a check for whether an item is a dummy root item.
 */
package ro.evvono.dvt.ui.editor.breadcrumb;

public abstract class ThickBreadcrumbUtils extends AbstractBreadcrumbUtils {

	public abstract boolean isDummyRootItem(AbstractBreadcrumbItem item);
}
