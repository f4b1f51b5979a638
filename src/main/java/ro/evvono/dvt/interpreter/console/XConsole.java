/*
 * Shows a project's run output in an Eclipse message console, either for run-all simulation or for
 * UVM runtime elaboration depending on the mode flag. Text goes through print to
 * XConsoleCommon.print, which queues it for the log file; scheduleProcessMessages then writes it
 * on the UI thread to the red error stream or the normal stream and drains the queue into the log
 * writer. Each print made while not terminated broadcasts a PRE_BUILD event with the start code,
 * and done or terminate broadcast POST_BUILD with the stop code, so workspace build listeners see
 * where a run starts and ends. The constructor registers the console and its highlight patterns
 * and attaches two listeners that turn "Loading ..." and "Done ..." lines into hyperlinks.
 */
package ro.evvono.dvt.interpreter.console;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.internal.resources.Workspace;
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
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.console.TextConsoleViewer;

import ro.evvono.dvt.builders.DVTConsoleButtonsDescription;
import ro.evvono.dvt.builders.DVTMessageConsole;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.externaltools.ConsoleHighlightModelManager;
import ro.evvono.dvt.externaltools.ExternalToolsConsolePageParticipant;
import ro.evvono.dvt.externaltools.ExternalToolsModelManager;
import ro.evvono.dvt.externaltools.ExternalToolsPattern;
import ro.evvono.dvt.externaltools.ExternalToolsUtil;
import ro.evvono.dvt.externaltools.IConsoleScanListener;
import ro.evvono.dvt.externaltools.IDVTRunConsoleDebugActions;
import ro.evvono.dvt.externaltools.IDVTTerminatable;
import ro.evvono.dvt.externaltools.IExternalToolsConfiguration;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.XGlobalCache;

public class XConsole extends XConsoleCommon implements IResourceChangeListener {

	/**
	 * Passed as the build kind to broadcastBuildEvent: the start code goes with PRE_BUILD and the
	 * stop code with POST_BUILD.
	 */
	public static final int RUN_BUILD_PHASE_CODE_START = 1000;
	public static final int RUN_BUILD_PHASE_CODE_STOP = -1000;
	public static final String CONSOLE_FOR_PROJECT = " Console for project";
	public static final String UVM_RE_CONSOLE_NAME_PREFIX = "UVM Runtime Elaboration Console for project";
	public static final String XSIM_CONSOLE_NAME_PREFIX = "DVT Run All Console for project";
	
	/**
	 * Console whose debug actions (verbosity, stack trace, assertion cursors, sim time) first
	 * signal a run start, unless terminated, and then delegate to the IXSim that XGlobalCache
	 * holds for the outer project; they do nothing further when no IXSim is cached.
	 */
	class XMessageConsole extends DVTMessageConsole implements IDVTTerminatable,IDVTRunConsoleDebugActions {

		public XMessageConsole(IProject project, String name, ImageDescriptor imageDescriptor,DVTConsoleButtonsDescription buttonsDescription) {
			super(project, name, imageDescriptor, buttonsDescription);
		}

		/**
		 * The flag is set before anything else so that the error print below no longer broadcasts
		 * a start event; the finally block drops the debug target even if terminating it or
		 * broadcasting throws.
		 */
		public void terminate() {
			try{
				isTerminated = true;
				if(debugTarget != null){
					debugTarget.terminate();
				} else {
					print("*** Error: TERMINATED!" + System.lineSeparator());
				}
				((Workspace)ResourcesPlugin.getWorkspace()).broadcastBuildEvent(XConsole.this.project, IResourceChangeEvent.POST_BUILD, XConsole.RUN_BUILD_PHASE_CODE_STOP);
			}
			finally{
				debugTarget = null;
			}
		}

		@Override
		public boolean hasPrintStackTraceOption() {
			return true;
		}

		/**
		 * Returns null when no IXSim is cached for the project, which updateVerbosityMenuSelection
		 * takes as a reason to skip the update.
		 */
		public String getVerbosity() {
			IXSim xSim = XGlobalCache.INSTANCE.getXSim(XConsole.this.project);
			if(xSim != null) {
				return xSim.getPrintVerbosity();
			}
			
			return null;			
		}
		
		public void changeVerbosity(String verbosity) {
			// Keeps the start signal in step with print: while a run is live, any action that may
			// produce output reports the run as started.
			if(!isTerminated){
				((Workspace)ResourcesPlugin.getWorkspace()).broadcastBuildEvent(XConsole.this.project, IResourceChangeEvent.PRE_BUILD, XConsole.RUN_BUILD_PHASE_CODE_START);
			}
			IXSim xSim = XGlobalCache.INSTANCE.getXSim(XConsole.this.project);
			if(xSim == null) {
				return;
			}
			xSim.setPrintVerbosity(verbosity);
		}

		public void printStackTrace() {
			if(!isTerminated){
				((Workspace)ResourcesPlugin.getWorkspace()).broadcastBuildEvent(XConsole.this.project, IResourceChangeEvent.PRE_BUILD, XConsole.RUN_BUILD_PHASE_CODE_START);
			}
			IXSim xSim = XGlobalCache.INSTANCE.getXSim(XConsole.this.project);
			if(xSim == null) {
				return;
			}
			xSim.printStackTrace(true);
		}
		
		public void printConcurrentAssertionsCursors() {
			if(!isTerminated){
				((Workspace)ResourcesPlugin.getWorkspace()).broadcastBuildEvent(XConsole.this.project, IResourceChangeEvent.PRE_BUILD, XConsole.RUN_BUILD_PHASE_CODE_START);
			}
			IXSim xSim = XGlobalCache.INSTANCE.getXSim(XConsole.this.project);
			if(xSim == null) {
				return;
			}
			xSim.printConcurrentAssertionsCursors();
		}
		
		public void printSimTime() {
			if(!isTerminated){
				((Workspace)ResourcesPlugin.getWorkspace()).broadcastBuildEvent(XConsole.this.project, IResourceChangeEvent.PRE_BUILD, XConsole.RUN_BUILD_PHASE_CODE_START);
			}
			IXSim xSim = XGlobalCache.INSTANCE.getXSim(XConsole.this.project);
			if(xSim == null) {
				return;
			}
			xSim.printSimTime();
		}
		
		/**
		 * Stays null until setVerbosityAction is called, and while it is null, menu updates are
		 * skipped.
		 */
		ExternalToolsConsolePageParticipant.XPrintChangeVerbosityAction verbosityAction;
		
		public void setVerbosityAction(ExternalToolsConsolePageParticipant.XPrintChangeVerbosityAction verbosityAction) {
			this.verbosityAction = verbosityAction;
		}
		
		public void updateVerbosityMenuSelection() {		
			if(verbosityAction == null) {
				return;
			}
			
			final String verbosityLevel = getVerbosity();
			if(verbosityLevel == null) {
				return;
			}
			
			// The action is a UI element, so its text and selection are changed on the display
			// thread; verbosityLevel is final so the lambda can capture it.
			Display.getDefault().asyncExec(() -> {
				verbosityAction.setText(verbosityLevel);
				verbosityAction.setSelection(verbosityLevel);
			});
			
		}

		
	}
	
	/**
	 * Matches a timing suffix such as " [12 ms]"; addHyperlink cuts the file path at the start of
	 * this match.
	 */
	private static final Pattern PATTERN_TIME_INFO = Pattern.compile("\\s+\\[[0-9]+\\s+ms\\]");
	
	/**
	 * In getPatterns, only patterns with these names are taken from the Specman, DVT, General and
	 * GCC categories, while the UVM and OVM categories are taken whole.
	 */
	private static final Set<String> PATTERN_NAMES = new HashSet<String>(Arrays.asList(
			"DVT Error Filter",
			"DVT Warning Filter",
			"DVT StackTrace Filter",
			"General Note Filter",
			"GCC Error Filter",
			"GCC Warning Filter"));
	
	/**
	 * Used by printSection: "Build" becomes "*** Build ***", a line that addHyperlink skips
	 * because it starts and ends with three stars.
	 */
	private static final String SECTION_FORMAT = "*** {0} ***";	
	
	/**
	 * Group 1 is the path between "Loading" and a trailing "...": for "Loading /a/b.so ..." it is
	 * "/a/b.so". Multiline mode lets ^ anchor at each line start.
	 */
	private static final String PATTERN_STRING_C_COMPILE = "(?m)^Loading\\s+(.+)\\s+\\.{3}";
	private static final Pattern PATTERN_C_COMPILE = Pattern.compile(PATTERN_STRING_C_COMPILE);
	private static final String LINE_C_COMPILE = "Loading\\s+";
	
	/**
	 * Group 1 is everything after "Done" and its whitespace, up to the end of the line.
	 */
	private static final String PATTERN_STRING_SO_DONE = "(?m)^Done\\s+(.+)";
	private static final Pattern PATTERN_SO_DONE = Pattern.compile(PATTERN_STRING_SO_DONE);
	private static final String LINE_SO_DONE = "Done\\s+";	
	
	private XMessageConsole console = null;
	private IConsoleManager consoleManager;
	private MessageConsoleStream outputStream;
	private MessageConsoleStream errorStream;
	/**
	 * When true, print and the debug actions stop broadcasting start events; set by terminate and
	 * setTerminated.
	 */
	private boolean isTerminated;
	/**
	 * Set through setTerminateListener; terminate routes through it when present, and both
	 * terminate and done clear it.
	 */
	private IntrpDebugTarget debugTarget;
	
	/**
	 * Copy of every printed message, allocated only in test or debug mode and null otherwise, so
	 * testGetConsoleContent and testCleanConsole rely on one of those modes.
	 */
	private StringBuilder testConsoleContent;
	private boolean fail;
	private boolean isStartedInBatch; //whether the console was started in batch mode
	
	
	
	/**
	 * Creates the console for the given project and adds it to the console manager.
	 * @param project the project the console belongs to
	 * @param isSimulatorMode whether the console is used for a run all simulation
	 * @param isStartedInBatch whether the console was started in batch mode
	 */
	public XConsole(IProject project, boolean isSimulatorMode, boolean isStartedInBatch) {
		// Any exception during setup is logged and not rethrown, and the fields assigned up to
		// that point stay as they are.
		try {
			this.project = project;
			this.isSimulatorMode = isSimulatorMode;	
			consoleManager = ConsolePlugin.getDefault().getConsoleManager();
			// For project "p" in simulator mode, the name is "DVT Run All Console for project
			// [p]".
			console = new XMessageConsole(project,
										  (isSimulatorMode ? XConsole.XSIM_CONSOLE_NAME_PREFIX :XConsole.UVM_RE_CONSOLE_NAME_PREFIX)
										  + " [" + project.getName() + "]", 
										  null, 
										  new DVTConsoleButtonsDescription(true, false, true));
	
			consoleManager.addConsoles( new IConsole[] {console});
			outputStream = console.newMessageStream();
			// Both streams write to the same console; only the error stream is recolored, to pure
			// red.
			errorStream = console.newMessageStream();
			errorStream.setColor(DVTColorUtil.INSTANCE.getColor(255, 0, 0));
			testConsoleContent = (TestHelper.isTestMode() || TestHelper.isDebugMode() ) ? new StringBuilder() : null;
			this.isStartedInBatch = isStartedInBatch;
			
			// Runs after the console exists, because the process-console registration and the
			// listener map are both keyed by it.
			setProcessConsole();
			setPersistentConsoleListeners();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private void setPersistentConsoleListeners(){
		//set listeners that will always be there
		List<IConsoleScanListener> toAddListeners = List.of(new ConsoleListener(PATTERN_C_COMPILE, LINE_C_COMPILE),
											new ConsoleListener(PATTERN_SO_DONE, LINE_SO_DONE));

		// putIfAbsent keeps any queue that is already mapped to this console, so listeners added
		// earlier stay. Each new listener is then both stored in the shared queue and registered
		// for pattern matches on the console.
		ConsoleHighlightModelManager.getInstance().fConsoleToListeners.putIfAbsent(console, new ConcurrentLinkedQueue <IConsoleScanListener>());
		Queue<IConsoleScanListener> listeners = ConsoleHighlightModelManager.getInstance().fConsoleToListeners.get(console);
		listeners.addAll(toAddListeners);
		toAddListeners.forEach(listener -> console.addPatternMatchListener(listener));
	}

	private void setProcessConsole() {
		IExternalToolsConfiguration config = new ExternalToolsConfiguration();
		// The project's OS location is given as the working directory, together with the fixed
		// configuration below.
		ExternalToolsModelManager.getInstance().setProcessConsole(console, project, config, null, 1, project.getLocation().toOSString());
	}

	public boolean isTerminated() {
		return isTerminated;
	}

	/**
	 * @param isTerminated the isTerminated to set
	 */
	public void setTerminated(boolean isTerminated, IProject project) {
		this.isTerminated = isTerminated;
		((Workspace)ResourcesPlugin.getWorkspace()).broadcastBuildEvent(
				project,
				IResourceChangeEvent.PRE_BUILD,
				XConsole.RUN_BUILD_PHASE_CODE_START);
	}

	/**
	 * The flushes, the objection clearing and the log flush and refresh run in one queued UI task,
	 * each in its own try so that one failure does not skip the rest. asyncExec only queues that
	 * task, so the POST_BUILD broadcast below runs on the calling thread before it.
	 */
	public void done() {
		try{
			
			PlatformUI.getWorkbench().getDisplay().asyncExec(()->{
				try {
					//flush the streams
					if(outputStream != null && !outputStream.isClosed()) {
						outputStream.flush();
					}
					
					if(errorStream != null && !errorStream.isClosed()) {
						errorStream.flush();
					}
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
				
				try {
					//clear the objections that might exist
					ObjectionManager.getInstance().clear(Objection.CONSOLE_OUTPUT_COMPLETE);
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
				
				try {
					//flush the log writer
					if(logWriter!= null) {
						logWriter.flush();
					}
					refreshLogFile();
				} catch (Throwable e) {
					DVTLogger.INSTANCE.logError(e);
				}
			});
			
			((Workspace)ResourcesPlugin.getWorkspace()).broadcastBuildEvent(project, IResourceChangeEvent.POST_BUILD, XConsole.RUN_BUILD_PHASE_CODE_STOP);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		finally{
			debugTarget = null;
		}
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		// Registered by XConsoleRegistry for PRE_DELETE and PRE_CLOSE only; events for other
		// resources are ignored.
		if(project.equals(event.getResource())) {
			if(event.getType() == IResourceChangeEvent.PRE_DELETE ||
			   event.getType() == IResourceChangeEvent.PRE_CLOSE) {
				removeConsole();
			}
		}
	}

	/**
	 * Besides clearing the console, this also empties the static applied-pattern collections in
	 * ExternalToolsModelManager, which are shared by every user of that class.
	 */
	protected void clearConsole() {
		
		PlatformUI.getWorkbench().getDisplay().asyncExec(()->{
			console.activate();
			console.clearConsole();
			ExternalToolsModelManager.fAppliedPatterns.clear();
			ExternalToolsModelManager.fAppliedProblemsPatterns.clear();
		});
	}

	public void bringToTop() {
		// Re-registers this console as the process console for the project before showing it.
		setProcessConsole();
		
		PlatformUI.getWorkbench().getDisplay().asyncExec(()-> {			
		    console.activate();			
		});
	}	
	
	/**
	 * Runs directly on the thread that delivers the resource event. It removes the console from
	 * the console manager and from XConsoleRegistry, and any failure is only logged.
	 */
	private void removeConsole() {
		try {	
			console.clearConsole();
			consoleManager.removeConsoles(new IConsole[]{console});	
			XConsoleRegistry.removeConsole(project);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}


	public void updateVerbosityMenuSelection() {
		console.updateVerbosityMenuSelection();
	}
	
	public void print(String message) {
		print(message, false);
	}
	
	public void print(String message, boolean isErrMessage) {		
		// Signals the run start before the base class queues the message, opens the log writer if
		// needed and schedules the display.
		if(!isTerminated) {
			((Workspace)ResourcesPlugin.getWorkspace()).broadcastBuildEvent(
					project, 
					IResourceChangeEvent.PRE_BUILD,
					XConsole.RUN_BUILD_PHASE_CODE_START);
		}
		super.print(message, isErrMessage);
	}
	
	/**
	 * The test copy is appended on the calling thread, while stream output and log writing happen
	 * later on the UI thread. Each task drains the whole queue, so one task may write messages
	 * that later prints queued, and those later tasks find the queue empty. A message polled while
	 * logWriter is null is not written to the log.
	 */
	protected void scheduleProcessMessages(String message, boolean isErrMsg) {
		if(testConsoleContent != null) testConsoleContent.append(message);
		
		PlatformUI.getWorkbench().getDisplay().asyncExec(()-> {
			try {
				MessageConsoleStream stream = isErrMsg ? errorStream : outputStream;
				if(stream!= null && !stream.isClosed()) {
					stream.print(message);					
					
					if(!stream.isClosed()) {
						stream.flush();
					}
				}
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
			
			try {
				while(!messageQueue.isEmpty() ) {
					String msg = messageQueue.poll();
					if(msg == null ||  logWriter == null) {
						continue;
					}
					logWriter.write(msg);												
				}
				
				if(logWriter != null) {
					logWriter.flush();
				}
				
				refreshLogFile();

			} catch (Exception e2) {
				DVTLogger.INSTANCE.logError(e2);
			}					
		});
	}

	/**
	 * Makes the workspace see the log file's new content, but only when the file lies under the
	 * project location. For a project at /w/p, /w/p/dvt_run_all.log is refreshed at depth zero, so
	 * only that file is refreshed.
	 */
	private void refreshLogFile() throws CoreException {
		
		File logFile = getLogFile();
		if(logFile == null) {
			return;
		}
		
		IPath projectLocation = project.getLocation();
		if(projectLocation == null) {
			return;
		}
		
		IPath logFilePath = Path.fromOSString(logFile.getAbsolutePath());
		// Log files outside the project have no workspace file to refresh, so they are skipped.
		if(!projectLocation.isPrefixOf(logFilePath)) {
			return;
		}
		
		IFile logIFile = project.getWorkspace().getRoot().getFileForLocation(logFilePath);
		if(logIFile == null) {
			return;
		}
		
		try {
			logIFile.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
		}
		catch(Exception e) {
			//refresh failures are ignored
		}
		
	}

	public void printSection(String message) {
		print(MessageFormat.format(SECTION_FORMAT, message));
	}

	@Override
	public String toString() {
		return "XConsole [project=" + project + "]";
	}


	@SuppressWarnings("restriction")
	class ConsoleListener implements IConsoleScanListener {

		private TextConsole	console;
		private Pattern		pattern;
		private String		lineQualifier;
		private TextConsoleViewer consoleViewer;

		ConsoleListener(Pattern pattern, String lineQualifier) {
			this.pattern = pattern;
			this.lineQualifier = lineQualifier;
		}

		@Override
		public TextConsole getConsole() {
			return console;
		}

		@Override
        public TextConsoleViewer getConsoleViewer(){
			return consoleViewer;
		}
		
		/**
		 * Connect to the given console
		 * @param console
		 */
		public void connect(TextConsole console){
			this.console = console;
		}

		/**
		 * Disconnect from the console
		 */
		public void disconnect(){
			console = null;
			consoleViewer = null;
		}

		/**
		 * Adds a file hyperlink given a location (offset, length) for a
		 * potential file name in the text document of the current console.
		 * 
		 * @param offset
		 * @param length
		 */
		public void addHyperlink(int offset, int length){
			// Text starting and ending with three stars, such as section headers, is skipped.
			// Example: "Loading /a/b.so ..." found at offset 100 gives group 1 starting at 8, so
			// the link covers offset 108 with length 7. Any exception, for example from an offset
			// outside the document, ends the method without adding a link.
			try {
				IDocument document = console.getDocument();
				String filePath = "";
				int lineNumber = 0;
				String text = document.get(offset, length);

                if (text.startsWith("***") && text.endsWith("***")){
					return;
				}

				// Check that the whole line text fits the pattern.
				Matcher m = pattern.matcher(text);
				// matches() needs the whole text to fit the pattern; groupCount is a property of
				// the pattern, not a sign that a group took part in the match.
				if (m.matches() && m.groupCount() >= 1) {
					filePath = m.group(1);
					if (m.groupCount() >= 2) {
						lineNumber = DVTStringUtil.parseInt(m.group(2),0);
					}
				} else {
					return;
				}
				// Moves the offset from the start of the line to the start of the file name.
				offset += m.start(1); // Offset + file name offset in the whole text.
				length = filePath.length();

				// Ignore time information.
				m = PATTERN_TIME_INFO.matcher(filePath);
				if(m.find()){
					filePath = filePath.substring(0, m.start());
					length = filePath.length();
				}				
			
				
				// This is the outer XConsole's project field.
				if(project == null) {
					return;
				}			

				
				((DVTMessageConsole)console).addHyperlink(
						new DVTMessageConsole.DummyHyperlinkLineContainer(lineNumber == 0 ? 1 : lineNumber),
						offset, 
						length);
			} catch (Exception e) {
			}
		}

        public int getCompilerFlags(){
			return 0;
		}

        public String getLineQualifier(){
			return lineQualifier;
		}

		public String getPattern() {
			return pattern.pattern();
		}

        @Override
        public Pattern getWholePattern(){
			return pattern;
		}
		
        @Override
        public void setConsoleViewer(TextConsoleViewer consoleViewer){
			this.consoleViewer = consoleViewer;
		}
	}


	/**
	 * Fixed configuration handed to setProcessConsole: every setter ignores its input and most
	 * getters return null, false, 0 or empty, so only getPatterns and getName supply content.
	 */
	private final class ExternalToolsConfiguration implements IExternalToolsConfiguration {
		@Override
		public void setWSLink(boolean isWSLink) {}

		@Override
		public void setWorkingDir(String workingDir) {}

		@Override
		public void setPatterns(ExternalToolsPattern[] patterns) {}

		@Override
		public void setName(String name) {}

		@Override
		public void setFullCommand(String command) {}

		@Override
		public void setFilterKinds(String[] filterKinds) {}

		@Override
		public void setEnable(boolean enable) {}

		@Override
		public void setCleanCommand(String command) {}

		@Override
		public void setAutoCommand(String command) {}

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
			
			// Patterns are collected in category order Specman, DVT, General, UVM, OVM, GCC, and a
			// pattern found in several categories is added once for each.
			List<ExternalToolsPattern> result = new ArrayList<ExternalToolsPattern>();
			
			List<ExternalToolsPattern> patterns = ExternalToolsUtil.getCategoryPatterns("Specman");
			for(ExternalToolsPattern pattern : patterns){
				if(PATTERN_NAMES.contains(pattern.getName())){
					result.add(pattern);
				}
			}

			patterns = ExternalToolsUtil.getCategoryPatterns("DVT");
			for(ExternalToolsPattern pattern : patterns){
				if(PATTERN_NAMES.contains(pattern.getName())){
					result.add(pattern);
				}
			}

			patterns = ExternalToolsUtil.getCategoryPatterns("General");
			for(ExternalToolsPattern pattern : patterns){
				if(PATTERN_NAMES.contains(pattern.getName())){
					result.add(pattern);
				}
			}

			patterns = ExternalToolsUtil.getCategoryPatterns("UVM");
			for(ExternalToolsPattern pattern : patterns){
				result.add(pattern);
			}

			patterns = ExternalToolsUtil.getCategoryPatterns("OVM");
			for(ExternalToolsPattern pattern : patterns){
				result.add(pattern);
			}

			patterns = ExternalToolsUtil.getCategoryPatterns("GCC");
			for(ExternalToolsPattern pattern : patterns){
				if(PATTERN_NAMES.contains(pattern.getName())){
					result.add(pattern);
				}
			}

			return result.toArray( result.toArray(new ExternalToolsPattern[result.size()]));
		}

		@Override
		public String getName() {
			// Uses the project's toString rather than its name, and the prefix follows the same
			// mode choice as the constructor.
			return "[" +project+"] " + 
					(isSimulatorMode 
					? XConsole.XSIM_CONSOLE_NAME_PREFIX 
					: XConsole.UVM_RE_CONSOLE_NAME_PREFIX);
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
		public boolean getAttribute(String attribute, boolean defaultValue) {
			return false;
		}

		@Override
		public int getAttribute(String attribute, int defaultValue) {
			return 0;
		}

		@Override
		public String getAttribute(String attribute, String defaultValue) {
			return null;
		}

		@SuppressWarnings("rawtypes")
		@Override
		public List getAttribute(String attribute, List defaultValue) {
			return null;
		}

		@SuppressWarnings("rawtypes")
		@Override
		public Set getAttribute(String attribute, Set defaultValue) {
			return null;
		}

		@SuppressWarnings("rawtypes")
		@Override
		public Map getAttribute(String attribute, Map defaultValue) {
			return null;
		}

		@Override
		public void setAttribute(String attribute, Object value) {
		}

		@Override
		public void removeAttribute(String attribute) {
		}

		@Override
		public boolean hasAttribute(String attribute) {
			return false;
		}

		@SuppressWarnings("rawtypes")
		@Override
		public Map getAttributes() {
			return null;
		}

		@SuppressWarnings("rawtypes")
		@Override
		public void setAttributes(Map attributes) {
		}

		@Override
		public IExternalToolsConfiguration getWorkingCopy() {
			// The configuration never changes, so it serves as its own working copy.
			return this;
		}
	}
	
	/**
	 * The target given here is the one that terminate will route to; done and terminate clear it.
	 */
	public void setTerminateListener(IntrpDebugTarget debugTarget) {
		this.debugTarget = debugTarget; 
	}

	public String testGetConsoleContent() {		
		return testConsoleContent.toString();
	}

	
	public XMessageConsole getMessageConsole() {
		return console;
	}
	
	public void testCleanConsole() {
		testConsoleContent.delete(0, testConsoleContent.length());
	}

	public boolean isStartedInBatchMode() {
		return isStartedInBatch;
	}
}
