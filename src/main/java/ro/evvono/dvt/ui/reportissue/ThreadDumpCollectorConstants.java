/*
 * Extends the shared thread-dump constants with a getPlatformPrefix method.
 */
package ro.evvono.dvt.ui.reportissue;

public class ThreadDumpCollectorConstants extends ThreadDumpCollectorConstantsCommon {
	public static String getPlatformPrefix () {
		return "";
	}
}
