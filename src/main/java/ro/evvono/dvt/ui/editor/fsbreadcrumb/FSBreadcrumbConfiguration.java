/*
 * Holds the wrapper given at construction and returns it unchanged from getElement; nothing else
 * is configured here.
 */
package ro.evvono.dvt.ui.editor.fsbreadcrumb;

import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbConfiguration;

public class FSBreadcrumbConfiguration extends AbstractBreadcrumbConfiguration {

	private FSBCResourceWrapper element;

	public FSBreadcrumbConfiguration(FSBCResourceWrapper oldSelectedElement) {
		this.element = oldSelectedElement;
	}
	
	@Override
	public FSBCResourceWrapper getElement() {
		return element;
	}
	
}
