package ro.evvono.dvt.statistics;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTProfilingUtils;
import ro.evvono.dvt.utils.MemUtils;

/**
 * Base class that collects statistical data about projects.
 */
public abstract class StatisticsUtilProviderBase {

	/**
	 * Printed in place of a value that would need a division by zero, such as lines/sec when the
	 * build duration is 0.
	 */
	protected static final String UNKNOWN_METRIC_VALUE = "N/A";
	protected static final String LINE_SERPARATOR = System.getProperty("line.separator");

	protected StatisticsPreferenceModel fSpm;
	protected IProgressMonitor fProgressMonitor;

	private ArrayList<Metric> fMetrics;

	/**
	 * init must run first; fMetrics is null before init and after clean.
	 */
	public void createAndAddMetrics(Info info) {
		fMetrics.addAll(info.getMetrics());
	}

	public void createAndAddMetric(String metricName, long metricValue) {
		fMetrics.add(new Metric.LongMetric(metricName, metricValue));
	}

	public void createAndAddMetric(String metricName, String metricValue) {
		fMetrics.add(new Metric.StringMetric(metricName, metricValue));
	}

	public void createAndAddMetric(String metricName) {
		fMetrics.add(new Metric.SimpleMetric(metricName));
	}

	public void addMetrics(ArrayList<Metric> addMetrics) {
		if (addMetrics != null) {
			fMetrics.addAll(addMetrics);
		}
	}

	public void addSeparator() {
		fMetrics.add(new Metric.SeparatorMetric());
	}

	public void init() {
		fMetrics = new ArrayList<>();
	}

	public void clean() {
		fMetrics = null;
	}

	/**
	 * Converts the given string into a String formatted with underlining
	 * characters on the following line.
	 * 
	 * @param text
	 *            The text to write as underlined
	 * @return The underlined text.
	 */
	private static String convertToHeading(String text) {
		StringBuilder result = new StringBuilder();
		result.append(text + LINE_SERPARATOR);

		for (int i = 0; i < text.length(); ++i) {
			result.append('=');
		}

		return result.toString();
	}

	/**
	 * Collects common, per-project statistics. Currently these are system
	 * information and the IProject name.
	 * 
	 * @param project
	 *            IProject to get the information from
	 * @param spm
	 *            StatisticsPreferenceModel
	 * @return A string containing common statistical info about the given
	 *         IProject.
	 * 
	 * @see ro.evvono.dvt.statistics.StatisticsUtilProviderBase#createAndAddMetrics(Info)
	 */
	public static String getCommonStatistics(IProject project, StatisticsPreferenceModel spm) {
		StringBuilder result = new StringBuilder();

		// convertToHeading underlines with one '=' per character, so "General statistics" gets 18
		// '=' on the next line.
		result.append(convertToHeading("General statistics") + LINE_SERPARATOR + LINE_SERPARATOR); //$NON-NLS-1$
		result.append("Project name : \"" + project.getName() + "\"" + LINE_SERPARATOR);

		// Only system details are optional. Project name and load info are always written.
		if (spm.isCollectSystemInfo()) {
			result.append("OS information : " + DVTProfilingUtils.sysInfo() + LINE_SERPARATOR);
			result.append("CPU information : " + DVTProfilingUtils.cpuInfo() + LINE_SERPARATOR);
			result.append("Memory information : " + DVTProfilingUtils.memInfo() + LINE_SERPARATOR);
		}

		result.append("Load information : " + DVTProfilingUtils.loadInfo() + LINE_SERPARATOR);

		return result.toString();
	}

	/**
	 * Collects statistical data for the given IProject.
	 * 
	 * @param project
	 *            The IProject to collect statistical data from
	 * @param progressMonitor
	 *            Progress monitor for the task
	 * @return The text to be logged for the IProject.
	 */
	public String getStatistics(IProject project, IProgressMonitor progressMonitor, StatisticsPreferenceModel spm) {
		// Builds the metric list, renders it, and then calls clean. Any metric added after this
		// returns causes a NullPointerException until init runs again.
		fSpm = spm;

		collectSpecificStatistics(project, progressMonitor);

		StringBuilder result = new StringBuilder(""); //$NON-NLS-1$

		for (Metric metric : fMetrics) {
			if (metric instanceof Metric.SeparatorMetric) {
				result.append(LINE_SERPARATOR);
				continue;
			}
			// A SimpleMetric has a name only and prints as a bare line. It is used for headings.
			if (metric instanceof Metric.SimpleMetric) {
				result.append(metric.name + LINE_SERPARATOR);
				continue;
			}
			// Example of the rendered form: "Nof Files : 12".
			result.append(metric.name + " : " + metric.getStringValue() + LINE_SERPARATOR); //$NON-NLS-1$
		}

		clean();
		return result.toString();
	}

	/**
	 * Collects specific IProject information. Child classes should implement
	 * their own methods.
	 * 
	 * @param project
	 * @param progressMonitor
	 * @see #createAndAddMetrics(Info) #createAndAddMetric(String, long)
	 * 
	 */
	protected void collectSpecificStatistics(IProject project, IProgressMonitor progressMonitor) {

		// A null monitor is allowed; setCurrentTask then always reports that the task was not
		// cancelled.
		fProgressMonitor = progressMonitor;

		setCurrentTask("Initializing ...", false);
		init();

		// Added right after init, so the heading is printed even when the project is missing or
		// the task is cancelled.
		createAndAddMetric(LINE_SERPARATOR + LINE_SERPARATOR + convertToHeading(heading()) + LINE_SERPARATOR);

		IRfSingleLangProject rfProject = getRfProject(project);
		if (rfProject == null) {
			// On early returns the metrics gathered so far are still rendered by getStatistics.
			return;
		}

		long lastFullBuildDuration = rfProject.getLastFullBuildDuration();
		long lastFullBuildMemoryAllocation = rfProject.getLastFullBuildMemoryAllocation();

		if (!setCurrentTask("Collecting performance statistics ...", false)) {
			return;
		}
		createAndAddMetric("Full Build Duration (sec)", lastFullBuildDuration);

		if (MemUtils.COLLECT_STATS) {
			createAndAddMetric("Full Build Memory (MB)", lastFullBuildMemoryAllocation);
		} else {
			createAndAddMetric("Full Build Memory (MB)",
					"Set $DVT_COLLECT_MEMORY_STATISTICS" + " to 'true' for memory statistics.");
		}

		if (!setCurrentTask("Collecting file statistics ...", true)) {
			return;
		}
		FileInfoWrapper fileStatistics = collectFileStatistics(rfProject);
		if (fileStatistics == null) {
			return;
		}

		addSeparator();

		createAndAddMetric("Nof Files", fileStatistics.allNofFiles);
		createAndAddMetric("Nof Lines", fileStatistics.total.totalNofLines);
		createAndAddMetric("Nof Code Lines", fileStatistics.total.codeNofLines);
		// Integer division, so the result is truncated. For example, 1000 code lines in 3 sec
		// gives 333.
		createAndAddMetric("Nof Code Lines/sec",
				lastFullBuildDuration == 0 ? UNKNOWN_METRIC_VALUE
						: "" + fileStatistics.total.codeNofLines / lastFullBuildDuration);
		createAndAddMetric("Nof Code Chars", fileStatistics.total.codeNofChars);
		createAndAddMetric("Nof Comment Lines", fileStatistics.total.commentNofLines);
		createAndAddMetric("Nof Empty Lines", fileStatistics.total.emptyNofLines);

		if (fileStatistics.minFile != null) {
			createAndAddMetric("Min File Size (lines)", fileStatistics.minFile.totalNofLines);
			createAndAddMetric("Min File Name", fileStatistics.minFile.getName());
		}

		if (fileStatistics.maxFile != null) {
			createAndAddMetric("Max File Size (lines)", fileStatistics.maxFile.totalNofLines);
			createAndAddMetric("Max File Name", fileStatistics.maxFile.getName());
		}

		// The float division followed by rounding gives the nearest integer. For example, 10 lines
		// over 4 files gives 3.
		createAndAddMetric("Average File Size",
				fileStatistics.allNofFiles == 0 ? UNKNOWN_METRIC_VALUE
						: "" + Math.round((float) fileStatistics.total.totalNofLines / fileStatistics.allNofFiles));
		createAndAddMetric(
				"Average Line Size (chars)",
				fileStatistics.total.codeNofLines == 0 ?
						UNKNOWN_METRIC_VALUE :
						"" + Math.round((float) fileStatistics.total.codeNofChars / fileStatistics.total.codeNofLines));
	}

	/**
	 * Aggregates the file statistics of all non-filtered compiled files.
	 * 
	 * @param rfProject
	 * @return the aggregated statistics, or null if the task was cancelled
	 */
	private FileInfoWrapper collectFileStatistics(IRfSingleLangProject rfProject) {
		// Each file is counted once per occurrence in this list.
		List<ParserPath> allFiles = getCompiledParserPaths(rfProject);

		FileInfoWrapper result = new FileInfoWrapper();
		for (ParserPath fileName : allFiles) {

			// Checked before the filter test, so cancellation is also noticed while skipping
			// filtered files.
			if (!setCurrentTask("Collecting file statistics for " + fileName + " ...", false)) {
				return null;
			}

			if (isFiltered(fileName.path)) {
				continue;
			}

			result.allNofFiles++;

			// compute fileInfo
			FileInfo fileInfo = computeFileInfo(fileName.path);

			if (result.minFile != null) {
				// The strict comparison keeps the first file seen when several files tie for the
				// minimum or maximum.
				if (result.minFile.totalNofLines > fileInfo.totalNofLines) {
					result.minFile = fileInfo;
				}
			} else {
				result.minFile = fileInfo;
			}

			if (result.maxFile != null) {
				if (result.maxFile.totalNofLines < fileInfo.totalNofLines) {
					result.maxFile = fileInfo;
				}
			} else {
				result.maxFile = fileInfo;
			}

			result.total.totalNofLines += fileInfo.totalNofLines;
			result.total.commentNofLines += fileInfo.commentNofLines;
			result.total.codeNofLines += fileInfo.codeNofLines;
			result.total.emptyNofLines += fileInfo.emptyNofLines;
			result.total.codeNofChars += fileInfo.codeNofChars;
		}
		return result;
	}

	/**
	 * Sets the current task name.
	 * 
	 * @param name
	 *            The task name
	 * @param increment
	 *            If this is set, the task's progress will be incremented
	 * @return True if the task status was set successfully, false if the task
	 *         was cancelled.
	 */
	protected boolean setCurrentTask(String name, boolean increment) {
		// With no monitor there is nothing to report or cancel.
		if(fProgressMonitor==null) {
			return true;
		}
		
		if (fProgressMonitor.isCanceled()) {
			return false;
		}

		fProgressMonitor.setTaskName(name);
		if (increment) {
			// Only the file-statistics phase calls this with increment set to true, so it advances
			// the monitor by one unit per call.
			fProgressMonitor.worked(1);
		}

		return true;
	}

	protected abstract boolean isFiltered(Object object);

	/**
	 * Checks if any element in l is filtered -- in which case the entire list
	 * is considered filtered.
	 * 
	 * @param l
	 *            The list
	 * @return true if is filtered
	 */
	protected boolean isFiltered(List<?> l) {
		if (l == null) {
			return true;
		}
		for (Object obj : l) {
			if (isFiltered(obj)) {
				return true;
			}
		}
		return false;
	}

	public abstract String getNature();

	protected abstract String heading();

	protected abstract IRfSingleLangProject getRfProject(IProject iproj);

	protected abstract List<ParserPath> getCompiledParserPaths(IRfSingleLangProject rfProject);

	protected abstract FileInfo computeFileInfo(String path);

	/**
	 * total starts from a FileInfo built with the "N/A" marker. Its counters are then summed over
	 * all files that were not filtered.
	 */
	private static class FileInfoWrapper {

		public int allNofFiles;
		public FileInfo total;
		public FileInfo minFile;
		public FileInfo maxFile;

		public FileInfoWrapper() {
			total = new FileInfo(UNKNOWN_METRIC_VALUE);
		}
	}
}
