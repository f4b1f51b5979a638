package ro.evvono.dvt.tcl.model;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.settings.DVTSFiles;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.benchmark.StopWatch;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.Namespace;
import tcl.lang.Resolver;
import tcl.lang.TCL;
import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.Var;
import tcl.lang.WrappedCommand;
import tcl.lang.cmd.PutsCmd;

/**
 * 
 * Main interpreter for building analyze files into the DVT Model
 * <p>
 * Has all the commands needed by the DVT Model and sub-classes extension points
 * for adding more/modify commands
 * <p>
 * Note: this is a hybrid interp: tries to use all TCL_GNU interp info
 * (scriptfile, allEval..) to make commands easier to process
 */
public abstract class DVTTclInterp extends tcl.lang.Interp implements IGnuCommandErrorHandler {

	/**
	 * Files containing some pre and post TCL scripts that will be evaluated before and after the current script is evaluated.
	 */
	public static final String DVT_PRE_TCL_INTERPRET_FILE_NAME = "dvt_pre_interpret.tcl";
	public static final String DVT_POST_TCL_INTERPRET_FILE_NAME = "dvt_post_interpret.tcl";

	/**
	 * Set while resolveCmd runs, so that lookups it triggers itself skip the resolver instead of
	 * recursing.
	 */
	private boolean fFirstCallDone = false;

	/**
	 * Progress monitor can be used for TCL script evaluation in order to know when the
	 * evaluation was canceled (monitor.isCanceled == true)
	 */
	protected IProgressMonitor monitor;

	/**
	 * One stopwatch per nested evalFile. Only the top one is running, so each file's time leaves
	 * out the time spent in files it sources.
	 */
	Deque<StopWatch> times = new ArrayDeque<>();

	/**
	 * Main constructor for the DVT TCL interpreter
	 * 
	 * @param monitor
	 */
	protected DVTTclInterp(IProgressMonitor monitor) {
		this.monitor = monitor;
	}

	/**
	 * The main method used to run a DVT TCL Interpreter.
	 * 
	 * @param scriptPath
	 * @param compilationRoot
	 * @param project
	 */
	public void evalDVTScript(String scriptPath, String compilationRoot, IProject project) {
		try {

			// The compilation root becomes the working directory, so relative script paths resolve
			// against it.
			if (compilationRoot == null) {
				DVTLogger.INSTANCE.logError("DVTTclInterp: Compilation root is null!");
				return;
			}

			setWorkingDir(compilationRoot);

			// validate initial conditions
			if (!validateInitialConditions()) {
				return;
			}

			// Setup order matters: env vars, the puts override, the commands, and then the
			// resolver must all exist before any script is evaluated, including the pre-interpret
			// files.
			addBuildConfigVars(project);

			// override builtin commands
			overrideBuiltinCommands();

			// add commands
			addCommands();

			// add specific tcl resolver to deal with unknown commands
			addUnknownCommandsResolver();

			preInterpret();

			// eval
			evalFile(scriptPath);

			// any post-eval file actions. Sub-classes can override
			postEvalScriptActions();

			postInterpret();

		} catch (TclException e) {
			StackTraceElement[] stackTrace = e.stackTrace;
			// we will try to give in the problems TCL messages a correct line
			// and file. For that, we go iterate in reverse in the stackTrace and
			// get the last _parsed_ file and line
			if (stackTrace != null && stackTrace.length > 0) {
				// The last stack frame seeds both the file and the line. The loop below adds every
				// frame in that same file, the last one included, so that seed line is counted
				// twice.
				String fileName = stackTrace[stackTrace.length - 1].getFileName();
				int lineNumber = stackTrace[stackTrace.length - 1].getLineNumber();

				// use the reverse 
				for (int i = stackTrace.length - 1; i >= 0; i--) {
					StackTraceElement stackTraceElement = stackTrace[i];
					if (fileName != null && fileName.equals(stackTraceElement.getFileName())) {
						lineNumber += stackTraceElement.getLineNumber();
					}
				}
				addTCLProblem(getResult().toString(), lineNumber, fileName);
			} else {
				String message = "DVTTclInterp: " + getResult().toString();
				DVTTclUtils.printToConsole(message, getProject(), getBuildKind(), DVTDebugKind.TCL_ERROR, false);
			}
		}
	}

	public void eval(final String s, final int flags) throws TclException {
		// After a cancel, each eval entry point marks the interpreter interrupted and returns
		// without evaluating.
		if (monitor != null && monitor.isCanceled()) {
			setInterrupted();
			return;
		}
		super.eval(s, flags);
	}

	public void eval(final TclObject tobj, final int flags) throws TclException {
		if (monitor != null && monitor.isCanceled()) {
			setInterrupted();
			return;
		}
		// The token is popped in finally, so the stack stays balanced even when evaluation throws.
		pushEvalToken(tobj.token);
		try{
			super.eval(tobj, flags);
		}catch(TclException e) {
			throw e;
		}finally {
			popEvalToken();
		}
	}

	/**
	 * Overridden in order to provide progress monitor support for script
	 * evaluation
	 */
	@Override
	public void evalFile(final String s) throws TclException {
		if (monitor != null && monitor.isCanceled()) {
			setInterrupted();
			return;
		}

		// The parent file's timer is paused for the nested file and resumed afterwards. If
		// super.evalFile throws, the pushed timer is never popped.
		if (!times.isEmpty()) times.peek().stop();
		times.push(new StopWatch("").start());
		super.evalFile(s);
		final StopWatch last = times.pop();
		last.stop();
		if (!times.isEmpty()) times.peek().start();
		final String message = "    TCL done " + s + " [" + last.timeFormatted() + "]";
		DVTTclUtils.printToConsole(message, getProject(), getBuildKind(), DVTDebugKind.TCL_DEBUG_INFO, isDebugMode());
	}

	/**
	 * Replaces the builtin "puts" with a version that also echoes to the build console.
	 */
	private void overrideBuiltinCommands() {

		Command putsImpl = new PutsCmd() {
			@Override
			public void cmdProc(Interp interp, TclObject[] argv) throws TclException {
				// Unlike the eval overrides, this does not check monitor for null.
				if (DVTTclInterp.this.monitor.isCanceled()) {
					DVTTclInterp.this.setInterrupted();
					return;
				}
				super.cmdProc(interp, argv);

				final int line = interp.getLine(argv[0]);
				final String file = interp.scriptFile;
				// argv[1] is the first argument after puts. With a -nonewline or channel argument,
				// that word is printed instead of the text.
				final String message = "    TCL puts " + file + " @ " + line + " : " + argv[1];
				DVTTclUtils.printToConsole(message, DVTTclInterp.this.getProject(), DVTTclInterp.this.getBuildKind(),
						DVTDebugKind.TCL_DEBUG_INFO, DVTTclInterp.this.isDebugMode());
			}
		};

                // create TCL command for newly created commands
		createCommand("puts", putsImpl);
	}

	/**
	 * add user defined vars to tcl
	 */
	private void addBuildConfigVars(IProject project) throws TclException {
		Map<String, String> bcEnvs = BuildConfigManager.getUserDefinedEnvVars(project);

                // add user defined build config vars to TCL
		if (bcEnvs == null || bcEnvs.isEmpty()) {
			return;
		}

		for (Map.Entry<String, String> entry : bcEnvs.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();

			// Values go into the global env array, so scripts read them as $env(NAME).
			setVar("env", key, value, TCL.GLOBAL_ONLY);
			final String message = "[DVTTclInterp] Defined build config var '" + key + "=" + value + "'";
			DVTTclUtils.printToConsole(message, getProject(), getBuildKind(), DVTDebugKind.TCL_DEBUG_INFO, isDebugMode());
		}

	}

	/**
	 * Registers the given command in the interpreter.
	 */
	protected void addCommand(DVTTclCommand command) {
                // use the command name to create the new TCL command
		createCommand(command.getName(), command);
	}

	/**
	 * Use <code>validateInitialConditions</code> in order to do any validations
	 * before running the TCL parser.
	 * 
	 * @return true if the Tcl interpreter was successfully configured
	 */
	protected abstract boolean validateInitialConditions();

	/**
	 * Add commands to the interpreter.
	 */
	protected abstract void addCommands();

	/**
	 * Any actions that have to be done after one of the TCL scripts was parsed
	 * by the interpreter
	 */
	protected abstract void postEvalScriptActions();

	/**
	 * Add a TCL problem marker.
	 * 
	 * @param message
	 * @param lineNumber
	 * @param fileName
	 */
	protected abstract void addTCLProblem(String message, int lineNumber, String fileName);


	/**
	 * Evaluates the pre-interpret TCL files.
	 */
	private void preInterpret() throws TclException {

		final List<File> allTclPreInterpFiles = DVTSFiles.DVT_PRE_TCL_INTERPRET_FILE.getAllFiles(true);

		if (allTclPreInterpFiles == null) {
			return;
		}
		// Pre files run after the resolver is installed, so unknown commands in them also become
		// dummies.
		interpretInternal(allTclPreInterpFiles);
	}

	/**
	 * Evaluates the post-interpret TCL files.
	 */
	private void postInterpret() throws TclException {

		final List<File> allTclPostInterpFiles = DVTSFiles.DVT_POST_TCL_INTERPRET_FILE.getAllFiles(true);

		if (allTclPostInterpFiles == null) {
			return;
		}

		interpretInternal(allTclPostInterpFiles);

	}

	/**
	 * @param tclFiles
	 * @throws TclException
	 */
	private void interpretInternal(final List<File> tclFiles) throws TclException {
		for (final File file : tclFiles) {
			// Missing files are skipped silently.
			if (!file.exists()) {
				continue;
			}
			final String interpPath = file.getAbsolutePath();
			if (interpPath == null || interpPath.isEmpty()) {
				continue;
			}
			evalFile(interpPath);
		}
	}

	/**
	 * Adds a resolver to the interpreter to register <b>all unknown commands</b> as a
	 * dummy command.
	 * 
	 * @throws TclException
	 */
	private void addUnknownCommandsResolver() throws TclException {
		// This resolver runs on command lookups and creates a dummy for any name that is not yet
		// defined.
		this.addInterpResolver("dummy_resolver", new Resolver() {

			@Override
			public Var resolveVar(final Interp interp, final String name, final Namespace context, final int flags) throws TclException {
				return null;
			}

			@Override
			public WrappedCommand resolveCmd(final Interp interp, final String name, final Namespace context, final int flags) throws TclException {
				// avoid unnecessary calls to this
				if (fFirstCallDone)
					return null;

				fFirstCallDone = true;

				WrappedCommand cmd = interp.getWrappedCommand(name);
				if (cmd == null) {
					addCommand(new DVTTclDummyCommand(name, getProject()));
					cmd = interp.getWrappedCommand(name);
				}
				// The flag is reset only on the normal path. If addCommand throws, the resolver
				// stays disabled from then on.
				fFirstCallDone = false;
				return cmd;
			}
		});
	}

	/**
	 * prints the processing of a command to console
	 * 
	 * @param interp
	 *            - the interp containing the command
	 * @param tag
	 * @param objv
	 *            - the command args
	 * @param debugKind
	 */
	public void printCmdProcToConsole(final DVTTclInterp interp, final String tag, final TclObject[] objv, final DVTDebugKind debugKind) {
		// The message is built lazily and only when printing goes ahead. objv[0] must exist.
		DVTTclUtils.printToConsole(() -> "    TCL " + tag + " " + interp.scriptFile + " @ " + interp.getLine(objv[0]) + " : " + DVTStringUtil.join(objv, ", "),
				getProject(), getBuildKind(), debugKind, isDebugMode());
	}

	public abstract IProject getProject();

	public abstract int getBuildKind();

	public abstract boolean isDebugMode();
}
