/*
 * Keeps each Eclipse project's reported problems in memory, grouped by category id and then by
 * file path, and persists them to a per-project problems_db file. A single instance is created on
 * first use, and its constructor registers the fixed set of problem categories. Each project's
 * problems are loaded lazily from disk on first access. reportProblem applies compile waivers
 * before storing a problem, and save serializes a project's problems on a background thread.
 * Starting a new save first cancels any save still running for the same project. Callers then
 * query or remove problems by category, path or builder.
 */
package ro.evvono.dvt.model.problems;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.compilewaivers.CompileWaiversManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Manages and registers the problems, and also registers the problem categories.
 */
public class DVTProblemManager {

	/**
	 * Persistence name passed to BuildConfigManager for both loading and saving, so both sides use
	 * the same file location.
	 */
	private static final String PROBLEMS_DB = "problems_db";

	/**
	 * Top of the category tree; DVTProblemMatcher stops walking a problem's parent chain when it
	 * reaches this instance.
	 */
	public static final DVTProblemCategory ROOT_CATEGORY = new DVTProblemCategory("DVT", "DVT", null, "ro.evvono.dvt.ProblemMarker", null);

	/**
	 * Registers the fixed list through registerCategory, so a duplicate id is logged and keeps the
	 * category registered first.
	 */
	private DVTProblemManager() {
		List<DVTProblemCategory> allCategories = Arrays.asList(
				ROOT_CATEGORY,
				DVTProblemCategories.BUILDCONFIG,
				DVTProblemCategories.MEMORY_MONITOR,
				DVTProblemCategories.EXTERNALTOOLS,
				EProblemCategories.E_PROBLEM,
				EProblemCategories.E_SEMANTIC,
				EProblemCategories.E_SYNTAX,
				EProblemCategories.E_NAME_CHECKING,
				EProblemCategories.SLN_PROBLEM,
				EProblemCategories.SLN_SEMANTIC,
				EProblemCategories.SLN_SYNTAX,
				EProblemCategories.SLN_NAME_CHECKING,
				VlogProblemCategories.SVLOG_PROBLEM,
				VlogProblemCategories.SVLOG_SEMANTIC,
				VlogProblemCategories.SVLOG_SYNTAX,
				VhdlProblemCategories.VHDL_PROBLEM,
				VhdlProblemCategories.VHDL_SYNTAX,
				VhdlProblemCategories.VHDL_SEMANTIC,
				VhdlProblemCategories.VHDL_NAME_CHECKING,
				PFProblemCategories.PF_PROBLEM,
				TclProblemCategories.TCL_PROBLEM,
				PSSProblemCategories.PSS_PROBLEM,
				PSSProblemCategories.PSS_SEMANTIC,
				PSSProblemCategories.PSS_SYNTAX,
				PSSProblemCategories.PSS_NAME_CHECKING,
				MSDLProblemCategories.MSDL_PROBLEM,
				MSDLProblemCategories.MSDL_SEMANTIC,
				MSDLProblemCategories.MSDL_SYNTAX,
				MSDLProblemCategories.MSDL_NAME_CHECKING
				);
		for (DVTProblemCategory dvtProblemCategory : allCategories) {
			registerCategory(dvtProblemCategory);
		};
	}

	/**
	 * Longest time, in milliseconds, that save() waits for a previous save of the same project to
	 * finish after cancelling it.
	 */
	private static final long CANCEL_SAVE_TIMEOUT = 500;

	private static DVTProblemManager fInstance;

	/**
	 * The instance is created under the class lock, so concurrent first calls still build only one
	 * manager and register the categories once.
	 */
	public static DVTProblemManager getInstance() {
		synchronized (DVTProblemManager.class) {
			if (fInstance == null) {
				fInstance = new DVTProblemManager();
			}
		}
		return fInstance;
	}

	/**
	 * Category id to category; filled only through registerCategory.
	 */
	private Map<String, DVTProblemCategory> fCategories = new HashMap<String, DVTProblemCategory>();

	/**
	 * A missing or null value means the project is not loaded yet, and getProjectProblems then
	 * reads it from disk.
	 */
	private Map<IProject, ProjectProblems> fProblemsByProject = new HashMap<IProject, ProjectProblems>();

	/**
	 * Re-runs every stored problem of the project through the compile waivers, then saves the
	 * result in the background.
	 */
	public synchronized void applyWaivers(IProject project) {
		try {
			ProjectProblems projectProblems = getProjectProblems(project);
			TestHelper.getInstance().fCompileWaiversApplicationTime = 0;
			// Clears the shared canonical path cache, so path matching done while waiving computes
			// canonical paths again.
			CompileWaiversManager.INSTANCE.clearCanonicalPathCache();
			for (Map<String, Collection<DVTProblem>> catProblems : projectProblems.fProblemsByCategoryAndPath.values()) {
				for (Collection<DVTProblem> problems : catProblems.values()) {
					for (DVTProblem problem : problems) {
						CompileWaiversManager.INSTANCE.waive(problem, false, false);
					}
				}
			}
			save(project);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// The APPLIED_COMPILE_WAIVERS objection is cleared even when waiving or saving throws.
			ObjectionManager.getInstance().clear(Objection.APPLIED_COMPILE_WAIVERS);
		}
	}

	/**
	 * Putting null forces the next getProjectProblems call to read the project's problems from the
	 * persisted file again.
	 */
	public synchronized void reload(IProject project) {
		fProblemsByProject.put(project, null);
	}

	public synchronized void clearWaivers(IProject project) {
		cleanUpDeadProjects();
		CompileWaiversManager.INSTANCE.cleanUpWaiversHitCount(project);
		// Resetting to null makes the next reportProblem read the warning setting from the build
		// config again.
		getProjectProblems(project).fDisableWarnings = null;
		List<DVTProblemWaiver> waivers = CompileWaiversManager.INSTANCE.getWaivers(project);
		waivers.clear();
	}

	/**
	 * Drops cached projects that are no longer accessible; a null key is left in place.
	 */
	private synchronized void cleanUpDeadProjects() {
		Iterator<IProject> it = fProblemsByProject.keySet().iterator();
		while (it.hasNext()) {
			IProject project = it.next();
			if ((project != null) && !project.isAccessible()) {
				it.remove();
			}
		}
	}

	/**
	 * One thread per project save; save() tracks it in fSaveThreads so a later save can cancel it.
	 */
	private class SaveProblemsThread extends Thread {

		private IProject project;
		private IProgressMonitor fSaveMonitor;

		public SaveProblemsThread(IProject project) {
			this.project = project;
			// ProjectProblems.writeObject polls this monitor between path entries, and save()
			// cancels it to stop the write early.
			fSaveMonitor = new NullProgressMonitor();
		}

		@Override
		public void run() {
			save();
		}

		public void save() {
			setName("[Thread #" + getId() + "]" + "[DVTProblemManager.save() for " + project.getName() + "]");
			ObjectOutputStream oos = null;
			try {
				// If no location is returned, nothing is written, but the finally block still
				// unregisters the thread and clears the objection.
				String file = BuildConfigManager.getModelPersistenceLocation(project, DVTProblemManager.PROBLEMS_DB, false, BuildConfigManagerCommon.PersistenceModeWrapper.regular());
				if (file == null) {
					return;
				}
				oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
				// Serialization runs ProjectProblems.writeObject on this thread, which recognizes
				// it as a SaveProblemsThread and reads its monitor.
				oos.writeObject(fProblemsByProject.get(project));
			} catch (ConcurrentModificationException e) {
			} catch (IOException e) {
				DVTLogger.INSTANCE.logError("DVTProblemManager.save()", e);
			} finally {
				DVTUtilsCommon.INSTANCE.closeClosable(oos);
				// Removing this entry is what the polling loop in the outer save() waits for.
				fSaveThreads.remove(project);
				ObjectionManager.getInstance().clear(Objection.PROBLEM_SAVE);
			}
		}
	};

	private final Map<IProject, SaveProblemsThread> fSaveThreads = new HashMap<IProject, SaveProblemsThread>();

	/**
	 * Must be called with the project's problems already loaded, since the thread writes whatever
	 * fProblemsByProject holds for the project.
	 */
	public synchronized void save(final IProject project) {
		SaveProblemsThread saveThreadForProject = fSaveThreads.get(project);
		if (saveThreadForProject != null) {
			// The loop sleeps 100 ms per check, so a stuck save is polled about 5 times within the
			// 500 ms limit, then only logged, and a new save starts anyway.
			saveThreadForProject.fSaveMonitor.setCanceled(true);
			long timeoutTime = CANCEL_SAVE_TIMEOUT + System.currentTimeMillis();
			while ((System.currentTimeMillis() < timeoutTime) && fSaveThreads.get(project) != null) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
			if (fSaveThreads.get(project) != null) {
				DVTLogger.INSTANCE.logInfo("Timeout while cancelling " + saveThreadForProject.getName());
			}
		}
		saveThreadForProject = new SaveProblemsThread(project);
		fSaveThreads.put(project, saveThreadForProject);
		saveThreadForProject.start();
	}

	public synchronized void reportProblem(DVTProblem problem) {
		reportProblem(problem, true);
	}

	/**
	 * Waives first, then drops or stores the problem, and prints it to the project's build console
	 * only if reportToConsole is true.
	 */
	public synchronized void reportProblem(DVTProblem problem, boolean reportToConsole) {
		try {
			IProject project = problem.getProject();
			Assert.isNotNull(project);
			//The problem may be waived here, before it is stored
			CompileWaiversManager.INSTANCE.waive(problem, problem.isPrintToConsole(), true);
			ProjectProblems projectProblems = getProjectProblems(project);
			// The warning setting is read once per loaded project and cached until clearWaivers
			// resets it.
			if (projectProblems.fDisableWarnings == null) {
				projectProblems.fDisableWarnings = BuildConfigManager.isWarningMemoryConsumptionDebug(project);
			}
			// When the setting is on, only ERROR problems are kept; a WARNING problem returns here
			// and is neither stored nor printed.
			if (projectProblems.fDisableWarnings && problem.getSeverity() != Severity.ERROR) {
				return;
			}
			projectProblems.add(problem);
			if (reportToConsole) {
				reportProblemToConsole(problem);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns the cached problems or loads them; any load failure is logged, and an empty
	 * ProjectProblems is used instead.
	 */
	private synchronized ProjectProblems getProjectProblems(IProject project) {
		ProjectProblems projectProblems = fProblemsByProject.get(project);
		if (projectProblems != null) {
			return projectProblems;
		}
		ObjectInputStream ois = null;
		try {
			String file = BuildConfigManager.getModelPersistenceLocation(project, PROBLEMS_DB, true, BuildConfigManagerCommon.PersistenceModeWrapper.regular());
			// A missing or unreadable file is not an error; the project simply starts with no
			// problems.
			if ((file != null) && (new File(file).canRead())) {
				ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
				projectProblems = (ProjectProblems) ois.readObject();
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// The stream is closed outside the try, so it is closed whether readObject succeeded or
		// threw.
		DVTUtilsCommon.INSTANCE.closeClosable(ois);
		if (projectProblems == null) {
			projectProblems = new ProjectProblems();
		}
		// Always overwritten from the build config after a load, so the setting comes from the
		// config, not from the file.
		projectProblems.fDisableWarnings = BuildConfigManager.isWarningMemoryConsumptionDebug(project);
		fProblemsByProject.put(project, projectProblems);
		return projectProblems;
	}

	/**
	 * A null category is ignored, and a second category with an already registered id is logged
	 * and not stored.
	 */
	public synchronized void registerCategory(DVTProblemCategory category) {
		if (category == null) {
			return;
		}
		if (fCategories.get(category.getId()) != null) {
			DVTLogger.INSTANCE.logError("A DVTProblemCategory with ID " + category.getId() + " is already registered");
		} else {
			fCategories.put(category.getId(), category);
		}
	}

	public synchronized DVTProblemCategory getCategory(String id) {
		return fCategories.get(id);
	}

	/**
	 * Returns the map's values view rather than a copy.
	 */
	public synchronized Collection<DVTProblemCategory> getAllCategories() {
		return fCategories.values();
	}

	private synchronized void reportProblemToConsole(DVTProblem problem) {
		// Only WARNING and ERROR problems flagged for console printing reach the console; all
		// others return here.
		if (!((problem.getSeverity() == Severity.WARNING) || (problem.getSeverity() == Severity.ERROR)) || !problem.isPrintToConsole()) {
			return;
		}
		IProject project = problem.getProject();
		DVTBuildConsoleRegistry.getConsole(project).printProblem(problem);
	}

	public synchronized void removeProblems(IProject project) {
		try {
			// Unlike clean, this keeps an empty entry cached, so the old file is not reloaded on
			// the next access.
			fProblemsByProject.put(project, new ProjectProblems());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Removes the path's entry under every registered category; categories present only in the
	 * stored data are not visited.
	 */
	public synchronized void removeProblemsWithPath(IProject project, String path) {
		try {
			Collection<DVTProblemCategory> categories = getAllCategories();
			for (DVTProblemCategory dvtProblemCategory : categories) {
				getProjectProblems(project).removeProblemsWithCategoryAndPath(dvtProblemCategory, path);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public synchronized void removeProblemsWithCategoryAndPath(IProject project, DVTProblemCategory category, String path) {
		try {
			getProjectProblems(project).removeProblemsWithCategoryAndPath(category, path);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public synchronized void removeProblemsWithCategory(IProject project, DVTProblemCategory category) {
		try {
			getProjectProblems(project).removeProblemsWithCategory(category);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns the stored map itself when the category has problems, or an immutable empty map
	 * otherwise.
	 */
	public synchronized Map<String, Collection<DVTProblem>> getProblemsWithCategoryByFile(IProject project, DVTProblemCategory category) {
		try {
			return getProjectProblems(project).getProblemsWithCategoryByFile(category);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return Collections.emptyMap();
		}
	}

	public synchronized Collection<DVTProblem> getProblemsWithCategoryAndPath(IProject project, DVTProblemCategory category, String path) {
		try {
			return getProjectProblems(project).getProblemsWithCategoryAndPath(category, path);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return Collections.emptyList();
		}
	}

	/**
	 * Removes only the problems under this category and path whose MarkerBuilderName attribute
	 * equals builderName.
	 */
	public void removeProblems(IProject project, DVTProblemCategory category, String path, String builderName) {
		try {
			getProjectProblems(project).removeProblems(project, category, path, builderName);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public synchronized Collection<DVTProblem> getAllProblems(IProject project, DVTProblemMatcher matcher, Comparator<DVTProblem> comparator) {
		try {
			return getProjectProblems(project).getAllProblems(matcher, comparator);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return Collections.emptyList();
		}
	}

	public synchronized Map<String, Map<String, Collection<DVTProblem>>> getAllProblemsUnsorted(IProject project) {
		try {
			return getProjectProblems(project).getAllProblems();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return new LinkedHashMap<String, Map<String, Collection<DVTProblem>>>();
		}
	}

	/**
	 * Holds one project's problems as category id, then path, then an insertion-ordered set of
	 * problems.
	 */
	private static class ProjectProblems implements Serializable {
		public Boolean fDisableWarnings;

		private static final long serialVersionUID = 2L;
		/**
		 * Marked transient and written by hand in writeObject, so saving can stop between entries
		 * when the monitor is canceled.
		 */
		private transient Map<String, Map<String, Collection<DVTProblem>>> fProblemsByCategoryAndPath = new LinkedHashMap<String, Map<String, Collection<DVTProblem>>>();

		private synchronized void removeProblemsWithCategory(DVTProblemCategory category) {
			fProblemsByCategoryAndPath.remove(category.getId());
		}

		private synchronized void removeProblemsWithCategoryAndPath(DVTProblemCategory category, String path) {
			Map<String, Collection<DVTProblem>> categoryProblems = fProblemsByCategoryAndPath.get(category.getId());
			if (categoryProblems != null) {
				categoryProblems.remove(path);
			}
		}

		private synchronized void removeProblems(IProject project, DVTProblemCategory category, String path, String builderName) {
			Map<String, Collection<DVTProblem>> categoryProblems = fProblemsByCategoryAndPath.get(category.getId());
			if ((categoryProblems == null) || categoryProblems.isEmpty()) {
				return;
			}
			Collection<DVTProblem> pathProblems = categoryProblems.get(path);
			if ((pathProblems == null) || pathProblems.isEmpty()) {
				return;
			}
			Iterator<DVTProblem> iterator = pathProblems.iterator();
			while (iterator.hasNext()) {
				DVTProblem problem = iterator.next();
				// Problems without a MarkerBuilderName attribute are never removed here.
				Object problemBuilderName = problem.getAttribute("MarkerBuilderName");
				if ((problemBuilderName != null) && problemBuilderName.equals(builderName)) {
					iterator.remove();
				}
			}
		}

		private synchronized Map<String, Collection<DVTProblem>> getProblemsWithCategoryByFile(DVTProblemCategory category) {
			Map<String, Collection<DVTProblem>> problemsWithCategoryByFile = fProblemsByCategoryAndPath.get(category.getId());
			if (problemsWithCategoryByFile == null) {
				return Collections.emptyMap();
			}
			return problemsWithCategoryByFile;
		}

		private synchronized Collection<DVTProblem> getProblemsWithCategoryAndPath(DVTProblemCategory category, String path) {
			Map<String, Collection<DVTProblem>> problemsWithCategory = fProblemsByCategoryAndPath.get(category.getId());
			if (problemsWithCategory == null) {
				return Collections.emptyList();
			}
			Collection<DVTProblem> problemsWithCategoryAndPath = problemsWithCategory.get(path);
			if (problemsWithCategoryAndPath == null) {
				return Collections.emptyList();
			}
			return problemsWithCategoryAndPath;
		}

		/**
		 * Creates the category map and the path set on first use; the LinkedHashSet keeps report
		 * order and skips a problem equal to one already stored.
		 */
		private synchronized void add(DVTProblem problem) {
			Map<String, Collection<DVTProblem>> categoryProblems = fProblemsByCategoryAndPath.get(problem.getCategory().getId());
			if (categoryProblems == null) {
				categoryProblems = new LinkedHashMap<String, Collection<DVTProblem>>();
				fProblemsByCategoryAndPath.put(problem.getCategory().getId(), categoryProblems);
			}
			Collection<DVTProblem> categoryAndPathProblems = categoryProblems.get(problem.getPath());
			if (categoryAndPathProblems == null) {
				categoryAndPathProblems = new LinkedHashSet<DVTProblem>(1);
				categoryProblems.put(problem.getPath(), categoryAndPathProblems);
			}
			categoryAndPathProblems.add(problem);
		}

		/**
		 * A null matcher accepts every problem, and a null comparator sorts by
		 * DVTProblem.UID_COMPARATOR.
		 */
		private synchronized List<DVTProblem> getAllProblems(DVTProblemMatcher matcher, Comparator<DVTProblem> comparator) {
			ArrayList<DVTProblem> result = new ArrayList<DVTProblem>();
			if (matcher == null) {
				matcher = DVTProblemMatcher.all();
			}
			for (Map<String, Collection<DVTProblem>> pathProblemsMap : fProblemsByCategoryAndPath.values()) {
				for (Collection<DVTProblem> pathProblems : pathProblemsMap.values()) {
					for (DVTProblem problem : pathProblems) {
						if (matcher.matches(problem)) {
							result.add(problem);
						}
					}
				}
			}
			Collections.sort(result, comparator == null ? DVTProblem.UID_COMPARATOR : comparator);
			return result;
		}

		private synchronized Map<String, Map<String, Collection<DVTProblem>>> getAllProblems() {
			return fProblemsByCategoryAndPath;
		}

		/**
		 * Persists {@see #fProblemsByCategoryAndPath} map to the persisted object stream.
		 * 
		 * @param out - object output stream
		 * @throws IOException - if an I/O exception occurred
		 */

		@SuppressWarnings("resource")
		private void writeObject(ObjectOutputStream out) throws java.io.IOException {
			// Only a SaveProblemsThread supplies a cancellable monitor; serialization from any
			// other thread writes the full map.
			Thread currentThread = Thread.currentThread();
			IProgressMonitor saveMonitor = null;
			if (currentThread instanceof SaveProblemsThread) {
				saveMonitor = ((SaveProblemsThread) currentThread).fSaveMonitor;
				if (saveMonitor == null) {
					return;
				}
			} else {
				saveMonitor = new NullProgressMonitor();
			}
			if (fProblemsByCategoryAndPath == null) {
				return;
			}

			// Writes the category id list, then for each category a path count followed by that
			// many path and problem-collection pairs; for example, ["A","B"] with two paths under
			// A and none under B gives the list, 2, path, set, path, set, 0.
			List<String> categories = new ArrayList<String>(fProblemsByCategoryAndPath.keySet());
			out.writeObject(categories);
			for (String problemCategory : categories) {
				Map<String, Collection<DVTProblem>> problemsByPath = fProblemsByCategoryAndPath.get(problemCategory);
				if ((problemsByPath == null) || problemsByPath.isEmpty()) {
					out.writeInt(0);
					continue;
				}
				out.writeInt(problemsByPath.size());
				Iterator<Map.Entry<String, Collection<DVTProblem>>> iterator = problemsByPath.entrySet().iterator();
				while (iterator.hasNext()) {
					// Cancellation is checked before each path entry, so writing stops between
					// entries.
					if (saveMonitor.isCanceled()) {
						return;
					}
					Map.Entry<String, Collection<DVTProblem>> entry = iterator.next();
					String problemPath = entry.getKey();
					Collection<DVTProblem> problems = entry.getValue();
					out.writeObject(problemPath);
					out.writeObject(problems);
				}
			}
		}

		/**
		 * Reads the layout written by writeObject in the same order and throws
		 * StreamCorruptedException on a null category list, path or collection.
		 */
		private void readObject(ObjectInputStream in) throws java.io.IOException, java.lang.ClassNotFoundException {
			fProblemsByCategoryAndPath = new LinkedHashMap<String, Map<String, Collection<DVTProblem>>>();
			List<String> categories = (List<String>) in.readObject();
			if (categories == null) {
				throw new StreamCorruptedException();
			}
			for (String category : categories) {
				Map<String, Collection<DVTProblem>> problemsByPath = new LinkedHashMap<String, Collection<DVTProblem>>();
				fProblemsByCategoryAndPath.put(category, problemsByPath);
				int size = in.readInt();
				for (int i = 0; i < size; i++) {
					String path = (String) in.readObject();
					if (path == null) {
						throw new StreamCorruptedException();
					}
					// The collections are cast to LinkedHashSet, which matches the set type add()
					// creates for each path.
					LinkedHashSet<DVTProblem> problemsForCategoryAndPath = (LinkedHashSet<DVTProblem>) in.readObject();
					if (problemsForCategoryAndPath == null) {
						throw new StreamCorruptedException();
					}
					problemsByPath.put(path, problemsForCategoryAndPath);
				}
			}
		}
	}

	/**
	 * Drops the cached entry, so the next access reloads the project's problems from the persisted
	 * file.
	 */
	public void clean(IProject project) {
		fProblemsByProject.remove(project);
	}
}
