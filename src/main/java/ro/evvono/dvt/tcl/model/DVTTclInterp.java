package ro.evvono.dvt.tcl.model;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.settings.DVTSFiles;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.benchmark.StopWatch;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TCL;
import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * 
 * Main interpreter for building analyze files into the DVT Model
 * <p>
 * Has all the commands needed by the DVT Model and sub-classes extension points
 * for adding more/modify commands
 * <p>
 * Note: this is a hybrid interp: tries to use all TCL_GNU interp info
 * (scriptfile, allEval..) to make commands easier to process
 * <p>
 * Jacl 1.2.6 keeps neither the script file nor the position of a command where callers can read
 * them, so this interpreter evaluates script files one top-level command at a time and keeps the
 * file ({@link #scriptFile}) and the position of the command being evaluated itself.
 */
public abstract class DVTTclInterp extends tcl.lang.Interp implements IGnuCommandErrorHandler {

	/**
	 * Files containing some pre and post TCL scripts that will be evaluated before and after the current script is evaluated.
	 */
	public static final String DVT_PRE_TCL_INTERPRET_FILE_NAME = "dvt_pre_interpret.tcl";
	public static final String DVT_POST_TCL_INTERPRET_FILE_NAME = "dvt_post_interpret.tcl";

	/**
	 * The script file being evaluated, as an absolute path; null outside {@link #evalFile(String)}.
	 */
	public String scriptFile;

	/** Line (1-based) of the top-level command being evaluated in {@link #scriptFile}. */
	private int fCommandLine;

	/** Offset in {@link #scriptFile} of the first word of that command. */
	private int fCommandOffset;

	/** A command that is a "return" (a word on its own, after leading white space). */
	private static final Pattern RETURN_COMMAND = Pattern.compile("\\s*return(\\s|;|$)");

	/** Set by {@link #setInterrupted()}: no further command of a script file is evaluated. */
	private boolean fInterrupted;

	/** File and line of the command where the evaluation error was raised. */
	private String fErrorFile;
	private int fErrorLine;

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
		fErrorFile = null;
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
			// the problem goes to the file and line of the command that raised the error (see
			// evalScriptFile); addTCLProblem takes 0-based lines
			if (fErrorFile != null) {
				addTCLProblem(getResult().toString(), fErrorLine - 1, fErrorFile);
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
		super.eval(tobj, flags);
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
		evalScriptFile(s);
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

		// the builtin puts of Jacl is not public; it is kept and called through its command
		final Command builtinPuts = getCommand("puts");
		Command putsImpl = new Command() {
			@Override
			public void cmdProc(Interp interp, TclObject[] argv) throws TclException {
				// Like the eval overrides, this checks monitor for null.
				if (DVTTclInterp.this.monitor != null && DVTTclInterp.this.monitor.isCanceled()) {
					DVTTclInterp.this.setInterrupted();
					return;
				}
				builtinPuts.cmdProc(interp, argv);

				final int line = DVTTclInterp.this.getLine(argv[0]);
				final String file = DVTTclInterp.this.scriptFile;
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
			setVar("env", key, TclString.newInstance(value), TCL.GLOBAL_ONLY);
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
	 * Registers <b>all unknown commands</b> as dummy commands: Tcl calls the "unknown" command
	 * with the words of any command it does not know, and this one defines a dummy command of that
	 * name and runs it.
	 * 
	 * @throws TclException
	 */
	private void addUnknownCommandsResolver() throws TclException {
		createCommand("unknown", new Command() {

			@Override
			public void cmdProc(final Interp interp, final TclObject[] objv) throws TclException {
				if (objv.length < 2) {
					return;
				}
				DVTTclDummyCommand cmd = new DVTTclDummyCommand(objv[1].toString(), getProject());
				addCommand(cmd);
				cmd.cmdProc(interp, Arrays.copyOfRange(objv, 1, objv.length));
			}
		});
	}

	/**
	 * Evaluates a script file one top-level command at a time, keeping the file and the position
	 * of the command being evaluated. A relative name is resolved against the working directory.
	 */
	private void evalScriptFile(final String fileName) throws TclException {
		File file = new File(fileName);
		if (!file.isAbsolute()) {
			file = new File(getWorkingDir(), fileName);
		}
		final String script;
		try {
			script = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new TclException(this, "couldn't read file \"" + fileName + "\"");
		}
		final String prevScriptFile = scriptFile;
		final int prevLine = fCommandLine;
		final int prevOffset = fCommandOffset;
		scriptFile = file.getAbsolutePath();
		try {
			int pos = 0;
			int line = 1;
			while (pos < script.length() && !fInterrupted) {
				int end = nextCommandEnd(script, pos);
				String command = script.substring(pos, end);
				int first = 0;
				while (first < command.length() && Character.isWhitespace(command.charAt(first))) {
					first++;
				}
				fCommandLine = line + countLines(command, first);
				fCommandOffset = pos + first;
				try {
					eval(command, 0);
					// at the global level Jacl completes "return" itself, so a file that returns
					// at its top is ended here
					if (RETURN_COMMAND.matcher(command).lookingAt()) {
						return;
					}
				} catch (TclException e) {
					if (e.getCompletionCode() == TCL.RETURN) {
						// "return" at the top of a file ends the file
						updateReturnInfo();
						return;
					}
					if (fErrorFile == null) {
						fErrorFile = scriptFile;
						fErrorLine = fCommandLine;
					}
					throw e;
				}
				line += countLines(command, command.length());
				pos = end;
			}
		} finally {
			scriptFile = prevScriptFile;
			fCommandLine = prevLine;
			fCommandOffset = prevOffset;
		}
	}

	/**
	 * The end of the complete command (with the lines it continues on) starting at pos.
	 */
	private static int nextCommandEnd(final String script, final int pos) {
		int end = pos;
		while (true) {
			int nl = script.indexOf('\n', end);
			end = nl < 0 ? script.length() : nl + 1;
			if (end >= script.length()) {
				return end;
			}
			String chunk = script.substring(pos, end);
			if (!endsWithContinuation(chunk) && Interp.commandComplete(chunk)) {
				return end;
			}
		}
	}

	private static boolean endsWithContinuation(final String chunk) {
		int i = chunk.length() - 1;
		if (i >= 0 && chunk.charAt(i) == '\n') {
			i--;
		}
		if (i >= 0 && chunk.charAt(i) == '\r') {
			i--;
		}
		int backslashes = 0;
		while (i >= 0 && chunk.charAt(i) == '\\') {
			backslashes++;
			i--;
		}
		return backslashes % 2 == 1;
	}

	private static int countLines(final String text, final int end) {
		int count = 0;
		for (int i = 0; i < end; i++) {
			if (text.charAt(i) == '\n') {
				count++;
			}
		}
		return count;
	}

	/**
	 * The line (1-based) where the given word was read. Jacl keeps no position for the words of a
	 * command, so this is the line of the top-level command being evaluated.
	 */
	public int getLine(final TclObject word) {
		return fCommandLine;
	}

	/**
	 * The offset in {@link #scriptFile} where the given word was read; like {@link #getLine}, the
	 * offset of the first word of the top-level command being evaluated.
	 */
	public int getOffset(final TclObject word) {
		return fCommandOffset;
	}

	/**
	 * Stops the evaluation of script files after the current command.
	 */
	public void setInterrupted() {
		fInterrupted = true;
	}

	/**
	 * Changes the working directory of the interpreter, through its "cd" command.
	 */
	public void setWorkingDir(final String dir) throws TclException {
		getCommand("cd").cmdProc(this, new TclObject[] { TclString.newInstance("cd"), TclString.newInstance(dir) });
	}

	/**
	 * The working directory of the interpreter, through its "pwd" command.
	 */
	public File getWorkingDir() throws TclException {
		getCommand("pwd").cmdProc(this, new TclObject[] { TclString.newInstance("pwd") });
		return new File(getResult().toString());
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
