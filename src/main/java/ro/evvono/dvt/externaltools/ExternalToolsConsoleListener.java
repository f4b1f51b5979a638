/*
 * Scans one external tool's console output against a single configured pattern and turns each
 * matched region into hyperlinks, style positions in the console document and, for warnings and
 * errors, entries in the problems view. Each call to addHyperlink receives a region as an offset
 * and length. It matches the pattern, finds the pattern's named groups through its variables map,
 * adds URL, help-command and file/line links, then styles the rest of the region through
 * setMessageStyle and reports through addToProblemsView. connect must run before any scan
 * callback, because every step works on fConsole. propertyChange reacts when output completes by
 * marking the title terminated, detaching, and refreshing problem markers. Region start offsets
 * are recorded in static maps of ExternalToolsModelManager, so a region already handled is
 * skipped.
 */
package ro.evvono.dvt.externaltools;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.console.AbstractConsole;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.console.TextConsoleViewer;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.progress.UIJob;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.externaltools.pattern.DVTHyperlinkCommand;
import ro.evvono.dvt.externaltools.ui.ErrorIdMessageDialog;
import ro.evvono.dvt.externaltools.ui.markers.ExternalToolsProblemsManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.utils.DVTConsoleHyperlinkUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * One instance both decorates matches and listens to its console's properties, so the listener
 * that built a custom title is also the one that marks it terminated.
 */
public class ExternalToolsConsoleListener implements IConsoleScanListener, IPropertyChangeListener {

	/**
	 * Position category for warning and error positions in the console document
	 */
	public static final String PROBLEM_POSITION_CATEGORY = "ro.evvono.dvt.externaltools.PROBLEM_POSITION_CATEGORY";

	/**
	 * Placeholder searched in the raw pattern string; in addHyperlink each occurrence adds one
	 * more URL search over the matched message.
	 */
	private static final String URL_VARIABLE = "${url}";

	// Message texts searched by the VCS and PowerArtist filters
	public static final String UNABLE_TO_OPEN_TEXT = "Unable to open";
	/**
	 * Ends the file-name slice that begins right after UNABLE_TO_OPEN_TEXT in the file-open
	 * branch.
	 */
	public static final String DUE_TO_TEXT = "due to";
	/**
	 * In the module-redeclaration branch, the stored message is everything after this marker, up
	 * to the end of the text read.
	 */
	public static final String MODULE_REDEFINED_TEXT = "The module was previously declared at:";
	/**
	 * The redeclaration location follows this marker as file and line separated by a comma, ending
	 * at the next colon.
	 */
	public static final String REDECLARED_TEXT = "It is redeclared later at:";
	/**
	 * In the macro-redefinition branch, the message is the text up to and including this marker.
	 */
	public static final String MACRO_REDEFINED_TEXT = "Text macro redefined";
	/**
	 * The previous-definition location starts right after this text and runs to the region's last
	 * character, minus that character.
	 */
	public static final String PREVIOUS_DEFINITION_IN = "previous definition in ";
	/**
	 * The file and line slice begins after the first occurrence of this text and ends at
	 * DEFINED_TEXT.
	 */
	public static final String IN_TEXT = "In ";
	/**
	 * Closing marker of the macro file/line slice; the comma before it splits file from line.
	 */
	public static final String DEFINED_TEXT = ", it was defined.";
	/**
	 * Maximum length of the console text read for a single message
	 */
	public static final int MAX_MESSAGE_LENGTH = 2500;

	/**
	 * Problem attribute key for the help command built in addHyperlink; it is set only when a
	 * command was built.
	 */
	public static final String ATTR_SIMULATOR_HELP_COMMAND = "simulatorHelpCommand";

	/**
	 * Problem attribute key for the console's hashCode, so a problem can be traced back to the
	 * console that printed it.
	 */
	public static final String ATTR_CONSOLE_HASH_CODE = "consoleHashCode";

	/**
	 * Problem attribute key for the region's start offset in the console document.
	 */
	public static final String ATTR_CONSOLE_OFFSET = "consoleOffset";

	/**
	 * Problem attribute key for the raw message, kept apart from the bracketed text built by
	 * customizeMessage.
	 */
	public static final String ATTR_CONSOLE_MESSAGE = "attrConsoleMessage";

	/**
	 * Exactly one capturing group: an optional directory prefix (relative dots and slashes,
	 * absolute, or a drive-like "x:"), then a final name segment. Its text is also searched inside
	 * the helper pattern sources to learn group order, so it must keep a single group.
	 */
	private static final String FILE_PATTERN = "((?:(?:[\\.]*[\\\\/]+(?:[\\.]+[\\\\/]+)*|[a-zA-Z][a-zA-Z_0-9]*:[\\\\/])(?:\\.?[a-zA-Z0-9&$:_\\-][ a-zA-Z0-9&$:_\\-\\.]*[\\\\/.]+)*|(?:\\.?[a-zA-Z0-9&$:_\\-][a-zA-Z0-9&$:_\\-\\.]*[\\\\/.]+)*)?[a-zA-Z0-9&:_\\-\\.]+)";
	/**
	 * One capturing group of digits, optionally joined by commas or dots, such as "12" or "1,024".
	 */
	private static final String LINE_PATTERN = "([0-9]+(?:[,.][0-9]+)*)";

	// String patterns
	private static final Pattern URL_PATTERN = Pattern.compile("(?:http|https|ftp|file)://\\S+");

	/**
	 * Quoted or bare file, then a comma or ": line", an optional newline and the line number.
	 * Example: `"a/b.sv", 12` gives group 1 "a/b.sv" and group 2 "12".
	 */
	private static final Pattern VCS_ERROR_PATTERN = Pattern
			.compile("\"?" + FILE_PATTERN + "\"?(?:,|:\\s+line)\\n?\\s+" + LINE_PATTERN);

	/**
	 * Bracketed or parenthesized name-and-line pair on one line of a multiline message. Example:
	 * "(top.sv, 42)" gives group 1 "top.sv" and group 2 "42".
	 */
	private static final Pattern IUS_MULTILINE_ERROR_PATTERN = Pattern
			.compile("[\\(\\[]([^,\\(\\)\\[\\]]+),\\s?" + LINE_PATTERN + "[\\)\\]]");

	/**
	 * "at name(line)" form in the text before the file group. Example: "at top.sv(17)" gives group
	 * 1 "top.sv" and group 2 "17".
	 */
	private static final Pattern QUESTA_MULTILINE_ERROR_PATTERN = Pattern
			.compile("at\\s+([^,\\(\\)]+)\\(" + LINE_PATTERN + "\\)");

	// Pattern used to search for errors in specman style
	private static final Pattern fSpecmanPatterns[] = {
			Pattern.compile("File:\\s+" + FILE_PATTERN + "\\s+Line:\\s+" + LINE_PATTERN),

			Pattern.compile("(?:[Dd]efined|[Dd]eclared)\\s+at\\s+line\\s+" + LINE_PATTERN + "\\s*\\n?\\s*in\\s*\\n?\\s*@?"
					+ FILE_PATTERN),

			Pattern.compile("\\s+line\\s+" + LINE_PATTERN + "\\s+(?:in|file)\\s+@?'?" + FILE_PATTERN + "'?"),

			Pattern.compile("No\\ssuch\\sfile\\sor\\sdirectory:\\s*@?" + FILE_PATTERN),

			Pattern.compile("for\\simported\\sfile\\s*@?'?" + FILE_PATTERN + "'?"),

			Pattern.compile("imported\\sby\\s*@?'?" + FILE_PATTERN + "'?") };

	/**
	 * Set by connect and used for every hyperlink and document call; the job in setName clears it
	 * after the final rename.
	 */
	private TextConsole fConsole;

	/**
	 * The one pattern this listener applies. It supplies the regex, the group numbers, the type
	 * (which sets severity), and the kind and name that pick the branch in addHyperlink.
	 */
	private ExternalToolsPattern fPattern;

	/**
	 * When null, addHyperlink returns at once. It is also the base for file lookup, environment
	 * variables and problem reporting.
	 */
	private IProject fProject;

	/**
	 * Its name prefixes every problem message and keys the problem notification; when null, no
	 * problem is reported.
	 */
	private IExternalToolsConfiguration fConfiguration;

	/**
	 * When set, problems are reported only for this exact path, and completion refreshes markers
	 * for this one file rather than the whole project.
	 */
	private String fAutoFile;

	/**
	 * Equal to LAUNCH_KIND, it suppresses problem reporting and the marker refresh. The
	 * constructor unboxes an Integer into it, so that argument must not be null.
	 */
	private int fLaunchKind;

	/**
	 * Used only to signal the console view after a title change.
	 */
	private IConsoleManager fConsoleManager = ConsolePlugin.getDefault().getConsoleManager();

	/**
	 * Base directory that getAbsolutePath joins relative file names onto.
	 */
	private String fWorkingDirectory;

	/**
	 * Only a listener built with this flag refreshes problem markers when output completes.
	 */
	private boolean fIsTheLastPattern = false;

	/**
	 * Stays null until a title pattern matches; the terminated title is set only when it is
	 * non-null.
	 */
	private String fConsoleTitle;

	/**
	 * Read from a console attribute in connect. Each title update starts again from it, so
	 * bracketed groups from earlier matches do not pile up.
	 */
	private String fOriginalConsoleTitle;

	/**
	 * Kept only for the interface accessors; nothing else in this class reads it.
	 */
	private TextConsoleViewer fConsoleViewer;
	
	/**
	 * Handle to AbstractConsole.setName, made accessible so the listener can rename a console it
	 * does not own. It is null when the lookup failed.
	 */
	private static final Method SET_NAME_METHOD;

	static {

		Method m = null;
		try {
			// A security or missing-method failure leaves m null, and propertyChange then skips
			// the terminated rename.
			m = AbstractConsole.class.getDeclaredMethod("setName", new Class[] { String.class });
			m.setAccessible(true);
		} catch (SecurityException e) {
			//do nothing
		} catch (NoSuchMethodException e) {
			//do nothing
		}
		SET_NAME_METHOD = m;
	}

	/**
	 * Only stores state; no console is bound until connect.
	 */
	public ExternalToolsConsoleListener(IProject project, IExternalToolsConfiguration config,
			ExternalToolsPattern pattern, String autoFile, Integer launchKind, String workingDirectory,
			boolean isTheLastPattern) {
		fProject = project;
		fPattern = pattern;
		fConfiguration = config;
		fAutoFile = autoFile;
		fLaunchKind = launchKind;
		fWorkingDirectory = workingDirectory;
		fIsTheLastPattern = isTheLastPattern;
	}

	@Override
	public TextConsole getConsole() {
		return fConsole;
	}

	@Override
	public TextConsoleViewer getConsoleViewer() {

		return fConsoleViewer;
	}

	@Override
	public void setConsoleViewer(TextConsoleViewer newConsoleViewer) {

		fConsoleViewer = newConsoleViewer;
	}

	/**
	 * Binds the console and subscribes to its property changes, which is how output completion
	 * reaches propertyChange. It also registers the console with TestHelper.
	 */
	public void connect(TextConsole console) {

		fConsole = console;
		// The title attribute read here becomes the base for every custom title built in
		// addHyperlink.
		fOriginalConsoleTitle = (String) console.getAttribute("ro.evvono.dvt.launch.ORIGINAL_CONSOLE_TITLE");
		fConsole.addPropertyChangeListener(this);
		TestHelper.setTextConsole(console);
	}

	/**
	 * This method sets the name of the console corresponding to this launch
	 */
	private void setName(final String name, final boolean terminate) {

		// The rename runs in a UIJob, so it happens on the UI thread; fConsole is read when the
		// job runs, not when it is scheduled.
		UIJob job = new UIJob("Update console title") {

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {

				try {
					SET_NAME_METHOD.invoke(fConsole, new Object[] { name });
				} catch (IllegalArgumentException e) {
					//do nothing
				} catch (IllegalAccessException e) {
					//do nothing
				} catch (InvocationTargetException e) {
					//do nothing
				}
				// Signals the console view that this console changed, once the rename is done.
				fConsoleManager.warnOfContentChange(fConsole);
				// Clearing fConsole inside the job, after the rename, keeps the reference valid
				// for the rename itself.
				if (terminate)
					fConsole = null;
				return Status.OK_STATUS;
			}

		};
		// A system job is kept out of the progress UI, so title updates stay invisible to the
		// user.
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * Intentionally empty; unsubscribing happens in propertyChange when output completes.
	 */
	public void disconnect() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {

		// Only the output-complete event is acted on; all other property changes are ignored.
		if (event.getProperty().equals(IConsoleConstants.P_CONSOLE_OUTPUT_COMPLETE)) {
			// program ended
			if (fConsole != null & SET_NAME_METHOD != null && fConsoleTitle != null) {
				// Passing terminate=true also drops the console reference once the rename is done.
				setName("<terminated>" + fConsoleTitle, true);
			}
			if (fConsole != null) {
				// Unsubscribing here means completion is handled at most once per listener.
				fConsole.removePropertyChangeListener(this);
			}
			// The refresh is skipped for LAUNCH_KIND launches, the same launches addToProblemsView
			// never reports, and happens only for the listener flagged as last.
			if (fIsTheLastPattern && fProject != null && fLaunchKind != IExternalToolsConstants.LAUNCH_KIND) {
				// Without an auto file the whole project is refreshed; with one, only that file
				// resolved inside the project is refreshed.
				if (fAutoFile == null) {
					ExternalToolsProblemsManager.getInstance().update(fProject);
				} else {
					IFile file = DVTFileUtils.getInstance().findProjectFile(fProject, fAutoFile);
					ExternalToolsProblemsManager.getInstance().update(file);
				}
			}
			// notify the objection's manager to clear and notify all the observers
			ObjectionManager.getInstance().clear(Objection.CONSOLE_OUTPUT_COMPLETE);
		}
	}

	/**
	 * Marks a span already made into a hyperlink, so setMessageStyle can leave a gap there instead
	 * of styling over it.
	 */
	static class HyperlinkPosition extends DVTPosition {

		public HyperlinkPosition(int offset, int length) {

			super(offset, length);
		}
	}

	/**
	 * Records a zero-length marker at the start of an error or warning region in
	 * PROBLEM_POSITION_CATEGORY, creating the category on first use. Regions already in
	 * fAppliedProblemsPatterns are ignored. Info-type patterns add nothing.
	 */
	@Override
	public void addErrorPosition(int offset, int length) {
		if (ExternalToolsModelManager.fAppliedProblemsPatterns.containsKey(offset)){
			return;
		}
		try {
			IDocument document = fConsole.getDocument();
			if (!document.containsPositionCategory(PROBLEM_POSITION_CATEGORY)) {
				document.addPositionCategory(PROBLEM_POSITION_CATEGORY);
			}
			// Severity comes from the pattern type: notification type 0 maps to ERROR, type 1 to
			// WARNING, and anything else stays NONE.
			int severity = ExternalToolsProblem.NONE;// NONE is for info or no error reporting
			if (fPattern.getType().equals(PrefConst.EXTERNAL_BUILDER_NOTIFICATION_TYPE[0])) {
				severity = ExternalToolsProblem.ERROR;
			} else if (fPattern.getType().equals(PrefConst.EXTERNAL_BUILDER_NOTIFICATION_TYPE[1])) {
				severity = ExternalToolsProblem.WARNING;
			}
			if (severity == ExternalToolsProblem.WARNING || severity == ExternalToolsProblem.ERROR) {
				ExternalToolsModelManager.fAppliedProblemsPatterns.put(offset, length);
				// Only the start matters for this marker; the region length is kept in the static
				// map.
				document.addPosition(PROBLEM_POSITION_CATEGORY, new DVTPosition(offset, 0));
			}
		} catch (Exception e) {
			// Any failure, including a bad document position, is logged rather than passed to the
			// caller.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Decorates one region [offset, offset+length) of the console document. Every group position
	 * from the matcher is relative to the region text, so each document position is offset +
	 * m.start(...). The pattern's kind and name then pick one of several branches. Most branches
	 * style the region, add links, report a problem, record the offset and return. Those that fall
	 * through end in the shared styling at the bottom.
	 */
	@Override
	public void addHyperlink(int offset, int length) {

		// length is reused below as a scratch value for link spans, so the original region length
		// is kept here for styling the tail of the region.
		int totalLength = length;
		try {
			// Without a project nothing is decorated, not even URLs.
			if (fProject == null) {
				return;
			}
			IDocument document = fConsole.getDocument();
			// Group offsets from the matcher are relative to this string, not to the document.
			String fullMessage = document.get(offset, length);

			//The browsing proccess in console document was made already
			if (ExternalToolsModelManager.fAppliedPatterns.containsKey(offset))
				return;

			// Same type-to-severity mapping as addErrorPosition.
			int severity = ExternalToolsProblem.NONE;// NONE is for info or no error reporting
			if (fPattern.getType().equals(PrefConst.EXTERNAL_BUILDER_NOTIFICATION_TYPE[0])) {
				severity = ExternalToolsProblem.ERROR;
			} else if (fPattern.getType().equals(PrefConst.EXTERNAL_BUILDER_NOTIFICATION_TYPE[1])) {
				severity = ExternalToolsProblem.WARNING;
			}
			// The variables map gives the group number of each reserved name, such as __DVT_L for
			// line and __DVT_F for file. The commands map holds the custom hyperlink commands.
			HashMap<String, Integer> variablesMap = fPattern.getVariablesMap();
			HashMap<String, DVTHyperlinkCommand> hyperlinkCommandsMap = fPattern.getHyperlinkCommandsMap();
			// Only the first match inside the region is used.
			Matcher m = fPattern.getPattern().matcher(fullMessage);

			String simulatorHelpCommand = null;

			// A region the pattern no longer matches is left undecorated.
			if (!m.find()) {
				return;
			}
			// intValue turns an absent variable into -1, and every later test reads -1 as "this
			// group is not in the pattern". Example: a pattern declaring only file and line gets
			// messageIndex -1.
			int lineIndex = intValue(variablesMap.get("__DVT_L"));
			int fileIndex = intValue(variablesMap.get("__DVT_F"));
			int messageIndex = intValue(variablesMap.get("__DVT_M"));
			int ncErrorIdIndex = intValue(variablesMap.get("__DVT_NC_E"));
			int ncToolNameIndex = intValue(variablesMap.get("__DVT_NC_T"));
			int urlIndex = intValue(variablesMap.get("__DVT_U"));
			int vErrorIdIndex = intValue(variablesMap.get("__DVT_V_E"));
			int vErrorToolNameIndex = intValue(variablesMap.get("__DVT_V_T"));
			// Group numbers are collected in the key order of the commands map; later the i-th
			// number is paired with the command stored under "__DVT_C_R" + i.
			List<Integer> hyperlinkCommandIndexes = new ArrayList<Integer>();
			if (hyperlinkCommandsMap != null && !hyperlinkCommandsMap.keySet().isEmpty()) {
				for (String hyperlinkIndex : hyperlinkCommandsMap.keySet()) {
					hyperlinkCommandIndexes.add(intValue(variablesMap.get(hyperlinkIndex)));
				}
			}
			// compute the custom message style for the plugin regex string
			ExternalToolsMessageStyle messageStyle = ExternalToolsColorManager.getInstance().getMessageStyle(fProject,
					fPattern.getName(), severity, getVariableValues(variablesMap, m));

			/*
			 * Update console window title based on the retrieved information
			 */
			if (fPattern.getKind().equals("DVTConsoleTitle")) {
				// Each update rebuilds the title from the original. Example: original "run" with
				// groups "a" and "b" gives "run [a] [b]".
				fConsoleTitle = fOriginalConsoleTitle;
				for (int i = 1; i <= m.groupCount(); i++) {
					if (m.group(i) != null && !m.group().isEmpty())
						fConsoleTitle += " [" + m.group(i) + "]";
				}
				// terminate=false keeps the console reference for later matches.
				setName(fConsoleTitle, false);
			}

			// Add clickable properties to recognized tags
			List<HyperlinkPosition> addedHyperlinks = new ArrayList<ExternalToolsConsoleListener.HyperlinkPosition>();
			// A help link needs both the tool-name group and the error-id group; either one
			// missing leaves the value null.
			String ncToolName = (ncToolNameIndex == -1) ? null : m.group(ncToolNameIndex);
			String ncErrCode = (ncErrorIdIndex == -1) ? null : m.group(ncErrorIdIndex);

			String url = (urlIndex == -1) ? null : m.group(urlIndex);

			// The URL group becomes a link over exactly its matched text.
			if (url != null) {
				IHyperlink hyperlink = new URLHyperlink(url);
				int start = offset + m.start(urlIndex);
				int len = url.length();
				fConsole.addHyperlink(hyperlink, start, len);
				addedHyperlinks.add(new HyperlinkPosition(start, len));
				if (fPattern.getPatternString().contains(URL_VARIABLE)) {
					int pos = fPattern.getPatternString().length();
					Matcher matcher = URL_PATTERN.matcher(fullMessage);
					while (fPattern.getPatternString().lastIndexOf(URL_VARIABLE, pos - 1) != -1) {
						pos = fPattern.getPatternString().lastIndexOf(URL_VARIABLE, pos - 1);
						if (matcher.find()) {
							url = matcher.group();
							IHyperlink urlHyperlink = new URLHyperlink(url);
							start = offset + matcher.start();
							len = url.length();
							if (fConsole.getHyperlink(start) == null) {
								fConsole.addHyperlink(urlHyperlink, start, len);
								addedHyperlinks.add(new HyperlinkPosition(start, len));
							}
						}
					}
				}
			}
			// The command starts with the file name of the configured help path when one is set,
			// otherwise with a default name, then tool and id separated by spaces. The link covers
			// only the error id.
			if (ncToolName != null && ncErrCode != null) {
				if (IDVTConstants.ncHelpSysVarValue != null) {
					simulatorHelpCommand = new File(IDVTConstants.ncHelpSysVarValue).getName() + " " + ncToolName
							+ " " + ncErrCode;
				} else {
					simulatorHelpCommand = "nchelp " + ncToolName + " " + ncErrCode;
				}
				// true makes a click open ErrorIdMessageDialog for the command instead of running
				// a launch configuration.
				IHyperlink hyperlink = new SimulatorHelpHyperlink(new DVTHyperlinkCommand(simulatorHelpCommand,""), true, null);
				int start = offset + m.start(ncErrorIdIndex);
				int len = ncErrCode.length();
				fConsole.addHyperlink(hyperlink, start, len);
				addedHyperlinks.add(new HyperlinkPosition(start, len));
			}
			String vErrorToolName = vErrorToolNameIndex > -1 ? m.group(vErrorToolNameIndex) : null;
			String vErrorCode = vErrorIdIndex > -1 ? m.group(vErrorIdIndex) : null;

			// This form joins tool and code with '-', and the link covers tool name, separator and
			// code. Example: "ab" and "12" give a span of 5 starting at the tool group.
			if (vErrorToolName != null && vErrorCode != null) {
				if (IDVTConstants.vErrorSysVarValue != null) {
					simulatorHelpCommand = new File(IDVTConstants.vErrorSysVarValue).getName() + " " + vErrorToolName
							+ "-" + vErrorCode;
				} else {
					simulatorHelpCommand = "verror " + vErrorToolName + "-" + vErrorCode;
				}
				IHyperlink hyperlink = new SimulatorHelpHyperlink(new DVTHyperlinkCommand(simulatorHelpCommand,""), true, null);
				int start = offset + m.start(vErrorToolNameIndex);
				int len = vErrorToolName.length() + vErrorCode.length() + 1;
				fConsole.addHyperlink(hyperlink, start, len);
				addedHyperlinks.add(new HyperlinkPosition(start, len));
			}

			// Each command's own regex is compiled only to learn its group count. That many groups
			// plus one are then taken from the main match, starting at the command group. Example:
			// command at group 3 with a two-group regex collects groups 3, 4 and 5. This relies on
			// the command's groups following it directly in the main pattern.
			if (hyperlinkCommandsMap != null && !hyperlinkCommandsMap.keySet().isEmpty()) {
				for (int i = 0; i < hyperlinkCommandIndexes.size(); i++) {
					int hyperlinkCommandIndex = hyperlinkCommandIndexes.get(i);
					String matchedHyperlinkCommand = (hyperlinkCommandIndex == -1) ? null : m.group(hyperlinkCommandIndex);
					if (matchedHyperlinkCommand != null && hyperlinkCommandsMap.get("__DVT_C_R" + i)!=null) {
						Pattern pattern = Pattern.compile(hyperlinkCommandsMap.get("__DVT_C_R" + i).getPattern());
						Matcher mtc = pattern.matcher(matchedHyperlinkCommand);
						List<String> capturingGroups = new ArrayList<String>();
						for (int j = 0; j <= mtc.groupCount(); j++) {
							capturingGroups.add(m.group(hyperlinkCommandIndex + j));
						}
						IHyperlink hyperlink = new SimulatorHelpHyperlink(hyperlinkCommandsMap.get("__DVT_C_R" + i), false, capturingGroups);
						int start = offset + m.start(hyperlinkCommandIndex);
						int len = matchedHyperlinkCommand.length();
						fConsole.addHyperlink(hyperlink, start, len);
						addedHyperlinks.add(new HyperlinkPosition(start, len));
					}
				}
			}
			/*
			 * Update console text based on the retrieved information
			 */
			if (severity != ExternalToolsProblem.WARNING && severity != ExternalToolsProblem.ERROR) {
				// An info match with no file group, no URL group and no links gets its whole match
				// styled as one position, with nothing reported.
				if (fileIndex == -1 && urlIndex == -1 && addedHyperlinks.isEmpty()) {
					document.addPosition(ExternalToolsStyleListener.HYPER_LINK_CATEGORY, new ExternalToolsPosition(
							offset + m.start(), m.end() - m.start(), messageStyle));
					return;
				}
			}else{
				// An error or warning with neither a file nor a line group is only styled, around
				// any links, and never reported.
				if (fileIndex == -1 && lineIndex == -1) {
					setMessageStyle(document, offset + m.start(), offset + m.end(), messageStyle, addedHyperlinks);
					return;
				}
			}
			// null file and line -1 are the defaults that later branches test for.
			String fileName = null;
			int lineNumber = -1;

			if (fPattern.getName().equals("VCS Error Filter")) {
				Matcher matcher = VCS_ERROR_PATTERN.matcher(fullMessage);
				fileName = ""; //$NON-NLS-1$
				lineNumber = 0;
				// try to add hyperlinks to all file-line pairs found
				// capture the first file-line pair as the problem location
				while (matcher.find()) {
					String fileN = matcher.group(1);
					String lineNrStr = matcher.group(2);
					int lineNr = DVTStringUtil.parseInt(lineNrStr, 0);
					int lineStart = matcher.start(1);
					IHyperlink link = new Hyperlink(fileN, lineNr);
					fConsole.addHyperlink(link, offset + lineStart, fileN.length());
					addedHyperlinks.add(new HyperlinkPosition(offset + lineStart, fileN.length()));
					lineStart = matcher.start(2);
					link = new Hyperlink(fileN, lineNr);
					fConsole.addHyperlink(link, offset + lineStart, lineNrStr.length());
					addedHyperlinks.add(new HyperlinkPosition(offset + lineStart, lineNrStr.length()));
					if (fileName.isEmpty() && lineNumber == 0) {
						fileName = fileN;
						lineNumber = lineNr;
					}
				}
				// Styles the whole region, leaving gaps for the links added above.
				setMessageStyle(document, offset, offset + fullMessage.length(), messageStyle, addedHyperlinks);
				fileName = getAbsolutePath(fileName);
				addToProblemsView(severity, fileName, lineNumber, fullMessage, simulatorHelpCommand, fConsole.hashCode(),
						offset);
				// Recording the region start makes later calls for the same offset return early.
				ExternalToolsModelManager.fAppliedPatterns.put(offset, offset + length);
				return;
			} else if (fPattern.getKind().equals("Specman")
					|| fPattern.getKind().equals("General")
					|| fPattern.getKind().equals("DVT")) {
				// Specman/General Error/Warning Filter
				for (Pattern pattern : fSpecmanPatterns) {
					// Each helper pattern is run over the whole region on its own, so a single
					// piece of text can be linked by more than one of them.
					Matcher matcher = pattern.matcher(fullMessage);
					while (matcher.find()) {
						int lineGroupIndex;
						int fileGroupIndex;
						// Group order is read from where the line and file subpatterns sit in the
						// helper's source. Line first gives line=1, file=2; file first gives
						// file=1, line=2; no line subpattern gives file=1. Example: "File: a.e
						// Line: 4" puts the file text first, so file is group 1.
						int lineIndTmp = pattern.pattern().indexOf(LINE_PATTERN);
						int fileIndTmp = pattern.pattern().indexOf(FILE_PATTERN);
						// A helper pattern without a file subpattern cannot produce a link and is
						// skipped.
						if (fileIndTmp < 0) {
							continue;
						}

						lineGroupIndex = -1;
						fileGroupIndex = -1;
						if (lineIndTmp > 0) {
							lineGroupIndex = lineIndTmp < fileIndTmp ? 1 : 2;
							fileGroupIndex = lineGroupIndex == 2 ? 1 : 2;
						} else if (lineIndTmp < 0) {
							fileGroupIndex = 1;
						}
						int lineNumberTmp = 0;
						String lineNrStr = "0";
						if (lineGroupIndex > -1) {
							lineNrStr = matcher.group(lineGroupIndex);

							lineNumberTmp = DVTStringUtil.parseInt(lineNrStr, 0);
						}
						String fileNameTmp = matcher.group(fileGroupIndex);

						String fullFileName = fileNameTmp;
						int fileStartPosition = matcher.start(fileGroupIndex);

						int hyperLength = fileNameTmp.length();
						int hyperStart = offset + fileStartPosition;

						// An '@' right before the name is pulled into the link, and the target
						// gets ".e" appended. Example: "@top" is linked as a whole and opens
						// "top.e".
						if (fullMessage.charAt(matcher.start(fileGroupIndex) - 1) == '@') {
							hyperStart -= 1;
							hyperLength += 1;
							fullFileName = fileNameTmp + ".e";
						}
						IHyperlink link = new Hyperlink(fullFileName, lineNumberTmp);
						fConsole.addHyperlink(link, hyperStart, hyperLength);
						addedHyperlinks.add(new HyperlinkPosition(hyperStart, hyperLength));

						// The line text gets its own link with the same target as the file.
						if (lineGroupIndex > -1) {
							int lineStartPosition = matcher.start(lineGroupIndex);
							link = new Hyperlink(fullFileName, lineNumberTmp);
							fConsole.addHyperlink(link, offset + lineStartPosition, lineNrStr.length());
							addedHyperlinks.add(new HyperlinkPosition(offset + lineStartPosition, lineNrStr.length()));
						}
						// The first file found, in helper-array order, becomes the problem
						// location.
						if (fileName == null || fileName.isEmpty()) {
							fileName = fullFileName;
							lineNumber = lineNumberTmp;
						}
					}
				}
				setMessageStyle(document, offset, offset + fullMessage.length(), messageStyle, addedHyperlinks);
				// A problem is reported only when at least one file was found.
				if (fileName != null && !fileName.isEmpty()) {
					fileName = getAbsolutePath(fileName);

					addToProblemsView(severity, fileName, lineNumber, fullMessage, simulatorHelpCommand,
							fConsole.hashCode(), offset);
				}
				ExternalToolsModelManager.fAppliedPatterns.put(offset, offset + length);
				return;
			} else // Other Error/Warning Filters
			{
				if (lineIndex == -1) {// line group not found
					lineNumber = 0;
				} else {
					String group = m.group(lineIndex);
					lineNumber = DVTStringUtil.parseInt(group, -1);
				}
				if (vErrorToolName != null && vErrorCode != null && severity == ExternalToolsProblem.NONE) {
					if (fileIndex != -1 && m.group(fileIndex) != null && !m.group(fileIndex).isEmpty()) {
						String groupFileName = m.group(fileIndex);
						fileName = Path.fromOSString(groupFileName).toOSString();
						// A trailing period caught by the file group is dropped. Example:
						// "a/b.sv." becomes "a/b.sv".
						if (fileName.endsWith(".")) {
							fileName = fileName.substring(0, fileName.length() - 1);
						}
						int file_p1 = m.start(fileIndex);
						IHyperlink link = new Hyperlink(fileName, 0);
						fConsole.addHyperlink(link, file_p1 + offset, groupFileName.length());
						addedHyperlinks.add(new HyperlinkPosition(file_p1 + offset, groupFileName.length()));
					}
					setMessageStyle(document, offset, offset + fullMessage.length(), messageStyle, addedHyperlinks);
					ExternalToolsModelManager.fAppliedPatterns.put(offset, offset + length);
					return;
				} else if ((lineNumber == -1) && !fPattern.getName().startsWith("IUS Warning")) {
					// Styles the text before and after the error id, leaving the id itself,
					// already a link, unstyled.
					if (ncToolName != null && ncErrCode != null) {
						document.addPosition(ExternalToolsStyleListener.HYPER_LINK_CATEGORY, new ExternalToolsPosition(
								offset, m.start(ncErrorIdIndex), messageStyle));
						document.addPosition(ExternalToolsStyleListener.HYPER_LINK_CATEGORY, new ExternalToolsPosition(
								offset + m.end(ncErrorIdIndex), m.end() - m.end(ncErrorIdIndex), messageStyle));
						ExternalToolsModelManager.fAppliedPatterns.put(offset, offset + length);
						return;
					} else if (fPattern.getName().equals("VCS File Open Error Filter")) {
						String documentText = document.get(offset, Math.min(MAX_MESSAGE_LENGTH, document.getLength()
								- offset));
						int p1 = documentText.indexOf(UNABLE_TO_OPEN_TEXT, 0) + UNABLE_TO_OPEN_TEXT.length();
						int p2 = documentText.indexOf(DUE_TO_TEXT, p1);
						String message = documentText.substring(0, p1);
						String tmpFileName = documentText.substring(p1, p2).replace('\n', ' ').replace('\r', ' ')
								.replace('\'', ' ').trim();
						int linkStart = documentText.indexOf(tmpFileName, p1);
						document.addPosition(ExternalToolsStyleListener.HYPER_LINK_CATEGORY, new ExternalToolsPosition(
								offset, linkStart, messageStyle));
						IHyperlink link = new Hyperlink(tmpFileName, 0);
						fConsole.addHyperlink(link, linkStart + offset, tmpFileName.length());
						fileName = getAbsolutePath(tmpFileName);
						addToProblemsView(severity, fileName, lineNumber, message, simulatorHelpCommand,
								fConsole.hashCode(), offset);
						ExternalToolsModelManager.fAppliedPatterns.put(offset, offset + length);
						return;
					} else {
						// Without file text only the match is styled.
						if (m.group(fileIndex) == null || m.group(fileIndex).isEmpty()) {
							document.addPosition(ExternalToolsStyleListener.HYPER_LINK_CATEGORY, new ExternalToolsPosition(
									offset + m.start(), m.end() - m.start(), messageStyle));
							ExternalToolsModelManager.fAppliedPatterns.put(offset, offset + length);
							return;
						} else {
							fileName = Path.fromOSString(m.group(fileIndex)).toOSString();
							if (fileName.endsWith(".")) {
								fileName = fileName.substring(0, fileName.length() - 1);
							}
							String message = m.group(messageIndex);
							int file_p1 = m.start(fileIndex);
							int end = file_p1 + offset;
							setMessageStyle(document, offset, end, messageStyle, addedHyperlinks);
							IHyperlink link = new Hyperlink(fileName, 0);
							fConsole.addHyperlink(link, file_p1 + offset, fileName.length());
							fileName = getAbsolutePath(fileName);
							addToProblemsView(severity, fileName, lineNumber, message, simulatorHelpCommand,
									fConsole.hashCode(), offset);
							ExternalToolsModelManager.fAppliedPatterns.put(offset, offset + length);
							return;

						}

					}
				} else {
					// The file group is turned into an OS-style path string before being linked
					// and reported.
					if (fileIndex != -1 && m.group(fileIndex) != null) {
						fileName = Path.fromOSString(m.group(fileIndex)).toOSString();
						if (fileName == null || lineNumber == -1) {
							return;
						}
					}
					// A missing message group starts empty and is filled from the region's first
					// line further down.
					String message = (messageIndex == -1) ? "" : m.group(messageIndex);

					// For this filter an empty or "." message is replaced by group 4 when that
					// group matched.
					if (fPattern.getName().equals("IUS UPF/CPF Error Filter")
							&& (message.isEmpty() || message.equals("."))){
						message = (m.group(4) == null) ? message : m.group(4);
					}

					// modified to support matchers with multiline messages
					if (fPattern.getName().equals("IUS Error Filter Multiline 2")
							|| fPattern.getName().equals("IUS Warning Filter Multiline")
							|| fPattern.getName().equals("IUS Warning Filter Multiline 2")) {
						// When the message group comes after both the file and line groups, the
						// extended message runs from the message group to the end of the match,
						// covering continuation lines.
						String extendedMessage = "";
						if (messageIndex > lineIndex && messageIndex > fileIndex) {
							extendedMessage = m.group(0).substring(m.start(messageIndex));
						}
						// Only when the extended text is longer than the message group; otherwise
						// this branch falls through to the shared handling below.
						if (extendedMessage.length() > message.length()) {
							Pattern tmpPattern = IUS_MULTILINE_ERROR_PATTERN;
							// tmpOffset tracks each line's document start, adding one per '\n'
							// removed by splitLines. Example: message group at region position 20
							// with lines "abc" and "(t.sv, 5)": the second line starts at
							// offset+24, so "t.sv" is linked at offset+25.
							String lines[] = splitLines(extendedMessage);
							int tmpOffset = offset + m.start(messageIndex);
							for (String line : lines) {
								Matcher tmpMatcher = tmpPattern.matcher(line);
								if (tmpMatcher.find() && tmpMatcher.groupCount() >= 2) {
									String tmpFile = tmpMatcher.group(1);
									int tmpLine = DVTStringUtil.parseInt(tmpMatcher.group(2), 0);
									IHyperlink link = new Hyperlink(tmpFile, tmpLine);
									int start = tmpOffset + tmpMatcher.start(1);
									length = tmpMatcher.end(1) - tmpMatcher.start(1);
									fConsole.addHyperlink(link, start, length);
									addedHyperlinks.add(new HyperlinkPosition(start, length));
									start = tmpOffset + tmpMatcher.start(2);
									length = tmpMatcher.end(2) - tmpMatcher.start(2);
									fConsole.addHyperlink(link, start, length);
									addedHyperlinks.add(new HyperlinkPosition(start, length));
								}
								tmpOffset += line.length() + 1;
							}
							if (!extendedMessage.isEmpty()) {
								message = extendedMessage;
							}
							int start = 0;
							// After the continuation links, the primary file and line are linked
							// to the match's own location.
							IHyperlink link = new Hyperlink(fileName, lineNumber);
							if (lineIndex != -1 && fileIndex != -1) {
								start = offset + m.start(lineIndex);
								length = m.end(lineIndex) - m.start(lineIndex);
								fConsole.addHyperlink(link, start, length);
								addedHyperlinks.add(new HyperlinkPosition(start, length));
							}
							if (fileIndex != -1) {
								start = offset + m.start(fileIndex);
								length = m.end(fileIndex) - m.start(fileIndex);
								fConsole.addHyperlink(link, start, length);
								addedHyperlinks.add(new HyperlinkPosition(start, length));
							}
							setMessageStyle(document, offset, offset + fullMessage.length(), messageStyle,
									addedHyperlinks);

							fileName = getAbsolutePath(fileName);
							addToProblemsView(severity, fileName, lineNumber, message, simulatorHelpCommand,
									fConsole.hashCode(), offset);
							ExternalToolsModelManager.fAppliedPatterns.put(offset, offset + length);
							return;
						}
					} else if (fPattern.getName().equals("Questa Error Filter Multiline")
							|| fPattern.getName().equals("Questa Warning Filter Multiline")) {
						// The text before the file group is scanned line by line for "at
						// name(line)" pairs. Each pair gets a file and a line link, placed by
						// mapping lines back from offset. The message itself is left unchanged and
						// handling falls through.
						String extendedMessage = "";
						if (messageIndex > lineIndex && messageIndex > fileIndex) {
							extendedMessage = m.group(0).substring(0, m.start(fileIndex));
						}
						Pattern tmpPattern = QUESTA_MULTILINE_ERROR_PATTERN;
						String lines[] = splitLines(extendedMessage);
						int tmpOffset = offset;
						for (String line : lines) {
							Matcher tmpMatcher = tmpPattern.matcher(line);
							if (tmpMatcher.find() && tmpMatcher.groupCount() >= 2) {
								String tmpFile = tmpMatcher.group(1);
								int tmpLine = DVTStringUtil.parseInt(tmpMatcher.group(2), 0);
								IHyperlink link = new Hyperlink(tmpFile, tmpLine);
								int start = tmpOffset + tmpMatcher.start(1);
								length = tmpMatcher.end(1) - tmpMatcher.start(1);
								fConsole.addHyperlink(link, start, length);
								addedHyperlinks.add(new HyperlinkPosition(start, length));
								start = tmpOffset + tmpMatcher.start(2);
								length = tmpMatcher.end(2) - tmpMatcher.start(2);
								fConsole.addHyperlink(link, start, length);
								addedHyperlinks.add(new HyperlinkPosition(start, length));

							}
							tmpOffset += line.length() + 1;
						}
					} else if (fPattern.getName().equals("VCS Module Prev Decl Error Filter")) {
						// Reads up to MAX_MESSAGE_LENGTH characters from the region start.
						// Example: a location text `"a.v", 7:` gives file "a.v" and line "7", and
						// both are linked at their positions shifted by p1 and offset.
						String documentText = document.get(offset, Math.min(MAX_MESSAGE_LENGTH, document.getLength()
								- offset));
						int messageEnd = documentText.indexOf(MODULE_REDEFINED_TEXT) + MODULE_REDEFINED_TEXT.length();
						message = documentText.substring(messageEnd);
						int p1 = documentText.indexOf(REDECLARED_TEXT) + REDECLARED_TEXT.length();
						int p2 = documentText.indexOf(':', p1);
						String tmp = documentText.substring(p1, p2);
						int p3 = tmp.indexOf(',');
						String fileN = tmp.substring(0, p3).replace('"', ' ').trim();
						String lineN = tmp.substring(p3 + 1).trim();
						int filePos1 = tmp.indexOf(fileN);
						int linePos1 = tmp.indexOf(lineN, filePos1);
						IHyperlink link = new Hyperlink(fileN, DVTStringUtil.parseInt(lineN, 0));
						fConsole.addHyperlink(link, p1 + filePos1 + offset, fileN.length());
						fConsole.addHyperlink(link, p1 + linePos1 + offset, lineN.length());
					} else if (fPattern.getName().equals("VCS Macro Redefined Warning Filter")) {
						// Example: `In "m.v", 3, it was defined.` gives file "m.v" and line "3".
						// The message is the text through MACRO_REDEFINED_TEXT.
						String documentText = document.get(offset, Math.min(MAX_MESSAGE_LENGTH, document.getLength()
								- offset));
						int messageEnd = documentText.indexOf(MACRO_REDEFINED_TEXT) + MACRO_REDEFINED_TEXT.length();
						message = documentText.substring(0, messageEnd);
						int p1 = documentText.indexOf(IN_TEXT) + IN_TEXT.length();
						int p2 = documentText.indexOf(DEFINED_TEXT, p1);
						String tmp = documentText.substring(p1, p2);
						int p3 = tmp.indexOf(',');
						String fileN = tmp.substring(0, p3).replace('"', ' ').trim();
						String lineN = tmp.substring(p3 + 1).trim();
						int filePos1 = tmp.indexOf(fileN);
						int linePos1 = tmp.indexOf(lineN, filePos1);
						IHyperlink link = new Hyperlink(fileN, DVTStringUtil.parseInt(lineN, 0));
						fConsole.addHyperlink(link, p1 + filePos1 + offset, fileN.length());
						fConsole.addHyperlink(link, p1 + linePos1 + offset, lineN.length());
					} else if (fPattern.getName().equals("PowerArtist Macro Redefined Warning Filter")) {
						int messageStart = fullMessage.indexOf("Redefinition of macro");
						message = fullMessage.substring(messageStart);
						int p1 = fullMessage.indexOf(PREVIOUS_DEFINITION_IN) + PREVIOUS_DEFINITION_IN.length();
						String tmp = fullMessage.substring(p1, fullMessage.length() - 1);
						int p2 = tmp.indexOf(" line ");
						String fileN = tmp.substring(0, p2).replace('"', ' ').trim();
						String lineN = tmp.substring(p2 + 6).trim();
						int filePos1 = tmp.indexOf(fileN);
						int linePos1 = tmp.indexOf(lineN, filePos1);
						IHyperlink link = new Hyperlink(fileN, DVTStringUtil.parseInt(lineN, 0));
						fConsole.addHyperlink(link, p1 + filePos1 + offset, fileN.length());
						fConsole.addHyperlink(link, p1 + linePos1 + offset, lineN.length());
						addedHyperlinks.add(new HyperlinkPosition(p1 + filePos1 + offset, fileN.length()));
						addedHyperlinks.add(new HyperlinkPosition(p1 + linePos1 + offset, lineN.length()));
					}
					// An empty message falls back to the region's first line, or to the whole
					// region when no newline follows position 0.
					if (message.isEmpty()) {
						int index = 0;
						if ((index = fullMessage.indexOf('\n')) > 0) {
							message = fullMessage.substring(0, index);
						} else {
							message = fullMessage;
						}
					}
					// The problem is reported before the primary links are added, using the
					// resolved absolute path.
					fileName = getAbsolutePath(fileName);
					addToProblemsView(severity, fileName, lineNumber, message, simulatorHelpCommand, fConsole.hashCode(),
							offset);
					int start = 0;
					IHyperlink link = new Hyperlink(fileName, lineNumber);
					// The line group is linked only when a file group exists too; both links open
					// the same file and line.
					if (lineIndex != -1 && fileIndex != -1) {
						start = offset + m.start(lineIndex);
						length = m.end(lineIndex) - m.start(lineIndex);
						fConsole.addHyperlink(link, start, length);
					}
					if (fileIndex != -1) {
						start = offset + m.start(fileIndex);
						length = m.end(fileIndex) - m.start(fileIndex);
						fConsole.addHyperlink(link, start, length);
					}
				}
			}
			// Shared styling for the branches that fall through. index1 becomes the group that
			// starts first. Example: file at 10 and line at 3 swaps them, making line index1.
			if ((lineIndex != -1) && (fileIndex != -1)) {
				int index1 = fileIndex;
				int index2 = lineIndex;
				if (m.start(index2) < m.start(index1) && m.start(index2) > 0) {
					index1 = lineIndex;
					index2 = fileIndex;
				}
				// Styles the text before the first group, between the two groups, and after the
				// second group up to the region end.
				if (m.start(index1) < m.start(index2) && m.start(index1) >= 0) { // index1 is the group matched first
					// style message before matched region
					int start;
					// With a help id present, the text before the first group is split around the
					// id so the id stays unstyled.
					if (ncToolName != null && ncErrCode != null) {
						start = offset;
						length = m.start(ncErrorIdIndex);
						setMessageStyle(document, start, start + length, messageStyle, addedHyperlinks);
						start = offset + m.end(ncErrorIdIndex);
						length = m.start(index1) - m.end(ncErrorIdIndex);
					} else {
						start = offset;
						length = m.start(index1);
					}
					setMessageStyle(document, start, start + length, messageStyle, addedHyperlinks);
					if (m.end(index1) < m.start(index2)) {
						// style message between matched region
						start = offset + m.end(index1);
						length = m.start(index2) - m.end(index1);
						setMessageStyle(document, start, start + length, messageStyle, addedHyperlinks);
					}
					if (m.end(index2) < totalLength) {
						// style message after matches region
						start = offset + m.end(index2);
						length = totalLength - m.end(index2);
						// Trailing line breaks of the match are not styled. Example: a match
						// ending "\r\n" shortens the tail by 2.
						length = adjustLength(m.group(), length);
						setMessageStyle(document, start, start + length, messageStyle, addedHyperlinks);
					}
					ExternalToolsModelManager.fAppliedPatterns.put(offset, offset + length);
					return;
				}
			} else if (fileIndex != -1) { // just file specified
				// File group only: the text before the file and the text after it, up to the match
				// end, are styled separately.
				int start = offset + m.start(fileIndex);
				// style message before matched region
				if (m.start(fileIndex) > 0) {
					start = offset;
				}
				length = m.start(fileIndex);
				setMessageStyle(document, start, start + length, messageStyle, addedHyperlinks);
				// style message after matched region
				start = offset + m.end(fileIndex);
				length = m.end() - m.end(fileIndex);
				setMessageStyle(document, start, start + length, messageStyle, addedHyperlinks);
				ExternalToolsModelManager.fAppliedPatterns.put(offset, offset + length);
				return;
			}
			// Only errors and warnings reaching this point get the whole match styled; info
			// matches end unstyled.
			if (severity != ExternalToolsProblem.WARNING && severity != ExternalToolsProblem.ERROR)
				return;
			// style the whole matched region
			setMessageStyle(document, offset + m.start(), offset + m.end(), messageStyle, addedHyperlinks);

		} catch (Exception x) {
			// Any failure, such as a bad location or a missing group, is logged. Links added
			// before the failure remain.
			DVTLogger.INSTANCE.logError(x);
		}
	}

	/**
	 * Covers [start, end) with style positions except for link spans that lie wholly inside it.
	 * The links are sorted by offset, each gap before a link is emitted, then the tail. Example:
	 * range 0–20 with links (5,3) and (12,2) gives (0,5), (8,4) and (14,6). Links partly outside
	 * the range are ignored, and the caller's list is sorted in place.
	 */
	private void setMessageStyle(IDocument document, int start, int end, ExternalToolsMessageStyle messageStyle,
			List<HyperlinkPosition> addedHyperlinks) throws BadLocationException, BadPositionCategoryException {

		if (!addedHyperlinks.isEmpty()) {
			Collections.sort(addedHyperlinks, new Comparator<HyperlinkPosition>() {

				@Override
				public int compare(HyperlinkPosition o1, HyperlinkPosition o2) {

					return o1.getOffset() - o2.getOffset();
				}
			});
			for (HyperlinkPosition hyperlinkPosition : addedHyperlinks) {
				if (start <= hyperlinkPosition.getOffset()
						&& hyperlinkPosition.getOffset() + hyperlinkPosition.getLength() <= end) {
					document.addPosition(ExternalToolsStyleListener.HYPER_LINK_CATEGORY, new ExternalToolsPosition(
							start, hyperlinkPosition.getOffset() - start, messageStyle));
					start = hyperlinkPosition.getOffset() + hyperlinkPosition.getLength();
				}
			}
			if (end > start) {
				document.addPosition(ExternalToolsStyleListener.HYPER_LINK_CATEGORY, new ExternalToolsPosition(start,
						end - start, messageStyle));
			}
		} else {
			document.addPosition(ExternalToolsStyleListener.HYPER_LINK_CATEGORY, new ExternalToolsPosition(start, end
					- start, messageStyle));
		}
	}

	/**
	 * Splits on '\n' only, so '\r' stays in the lines; a trailing newline adds no empty element.
	 * Example: "a\nb\n" gives ["a","b"]. A message starting with '\n' comes back as a single
	 * element, and an empty one gives an empty array.
	 */
	private String[] splitLines(String message) {
		List<String> result = new ArrayList<String>();
		int start = 0;
		int end = 0;
		while ((end = message.indexOf('\n', start)) > 0) {
			result.add(message.substring(start, end));
			start = end + 1;
		}
		if (start < message.length()) {
			result.add(message.substring(start));
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * null gives "". With a project, system variables are replaced from the project's environment,
	 * and unknown ones are left as written. A relative path is joined onto the working directory:
	 * "src/a.sv" with "/w" gives "/w/src/a.sv". A project file found for the result replaces it
	 * with that file's location.
	 */
	private String getAbsolutePath(String fileName) {
		if (fileName == null) {
			return ""; //$NON-NLS-1$
		}
		if (fProject != null) {
			fileName = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(fileName,
					DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED,
					name -> {return BuildConfigManager.getenv(fProject).get(name);});
		}
		if (!Path.fromOSString(fileName).isAbsolute()) {
			fileName = Path.fromOSString(fWorkingDirectory).append(fileName).toOSString();
		}
		IFile projectFile = DVTFileUtils.getInstance().findProjectFile(fProject, fileName);
		if (projectFile != null && projectFile.getLocation() != null) {
			fileName = projectFile.getLocation().toOSString();
		}
		return fileName;
	}

	/**
	 * Maps an absent group variable to the -1 sentinel used throughout addHyperlink.
	 */
	private int intValue(Integer integer) {

		if (integer == null) {
			return -1;
		}
		return integer;
	}

	/**
	 * Pairs each variable, except line, file, __DVT_T and message, with its matched text, which is
	 * null when the group did not take part. The result, in the map's iteration order, is passed
	 * to getMessageStyle; a null map gives null.
	 */
	private ArrayList<ExternalToolsNameValue> getVariableValues(HashMap<String, Integer> variablesMap, Matcher matcher) {
		if (variablesMap == null) {
			return null;
		}
		ArrayList<ExternalToolsNameValue> result = new ArrayList<ExternalToolsNameValue>();
		for (Map.Entry<String, Integer> entry : variablesMap.entrySet()) {
			String variable = entry.getKey();
			if (!(variable.equals("__DVT_L") || variable.equals("__DVT_F") || variable.equals("__DVT_T") || variable
					.equals("__DVT_M"))) { // line, file, __DVT_T and message groups are skipped
				result.add(new ExternalToolsNameValue(variable, matcher.group(entry.getValue())));
			}
		}
		return result;
	}

	/**
	 * Subtracts one for each '\n' or '\r' at the end of text. Example: "err\r\n" with 10 gives 8.
	 */
	private int adjustLength(String text, int length) {

		for (int i = text.length() - 1; i >= 0; i--) {
			char c = text.charAt(i);
			if (c == '\n' || c == '\r') {
				length--;
			} else {
				break;
			}
		}
		return length;
	}

	/**
	 * No regex compile flags are supplied.
	 */
	public int getCompilerFlags() {

		return 0;
	}

	/**
	 * Source string of the pattern's regex, or null when it has no compiled pattern.
	 */
	public String getPattern() {

		if (fPattern.getPattern() == null) {
			return null;
		}
		return fPattern.getPattern().pattern();
	}

	@Override
	public Pattern getWholePattern() {
		return fPattern.getPattern();
	}

	public String getLineQualifier() {

		return null; // we don't use line qualifiers
	}

	/**
	 * Example: configuration "build" and message "unknown x" give "[build] Unknown x [Right click
	 * to show in console]". A null or empty message gives "".
	 */
	private String customizeMessage(String message) {

		if (message != null && message.length() > 0) {
			StringBuilder toolText = new StringBuilder();

			toolText.append("[");
			toolText.append(fConfiguration.getName());
			toolText.append("] ");
			toolText.append(message.substring(0, 1).toUpperCase());
			toolText.append(message.substring(1));
			toolText.append(" [Right click to show in console]");
			return toolText.toString();
		}
		return "";
	}

	private class Hyperlink implements IHyperlink {

		private String fFile;
		private int fLine;

		public Hyperlink(String file, int line) {
			fFile = file;
			fLine = line;
		}

		@Override
		public void linkEntered() {

		}

		@Override
		public void linkExited() {

		}

		@Override
		public void linkActivated() {

			// open file at line
			DVTConsoleHyperlinkUtils.getInstance().openFileHyperlink(fProject, fFile, fLine, fPattern.getWorkingDir(),
					fConfiguration.isWSLink());
		}
	}

	private class URLHyperlink implements IHyperlink {

		private String fURLString;

		public URLHyperlink(String url) {
			fURLString = url;
		}

		@Override
		public void linkEntered() {

		}

		@Override
		public void linkExited() {

		}

		@Override
		public void linkActivated() {

			try {
				if (fURLString.startsWith("file://")) {
					Path path = new Path(fURLString.substring(7));
					IFileStore fileStore = EFS.getLocalFileSystem().getStore(path.removeLastSegments(1));
					fileStore = fileStore.getChild(path.lastSegment());
					IFileInfo fetchInfo = fileStore.fetchInfo();
					try {
						if (!fetchInfo.isDirectory() && fetchInfo.exists()) {
							IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
							IWorkbenchPage page = window.getActivePage();
							IDE.openEditorOnFileStore(page, fileStore);
							return;
						}
					} catch (Exception x) {
						DVTLogger.INSTANCE.logError(x);
					}
				} else {
					try {
						IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser();
						browser.openURL(new URL(fURLString));
						return;
					} catch (Exception x) {
						DVTLogger.INSTANCE.logError(x);
					}
				}
				// Reached for a missing or directory file target, or after an editor or browser
				// failure.
				IPath workingDir = fPattern.getWorkingDir();
				Program.launch(fURLString, workingDir.toOSString());
			} catch (Exception x) {
				DVTLogger.INSTANCE.logError(x);
			}
		}
	}

	/**
	 * Only warnings and errors are reported, never when fLaunchKind is LAUNCH_KIND. When an auto file is
	 * set, only messages whose path equals that file are reported. The console hash code and
	 * offset are stored so the problem can be mapped back to its console line.
	 */
	private void addToProblemsView(int severity, String fileName, int lineNumber, String message,
			String simulatorHelpCommand, int hashCode, int offset) {
		if (severity == ExternalToolsProblem.NONE) {// NONE is for info so we don't add to view
			return;
		}
		if (fLaunchKind == IExternalToolsConstants.LAUNCH_KIND) {
			return;
		}
		if (fAutoFile != null && !Path.fromOSString(fAutoFile).equals(Path.fromOSString(fileName))) { // add only those
																										// messages that
																										// are in a file
																										// set for
																										// decorating
			return;
		}
		// check configuration
		if (fConfiguration == null) {
			return;
		}
		// add problem
		ExternalToolsProblem extToolsProblem = new ExternalToolsProblem(severity, fileName, lineNumber,
				customizeMessage(message));
		// Hash code and offset let the problem be matched back to its console position.
		extToolsProblem.setAttribute(ATTR_CONSOLE_HASH_CODE, String.valueOf(hashCode));
		extToolsProblem.setAttribute(ATTR_CONSOLE_OFFSET, String.valueOf(offset));
		extToolsProblem.setAttribute(ATTR_CONSOLE_MESSAGE, message);
		if (simulatorHelpCommand != null)
			extToolsProblem.setAttribute(ATTR_SIMULATOR_HELP_COMMAND, simulatorHelpCommand);
		// Without a project the problem is built but never handed to the manager.
		if (fProject != null)
			ExternalToolsProblemsManager.getInstance().notifyResource(fProject, extToolsProblem,
					fConfiguration.getName());
	}

	/**
	 * Either shows a help command's output in a dialog, or runs the launch configurations whose
	 * name equals the command, passing the captured groups to them as environment variables.
	 */
	static class SimulatorHelpHyperlink implements IHyperlink {

		/**
		 * Environment key prefix; the group's list index is appended. Example: the command group
		 * itself becomes "..._0".
		 */
		private static final String DVT_KEY_HYPERLINK_MAP = "DVT_HYPERLINK_COMMAND_CAPTURING_GROUP_";
		private final String fCommand;
		private List<String> fCapturingGroups;
		private final boolean fDisplayOutput;

		public SimulatorHelpHyperlink(DVTHyperlinkCommand hc, boolean displayOutput, List<String> capturingGroups) {
			fCommand = hc.getCommand();
			fDisplayOutput = displayOutput;
			fCapturingGroups = capturingGroups;
		}

		@Override
		public void linkEntered() {

		}

		@Override
		public void linkExited() {

		}

		@Override
		public void linkActivated() {

			// Help-id links take this path and show ErrorIdMessageDialog for the command.
			if (fDisplayOutput) {
				ErrorIdMessageDialog errorIdMessageDialog = new ErrorIdMessageDialog(fCommand);
				errorIdMessageDialog.open();
			} else {
				try {
					ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
					ILaunchConfiguration[] launchConfigurations = launchManager.getLaunchConfigurations();
					boolean removeOldLaunches = DebugUIPlugin.getDefault().getPreferenceStore()
							.getBoolean("org.eclipse.debug.ui.auto_remove_old_launches");
					// Every run-capable configuration whose name equals the command is launched,
					// so duplicate names launch more than once.
					for (ILaunchConfiguration config : launchConfigurations) {
						if (config.getName().equals(fCommand) && config.supportsMode(ILaunchManager.RUN_MODE)) {
							Map<String, String> hyperlinkMap = new HashMap<String, String>();
							ILaunchConfigurationWorkingCopy copy = config.getWorkingCopy();
							if (fCapturingGroups != null && !fCapturingGroups.isEmpty()) {
								for (String group : fCapturingGroups) {
									// indexOf returns the first equal entry, so repeated values
									// share a key. Example: ["x","y","x"] gives only keys _0 and
									// _1.
									hyperlinkMap.put(DVT_KEY_HYPERLINK_MAP + fCapturingGroups.indexOf(group), group);
								}
							}
							// The environment is set on an unsaved working copy, so the stored
							// configuration keeps its own settings.
							copy.setAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, hyperlinkMap);
							// When the auto-remove-old-launches preference was on, the copy
							// records that in its own attribute, and the global preference is
							// switched off before launching.
							if (removeOldLaunches)
								copy.setAttribute("ro.evvono.dvt.launchENABLE_AUTO_REMOVE_OLD_LAUNCHES", true);
							DebugUIPlugin.getDefault().getPreferenceStore()
							.setValue("org.eclipse.debug.ui.auto_remove_old_launches", false);
							DebugUITools.launch(copy, ILaunchManager.RUN_MODE);
						}
					}
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}
	}
}
