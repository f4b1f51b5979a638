package ro.evvono.dvt.ui.waveviewer;

/**
 * Common interface for events which appear in a list of events
 * in the whole file for a certain signal.
 * <p>
 * Because an event can be a new value for a signal at a greater time
 * and also a time change (which has a similar structure to a signal event),
 * the below methods will combine the 2 ideas (time and value for that time).
 */
public interface TimeEvent
{
	/**
	 * @return the time
	 */
	public long getTime();

	/**
	 * @return the value
	 */
	public String getValue();

	/**
	 * Clean the event's elements
	 */
	public void deepClean();
}
