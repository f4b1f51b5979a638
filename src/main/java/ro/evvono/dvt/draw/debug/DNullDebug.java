/*
 * No-op DDebug that discards every logged value and timer call, for use wherever a debug sink is
 * required but nothing should be recorded.
 */
package ro.evvono.dvt.draw.debug;

public class DNullDebug implements DDebug {
	
	@Override
	public void log(String id, String description) {}
	
	@Override
	public void log(String id, double value) {}
	
	@Override
	public void log(String id, long value) {}
	
	@Override
	public void startTimer(String id) {}
	
	@Override
	public void endTimer(String id) {}
	
	@Override
	public void clear(String id) {}
}
