/*
 * Runnable that wraps one mouse event as a click event and hands it to every listener in the given
 * set, in the set's iteration order. When debugging is on, the hit-detection step and the listener
 * loop are each timed under their own keys.
 */
package ro.evvono.dvt.diagrams.wave.draw.handlers;

import java.util.Set;

import org.eclipse.swt.events.MouseEvent;

import ro.evvono.dvt.diagrams.DConstants;
import ro.evvono.dvt.draw.debug.DDebug;

public class WMouseEventProcessor implements Runnable {

	private final MouseEvent mouseEvent;
	private final Set<WClickListener> listeners;
	private final DDebug debug;
	
	public WMouseEventProcessor(MouseEvent mouseEvent, Set<WClickListener> listeners, DDebug debug) {
		this.mouseEvent = mouseEvent;
		this.listeners = listeners;
		this.debug = debug;
	}
	
	@Override
	public void run() {

		if (DConstants.DEBUG) {
        	debug.startTimer("mouse/hit/time/detection");
		}
        detectHit();
        if (DConstants.DEBUG) {
        	debug.endTimer("mouse/hit/time/detection");
        }
        
        // All listeners share this one wrapped event.
        WClickEvent event = new WClickEvent(mouseEvent);
		
        if (DConstants.DEBUG) {
        	debug.startTimer("mouse/hit/time/listeners");
        }
		// The result of detectHit is not checked, so the listeners run whatever it returns.
		for (WClickListener listener: listeners) {
			listener.handleEvent(event);
		}
		if (DConstants.DEBUG) {
        	debug.endTimer("mouse/hit/time/listeners");
        }
	}
	
	/**
	 * Hit detection is not performed for the wave viewer.
	 * 
	 * @return always <code>true</code>
	 */
	protected boolean detectHit() {
		return true;
	}

	
}
