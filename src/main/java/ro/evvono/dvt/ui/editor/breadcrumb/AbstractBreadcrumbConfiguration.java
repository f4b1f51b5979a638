package ro.evvono.dvt.ui.editor.breadcrumb;

import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;

/**
 * What a breadcrumb update is asked for (cursor, element, file...), handed by the host to the
 * breadcrumb utilities; each breadcrumb kind has its own subclass.
 */
public abstract class AbstractBreadcrumbConfiguration {

	/** Delay in milliseconds before the update job of the breadcrumb runs. */
	private int fUpdateDelay;

	/**
	 * 0 until set, which means the update runs without delay.
	 */
	public int getUpdateDelay() {
		return fUpdateDelay;
	}

	public void setUpdateDelay(int updateDelay) {
		fUpdateDelay = updateDelay;
	}

	/**
	 * @return the element the breadcrumb is asked to show, or null when the configuration names
	 *         none
	 */
	public IRfBreadcrumbElement getElement() {
		// Subclasses that name an element override this.
		return null;
	}
}
