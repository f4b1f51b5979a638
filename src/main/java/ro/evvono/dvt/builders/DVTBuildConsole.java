/*
 * Shows a project's internal build output in Eclipse consoles: a build console, a report console
 * created on demand, and one precompiled database rebuild console per invocation. Messages queued
 * in the inherited fMessageQueue are drained on the UI thread into the report model, the console
 * stream and the log writer, and the message sink decides which of these each message reaches.
 * Every console gets regex listeners that turn matched paths into hyperlinks carrying a line
 * number, plus external-tools error and warning filters. When the project is closed or deleted,
 * the consoles are removed and the log writer is closed. After buildDone, a timer waits for the
 * queue to empty before it flushes the log, refreshes the log file and drops the report console.
 */
package ro.evvono.dvt.builders;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.console.TextConsoleViewer;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.externaltools.ConsoleHighlightModelManager;
import ro.evvono.dvt.externaltools.ExternalToolsModelManager;
import ro.evvono.dvt.externaltools.ExternalToolsPattern;
import ro.evvono.dvt.externaltools.ExternalToolsUtil;
import ro.evvono.dvt.externaltools.IConsoleScanListener;
import ro.evvono.dvt.externaltools.IExternalToolsConfiguration;
import ro.evvono.dvt.model.compilewaivers.CompileWaiversManager;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Console used for displaying the output of the DVT build of a project
 *
 */
public class DVTBuildConsole extends DVTBuildConsoleCommon implements IResourceChangeListener {

	/**
	 * Group 1 is the file path and becomes the link text; for example "Done (abc) /w/top.sv [x]
	 * ..." gives "/w/top.sv". The whole line qualifier pair below feeds the console's cheap line
	 * filter before the full pattern is tried.
	 */
	private static final String PATTERN_STRING_DONE = "(?m)^Done\\s+(?:\\([a-zA-Z0-9 ]+\\)\\s+)?(.+)\\s+\\[[^\\]]+\\]\\s+\\.{3}";
	private static final Pattern PATTERN_DONE = Pattern.compile(PATTERN_STRING_DONE);
	private static final String LINE_QUALIFIER_DONE = "Done\\s+";

	/**
	 * Skips optional prefixes such as "test name", "-y lib", "precompiled database" and "(3/10)",
	 * then captures text up to, but not including, a trailing "...".
	 */
	private static final String PATTERN_STRING_LOAD = "(?m)^Loading\\s+(?:test\\s+.+?\\s+)?(?:-y lib\\s+)?(?:precompiled database\\s+)?(?:\\([0-9/]+\\)\\s+)?((?:.(?!\\.{3}))+)(?:\\s+\\.{3})?";
	private static final Pattern PATTERN_LOAD = Pattern.compile(PATTERN_STRING_LOAD);
	private static final String LINE_QUALIFIER_LOAD = "Loading\\s+";

	/**
	 * Matches an indented line made only of absolute path segments; for "   /a/b/c.sv" group 1 is
	 * "/a/b/c.sv".
	 */
	private static final String PATTERN_STRING_SIMPLE_PATH = "(?m)^\\s+((?:/\\S+)+)";
	private static final Pattern PATTERN_SIMPLE_PATH = Pattern.compile(PATTERN_STRING_SIMPLE_PATH);
	private static final String LINE_QUALIFIER_SIMPLE_PATH = "\\s+/";

	private static final String PATTERN_STRING_LOAD_TEST = "(?m)^\\s+imported\\s+by\\s+test\\s+\\([0-9/]+\\)\\s+(.+)\\s+\\.{3}";
	private static final Pattern PATTERN_LOAD_TEST = Pattern.compile(PATTERN_STRING_LOAD_TEST);
	private static final String LINE_QUALIFIER_LOAD_TEST = "\\s+imported";

	/**
	 * The greedy group 1 can swallow an optional "[12 ms]" before the dots. For example, "Scanning
	 * /a/b.sv [12 ms] ..." captures "/a/b.sv [12 ms]", and addHyperlink later strips that suffix
	 * with PATTERN_TIME_INFO.
	 */
	private static final String PATTERN_STRING_SCAN = "(?m)^Scanning\\s+(?:-v lib\\s+\\([0-9/]+\\)\\s+)?(.+)\\s+(?:\\[[0-9]+\\s+ms\\]\\s+)?\\.{3}";
	private static final Pattern PATTERN_SCAN = Pattern.compile(PATTERN_STRING_SCAN);
	private static final String LINE_QUALIFIER_SCAN = "Scanning\\s+";

	private static final String PATTERN_STRING_SKIP = "(?m)^Skipping\\s+(?:\\([a-zA-Z0-9]+\\)\\s+)?(.+)\\s+\\.{3}";
	private static final Pattern PATTERN_SKIP = Pattern.compile(PATTERN_STRING_SKIP);
	private static final String LINE_QUALIFIER_SKIP = "Skipping\\s+";

	private static final String PATTERN_STRING_OPTIMIZING = "(?m)^Optimizing\\s+(?:\\([a-zA-Z0-9]+\\)\\s+)?(?:\\([0-9/]+\\)\\s+)?(.+)\\s+\\.{3}";
	private static final Pattern PATTERN_OPTIMIZING = Pattern.compile(PATTERN_STRING_OPTIMIZING);
	private static final String LINE_QUALIFIER_OPTIMIZING = "Optimizing\\s+";

	/**
	 * The qualifier lets only lines beginning with a dash or "Build" through, which covers -f, -F,
	 * -file and the "Build configuration file:" form.
	 */
	private static final String PATTERN_STRING_CMD_FILE_CALL = "(?m)^\\s*(?:-f|-F|-file|Build configuration file: )\\s+(.+)";
	private static final Pattern PATTERN_CMD_FILE_CALL = Pattern.compile(PATTERN_STRING_CMD_FILE_CALL);
	private static final String LINE_QUALIFIER_CMD_FILE_CALL = "-.*|Build";

	private static final String PATTERN_STRING_INCLUDE_CONFIG_CALL = "(?m)^\\s*\\+dvt_include_config\\+(.+)";
	private static final Pattern PATTERN_INCLUDE_CONFIG_CALL = Pattern.compile(PATTERN_STRING_INCLUDE_CONFIG_CALL);
	private static final String LINE_QUALIFIER_INCLUDE_CONFIG_CALL = "\\+dvt_include_config\\+";

	/**
	 * Has no line anchor and no (?m), so any text ending in dvt_build.log is captured whole as the
	 * path.
	 */
	private static final String PATTERN_STRING_BUILD_LOG = "(.*dvt_build\\.log)";
	private static final Pattern PATTERN_BUILD_LOG = Pattern.compile(PATTERN_STRING_BUILD_LOG);
	private static final String LINE_QUALIFIER_BUILD_LOG = ".*dvt_build\\.log";

	/**
	 * This is the first pattern with a second group; addHyperlink parses group 2 as the line
	 * number the link points to.
	 */
	private static final String PATTERN_STRING_CMD_FILE_IMPORTED = "(?m)^\\s+included by\\s+(.+) at line ([0-9]+)";
	private static final Pattern PATTERN_CMD_FILE_IMPORTED = Pattern.compile(PATTERN_STRING_CMD_FILE_IMPORTED);
	private static final String LINE_QUALIFIER_CMD_FILE_IMPORTED = "\\s+included";

	/**
	 * \R lets the match span two lines, the "Encrypted code auto-api" line and the following "in
	 * file X at line N" line, so the link covers a path found on the second line.
	 */
	private static final String PATTERN_STRING_AUTO_DEFINE = "(?m)^Encrypted code auto-api(?: \\(update\\))?(?:.+)\\R\\s+in file (.+) at line ([0-9]+)";
	private static final Pattern PATTERN_AUTO_DEFINE = Pattern.compile(PATTERN_STRING_AUTO_DEFINE);
	private static final String LINE_QUALIFIER_AUTO_DEFINE = "Encrypted code auto-api";

	private static final String PATTERN_STRING_AUTO_MACRO = "(?m)^Encrypted code auto-macro(?: \\(update\\))?(?:.+)\\R\\s+in file (.+) at line ([0-9]+)";
	private static final Pattern PATTERN_AUTO_MACRO = Pattern.compile(PATTERN_STRING_AUTO_MACRO);
	private static final String LINE_QUALIFIER_AUTO_MACRO = "ncrypted code auto-macro";

	private static final String PATTERN_STRING_AUTO_CLOSE = "(?m)^Encrypted code auto-close: (?:.+)\\s+in file (.+) at line ([0-9]+)";
	private static final Pattern PATTERN_AUTO_CLOSE = Pattern.compile(PATTERN_STRING_AUTO_CLOSE);
	private static final String LINE_QUALIFIER_AUTO_ClOSE = "Encrypted code auto-close";

	private static final String PATTERN_STRING_GO_TO = "(?m)^Go to:\\s+(.+) at line ([0-9]+)";
	private static final Pattern PATTERN_GO_TO = Pattern.compile(PATTERN_STRING_GO_TO);
	private static final String LINE_QUALIFIER_GO_TO = "Go to:";

	/**
	 * The line group accepts digit runs joined by commas or dots, such as "1,234". Its value comes
	 * from DVTStringUtil.parseInt, with 0 as the fallback.
	 */
	private static final String PATTERN_STRING_INVOCATION = "(?m)^Invocation #[0-9]+ .*? in (.+) at line ([0-9]+(?:[,.][0-9]+)*)";
	private static final Pattern PATTERN_INVOCATION = Pattern.compile(PATTERN_STRING_INVOCATION);
	private static final String LINE_QUALIFIER_INVOCATION = "Invocation #.*";

	private static final String PATTERN_STRING_TCL_DONE = "(?m)^\\s+TCL done (\\S+)";
	private static final Pattern PATTERN_TCL_DONE = Pattern.compile(PATTERN_STRING_TCL_DONE);
	private static final String LINE_QUALIFIER_TCL_DONE = "\\s+TCL done";

	/**
	 * Group 1 is the first non-space token after "TCL" or "TCL word", and group 2 is the number
	 * after "@".
	 */
	private static final String PATTERN_STRING_TCL = "(?m)^\\s+TCL(?: \\w+)? (\\S+) @ ([0-9]+(?:[,.][0-9]+)*) : .*";
	private static final Pattern PATTERN_TCL = Pattern.compile(PATTERN_STRING_TCL);
	private static final String LINE_QUALIFIER_TCL = "\\s+TCL";

	/**
	 * The three *_TOP_FILE patterns differ only in the order of the lines, ms and speed figures
	 * inside the brackets. In each one, group 1 is the rest of the line.
	 */
	private static final String PATTERN_STRING_LINES_TOP_FILE = "(?m)^\\[[0-9]+ (?:lines), [0-9]+ (?:ms)\\] (.*)";
	private static final Pattern PATTERN_LINES_TOP_FILE = Pattern.compile(PATTERN_STRING_LINES_TOP_FILE);
	private static final String LINE_QUALIFIER_LINES_TOP_FILE = "\\[[0-9]+ (?:lines), [0-9]+ (?:ms)\\] ";

	private static final String PATTERN_STRING_TIME_TOP_FILE = "(?m)^\\[[0-9]+ (?:ms), [0-9]+ (?:lines)\\] (.*)";
	private static final Pattern PATTERN_TIME_TOP_FILE = Pattern.compile(PATTERN_STRING_TIME_TOP_FILE);
	private static final String LINE_QUALIFIER_TIME_TOP_FILE = "\\[[0-9]+ (?:ms), [0-9]+ (?:lines)\\] ";

	private static final String PATTERN_STRING_SPEED_TOP_FILE = "(?m)^\\[[0-9]+.[0-9]+ (?:lines/ms), [0-9]+ (?:lines), [0-9]+ (?:ms)\\] (.*)";
	private static final Pattern PATTERN_SPEED_TOP_FILE = Pattern.compile(PATTERN_STRING_SPEED_TOP_FILE);
	private static final String LINE_QUALIFIER_SPEED_TOP_FILE = "\\[[0-9]+.[0-9]+ (?:lines/ms), [0-9]+ (?:lines), [0-9]+ (?:ms)\\] ";

	private static final String PATTERN_STRING_PREPROCESSED_FILE = "(?m)^Computing preprocessed files prerequisites for\\s+(.+)\\s+\\.{3}";
	private static final Pattern PATTERN_PREPROCESSED_FILE = Pattern.compile(PATTERN_STRING_PREPROCESSED_FILE);
	private static final String LINE_QUALIFIER_PREPROCESSED_FILE = "Computing preprocessed files prerequisites for\\s+";

	/** The name for the build console */
	public static final String CONSOLE_NAME_PREFIX = "DVT Internal Build Console for project";
	/** The name for the build report console */
	public static final String REPORT_CONSOLE_NAME_PREFIX = "DVT Internal Build Report Console for project";
	/** The name for the precompiled database rebuild console */
	public static final String PRECOMPILED_CONSOLE_NAME_PREFIX = "DVT Internal Precompiled Database Rebuild Console for project";

	/**
	 * Names of the external-tools filters that ExternalToolsConfiguration.getPatterns keeps from
	 * the "Specman", "GCC" and "DVT" categories. Any other filter in those categories is ignored.
	 */
	private static final Set<String> PATTERN_NAMES = new HashSet<String>(Arrays.asList(new String[]{"DVT Error Filter",
			"DVT Warning Filter", "GCC Error Filter", "GCC Warning Filter"}));

	/**
	 * Finds a "[N ms]" timing suffix inside a captured path so it can be cut off the link.
	 */
	private static final Pattern PATTERN_TIME_INFO = Pattern.compile("\\s+\\[[0-9]+\\s+ms\\]");

	/** Format used for reporting errors */
	public static final String ERROR_MESSAGE_FORMAT = "*** Error: {0}\n    at line {1} in {2}{3}{4}";
	/** Format used for reporting warnings */
	public static final String WARNING_MESSAGE_FORMAT = "*** Warning: {0}\n    at line {1} in {2}{3}{4}";

	/**
	 * Created lazily by printBuildReport and set back to null by removeReportConsole, so every use
	 * checks it for null first.
	 */
	private DVTMessageReportConsole fReportConsole;
	private IConsoleManager fConsoleManager;
	/**
	 * fOutputStream writes to fConsole and fReportOutputStream writes to fReportConsole. Each
	 * stream is replaced whenever its console is recreated.
	 */
	private MessageConsoleStream fOutputStream, fReportOutputStream;

	public DVTBuildConsole(IProject project) {
		this.fProject = project;
		// The listener is registered for PRE_BUILD as well, but resourceChanged acts only on
		// PRE_CLOSE and PRE_DELETE for this project.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.PRE_CLOSE
				| IResourceChangeEvent.PRE_DELETE | IResourceChangeEvent.PRE_BUILD);
	}

	@Override
	public void clean() {
		super.clean();
		// Output from a build that started automatically is kept, and only manually started builds
		// wipe both consoles. The build console is activated either way.
		if (!PrecompiledDBUtils.wasBuildTriggeredAutomatically()) {
			clearConsole(fConsole);
			clearConsole(fReportConsole);
		}
		if (fConsole != null) {
			fConsole.activate();
		}
	}

	/**
	 * Both clears run asynchronously on the UI thread, so the console text may still be present
	 * right after this returns.
	 */
	public void clearConsole() {
		clearConsole(this.fConsole);
		clearConsole(this.fReportConsole);
	}

	@Override
	public void buildConfigStart() {
		ensurePrefsInitialized();
	}

	@Override
	public void buildConfigEnded() {
		// Listeners are attached again after the build configuration is read. setPatternsToConsole
		// skips listeners that are already registered, so repeated calls add none twice.
		super.buildConfigEnded();
		if (fConsole != null) {
			setPatternsToConsole(fConsole);
			setProcessConsole(fConsole);
		}
		if (fReportConsole != null) {
			setPatternsToConsole(fReportConsole);
			setProcessConsole(fReportConsole);
		}
	}

	/**
	 * The report is printed only after every queued message has reached the log. A timer checks
	 * every 100 ms, starting after 100 ms, and returns early while fMessageQueue still holds
	 * entries. Once the queue is empty, the task flushes the log writer, refreshes the log file,
	 * removes the report console and cancels the timer. Each step logs its own exception so that a
	 * failure does not stop the later steps.
	 */
	public void buildDone() {
		CompileWaiversManager.INSTANCE.reportNofProblemsWaivedByWaiver(fProject, MessageSink.FILE, false);
		printNofWaivedProblems();
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (fMessageQueue == null || fMessageQueue.isEmpty()) {
					// The messages ended flushing to the log so its ready for printing the actual report console
					try {
						if (fLogWriter != null) {
							fLogWriter.flush();
						}
					} catch (Throwable e1) {
						DVTLogger.INSTANCE.logError(e1);
					}
					try {
						refreshLogFile();
					} catch (Throwable e1) {
						DVTLogger.INSTANCE.logError(e1);
					}
				} else {
					// Should retry
					return;
				}
				if (fReportConsole != null) {
					removeReportConsole();
				}
				timer.cancel();
			}
		};
		timer.schedule(task, 100, 100);
		ObjectionManager.getInstance().clear(Objection.CONSOLE_OUTPUT_COMPLETE);
	}

	/**
	 * Refreshes only a log file that lies under the project's location on disk. A file outside the
	 * project, or one with no workspace resource, is left alone, so the workspace only learns
	 * about the new log content for files it contains.
	 */
	private void refreshLogFile() throws CoreException {
		File logFile = getLogFile();
		if (logFile == null) {
			return;
		}
		IPath projectLocation = fProject.getLocation();
		if (projectLocation == null) {
			return;
		}
		IPath logFilePath = Path.fromOSString(logFile.getAbsolutePath());
		if (!projectLocation.isPrefixOf(logFilePath)) {
			return;
		}

		IFile logIFile = fProject.getWorkspace().getRoot().getFileForLocation(logFilePath);
		if (logIFile == null) {
			return;
		}
		logIFile.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		// Only events whose resource is this project are handled. The log writer is set to null
		// even if closing it throws, so later writes skip it.
		if (this.fProject.equals(event.getResource())) {
			if (event.getType() == IResourceChangeEvent.PRE_DELETE || event.getType() == IResourceChangeEvent.PRE_CLOSE) {
				removeConsole();
				removeReportConsole();
				try {
					DVTUtilsCommon.INSTANCE.closeClosable(fLogWriter);
				} catch (Throwable e) {
					DVTLogger.INSTANCE.logError(e);
				} finally {
					fLogWriter = null;
				}
				return;
			}
		}
	}

	@Override
	protected void createBuildConsole() {

		try {
			ConsolePlugin plugin = ConsolePlugin.getDefault();
			fConsoleManager = plugin.getConsoleManager();
			// The console name combines the prefix with the project name in brackets, for example
			// "DVT Internal Build Console for project [p]".
			fConsole = new DVTMessageConsole(fProject, new StringBuilder(CONSOLE_NAME_PREFIX).append(" [").append(
					this.fProject.getName()).append("]").toString(), null, new DVTConsoleButtonsDescription(true, true, true));

			fConsoleManager.addConsoles(new IConsole[]{fConsole});

			// The stream is created before the listeners are attached and the console is
			// activated, so output written afterwards is scanned for links. Any failure is only
			// logged, and fConsole may then stay set without a stream.
			this.fOutputStream = fConsole.newMessageStream();
			setPatternsToConsole(fConsole);

			setProcessConsole(fConsole);

			fConsole.activate();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Mirrors createBuildConsole for the report console, but uses no buttons description. It is
	 * called only from printBuildReport.
	 */
	private void createReportConsole() {
		try {
			ConsolePlugin plugin = ConsolePlugin.getDefault();
			fConsoleManager = plugin.getConsoleManager();
			fReportConsole = new DVTMessageReportConsole(fProject, new StringBuilder().append(
					REPORT_CONSOLE_NAME_PREFIX).append(" [").append(fProject.getName()).append("]").toString(), null);

			fConsoleManager.addConsoles(new IConsole[]{fReportConsole});

			fReportOutputStream = fReportConsole.newMessageStream();
			setPatternsToConsole(fReportConsole);

			setProcessConsole(fReportConsole);

			fReportConsole.activate();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Consoles are cached per Invocation, so asking again for the same invocation returns the same
	 * console. The console is added to the manager and given listeners on every call, and the
	 * listener dedup keeps that repetition from stacking duplicates. Returns null when any step
	 * throws.
	 */
	public DVTPrecompiledDatabaseRebuildConsole createPrecompiledRebuildConsole(Invocation invocation) {
		try {
			ConsolePlugin plugin = ConsolePlugin.getDefault();
			fConsoleManager = plugin.getConsoleManager();
			if (fPrecompiledRebuildConsoles == null) {
				fPrecompiledRebuildConsoles = new HashMap<Invocation, DVTPrecompiledDatabaseRebuildConsole>();
			}
			DVTPrecompiledDatabaseRebuildConsole invocationConsole = fPrecompiledRebuildConsoles.get(invocation);
			if (invocationConsole == null) {
				invocationConsole = new DVTPrecompiledDatabaseRebuildConsole(fProject, new StringBuilder().append(
						PRECOMPILED_CONSOLE_NAME_PREFIX).append(" [").append(fProject.getName()).append("] [Invocation ").append(
						invocation.getState().invocationNumber).append("]").toString(), null);
				fPrecompiledRebuildConsoles.put(invocation, invocationConsole);
			}

			fConsoleManager.addConsoles(new IConsole[]{invocationConsole});

			setPatternsToConsole(invocationConsole);

			setProcessConsole(invocationConsole);
			return invocationConsole;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Registers the console with the external-tools model using the project's disk location as the
	 * base directory. The inert ExternalToolsConfiguration supplies only the error and warning
	 * filters from getPatterns.
	 */
	private void setProcessConsole(DVTMessageConsole console) {
		final IExternalToolsConfiguration config = new ExternalToolsConfiguration();
		final IPath location = fProject.getLocation();

		ExternalToolsModelManager.getInstance().setProcessConsole(console, fProject, config, null, 1, location.toOSString());
	}

	/**
	 * Builds one listener per static pattern. It adds to the console only those listeners not yet
	 * in the shared per-console queue. The check relies on ConsoleListener.equals comparing
	 * pattern and project. Because Pattern does not override equals, it matches only when the same
	 * static Pattern instance is used, which is always the case here.
	 */
	private void setPatternsToConsole(DVTMessageConsole console) {
		List<IConsoleScanListener> consoleListeners = new LinkedList<IConsoleScanListener>();
		consoleListeners.add(new ConsoleListener(PATTERN_DONE, LINE_QUALIFIER_DONE, fProject));
		consoleListeners.add(new ConsoleListener(PATTERN_SIMPLE_PATH, LINE_QUALIFIER_SIMPLE_PATH, fProject));
		consoleListeners.add(new ConsoleListener(PATTERN_LOAD, LINE_QUALIFIER_LOAD, fProject));
		consoleListeners.add(new ConsoleListener(PATTERN_LOAD_TEST, LINE_QUALIFIER_LOAD_TEST, fProject));
		consoleListeners.add(new ConsoleListener(PATTERN_SCAN, LINE_QUALIFIER_SCAN, fProject));
		consoleListeners.add(new ConsoleListener(PATTERN_SKIP, LINE_QUALIFIER_SKIP, fProject));
		consoleListeners.add(new ConsoleListener(PATTERN_OPTIMIZING, LINE_QUALIFIER_OPTIMIZING, fProject));
		consoleListeners.add(new ConsoleListener(PATTERN_CMD_FILE_CALL, LINE_QUALIFIER_CMD_FILE_CALL, fProject));
		consoleListeners.add(new ConsoleListener(PATTERN_INCLUDE_CONFIG_CALL, LINE_QUALIFIER_INCLUDE_CONFIG_CALL, fProject));
		consoleListeners.add(new ConsoleListener(PATTERN_BUILD_LOG, LINE_QUALIFIER_BUILD_LOG, fProject));
		consoleListeners.add(new ConsoleListener(PATTERN_INVOCATION, LINE_QUALIFIER_INVOCATION, fProject));
		consoleListeners.add(new ConsoleListener(PATTERN_CMD_FILE_IMPORTED, LINE_QUALIFIER_CMD_FILE_IMPORTED, fProject));
		consoleListeners.add(new ConsoleListener(PATTERN_GO_TO, LINE_QUALIFIER_GO_TO, fProject));
		consoleListeners.add(new ConsoleListener(PATTERN_AUTO_DEFINE, LINE_QUALIFIER_AUTO_DEFINE, fProject));
		consoleListeners.add(new ConsoleListener(PATTERN_AUTO_MACRO, LINE_QUALIFIER_AUTO_MACRO, fProject));
		consoleListeners.add(new ConsoleListener(PATTERN_AUTO_CLOSE, LINE_QUALIFIER_AUTO_ClOSE, fProject));
		consoleListeners.add(new ConsoleListener(PATTERN_TCL_DONE, LINE_QUALIFIER_TCL_DONE, fProject));
		consoleListeners.add(new ConsoleListener(PATTERN_TCL, LINE_QUALIFIER_TCL, fProject));
		consoleListeners.add(new ConsoleListener(PATTERN_LINES_TOP_FILE, LINE_QUALIFIER_LINES_TOP_FILE, fProject));
		consoleListeners.add(new ConsoleListener(PATTERN_TIME_TOP_FILE, LINE_QUALIFIER_TIME_TOP_FILE, fProject));
		consoleListeners.add(new ConsoleListener(PATTERN_SPEED_TOP_FILE, LINE_QUALIFIER_SPEED_TOP_FILE, fProject));
		consoleListeners.add(new ConsoleListener(PATTERN_PREPROCESSED_FILE, LINE_QUALIFIER_PREPROCESSED_FILE, fProject));

		// putIfAbsent followed by get makes every caller for the same console work on one shared
		// queue.
		ConsoleHighlightModelManager.getInstance().fConsoleToListeners.putIfAbsent(console,
				new ConcurrentLinkedQueue<IConsoleScanListener>());
		Queue<IConsoleScanListener> listeners = ConsoleHighlightModelManager.getInstance().fConsoleToListeners.get(console);
		for (IConsoleScanListener listener : consoleListeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
				console.addPatternMatchListener(listener);
			}
		}
	}

	private void clearConsole(final DVTMessageConsole console) {
		if (console == null) {
			return;
		}
		final Display display = PlatformUI.getWorkbench().getDisplay();
		if (display == null || display.isDisposed()) {
			return;
		}
		// Runs on the UI thread. Besides clearing the text, it empties the global sets of applied
		// patterns in ExternalToolsModelManager, which affects every console that uses them.
		display.asyncExec(() -> {
			console.clearConsole();

			ExternalToolsModelManager.fAppliedPatterns.clear();
			ExternalToolsModelManager.fAppliedProblemsPatterns.clear();
		});
	}

	@Override
	protected void removeConsole() {
		try {
			if (fConsole != null) {
				fConsole.clearConsole();
				// The console is cleared before it is removed. The field is set to null only if
				// both calls succeed.
				fConsoleManager.removeConsoles(new IConsole[]{fConsole});
				fConsole = null;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public void removeReportConsole() {
		try {
			if (fReportConsole != null) {
				fReportConsole.clearConsole();
				fConsoleManager.removeConsoles(new IConsole[]{fReportConsole});

				fReportConsole = null;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public void printProblem(DVTProblem problem) {
		String messageFormat = problem.getSeverity() == Severity.ERROR ? ERROR_MESSAGE_FORMAT : WARNING_MESSAGE_FORMAT;

		String message = MessageFormat.format(messageFormat, problem.getMessage(), Integer.toString(problem.getLine()),
				problem.getPath(), problem.getFileIndex() != -1 ? new StringBuilder(" [compile index ").append(
						problem.getFileIndex()).append("]").toString() : "", problem.getInvocationNumber() != -1 ? new StringBuilder(
								problem.getFileIndex() != -1 ? "" : " ").append("[invocation ").append(problem.getInvocationNumber()).append(
										"]").toString() : "");
		if (problem.getSeverity() == Severity.WARNING) {
			print(message, MessageSink.FILE);
			ObjectionManager.getInstance().clear(Objection.CONSOLE_OUTPUT_COMPLETE);
			return;
		}
		LanguageKind languageKind = getLanguageKind(problem);
		if (languageKind == null) {
			return;
		}
		// Relies on fNofErrors already holding a count for this kind, because an absent key would
		// make the unboxing throw. The first 20 errors of a kind go to the REPORT sink, and from
		// the 21st on they go to the FILE sink only.
		this.fNofErrors.put(languageKind, this.fNofErrors.get(languageKind) + 1);
		MessageSink sink = this.fNofErrors.get(languageKind) > 20 ? MessageSink.FILE : MessageSink.REPORT;
		print(message, sink);
		ObjectionManager.getInstance().clear(Objection.CONSOLE_OUTPUT_COMPLETE);
	}

	@Override
	protected void scheduleProcessMessages() {
		// Drains the whole queue in one UI-thread task. A message reaches every destination whose
		// sink ordinal is not above its own, so the declaration order of MessageSink decides its
		// reach. poll can return null if another drain emptied the queue first. An exception skips
		// only the rest of that one message.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			while (!fMessageQueue.isEmpty()) {
				Message m = fMessageQueue.poll();
				if (m == null) {
					continue;
				}
				try {
					if (m.sink.ordinal() >= MessageSink.REPORT.ordinal()) {
						fReportModel.addMessage(m.messageText);
					}
					// Console output also needs the toConsole preference and an open stream. File
					// output needs toFile and a writer, and the writer is not flushed here, which
					// buildDone does later.
					if (fPrefs.toConsole && fConsole != null && fOutputStream != null && !fOutputStream.isClosed()) {
						if (m.sink.ordinal() >= MessageSink.CONSOLE.ordinal()) {
							fOutputStream.println(m.messageText);
							fOutputStream.flush();
						}
					}
					if (fPrefs.toFile && fLogWriter != null) {
						if (m.sink.ordinal() >= MessageSink.FILE.ordinal()) {
							fLogWriter.write(m.messageText);
							fLogWriter.newLine();
						}
					}
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		});
	}

	public void showBuildConsole() {
		if (fConsole == null) {
			return;
		}
		fConsole.activate();
	}

	/**
	 * The report console is created only when console output is enabled. If it exists while
	 * toConsole is off, it is removed instead of printed. Otherwise the report model receives the
	 * current prefs, project, waived-problem counts and per-language error counts, then writes to
	 * the report stream.
	 */
	public void printBuildReport(boolean activate) {
		if (fReportConsole == null && fPrefs.toConsole) {
			createReportConsole();
		}
		if (fReportConsole == null) {
			return;
		}

		if (activate) {
			fReportConsole.activate();
		}
		if (!fPrefs.toConsole) {
			removeReportConsole();
			return;
		}
		this.fReportModel.setPrefs(fPrefs);
		this.fReportModel.setProject(fProject);
		this.fReportModel.printBuildReport(fReportOutputStream, fPrefs, this.fNofWaivedProblems, this.fNofErrors);
		try {
			fReportOutputStream.flush();
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public String toString() {
		return new StringBuilder("DVTBuildConsole [fProject=").append(fProject).append(", ").append(
				this.fPrefs).append("]").toString();
	}

	/**
	 * Turns each regex match in a console into a hyperlink over the captured path. Equality uses
	 * only the pattern and the project, not the line qualifier.
	 */
	static class ConsoleListener implements IConsoleScanListener {

		private TextConsole fTextConsole;
		private Pattern fPattern;
		private String fLineQualifier;
		private TextConsoleViewer fConsoleViewer;
		private IProject fProject;

		ConsoleListener(Pattern pattern, String lineQualifier, IProject project) {
			fPattern = pattern;
			fLineQualifier = lineQualifier;
			fProject = project;
		}

		@Override
		public TextConsole getConsole() {
			return fTextConsole;
		}

		@Override
		public TextConsoleViewer getConsoleViewer() {
			return fConsoleViewer;
		}

		@Override
		public void connect(TextConsole console) {
			this.fTextConsole = console;
		}
		@Override
		public void disconnect() {
			this.fTextConsole = null;
			this.fConsoleViewer = null;
		}
		public int getCompilerFlags() {
			return 0;
		}
		@Override
		public String getLineQualifier() {
			return fLineQualifier;
		}
		@Override
		public String getPattern() {
			return fPattern.pattern();
		}
		@Override
		public Pattern getWholePattern() {
			return fPattern;
		}
		/**
		 * Re-runs the full pattern on the matched region with matches(), so the region must match
		 * entirely. It moves the offset to the start of group 1 so that only the path becomes the
		 * link. Group 2, when present, gives the line number, and a missing or zero line becomes
		 * 1. The path text is used only for the link length. For "Scanning /a/b.sv [12 ms] ...",
		 * the " [12 ms]" suffix is cut so the link spans just "/a/b.sv". Any exception silently
		 * drops the link.
		 */
		@Override
		public void addHyperlink(int offset, int length) {
			try {

				IDocument document = fTextConsole.getDocument();
				String filePath = "";
				int lineNumber = 0;
				String text = document.get(offset, length);
				// Lines framed by "***" on both ends are never linked.
				if (text.startsWith("***") && text.endsWith("***")) {
					return;
				}

				Matcher m = fPattern.matcher(text);
				if (!m.matches()) {
					return;
				}
				if (m.groupCount() < 1) {
					return;
				}

				filePath = m.group(1);

				if (m.groupCount() >= 2) {
					lineNumber = DVTStringUtil.parseInt(m.group(2), 0);
				}
				offset = offset + m.start(1);
				length = filePath.length();
				m = PATTERN_TIME_INFO.matcher(filePath);
				if (m.find()) {
					filePath = filePath.substring(0, m.start());
					length = filePath.length();
				}
				if (fProject == null) {
					return;
				}

				((DVTMessageConsole) fTextConsole).addHyperlink(new DVTMessageConsole.DummyHyperlinkLineContainer(
						lineNumber == 0 ? 1 : lineNumber), offset, length);
			} catch (Exception e) {
			}
		}

		@Override
		public void setConsoleViewer(TextConsoleViewer newConsoleViewer) {
			this.fConsoleViewer = newConsoleViewer;
		}
		/**
		 * Uses the same fields as equals, pattern and project, so the queue lookups in
		 * setPatternsToConsole stay consistent with it.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + (fPattern == null ? 0 : fPattern.hashCode());
			result = prime * result + (fProject == null ? 0 : fProject.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			ConsoleListener other = (ConsoleListener) obj;
			if (fPattern == null) {
				if (other.fPattern != null) {
					return false;
				}
			} else if (!fPattern.equals(other.fPattern)) {
				return false;
			}
			if (fProject == null) {
				if (other.fProject != null) {
					return false;
				}
			} else if (!fProject.equals(other.fProject)) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Inert configuration handed to the external-tools model. Setters do nothing and most getters
	 * return null, false, 0 or empty. Only getPatterns and getName carry data, and getWorkingCopy
	 * returns this same object.
	 */
	private final class ExternalToolsConfiguration implements IExternalToolsConfiguration {
		@Override
		public void setWorkingDir(String workingDir) {
		}
		@Override
		public void setWSLink(boolean WSLink) {
		}
		@Override
		public void setPatterns(ExternalToolsPattern[] patterns) {
		}
		@Override
		public void setName(String name) {
		}
		@Override
		public void setFullCommand(String fullCommand) {
		}
		@Override
		public void setFilterKinds(String[] filterKinds) {
		}
		@Override
		public void setEnable(boolean builderEnable) {
		}
		@Override
		public void setCleanCommand(String cleanCommand) {
		}
		@Override
		public void setAutoCommand(String autoCommand) {
		}
		@Override
		public boolean isWSLink() {
			return false;
		}
		@Override
		public String getWorkingDir() {
			return null;
		}
		@Override
		public ExternalToolsPattern[] getPatterns() {
			// Collects the named filters in category order "Specman", then "GCC", then "DVT". A
			// name that appears in more than one category is added once per category.
			ArrayList<ExternalToolsPattern> result = new ArrayList<ExternalToolsPattern>();
			List<ExternalToolsPattern> patterns = ExternalToolsUtil.getCategoryPatterns("Specman");
			for (ExternalToolsPattern pattern : patterns) {
				if (PATTERN_NAMES.contains(pattern.getName())) {
					result.add(pattern);
				}
			}
			patterns = ExternalToolsUtil.getCategoryPatterns("GCC");
			for (ExternalToolsPattern pattern : patterns) {
				if (PATTERN_NAMES.contains(pattern.getName())) {
					result.add(pattern);
				}
			}
			patterns = ExternalToolsUtil.getCategoryPatterns("DVT");
			for (ExternalToolsPattern pattern : patterns) {
				if (PATTERN_NAMES.contains(pattern.getName())) {
					result.add(pattern);
				}
			}
			return result.toArray(result.toArray(new ExternalToolsPattern[result.size()]));
		}
		@Override
		public String getName() {
			// The name is built from the project's toString inside brackets, followed by " Build
			// Console".
			return new StringBuilder("[").append(fProject).append("] Build Console").toString();
		}
		@Override
		public String getFullCommand() {
			return null;
		}
		@Override
		public String[] getFilterKinds() {
			return new String[0];
		}
		@Override
		public boolean getEnable() {
			return false;
		}
		@Override
		public String getConfigurationType() {
			return null;
		}
		@Override
		public String getCleanCommand() {
			return null;
		}
		@Override
		public String getAutoCommand() {
			return null;
		}
		@Override
		public boolean getAttribute(String attributeName, boolean defaultValue) {
			return false;
		}
		@Override
		public int getAttribute(String attributeName, int defaultValue) {
			return 0;
		}
		@Override
		public String getAttribute(String attributeName, String defaultValue) {
			return null;
		}
		@Override
		public List getAttribute(String attributeName, List defaultValue) {
			return null;
		}
		@Override
		public Set getAttribute(String attributeName, Set defaultValue) {
			return null;
		}
		@Override
		public Map getAttribute(String attributeName, Map defaultValue) {
			return null;
		}
		@Override
		public void setAttribute(String attributeName, Object attributeValue) {
		}
		@Override
		public void removeAttribute(String attributeName) {
		}
		@Override
		public boolean hasAttribute(String attributeName) {
			return false;
		}
		@Override
		public Map getAttributes() {
			return null;
		}
		@Override
		public void setAttributes(Map attributes) {
		}
		@Override
		public IExternalToolsConfiguration getWorkingCopy() {
			return this;
		}
	}

}
