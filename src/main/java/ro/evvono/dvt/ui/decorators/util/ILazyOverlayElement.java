package ro.evvono.dvt.ui.decorators.util;

/**
 * Decorations for implementing lazy overlay should implement similar elements to this interface
 *  Their getter and setters will encapsulate all information about when a certain element should be refreshed
 */
public interface ILazyOverlayElement {
	
	/**
	 * Enumerates the status of the overlay element, if the overlay has been painted on this or no.
	 */
	public boolean NO_OVERLAY = false;
	/**
	 * These flags describe whether the element's overlay has been painted yet.
	 */
	public boolean IS_OVERLAY = true;

	/**
	 * Sets the status of the Overlay image (For example when the Decorator Job painted on this element this becomes true)
	 * ! Other Threads will not know immediately when the status changes in another thread. 
	 * ! So the GUI will not be correctly synchronized when this field is changed outside the GUI Threads 
	 */
	void setOverlayStatus(boolean overlayStatus);
	
	/**
	 * Gets the status of the Overlay image
	 */
	boolean getOverlayStatus();
	
}
