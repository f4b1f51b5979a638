package ro.evvono.dvt.exploratory;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.reportissue.ThreadDumpCollectorConstants;

/**
 * This is the superclass of XPLUtil.
 */
public abstract class XPLUtilCommon {

	/**
	 * SimpleDateFormat is not thread-safe, so this shared instance should not be used from several
	 * threads at once.
	 */
	private SimpleDateFormat dateHourFormat = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");

	public abstract void fullBuild(AtomicBoolean buildDone, IProject selectedProject);

	/**
	 * Get the path for future log files
	 *
	 * @param addTimestamp {@code true} if we are to add timestamp to the log path
	 */
	public String getLogDirectoryPath(boolean addTimestamp) {
		// Creates the directory on demand; a mkdirs failure is not checked and the path is
		// returned anyway.
		String logDirectoryPath = ThreadDumpCollectorConstants.getOutputDirectory() + File.separator + "exploration_logs";
		File logDirectory = new File(logDirectoryPath);
		if (!logDirectory.exists()) {
			logDirectory.mkdirs();
		}
		// With a timestamp the result is a path such as
		// ".../exploration_logs/2024.01.02.10.30.00". Without one it ends in a separator.
		return logDirectoryPath + File.separator
				+ (addTimestamp ? dateHourFormat.format(new Timestamp(System.currentTimeMillis())) : "");
	}
}
