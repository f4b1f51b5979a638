/*
 * Base for click handlers. It holds the canvas and the listener set, and a subclass must create
 * that set before addListener or removeListener is called.
 */
package ro.evvono.dvt.draw.handlers;

import java.util.Set;

import ro.evvono.dvt.draw.DCanvas;

public abstract class DClickHandlerCommon {
	protected DCanvas canvas;
	protected Set<DClickListener> listeners;

	public void addListener(DClickListener listener) {
		listeners.add(listener);
	}

	public void removeListener(DClickListener listener) {
		listeners.remove(listener);
	}
}
