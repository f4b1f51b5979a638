/*
 * Mutable holder for one precompiled library's database location and timing figures; only
 * loadEndTime is atomic, and the others are plain public fields.
 */
package ro.evvono.dvt.precompiled;

import java.util.concurrent.atomic.AtomicLong;

public class PrecompiledDbStats {

	public long totalLibTime;
	public long persistenceTime;
	public long copyReflectionTime;
	public String dbLocation;
	public long loadStartTime;
	public AtomicLong loadEndTime = new AtomicLong();

	public PrecompiledDbStats() {
	}

	public PrecompiledDbStats(String dbLocation) {
		this.dbLocation = dbLocation;
	}
}
