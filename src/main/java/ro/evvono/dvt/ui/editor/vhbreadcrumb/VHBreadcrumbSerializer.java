/*
 * Abstract VH subtype of IBreadcrumbSerializer that adds no members of its own.
 */
package ro.evvono.dvt.ui.editor.vhbreadcrumb;

import ro.evvono.dvt.ui.editor.breadcrumb.IBreadcrumbSerializer;

public abstract class VHBreadcrumbSerializer extends IBreadcrumbSerializer{

}
