/*
 * Callback that receives each wrapped click event handed out by the mouse event processor.
 */
package ro.evvono.dvt.diagrams.wave.draw.handlers;

public interface WClickListener {
	public void handleEvent(WClickEvent event);
}
