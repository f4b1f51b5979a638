/*
 * Wraps an SWT mouse event so that click listeners can read its position, button and modifier
 * state without handling the raw event.
 */
package ro.evvono.dvt.diagrams.wave.draw.handlers;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

public class WClickEvent {
	private final MouseEvent event;
	
	public WClickEvent(MouseEvent event) {
		this.event = event;
	}
	
	public Point getPoint() {
		return new Point(event.x, event.y);
	}
	
	public int getButton() {
		return event.button;
	}
	
	public int getStateMask() {
		return event.stateMask;
	}
}
