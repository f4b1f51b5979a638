/*
 * Holds where build report output goes (the console, a file at logLocation, or both), plus a
 * finished-reading flag kept in an AtomicBoolean so one thread can set it while another polls it.
 */
package ro.evvono.dvt.buildconfig;

import java.util.concurrent.atomic.AtomicBoolean;

public class BuildReportPrefs {

	public boolean toConsole;
	public boolean toFile;
	public String logLocation = "";
	private AtomicBoolean finishedReading;

	public BuildReportPrefs(boolean toConsole, boolean toFile, String logLocation) {
		this.toConsole = toConsole;
		this.toFile = toFile;
		this.logLocation = logLocation;
		finishedReading = new AtomicBoolean(false);
	}

	@Override
	public String toString() {
		return "[" + "toConsole=" + toConsole + ", toFile=" + toFile + ", logLocation=" + logLocation + "]";
	}

	public boolean getFinishedReading() {
		return finishedReading.get();
	}

	public void setFinishedReading(boolean finishedReading) {
		this.finishedReading.set(finishedReading);
	}

}
