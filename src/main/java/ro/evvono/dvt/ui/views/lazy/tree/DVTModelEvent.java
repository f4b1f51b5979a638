/*
 * Carries one DVTModelEventType to model-state listeners; the type is set once, in the
 * constructor.
 */
package ro.evvono.dvt.ui.views.lazy.tree;

public class DVTModelEvent {

	private DVTModelEventType eventType;
	
	public DVTModelEvent(DVTModelEventType eventType) {
		this.eventType = eventType;
	}
	
	public DVTModelEventType getEventType() {
		return eventType;
	}
	
}
