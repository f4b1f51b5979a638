/*
 * Callback for clicks on a DCanvas. DClickHandler calls it on its worker thread, not the UI
 * thread.
 */
package ro.evvono.dvt.draw.handlers;

public interface DClickListener {
	
	public void handleEvent(DClickEvent event);
}
