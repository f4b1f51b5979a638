package ro.evvono.dvt.altera.autoconfig;

import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.buildconfig.BuildConfigParser;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.TclProblemKinds;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.tcl.model.DVTDebugKind;
import ro.evvono.dvt.tcl.model.DVTTclInterp;
import ro.evvono.dvt.tcl.model.DVTTclUtils;

import tcl.lang.TCL;
import tcl.lang.TclException;
import tcl.lang.TclString;

/**
 * Interprets the settings of a Quartus project (.qsf) and the IP files (.qip) they name into an
 * {@link AlteraAutoconfigModel}. After a file is read, the IP files and sourced files it queued
 * are read in turn, each with the Tcl variable of its kind set to its folder.
 */
public class AlteraAutoconfigTCLInterp extends DVTTclInterp {

	private final IProject fProject;

	private final AlteraAutoconfigModel fModel;

	/** Name of the Quartus file being read; the model keeps the files it queues under it. */
	private String fAlteraCurrentInterpretedFile;

	/** Files already read, so a file named twice (or by itself) is read once. */
	private final Set<IPath> fProcessedFiles = new HashSet<IPath>();

	public AlteraAutoconfigTCLInterp(IProgressMonitor monitor, IProject project, AlteraAutoconfigModel model) {
		super(monitor);
		fProject = project;
		fModel = model;
	}

	public String getAlteraCurrentInterpretedFile() {
		return fAlteraCurrentInterpretedFile;
	}

	public void setAlteraCurrentInterpretedFile(String alteraCurrentInterpretedFile) {
		fAlteraCurrentInterpretedFile = alteraCurrentInterpretedFile;
	}

	public String getVariableName(AlteraFileType fileType) {
		return fileType.getVariableName();
	}

	public void setVar(String name, String value, int flags) throws TclException {
		setVar(name, TclString.newInstance(value), flags);
	}

	/**
	 * Reads the given file (relative to dirPath) and then the files it queued.
	 */
	public void processFile(String fileName, String dirPath, BuildConfigParser.AutoConfigParameters parameters) {
		// The file is marked before it is evaluated, so a file that queues itself is skipped and
		// not read twice.
		fProcessedFiles.add(Path.fromOSString(dirPath).append(fileName));
		evalDVTScript(fileName, dirPath, fProject);
	}

	@Override
	protected boolean validateInitialConditions() {
		return fModel != null;
	}

	@Override
	protected void addCommands() {
		for (AlteraAutoconfigCommandType commandType : AlteraAutoconfigCommandType.values()) {
			AlteraAutoconfigCommand command = commandType.makeCommand(fModel);
			if (command != null) {
				addCommand(command);
			}
		}
	}

	/**
	 * Reads the files queued by the file just read, depth first.
	 */
	@Override
	protected void postEvalScriptActions() {
		// Starts from the name set by the caller for the top file; nested reads restore it when
		// they end.
		processQueuedFiles(fAlteraCurrentInterpretedFile);
	}

	private void processQueuedFiles(String file) {
		// For each kind in enum order, drains this file's queue; each file is read fully, with its
		// own queue, before the next entry.
		for (AlteraFileType fileType : AlteraFileType.values()) {
			Queue<IPath> queued = fModel.getAlteraFiles(file, fileType);
			while (queued != null && !queued.isEmpty()) {
				IPath path = queued.poll();
				// Relative paths are joined to the project folder before the duplicate check.
				if (!path.isAbsolute()) {
					path = Path.fromOSString(fModel.getProjectDir()).append(path);
				}
				// add returns false for a file already read, which also stops files that name each
				// other from looping.
				if (!fProcessedFiles.add(path)) {
					continue;
				}
				// A missing file is only noted on the debug console and stays marked, so it is not
				// looked up again.
				if (!path.toFile().isFile()) {
					DVTTclUtils.printToConsole("[Quartus] File not found: " + path.toOSString(), fProject,
							getBuildKind(), DVTDebugKind.QUARTUS_DEBUG_INFO, isDebugMode());
					continue;
				}
				// Saved and restored in finally so the caller's file name holds again after an
				// error.
				String previousFile = fAlteraCurrentInterpretedFile;
				try {
					// Set before eval so the file can join its sources to its own folder.
					setVar(getVariableName(fileType), path.removeLastSegments(1).toOSString(), TCL.GLOBAL_ONLY);
					// Only the last segment is kept, and the model queues files under this name;
					// two files with the same name in different folders share one queue.
					fAlteraCurrentInterpretedFile = path.lastSegment();
					evalFile(path.toOSString());
					processQueuedFiles(fAlteraCurrentInterpretedFile);
				} catch (TclException e) {
					// A Tcl error ends this file only; the remaining queued files are still read.
					DVTTclUtils.printToConsole("[Quartus] " + path.toOSString() + ": " + getResult(), fProject,
							getBuildKind(), DVTDebugKind.TCL_ERROR, isDebugMode());
				} finally {
					fAlteraCurrentInterpretedFile = previousFile;
				}
			}
		}
	}

	@Override
	protected void addTCLProblem(String message, int lineNumber, String fileName) {
		// lineNumber + 1 turns the line given here into the 1-based line of the problem.
		DVTProblem prob = new DVTProblem(fProject, TclProblemKinds.TCL_GENERIC, fileName, false, lineNumber + 1,
				new String[] { message });
		// The problem is always reported; the console copy is added only when the model asks for
		// it.
		if (fModel.reportErrorsToConsole()) {
			prob.setToConsole(true);
		}
		DVTProblemManager.getInstance().reportProblem(prob);
	}

	@Override
	public void handleException(Exception e, String scriptFile, int scriptLine, String command) {
		// Written to the debug console, and the exception also goes to the log.
		DVTTclUtils.printToConsole("[Quartus] " + command + " at " + scriptFile + ":" + scriptLine + ": " + e.getMessage(),
				fProject, getBuildKind(), DVTDebugKind.QUARTUS_DEBUG_INFO, isDebugMode());
		DVTLogger.INSTANCE.logError(e);
	}

	@Override
	public IProject getProject() {
		return fProject;
	}

	/**
	 * Auto-config runs at full build only.
	 */
	@Override
	public int getBuildKind() {
		// Fixed, so console output and problems are always tagged as a full build.
		return IncrementalProjectBuilder.FULL_BUILD;
	}

	@Override
	public boolean isDebugMode() {
		return fModel.isQuartusDebugEnabled();
	}
}
