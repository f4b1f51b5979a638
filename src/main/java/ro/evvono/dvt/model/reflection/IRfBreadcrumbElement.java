/*
 * Minimal element view for breadcrumbs: a name and its enclosing scope.
 */
package ro.evvono.dvt.model.reflection;

public interface IRfBreadcrumbElement {
	String getName();
	IRfScopeElement getEnclosingScope();
}
