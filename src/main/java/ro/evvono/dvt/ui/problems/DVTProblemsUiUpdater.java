/*
 * Keeps the workspace markers of one problem category in step with the problems that
 * DVTProblemManager holds for it. Each public update, clean or outside-errors call builds an
 * Update runnable. Building it adds it to fUpdateQueue, the queue handed to the persistent job
 * made in the constructor, so the marker work is deferred off the caller. The per-file passes
 * match existing markers to problems by a line-plus-message key. They create markers only for
 * unmatched problems and delete the markers left over. fNofMarkers holds a per-project,
 * per-severity count that goes up on each create and down on each delete, and it is checked
 * against MAX_MARKERS_PER_PROBLEM_CATEGORY to stop creating markers.
 */
package ro.evvono.dvt.ui.problems;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.DVTUpdatePersistentJob;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemCategory;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

public class DVTProblemsUiUpdater {

	public DVTProblemCategory getCategory() {
		return fCategory;
	}

	public DVTProblemsUiUpdater(DVTProblemCategory category) {
		super();
		fCategory = category;
		
		// The job is given the same queue that every Update constructor and
		// scheduleObjectionsClear offer their runnables to.
		fUpdateJob = new DVTUpdatePersistentJob("Update " + fCategory.getDescription(), fUpdateQueue);
		fUpdateJob.schedule();
	}
	
	/**
	 * The cap is 999 per severity and project unless the variable reads as "true" in any letter
	 * case, which gives Integer.MAX_VALUE. An unset variable gives false and so 999.
	 */
	public static final int MAX_MARKERS_PER_PROBLEM_CATEGORY = 
			new Boolean(System.getenv("DVT_DISABLE_MAX_MARKERS_PER_PROBLEM_CATEGORY")) ? Integer.MAX_VALUE : 999;

	private final DVTProblemCategory fCategory;
	
	private final ConcurrentLinkedQueue<Runnable> fUpdateQueue = new ConcurrentLinkedQueue<>();
	private final Job fUpdateJob;
	
	/**
	 * Keyed by project name, then severity; the value is markers this updater created minus those
	 * it deleted, not a scan of the workspace.
	 */
	private Map<String, Map<Severity, Integer>> fNofMarkers = new HashMap<>();

	public void update(final IProject project) {
		
		try {
			// Problems are read now, on the caller's thread, so the queued pass works on this
			// snapshot even if the manager's problems change before it runs.
			final Map<String, Collection<DVTProblem>> problemsByFile = 
					DVTProblemManager.getInstance().getProblemsWithCategoryByFile(project, fCategory);
		
			// The anonymous Update queues itself in its constructor, so no reference to it needs
			// to be kept.
			new Update("Update", project) {
				
				@Override
				public void update() throws Exception {
					if (!project.isOpen() || !project.isAccessible())
						return;
					List<IFile> currentlyEditedFiles = Utils.getCurrentlyEditedFiles();
					for (Map.Entry<String, Collection<DVTProblem>> entry : problemsByFile.entrySet()) {
						String file = entry.getKey();
						if (!project.isOpen())
							return;
						// A null file means the path is not inside this project; such problems get
						// no per-file markers and only feed the project-level summary built after
						// the loop.
						IFile iFile = DVTFileUtils.getInstance().findProjectFileUsingAbsolutePath(project, file);
	
						if (iFile == null) {
							reportOutsideProject(project, entry.getValue());
							continue;
						}
	
						// Markers with the same line and message collapse into one entry, the
						// later one winning.
						Map<String, IMarker> existing = new HashMap<String, IMarker>();
						for (IMarker m : iFile.findMarkers(fCategory.getMarkerId(), true, IResource.DEPTH_ZERO))
							existing.put(myHash(m), m);
						
						for (DVTProblem problem : entry.getValue()) {
							// Creation is skipped when this severity's count minus this file's
							// marker count (of all severities) is above the cap, unless the file
							// is open in an editor. Example: 1005 ERROR markers counted, 3 on this
							// file, gives 1002 > 999, so the problem is skipped. Its existing
							// marker then stays in the map and is deleted below.
							if (getNofMarkers(project, problem.getSeverity()) - existing.size() > MAX_MARKERS_PER_PROBLEM_CATEGORY &&
									!currentlyEditedFiles.contains(iFile)) {
								continue;
							}
							
							String myHash = null;
							// A matched marker is removed from the map so that only markers with
							// no current problem are left for deletion.
							if (existing.isEmpty() == false && existing.containsKey(myHash = myHash(problem))) {
								existing.remove(myHash);
								continue;
							}

							DVTMarkerFactory.createMarker(problem, iFile);
							setNofMarkers(project, problem.getSeverity(), getNofMarkers(project, problem.getSeverity()) + 1);
						}
						
						// Leftover markers no longer match a problem; the count is lowered by
						// their severity, with INFO when the attribute is missing.
						for (IMarker m : existing.values()) {
							Severity sev = DVTMarkerFactory.toProblemSeverity(
									m.getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO));
							setNofMarkers(project, sev, getNofMarkers(project, sev) - 1);
							m.delete();
						}
					}
					if (!project.isOpen())
						return;
					// DEPTH_ZERO removes only markers on the project resource itself, meaning
					// earlier summary markers, leaving file markers alone.
					project.deleteMarkers(fCategory.getMarkerId(), true, IResource.DEPTH_ZERO);
					// One summary marker per severity seen outside the project, warnings excepted;
					// with none seen, the summaries are just cleared.
					for (Severity severity : outsideProjectSeverities) {
						if (severity == Severity.WARNING)
							continue;
						if (!project.isOpen())
							return;
						IMarker m = project.createMarker(fCategory.getMarkerId());
						m.setAttribute(IMarker.SEVERITY, DVTMarkerFactory.toMarkerSeverity(severity));
						m.setAttribute(IMarker.MESSAGE, "There are " + fCategory.getDescription()  + " " + severity.name().toLowerCase() + "s reported on files outside the project;\n"
								+ "to see individual markers, remove +dvt_auto_link+false build configuration directive");
					}
				}
				
				// A field of the anonymous runnable, so each update call gets a fresh set;
				// reportOutsideProject fills it during the file loop and the summary step reads it
				// afterwards.
				Set<Severity> outsideProjectSeverities = EnumSet.noneOf(Severity.class);
				private void reportOutsideProject(IProject project, Collection<DVTProblem> fileProblems) {
					for (DVTProblem p : fileProblems) {
						outsideProjectSeverities.add(p.getSeverity());
					}
				}
			};
			
		} catch (Exception e1) {
			DVTLogger.INSTANCE.logError(e1);
		}
		
		
	}

	/**
	 * Unlike the update passes, DEPTH_INFINITE removes this category's markers from the project
	 * and every file in it, then zeroes the counts.
	 */
	public void clean(final IProject project) {
		try {
			new Update("Clean", project) {
				
				@Override
				public void update() throws Exception {
					if (!project.isOpen() || !project.isAccessible())
						return;
					try {
						project.deleteMarkers(fCategory.getMarkerId(), true, IResource.DEPTH_INFINITE);
					} catch (CoreException e) {
						// eat the project closed exception
						String message = e.getMessage();
						// Errors whose message says the project is not open or does not exist are
						// dropped; others are logged. Counts are reset either way.
						if (!(message.startsWith("Resource '/" + project.getName() + "' is not open.") || (message.startsWith("Resource '/" + project.getName() + "' does not exist."))))
							DVTLogger.INSTANCE.logError(e);
					}
					resetNofMarkers(project);
				}
			};
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		
	}
	
	/**
	 * Single-file pass over problems looked up by the file's OS path; with useMarkerLimits false,
	 * markers are created whatever the count.
	 */
	public void update(IFile file, boolean useMarkerLimits) {
		
		try {
			if (file == null)
				return;
			IPath filePath = file.getLocation(); // null if the resource has no local file system location
			if (filePath == null)
				return;
			
			Collection<DVTProblem> fileProblems = 
					DVTProblemManager.getInstance().getProblemsWithCategoryAndPath(file.getProject(), fCategory, filePath.toOSString());

			new Update("Update", file) {
				
				@Override
				public void update() throws Exception {
					final IProject project = file.getProject();
					if (project == null || !project.isOpen() || !file.isAccessible())
						return;
					Map<String, IMarker> existing = new HashMap<String, IMarker>();
					for (IMarker m : file.findMarkers(fCategory.getMarkerId(), true, IResource.DEPTH_ZERO))
						existing.put(myHash(m), m);
					for (DVTProblem fileProblem : fileProblems) {
						if (fileProblem == null)
							continue;
						// Unlike the project pass, this check does not subtract the file's own
						// markers and makes no exception for files open in editors.
						if (useMarkerLimits && getNofMarkers(project, fileProblem.getSeverity()) > MAX_MARKERS_PER_PROBLEM_CATEGORY)
							continue;
						if (existing.containsKey(myHash(fileProblem))) {
							existing.remove(myHash(fileProblem));
							continue;
						}
						DVTMarkerFactory.createMarker(fileProblem, file);
						setNofMarkers(project, fileProblem.getSeverity(), getNofMarkers(project, fileProblem.getSeverity()) + 1);
					}
					for (IMarker m : existing.values()) {
						Severity sev = DVTMarkerFactory.toProblemSeverity(
								m.getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO));
						setNofMarkers(project, sev, getNofMarkers(project, sev) - 1);
						m.delete();
					}
				}
			};
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
	}

	/**
	 * Replaces the project-level summary markers with one ERROR summary, whatever the severities
	 * actually reported.
	 */
	public void updateOutsideErrors(final IProject project) {
		try {
			new Update("Update Outside Errors", project) {
				
				@Override
				public void update() throws Exception {
					if (!project.isOpen() || !project.isAccessible())
						return;
					project.deleteMarkers(fCategory.getMarkerId(), true, IResource.DEPTH_ZERO);
					
					IMarker m = project.createMarker(fCategory.getMarkerId());
					m.setAttribute(IMarker.SEVERITY, DVTMarkerFactory.toMarkerSeverity(Severity.ERROR));
					m.setAttribute(IMarker.MESSAGE, "There are " + fCategory.getDescription()  + " " + Severity.ERROR.name().toLowerCase() + "s reported on files outside the project;\n"
							+ "to see individual markers, remove +dvt_auto_link+false build configuration directive");
				}
			};
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
	}
	
	/**
	 * Constructing an Update is what schedules it: the constructor queues the instance, and run()
	 * reports failures so none reach the queue's runner.
	 */
	private abstract class Update implements Runnable {

		public String fJobName;
		
		public Update(String action, IResource resource) {
			super();
			// fJobName reads as action, category description and resource path, e.g. "Clean
			// <description> markers for /proj".
			fJobName = action + " " + fCategory.getDescription() + " markers for " + resource.getFullPath().toOSString();
			fUpdateQueue.offer(this);
		}
		
		@Override
		public void run() {
			try {
				update();
			} catch (ConcurrentModificationException e) {
				// eat it
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}			
		}

		public abstract void update() throws Exception;
		
	}

	/**
	 * An unknown project or a severity never set counts as 0.
	 */
	public int getNofMarkers(IProject project, Severity severity) {
		Map<Severity, Integer> nofMarkersMap = fNofMarkers.get(project.getName());
		if (nofMarkersMap == null) {
			return 0;
		}
		
		if (nofMarkersMap.get(severity) == null)
			return 0;
		
		return nofMarkersMap.get(severity);
	}
	
	public void setNofMarkers(IProject project, Severity severity, int nofMarkers) {
		Map<Severity, Integer> nofMarkersMap = fNofMarkers.get(project.getName());
		if (nofMarkersMap == null) {
			nofMarkersMap = new EnumMap<>(Severity.class);
			fNofMarkers.put(project.getName(), nofMarkersMap);
		}

		nofMarkersMap.put(severity, nofMarkers);
	}
	
	public void resetNofMarkers(IProject project) {
		// The reset project gets an empty map; then entries for projects no longer in the
		// workspace are pruned.
		fNofMarkers.put(project.getName(), new EnumMap<>(Severity.class));
		
		Iterator<String> iterator = fNofMarkers.keySet().iterator();
		while (iterator.hasNext()) {
			String projectName = iterator.next();
			if (!ResourcesPlugin.getWorkspace().getRoot().getProject(projectName).exists())
				iterator.remove();
		}
	}
	
	private final String GLUE = "__#__";
	/**
	 * Must give the same text as myHash(IMarker) for a problem and its marker, or each pass
	 * deletes and recreates that marker; a null problem gives "".
	 */
	private String myHash(DVTProblem problem) {
		return problem == null ? "" : DVTStringUtil.appendString(problem.getLine(), GLUE, problem.getMessage());
	}

	private String myHash(IMarker marker) {
		// A missing line attribute reads as -1 and a missing message as "", both still joined by
		// GLUE.
		return marker == null ? "" : marker.getAttribute(IMarker.LINE_NUMBER, -1) + GLUE + marker.getAttribute(IMarker.MESSAGE, "");
	}

	/**
	 * Acts only in test mode; the clear goes into the same queue behind any updates already
	 * waiting.
	 */
	public synchronized void scheduleObjectionsClear(final IProject project) {
		if (!TestHelper.isTestMode())
			return;
			
		fUpdateQueue.offer(new Runnable() {
			@Override
			public void run() {
				ObjectionManager.getInstance().clear(fCategory);
			}
		});
	}
}
