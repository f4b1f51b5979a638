/*
 * Per-project build output base that queues each message with a sink tag (file, console or report)
 * and holds the queue until build configuration reading has finished. After that, each print makes
 * sure the console and log-file sinks match the prefs, then asks the subclass to schedule draining
 * of the queue. The prefs are created lazily by the setters, with both outputs on and the project
 * directory as log location. clean() drops the prefs, queue, log writer and counters, so a new
 * configuration read must finish before messages flow again.
 */
package ro.evvono.dvt.builders;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.text.MessageFormat;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildReportPrefs;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemCategory;
import ro.evvono.dvt.model.problems.DVTProblemWaiver;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public abstract class DVTBuildConsoleCommon {
	public static enum MessageSink {
		FILE, CONSOLE, REPORT
	}

	/**
	 * MessageFormat puts the text at {0}, with two line separators before and after it.
	 */
	public static final String MEMORY_MONITOR_CONSOLE_WARNING_MESSAGE_FORMAT = System.lineSeparator()
			+ System.lineSeparator() + "*** Warning: {0}" + System.lineSeparator() + System.lineSeparator();
	public static final String MEMORY_MONITOR_CONSOLE_ERROR_MESSAGE_FORMAT = System.lineSeparator()
			+ System.lineSeparator() + "*** Error: {0}" + System.lineSeparator() + System.lineSeparator();
	/**
	 * Same as SECTION_FORMAT but starts a new line first, so a start section never joins the
	 * previous text.
	 */
	private static final String START_SECTION_FORMAT = System.lineSeparator() + "*** {0} ***";
	public static final String SECTION_FORMAT = "*** {0} ***";

	protected static final int MAX_ERRORS_IN_CONSOLE = 20;

	protected ro.evvono.dvt.builders.DVTMessageConsole fConsole;
	protected BuildReportPrefs fPrefs;
	/**
	 * Concurrent queue: print may run on any thread while the subclass drains messages elsewhere.
	 */
	protected ConcurrentLinkedQueue<Message> fMessageQueue = new ConcurrentLinkedQueue<Message>();

	protected BufferedWriter fLogWriter;

	/**
	 * File name of the build log file.
	 */
	public static final String BUILD_LOG_FILE_NAME = "dvt_build.log";

	/**
	 * Once set, initSinks does nothing for the rest of this object's life, because clean() never
	 * resets it; console creation stops too.
	 */
	private boolean fHasFatalPersistentError;

	protected DVTBuildReportModel fReportModel = new DVTBuildReportModel();

	protected Map<Invocation, DVTPrecompiledDatabaseRebuildConsole> fPrecompiledRebuildConsoles;

	/**
	 * Field initializers run before this body, so the maps already exist; seeding every language
	 * kind with 0 lets printWaiving add 1 without unboxing a null.
	 */
	public DVTBuildConsoleCommon() {
		for (LanguageKind lk : LanguageKind.values()) {
			fNofWaivedProblems.put(lk, 0);
			fNofErrors.put(lk, 0);
		}
	}
	protected Map<LanguageKind, Integer> fNofWaivedProblems = new EnumMap<LanguageKind, Integer>(LanguageKind.class);
	protected Map<LanguageKind, Integer> fNofErrors = new EnumMap<LanguageKind, Integer>(LanguageKind.class);

	protected static class Message {
	
		String messageText;
		MessageSink sink;
	
		public Message(String message, MessageSink sink) {
			this.messageText = message;
			this.sink = sink;
		}
	
	}
	protected IProject fProject;

	public void print(String message) {
		print(message, MessageSink.CONSOLE);
	}

	/**
	 * The message is always queued first. While prefs are missing or still being read it just
	 * waits, and the next print after buildConfigEnded flushes it, since buildConfigEnded does not
	 * schedule anything itself.
	 */
	public void print(String message, MessageSink sink) {
		fMessageQueue.add(new Message(message, sink));
		if (fPrefs == null || !fPrefs.getFinishedReading()) {
			return;
		}
	
		initSinks();
	
		scheduleProcessMessages();
	}

	public DVTBuildReportModel getReportModel() {
		return fReportModel;
	}

	protected LanguageKind getLanguageKind(DVTProblem problem) {
		DVTProblemCategory category = problem.getCategory();
		if (category == null) {
			return null;
		}
		return category.getLanguageKind();
	}

	/**
	 * Needs non-null fPrefs; print only calls it after checking that.
	 */
	protected void initSinks() {
		if (fHasFatalPersistentError) {
			return;
		}
	
		if (fConsole == null && fPrefs.toConsole) {
			createBuildConsole();
		}
	
		// A console that already exists is removed when console output is turned off.
		if (!fPrefs.toConsole) {
			removeConsole();
		}
	
		File logFile = getLogFile();
		// The writer opens once per clean cycle; FileWriter(File) truncates any earlier log. With
		// no log location, no file is used.
		if (fPrefs.toFile && fLogWriter == null && logFile != null) {
			try {
				fLogWriter = new BufferedWriter(new FileWriter(logFile));
			} catch (FileNotFoundException e) {
				if (fHasFatalPersistentError) {
					return;
				}
				fHasFatalPersistentError = true;
				DVTLogger.INSTANCE.logError(e);
			} catch (Throwable e) {
				// Only permission or read-only failures, found by their message text, stop later
				// attempts; other errors leave fLogWriter null, so the next print tries again.
				String message = e.getMessage();
				if (message != null) {
					if (message.contains("(Permission denied)") || message.contains("(Read-only file system)")) {
						// permission problems are detected by message text and treated as persistent
						if (fHasFatalPersistentError) {
							return;
						}
						fHasFatalPersistentError = true;
					}
				}
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}

	/**
	 * A problem with no category has no language kind and is neither counted nor logged.
	 */
	public void printWaiving(DVTProblem problem, DVTProblemWaiver waiver) {
		LanguageKind lk = getLanguageKind(problem);
		if (lk == null) {
			return;
		}
	
		// Keep count of waived problems
		fNofWaivedProblems.put(lk, fNofWaivedProblems.get(lk) + 1);
	
		// Waived problems are logged only to the build log file
		print("Waive [" + problem.toString() + "] by [" + waiver.toString() + "]", MessageSink.FILE);
	}

	/**
	 * Adds up the per-kind counts, for example 2 and 1 give "There are 3 waived problems.";
	 * without a log location nothing is printed.
	 */
	public void printNofWaivedProblems() {
		File logFile = getLogFile();
		if (logFile == null) {
			return;
		}
	
		int nofWaivedProblems = fNofWaivedProblems.values().stream().mapToInt(x -> x).sum();
	
		if (nofWaivedProblems > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("There are " + nofWaivedProblems + " waived problems. ");
			if (fPrefs.toFile) {
				sb.append("Check the build log file for details:\n" + logFile.getAbsolutePath());
			} else {
				sb.append("\n"
						+ "Writing build log is disabled, remove the +"
						+ "dvt_build_log_to_file" + "+false directive from the active build file to enable it.\n");
			}
			print(sb.toString());
		}
	}

	/**
	 * Defaults turn both console and file output on; getProjectLocation needs fProject to be set.
	 */
	protected void ensurePrefsInitialized() {
		if (fPrefs == null) {
			fPrefs = new BuildReportPrefs(true, true, getProjectLocation());
		}
	}

	public void setBuildLogFileLocation(String location) {
		ensurePrefsInitialized();
		fPrefs.logLocation = location;
	}

	public void setBuildLogToConsole(Boolean toConsole) {
		ensurePrefsInitialized();
		fPrefs.toConsole = toConsole;
	}

	public void setBuildLogToFile(Boolean toFile) {
		ensurePrefsInitialized();
		fPrefs.toFile = toFile;
	}

	public void buildConfigEnded() {
		ensurePrefsInitialized();
		fPrefs.setFinishedReading(true);
	}

	/**
	 * A log location of /work/p gives /work/p/dvt_build.log.
	 */
	public File getLogFile() {
		if (fPrefs == null) {
			return null;
		}
		if (fPrefs.logLocation == null) {
			return null;
		}
		return new File(fPrefs.logLocation, BUILD_LOG_FILE_NAME);
	}

	public Map<Invocation, DVTPrecompiledDatabaseRebuildConsole> getPrecompiledRebuildConsoles() {
		return fPrecompiledRebuildConsoles;
	}

	/**
	 * The report model survives builds triggered automatically. Nulling fPrefs makes later prints
	 * only queue until the configuration is read again.
	 */
	public void clean() {
		if(!PrecompiledDBUtils.wasBuildTriggeredAutomatically()) {
			fReportModel.clear();
		}
		
		fPrefs = null;
		fMessageQueue.clear();
		if (fLogWriter != null) {
			try {
				DVTUtilsCommon.INSTANCE.closeClosable(fLogWriter);
			} catch (Throwable t) {
				DVTLogger.INSTANCE.logError(t);
			} finally {
				fLogWriter = null;
			}
		}

		for (LanguageKind lk : LanguageKind.values()) {
			fNofErrors.put(lk, 0);
			fNofWaivedProblems.put(lk, 0);
		}
	}

	/**
	 * Section text without a sink goes to the report sink.
	 */
	public void printSection(String message) {
		print(MessageFormat.format(SECTION_FORMAT, message), MessageSink.REPORT);
	}

	public void printSection(String message, MessageSink sink) {
		print(MessageFormat.format(SECTION_FORMAT, message), sink);
	}

	public void printStartSection(String message) {
		print(MessageFormat.format(START_SECTION_FORMAT, message), MessageSink.REPORT);
	}

	protected abstract void scheduleProcessMessages();

	protected abstract void createBuildConsole();

	protected abstract void removeConsole();

	/**
	 * Same effect as buildConfigEnded: marks reading as finished so queued messages can flush on
	 * the next print.
	 */
	public void buildAutoConfigStart() {
		ensurePrefsInitialized();
		fPrefs.setFinishedReading(true);
	}

	public void buildConfigStart() {
	}

	protected String getProjectLocation() {
		return fProject.getLocation().toOSString();
	}

	public boolean isBuildLogToFile() {
		if (fPrefs == null) {
			return false;
		}
		return fPrefs.toFile;
	}

}
