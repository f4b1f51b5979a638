/*
 * Runs shell command lines on background threads and caches each result under its trimmed command
 * line, so repeated requests share one run. When E or VLOG is among the configured languages, the
 * singleton's constructor starts location and version queries for irun and xrun, each with its own
 * output parser. When E is configured, it also starts sn_which.sh specman.h. get returns an
 * existing entry or starts a new one, and callers then poll or block on getResult. Worker threads
 * fill the shared Result fields and set done last, in a finally block. batchInit must run before
 * the first getInstance, because the constructor reads the language set only once.
 */
package ro.evvono.dvt;

import java.io.File;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTProcessRunner;
import ro.evvono.dvt.utils.DVTStringUtil;

public class DVTExternalProgramOutputCache {
	
	public static final String DVT_EXTERNAL_PROGRAM_TIMEOUT = "DVT_EXTERNAL_PROGRAM_TIMEOUT";
	/**
	 * When this variable holds "true" in any letter case, command lines containing sn_which are
	 * not run.
	 */
	public static final String DVT_NEVER_RUN_SN_WHICH = "DVT_NEVER_RUN_SN_WHICH";
	public static final String IRUN_LOCATION = "irun -location -nolog -nohistory";
	public static final String IRUN_VERSION = "irun -version -nolog -nohistory";
	public static final String XRUN_LOCATION = "xrun -location -nolog -nohistory";
	public static final String XRUN_VERSION = "xrun -version -nolog -nohistory";
	public static final String SPECMAN_H_LOCATION = "sn_which.sh specman.h";
	private static final Pattern LOCATION_OF_INSTALLATION_PATTERN = Pattern.compile("^Location of installation:");
	private static final Pattern WHITESPACES_PATTERN = Pattern.compile("\\s+");
	/**
	 * Captures the version token; for example "TOOL: xrun 18.09-s012" yields "18.09-s012", and
	 * matching ignores case.
	 */
	private static final Pattern IRUN_PATTERN = Pattern.compile("TOOL:\\s+(?:[ix])run\\s+([0-9]+\\.[0-9]+-s[0-9]+)", Pattern.CASE_INSENSITIVE);
	
	private static final int DEFAULT_TIMEOUT_MILLIS = 20 * 1000;
	private static final int TIMEOUT_MILLIS = getTimeoutMillis();
	/**
	 * An unparsable value throws before assignment, so the default of 20000 ms is kept and the
	 * error is logged; 0 becomes Integer.MAX_VALUE, and negative values pass through unchanged.
	 */
	private static int getTimeoutMillis() {
		int r = DEFAULT_TIMEOUT_MILLIS;
		try {
			final String sEnv = System.getenv(DVT_EXTERNAL_PROGRAM_TIMEOUT);
			if (sEnv != null) {
				r = Integer.parseInt(sEnv);
			}
			
			// a timeout of 0 means no timeout
			if (r == 0) {
				r = Integer.MAX_VALUE;
			}
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return r;
	}
	/**
	 * The JVM temp directory is every process's working directory; the value is null if the
	 * property is missing or is not a directory.
	 */
	public static final File WORKING_DIR = getWorkingDir();
	private static File getWorkingDir() {
		File rez = null;
		try {
			final String tmpDir = System.getProperty("java.io.tmpdir");
			if (tmpDir == null) {
				return null;
			}
			rez = new File(tmpDir);
			if (!rez.isDirectory()) {
				return null;
			}
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
			return null;
		}
		
		return rez;
	}
	
	/**
	 * Double-checked locking on the volatile field; the first call builds the instance and so
	 * starts the preset commands.
	 */
	public static DVTExternalProgramOutputCache getInstance() {
		if (fInstance == null) {
			synchronized (fSyncInstance) {
				if (fInstance == null) {
					fInstance = new DVTExternalProgramOutputCache();
				}
			}
		}
		return fInstance;
	}
	
	private static volatile DVTExternalProgramOutputCache fInstance;
	private static final Object fSyncInstance = new Object();
	
	/**
	 * Read only by the constructor, so changes after the instance exists have no effect.
	 */
	private static Set<LanguageKind> fLanguages = EnumSet.of(LanguageKind.E, LanguageKind.SLN, LanguageKind.VLOG, LanguageKind.VHDL);

	/**
	 * Replaces the language set and then creates the instance; if the instance already exists, the
	 * new set is ignored.
	 */
	public static synchronized void batchInit(final Set<LanguageKind> languageKinds) {
		fLanguages = languageKinds;
		getInstance();
	}

	/** Maps a command line to a DVTExternalProgram.  */
	private Map<String, DVTExternalProgram> fDVTExternalPrograms = new ConcurrentHashMap<String, DVTExternalProgram>();
	
	/**
	 * One command run, holding its worker thread, its process runner and the Result that waiters
	 * read.
	 */
	public static class DVTExternalProgram {
		public static class Result {
			/** Command execution result.  */
			public String value;
			/** Error description if any. */
			String error;
			/** True if the command timed out. */
			boolean timedout;
			/** True once the result is final. */
			boolean done;
			public String toString() {
				return "[value=" + value + ", error=" + error + ", timedout=" + timedout + ", done=" + done + "]";
			}
			
			/**
			 * Valid requires done, no timeout flag, no error and a non-null value.
			 */
			public boolean isValid() {
				if (done && (!timedout) && (error == null) && (value != null)) {
					return true;
				}
				
				return false;
			}
			
			/**
			 * Checks the conditions in a fixed order and reports the first one that fails, so a
			 * timed-out run that also has an error reports only "timed out".
			 */
			public String getInvalidReason() {
				if (!done) {
					return "not finished";
				}
				if (timedout) {
					return "timed out";
				}
				if (error != null) {
					return "error: " + error;
				}
				if ((value == null) || (value.isEmpty())) {
					return "null value";
				}
				return "valid";
			}
			
			public boolean isDone() {
				return done;
			}
		}
		/**
		 * Registers the external program under its trimmed command line and starts it.
		 * 
		 * @param consumer consumer of this program output when ready; null for the default processing
		 */
		private static void runExternalProgram(String commandLine,
				int timeOut, Map<String, DVTExternalProgram> externalPrograms,
				BiConsumer<DVTExternalProgram, DVTProcessRunner> consumer) {
			// An anonymous subclass lets a supplied consumer replace the default postProcess; with
			// a consumer, a nonzero exit records no error, and the value stays null unless the
			// consumer sets it.
			DVTExternalProgram p = new DVTExternalProgram(commandLine, timeOut) {
				@Override
				protected void postProcess(DVTProcessRunner dvtProcessRunner) {
					if (consumer != null) {
						consumer.accept(this, dvtProcessRunner);
					} else {
						super.postProcess(dvtProcessRunner);
					}
				}
			};
			
			// The entry goes into the map before the thread starts, so the run is visible to
			// lookups while it is in progress; an existing entry with the same key is replaced.
			externalPrograms.put(commandLine.trim(), p);
			
			// No thread exists when the constructor already marked the result done, which happens
			// for an empty or blocked command line.
			if (p.runningCommandThread == null) {
				return;
			}

			p.runningCommandThread.start();
		}
		
		private String fCommandLine;
		
		protected Result result = new Result();
		private Thread runningCommandThread;
		
		/**
		 * Set by getResult; persistence saves only command lines whose results were requested.
		 */
		private boolean fWasAcessed;
		
		private DVTProcessRunner fProcessRunner;
		
		private DVTExternalProgram(final String commandLine, final int timeOut) {
			fCommandLine = commandLine;
			final String commandLineTrimed = commandLine.trim();
			// An empty command line is marked done with an error, so waiters return at once with
			// an invalid result.
			if ((commandLineTrimed == null) || (commandLineTrimed.length() == 0)) {
				DVTLogger.INSTANCE.logError(new IllegalArgumentException("Trying to get the output of an empty commandline."));
				result.error = "Empty command line.";
				result.done = true;
				return;
			}
			
			// new Boolean(String) is true only for "true" in any case, and null gives false.
			final boolean neverRunSnWhich = new Boolean(System.getenv(DVT_NEVER_RUN_SN_WHICH));
			if (neverRunSnWhich) {
				if (commandLineTrimed.contains("sn_which")) {
					final String msg = "DVT_NEVER_RUN_SN_WHICH is set so not running: " + commandLineTrimed;
					DVTLogger.INSTANCE.logInfo(msg);
					result.done = true;
					result.error = msg;
					return;
				}
			}
			
			// runs the command and fills in the result
			runningCommandThread = new Thread(commandLineTrimed) {
				@Override
				public void run() {
					try {
						fProcessRunner = new DVTProcessRunner(commandLineTrimed, WORKING_DIR);
						fProcessRunner.run(null, timeOut);
						postProcess(fProcessRunner);
					} catch (Throwable e) {
						result.error = "Process runner interrupted for command line: " + commandLineTrimed;
						DVTLogger.INSTANCE.logError(e);
					} finally {
						result.done = true;
					}
				}
			};
		}
		
		/**
		 * The default parsing trims stdout, for example "  abc \n" to "abc", and turns an empty
		 * string into null; a nonzero exit stores stderr as the error, which makes the result
		 * invalid.
		 */
		protected void postProcess(DVTProcessRunner dvtProcessRunner) {
			result.value = dvtProcessRunner.getStandardOutput();
			if (result.value != null) {
				result.value = result.value.trim();
				if (result.value.isEmpty()) {
					result.value = null;
				}
			}
			if (dvtProcessRunner.getExitValue() != 0) {
				result.error = dvtProcessRunner.getErrorOutput();
			}
		}
		
		/**
		 * Marks the entry as accessed even when not blocking; blocking polls every 100 ms until
		 * done, ignores interrupts and returns the live Result object.
		 */
		public Result getResult(final boolean blocking) {
			fWasAcessed = true;
			while (blocking && !result.done) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
			return result;
		}
		
		
		public String getCommandLine() {
			return fCommandLine;
		}
		
		boolean isDone() {
			return result.done;
		}

		boolean wasAccessed() {
			return fWasAcessed ;
		}
	}

	private DVTExternalProgramOutputCache() {
		if (fLanguages.contains(LanguageKind.E) || fLanguages.contains(LanguageKind.VLOG)) {
			// Uses the first line whose trimmed form starts with the location prefix; the prefix
			// is removed and then all whitespace, so "Location of installation: /a/b" gives
			// "/a/b". With no such line the value stays null.
			DVTExternalProgram.runExternalProgram(IRUN_LOCATION, TIMEOUT_MILLIS, fDVTExternalPrograms, (externalProgram, dvtProcessRunner) -> {
				final String[] lines = DVTStringUtil.split(DVTStringUtil.NEW_LINE, dvtProcessRunner.getStandardOutput());
				for (String line: lines) {
					if (line.trim().startsWith("Location of installation:")) {
						String trimedLine = line.trim();
						String locationPatternRemoved = DVTStringUtil.replaceFirst(LOCATION_OF_INSTALLATION_PATTERN, trimedLine, "");
						externalProgram.result.value = DVTStringUtil.replaceAll(WHITESPACES_PATTERN, locationPatternRemoved, "");
						break;
					}
				}	
			});
			
			// Keeps group 1 of the first line that IRUN_PATTERN finds; with no match, the value
			// stays null.
			DVTExternalProgram.runExternalProgram(IRUN_VERSION, TIMEOUT_MILLIS, fDVTExternalPrograms, (externalProgram, dvtProcessRunner) -> {
				final String[] lines = DVTStringUtil.split(DVTStringUtil.NEW_LINE, dvtProcessRunner.getStandardOutput());
				for (String line: lines) {	
					Matcher matcher = IRUN_PATTERN.matcher(line);
					if (matcher.find()) {

						externalProgram.result.value = matcher.group(1);
						break;
					}
				}	
			});
			
			// Parses the same way as the irun location query.
			DVTExternalProgram.runExternalProgram(XRUN_LOCATION, TIMEOUT_MILLIS, fDVTExternalPrograms, (externalProgram, dvtProcessRunner) -> {
				final String[] lines = DVTStringUtil.split(DVTStringUtil.NEW_LINE, dvtProcessRunner.getStandardOutput());
				for (String line: lines) {
					if (line.trim().startsWith("Location of installation:")) {
						String trimedLine = line.trim();
						String locationPatternRemoved = DVTStringUtil.replaceFirst(LOCATION_OF_INSTALLATION_PATTERN, trimedLine, "");
						externalProgram.result.value = DVTStringUtil.replaceAll(WHITESPACES_PATTERN, locationPatternRemoved, "");
						break;
					}
				}	
			});
			
			// Uses IRUN_PATTERN, which accepts both irun and xrun.
			DVTExternalProgram.runExternalProgram(XRUN_VERSION, TIMEOUT_MILLIS, fDVTExternalPrograms, (externalProgram, dvtProcessRunner) -> {
				final String[] lines = DVTStringUtil.split(DVTStringUtil.NEW_LINE, dvtProcessRunner.getStandardOutput());
				for (String line: lines) {	
					Matcher matcher = IRUN_PATTERN.matcher(line);
					if (matcher.find()) {

						externalProgram.result.value = matcher.group(1);
						break;
					}
				}	
			});
		}
		
		// Uses the default postProcess, so the result is the trimmed stdout.
		if (fLanguages.contains(LanguageKind.E)) {
			DVTExternalProgram.runExternalProgram(SPECMAN_H_LOCATION, TIMEOUT_MILLIS, fDVTExternalPrograms, null);
		}
	}
	
	
	/** Returns the external program for the command line, running it first if it was not run yet. */
	public synchronized DVTExternalProgram get(final String commandline) {
		// The method is synchronized, so concurrent callers cannot both start the same command
		// line.
		DVTExternalProgram result = fDVTExternalPrograms.get(commandline.trim());
		if (result == null) {
			// The untrimmed line is kept as the program's command line, but the entry is stored
			// under the trimmed key.
			DVTExternalProgram.runExternalProgram(commandline, TIMEOUT_MILLIS, fDVTExternalPrograms, null);
			// The map is read again because runExternalProgram returns nothing.
			result = fDVTExternalPrograms.get(commandline.trim());
		}
		return result;
	}

	/**
	 * Returns the live concurrent map itself, which persistence and the progress reporter iterate.
	 */
	public Map<String, DVTExternalProgram> getAllExternalProgams() {
		return fDVTExternalPrograms;
	}
}
