/*
 * Keeps one ordered list of compile waivers per project, built from XML waiver files, and applies
 * those waivers to problems by setting each problem's severity. loadWaivers(IProject) collects the
 * files, parses each one through the private loadWaivers, and appends the parsed waivers to the
 * shared per-project list. When waive is later called, it takes the last waiver in that list that
 * matches, so entries loaded later win. Each match is counted in a separate per-project map, which
 * reportNofProblemsWaivedByWaiver prints and cleanUpWaiversHitCount discards. Parse errors are
 * rethrown in non-GUI runs; in GUI runs they are reported to the console and a dialog.
 */
package ro.evvono.dvt.model.compilewaivers;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.xml.sax.SAXParseException;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleCommon;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.problems.DVTPredefinedWaivers;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.problems.DVTProblemWaiver;
import ro.evvono.dvt.model.problems.DVTProblemWaiversXMLParser;
import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.settings.DVTSFiles;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.XMLException;

public enum CompileWaiversManager {
	/**
	 * The single enum constant is the shared instance that
	 * CompileWaiversUtil.updateCompileWaiversTree also calls into.
	 */
	INSTANCE;

	/**
	 * List of waivers per project: 
	 * 1) the waivers defined in each corresponding 
	 * waivers.xml file from settings 
	 * 2) waivers defined in file <project-folder>/.dvt/waivers.xml
	 * 3) waivers from the build configuration file 
	 * 4) waivers defined in the predefined waivers section. These
	 * are either the built-ins or defined in the predefinedWaivers 
	 * tag in settings   
	 */
	private Map<IProject, List<DVTProblemWaiver>> fWaiversByProject = new HashMap<IProject, List<DVTProblemWaiver>>();
	
	/**
	 * Map that holds how many times each waiver has been hit
	 */
	private Map<IProject, Map<DVTProblemWaiver, Integer>> fWaiversHitCountByProject = new HashMap<IProject, Map<DVTProblemWaiver, Integer>>();

	/**
	 * Cache mapping paths to their canonical paths
	 */
	 private Map<String, String> fCanonicalPathCache = new HashMap<String, String>();
	 
	/**
	 * Set that contains all file paths from all files declaring compile waivers
	 */
	private Set<String> allCompileWaiversFilePaths;

	/**
	 * Extra build-config files are loaded first with first set to true, which only adds
	 * "(prepend)" to the console line. Their waivers sit earliest in the list, so under the
	 * last-match rule any later matching waiver overrides them.
	 */
	public synchronized void loadWaivers(IProject project) {
		try {
			List<File> predefinedWaiverFiles = BuildConfigManager.getExtraWaiverFiles(project);
			if (predefinedWaiverFiles != null)
				for (File file : predefinedWaiverFiles)
					loadWaivers(project, file, true);

			// Collect all waiver files that need to be parsed
			List<File> settingsManagedWaiversFiles = new ArrayList<>();
			// Settings files, predefined waivers and the project-level file are used only in GUI
			// mode or when the language server runs; a plain batch run gets just the extra files
			// and the build-configuration files.
			if (!DVTStartupConstants.isBatchMode(project) || DVTStartupConstants.isLSRunning.get()) {
				// getWaivers returns the stored list itself, so addAll places the predefined
				// waivers after the extra files and before every file parsed below.
				List<DVTProblemWaiver> waivers = getWaivers(project);
				
				// add the predefined waivers (either the built-ins, or the ones defined through Settings)
				waivers.addAll(DVTPredefinedWaivers.getWaivers(project));

				// A null result is tolerated, and the list then holds only the project-level file.
				List<File> sFiles = DVTSFiles.WAIVERS.getAllFiles(false);
				if (sFiles != null)
					settingsManagedWaiversFiles.addAll(sFiles);
				
				// The project-level file is added even if it does not exist, so the view can show
				// it as a file to be created; the exists check in the loop skips parsing it.
				File projectLevelWaiversFile = project.getFile(CompileWaiversConstants.XML_PROJECT_RELATIVE_PATH).getLocation().toFile();
				settingsManagedWaiversFiles.add(projectLevelWaiversFile);
			}
			
			// collect all waiver files defined in all flavours
			Set<File> allWaiversFiles = CompileWaiversUtil.getInstance().createModel(project, settingsManagedWaiversFiles);
			
			// Replaced on every call and read by isCompileWaiversFile; it includes files that do
			// not exist.
			allCompileWaiversFilePaths = allWaiversFiles.stream()
														.map(file -> file.getAbsolutePath())
														.collect(Collectors.toSet());
			
			// load each file into internal model
			for (File file : allWaiversFiles) {
				if (file.exists())
					loadWaivers(project, file, false);
			}
		} catch (XMLException e) {
			// rethrow parsing errors
			throw e;
		} catch (Exception e) {
			// Failures other than XMLException are logged and swallowed, and any waivers appended
			// before the failure stay in the list.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Creates and stores an empty list on first access. Unlike the loaders, this method is not
	 * synchronized.
	 */
	public List<DVTProblemWaiver> getWaivers(IProject project) {
		List<DVTProblemWaiver> result = fWaiversByProject.get(project);
		if (result == null) {
			result = new ArrayList<DVTProblemWaiver>();
			fWaiversByProject.put(project, result);
		}
		return result;
	}

	private synchronized void loadWaivers(IProject project, File file, boolean first) {
		// In batch mode a missing file only gets a console note; outside batch mode the parser is
		// still invoked for it.
		if (!file.exists() && DVTStartupConstants.isBatchMode(project)) {
			reportToConsole(project, "Waivers file " + file.getAbsolutePath() + " does not exist");
			return;
		}

		// The project name is appended to console messages only outside batch mode.
		String forProject = DVTStartupConstants.isBatchMode(project) ? "" : (" for project " + project.getName());

		try {
			// load the waivers from the xml file into a list
			List<DVTProblemWaiver> waivers = getWaivers(project);

			DVTProblemWaiversXMLParser parser = DVTProblemWaiversXMLParser.newParser(project, file, true);
			List<DVTProblemWaiver> loadedWaivers = parser.load();
			// sort loaded waivers according to waiver order number
			loadedWaivers.sort(DVTProblemWaiver.WAIVER_ORDER_COMPARATOR);
			// Waivers are appended before the checks below, so they stay in the list even when
			// those checks throw.
			waivers.addAll(loadedWaivers);

			List<DVTProblemWaiversXMLParser.UnresolvedEnvWaiverProblem> unresolvedVariableWarningMessages = parser.getUnresolvedVariableWarningMessages();
			// Only the first unresolved-variable problem is reported. It is wrapped as a
			// SAXParseException with that line and column 0, and the XMLException catch below
			// handles it.
			if (!unresolvedVariableWarningMessages.isEmpty()) {
				DVTProblemWaiversXMLParser.UnresolvedEnvWaiverProblem problem = unresolvedVariableWarningMessages.get(0);
				SAXParseException exception = new SAXParseException(problem.getMessage(), problem.getFile().getAbsolutePath(), problem.getFile().getAbsolutePath(), problem.getLine(), 0);
				throw new XMLException(exception, problem.getFile().getAbsolutePath());
			}

			// also treat waivers referring to files which do not exist
			List<DVTProblemWaiversXMLParser.InexistentFileWaiverProblem> inexistentFileWarningMessages = parser.getInexistentFileWaiversMessages();
			// Waivers naming files that do not exist are handled in the same way, again reporting
			// only the first problem.
			if (!inexistentFileWarningMessages.isEmpty()) {
				DVTProblemWaiversXMLParser.InexistentFileWaiverProblem problem = inexistentFileWarningMessages.get(0);
				SAXParseException exception = new SAXParseException(problem.getMessage(), problem.getFile().getAbsolutePath(), problem.getFile().getAbsolutePath(), problem.getLine(), 0);
				throw new XMLException(exception, problem.getFile().getAbsolutePath());
			}

			for (String message : parser.getMessages()) {
				DVTBuildConsoleRegistry.getConsole(project).print(message);
			}

			reportToConsole(project, "Loaded" + (first ? " (prepend)" : "") + " compile waivers from " + file.getAbsolutePath() + forProject);
			// The objection is cleared only after a fully successful load.
			ObjectionManager.getInstance().clear(Objection.LOADED_COMPILE_WAIVERS);
		} catch (SAXParseException e) {

			// In non-GUI runs the SAX error is rethrown as XMLException; otherwise it is reported
			// and loading goes on unless the project is linting.
			if (isNonGuiApp(project)) {
				throw new XMLException(e, file.getAbsolutePath());
			}

			String msg = e.getMessage();
			reportToConsole(project, MessageFormat.format("*** Error: {0}\n    at line {1} in {2}{3}{4}", msg, e.getLineNumber(), file.getAbsolutePath(), "", ""));
			ViewsUtils.popOKDialog(MessageDialog.WARNING, "Invalid Compile Waivers", "Invalid Compile Waivers: " + msg);

			// While linting, lint tracking is stopped before rethrowing, so the lint run ends with
			// the error.
			boolean isLinting = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false).isLinting();
			if (isLinting) {
				RfMixedLangManager.getInstance().getRfMixedLangProject(project, false).stopLintTracking();
				throw new XMLException(e, file.getAbsolutePath());
			}
		} catch (XMLException e) {

			// This branch also catches the XMLExceptions thrown above for unresolved variables and
			// missing files.
			if (isNonGuiApp(project)) {
				throw e;
			}

			int lineNumber = 0;
			String message = e.getMessage();
			if (e.getCause() instanceof SAXParseException) {
				SAXParseException cause = (SAXParseException) e.getCause();

				lineNumber = cause.getLineNumber();
				message = cause.getMessage();
			}

			reportToConsole(project, MessageFormat.format("*** Error: {0}\n    at line {1} in {2}{3}{4}", message, lineNumber, e.getFileName(), "", ""));
			ViewsUtils.popOKDialog(MessageDialog.WARNING, "Invalid Compile Waivers", "Invalid Compile Waivers: " + message);

			boolean isLinting = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false).isLinting();
			// Unlike the SAX branch, this rethrow does not stop lint tracking first.
			if (isLinting) {
				throw e;
			}

		} catch (Exception e) {

			// Any other failure is written only to the console; the caller goes on to the next
			// file.
			reportToConsole(project, "Failed to load compile waivers from " + file.getAbsolutePath() + forProject + " because: ");
			String additionalInfo = "";
			if (e instanceof SAXParseException)
				additionalInfo = "In " + ((SAXParseException) e).getSystemId() + " at line " + ((SAXParseException) e).getLineNumber() + ": ";
			reportToConsole(project, additionalInfo + e.getMessage());
		}

	}

	/**
	 * Returns true only in batch mode without the language server; GUI and language-server runs
	 * count as GUI.
	 */
	boolean isNonGuiApp(IProject project) {
		// batch mode without LS running is not a GUI app
		if (DVTStartupConstants.isBatchMode(project) && !DVTStartupConstants.isLSRunning.get())
			return true;

		return false;
	}

	/**
	 * Creates the per-project count map on first use, so callers never receive null.
	 */
	private Map<DVTProblemWaiver, Integer> getWaiversHitCountFor(IProject project) {
		Map<DVTProblemWaiver, Integer> waiversHitCount = fWaiversHitCountByProject.get(project);
		if (waiversHitCount == null) {
			waiversHitCount = new HashMap<DVTProblemWaiver, Integer>();
			fWaiversHitCountByProject.put(project, waiversHitCount);
		}
		return waiversHitCount;
	}

	private synchronized void reportToConsole(IProject project, String string) {
		DVTBuildConsoleRegistry.getConsole(project).print(string);
	}

	private static String getNoOfProblemsWaivedMessage(DVTProblemWaiver waiver, int waiveCount) {
		if (waiver.getName().isEmpty())
			return "Waiver defined in '" + waiver.getWaiverDefFile() + "' at line " + waiver.getWaiverDefLine() + " applied to " + waiveCount + " problems";
		else
			return "Waiver '" + waiver.getName() + "' " + "defined in '" + waiver.getWaiverDefFile() + "' at line " + waiver.getWaiverDefLine() + " applied to " + waiveCount + " problems";
	}

	/**
	 * Returns null for a project with no recorded hits, unlike the private getter.
	 */
	public Map<DVTProblemWaiver, Integer> getWaiversHitCountByProject(IProject project) {
		return fWaiversHitCountByProject.get(project);
	}

	/**
	 * Waivers are printed in list order, and waivers never hit are reported with 0. isBatch only
	 * suppresses the "No compile waivers defined!" line.
	 */
	public void reportNofProblemsWaivedByWaiver(IProject project, DVTBuildConsoleCommon.MessageSink sink, boolean isBatch) {
		DVTBuildConsole buildConsole = DVTBuildConsoleRegistry.getConsole(project);

		List<DVTProblemWaiver> waivers = fWaiversByProject.get(project);
		if (waivers == null) {
			if (!isBatch) {
				buildConsole.print("No compile waivers defined!");
			}
			return;
		}

		Map<DVTProblemWaiver, Integer> waiversHitCount = getWaiversHitCountFor(project);

		for (DVTProblemWaiver waiver : waivers) {
			if (waiversHitCount.containsKey(waiver))
				buildConsole.print(getNoOfProblemsWaivedMessage(waiver, waiversHitCount.get(waiver)), sink);
			else
				buildConsole.print(getNoOfProblemsWaivedMessage(waiver, 0), sink);
		}
	}

	/**
	 * The first hit stores 1, and each later hit stores the previous count plus 1.
	 */
	private synchronized void incrementWaiverHitCount(IProject project, DVTProblemWaiver waiver) {
		Map<DVTProblemWaiver, Integer> waiversHitCount = getWaiversHitCountFor(project);
		
		if (!waiversHitCount.containsKey(waiver)) {
			waiversHitCount.put(waiver, 1);
		} else {
			int count = waiversHitCount.get(waiver) + 1;
			waiversHitCount.put(waiver, count);
		}
	}

	/**
	 * Identifies the last waiver matching the problem's criteria
	 * 
	 * @param problem
	 * @return the DVTProblemWaiver matching the problem's criteria (if any)
	 */
	private synchronized DVTProblemWaiver computeMatchingWaiver(DVTProblem problem) {
		if (problem == null)
			return null;
			
		List<DVTProblemWaiver> projectWaivers = fWaiversByProject.get(problem.getProject());
		if (projectWaivers == null || projectWaivers.isEmpty())
			return null;
		
		DVTProblemWaiver result = null;
		
		// There is no early exit: every clause of every waiver is tested, and each match
		// overwrites result. If waiver A and then waiver B both match, B is returned.
		for (DVTProblemWaiver waiver : projectWaivers) {
			for (DVTProblemMatcher m : waiver.getMatchClauses()) {
				if (m.matches(problem)) {
					result = waiver;
				}
			}
		}
		
		return result;
	}

	public synchronized void cleanUpWaiversHitCount(IProject project) {
		fWaiversHitCountByProject.remove(project);
	}

	/**
	 * The canonical-path cache is a plain HashMap with unsynchronized accessors; get returns null
	 * for unknown paths, and put returns the previous value.
	 */
	public String getCanonicalPathCache(String path)
	{
		return fCanonicalPathCache.get(path);
	}
	
	public String putCanonicalPathCache(String path, String canonicalPath)
	{
		return fCanonicalPathCache.put(path, canonicalPath);
	}
	
	public void clearCanonicalPathCache()
	{
		fCanonicalPathCache.clear();
	}
		
	/**
	 * Using the matching waiver, change problem's severity or restore its
	 * original severity (if no severity specified in waiver)
	 * 
	 * @param useSourceSeverity
	 *            - if true and the problem already has a severity computed by
	 *            a previous waive, that severity is reused
	 */
	public void waive(DVTProblem problem, boolean reportWaiving, boolean useSourceSeverity) {
		// preserve severities that are already calculated/waived
		if (useSourceSeverity && problem.getSeverityAfterWaive() != null) {
			// This early return skips matching, so reused severities are neither counted as hits
			// nor reported.
			problem.setSeverity(problem.getSeverityAfterWaive());
			return;
		}

		long startTime = System.currentTimeMillis();

		DVTProblemWaiver waiver = computeMatchingWaiver(problem);
		
		if (waiver != null) {
			incrementWaiverHitCount(problem.getProject(), waiver);
			Severity severity = waiver.getSeverity();
			// A matching waiver without a severity keeps the original severity, but it is still
			// counted and reported.
			if (severity == null) {
				// If you've reached this point then source severity shall be preserved!
				problem.setSeverity(problem.getOriginalSeverity());		
			} else {
				problem.setSeverity(severity);
			}
			if (reportWaiving) {
				reportWaivingToConsole(problem, waiver);
			}
		} else {
			// With no match, the original severity is restored, undoing any earlier waive of this
			// problem.
			problem.setSeverity(problem.getOriginalSeverity());
		}
		
		// Recorded so that a later call with useSourceSeverity true can reuse the result without
		// matching again.
		problem.setSeverityAfterWaive(problem.getSeverity());

		// The elapsed milliseconds are added to a shared test counter without synchronization.
		TestHelper.getInstance().fCompileWaiversApplicationTime += (System.currentTimeMillis() - startTime);
	}

	private synchronized void reportWaivingToConsole(DVTProblem problem, DVTProblemWaiver waiver) {
		DVTBuildConsole buildConsole = DVTBuildConsoleRegistry.getConsole(problem.getProject());
		buildConsole.printWaiving(problem, waiver);
	}
	
	/**
	 * Exact string match against the absolute paths from the last loadWaivers call; returns false
	 * before any load.
	 */
	public boolean isCompileWaiversFile(String filePath) {
		if(allCompileWaiversFilePaths == null) return false;
		return allCompileWaiversFilePaths.contains(filePath);
	}
}
