/*
 * Keyed debug sink that records string, double or long values and starts, ends or clears named
 * timers.
 */
package ro.evvono.dvt.draw.debug;

public interface DDebug {
	public void log(String key, String value);

	public void log(String key, double value);

	public void log(String key, long value);

	public void startTimer(String key);

	public void endTimer(String key);

	public void clear(String key);
}
