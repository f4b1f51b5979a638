/*
 * Keeps one shared manager that maps each registered DVT editor to a region tree, and rebuilds
 * those trees in background jobs. updateFor cancels any pending job for the same editor and then
 * schedules a new one. It keeps that newest job in treeUpdateJobs and notifies listeners. It
 * clears the update objection when the job finishes, or at once when the request is rejected.
 * unfreeze registers the visible editors, then marks every editor tree dirty so stale data is
 * recomputed before use. The queries return null, or fall back to the tree's scope path, when the
 * project is frozen, the tree is missing or dirty data is not allowed.
 */
package ro.evvono.dvt.ui.editor.pathmanager;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbTextHost;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

public class DesignPathManager extends DesignPathManagerCommon {
	/**
	 * Prefix of each update job's name; the current file's name is appended, so a file top.sv
	 * gives "Updating region tree for top.sv".
	 */
	private final static String UPDATE_TREE_JOB = "Updating region tree for ";
	private static DesignPathManager INSTANCE;
	private final static Object LOCK = new Object();
	/**
	 * At most one pending job per editor. Jobs remove themselves from worker threads while
	 * updateFor puts entries from the caller's thread, so the map is wrapped as synchronized.
	 */
	private Map<DVTEditor, Job> treeUpdateJobs;

	private DesignPathManager() {
		treeUpdateJobs = Collections.synchronizedMap(new HashMap<DVTEditor, Job>());
	}

	public static DesignPathManager getInstance() {
		if (INSTANCE == null) {
			synchronized (LOCK) {
				INSTANCE = new DesignPathManager();
			}
		}
		return INSTANCE;
	}

	/**
	 * The frozen flag is cleared first, so later queries for this project stop returning the
	 * frozen result. After that, the tree of every registered DVTEditor host is marked dirty,
	 * whichever project it belongs to.
	 */
	@Override
	public void unfreeze(IProject project) {
		super.unfreeze(project);

		IWorkbenchWindow activeWorkbenchWindow = DVTUiUtils.getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null)
			return;

		IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
		if (activePage == null)
			return;

		// first register all visible DVT editors
		for (IEditorReference edReference : Utils.getCurrentlyOpenEditorReferences()) {
			final IEditorPart editor = edReference.getEditor(false);
			// getEditor(false) does not restore an editor that was never instantiated and returns
			// null for it, so such editors fail the instanceof test and are skipped along with
			// hidden ones.
			if (!(editor instanceof DVTEditor) || !activePage.isPartVisible(editor)) {
				continue;
			}
			// registerEditor ignores ineligible editors and ones that already have a tree, so
			// calling it for every visible editor is harmless.
			registerEditor((DVTEditor) editor);
		}

		// then mark all trees dirty and notify the visible editors
		for (Map.Entry<IDVTBreadcrumbTextHost, RegionTreeCommon> entry : getEntrySet()) {
			IDVTBreadcrumbTextHost bcHost = entry.getKey();
			// Only DVTEditor hosts are handled here; trees of other breadcrumb hosts keep their
			// current dirty flag.
			if(!(bcHost instanceof DVTEditor dvtEditor))
				continue;

			RegionTreeCommon editorTree = entry.getValue();
			// the editor tree contains information about the file that is
			// loaded in the editor, so it has to be marked dirty before using it
			editorTree.setDirty(true);
			// Hidden editors stay dirty without a notification; a later query must pass
			// computeIfDirty to get data from them.
			if (!activePage.isPartVisible(dvtEditor)) {
				continue;
			}
			DPMListenerManager.INSTANCE.notifyListeners(dvtEditor, DPMNotification.DPMNotificationKind.FORCE_UPDATE);
		}
	}

	/**
	 * Answers true whenever sameness can't be shown: no path provider, no RegionTree, or an editor
	 * input that is a different object (reference comparison). Otherwise the cached scope path and
	 * file instance are compared by reference against the provider's current ones, and a null
	 * current value counts as unchanged. Example: if the cached path is P, the provider now
	 * returns null, and the file instance is the same object, the result is false.
	 */
	public boolean isMetadataDifferent(DVTEditor editor) {
		IDesignPathProvider pathProvider = editor.getDesignPathProvider();
		if (pathProvider == null)
			return true;

		RegionTreeCommon tree = getTree(editor);
		if(!(tree instanceof RegionTree editorTree))
			return true;

		IEditorInput oldEditorInput = editorTree.getCachedEditorInput();
		IEditorInput currentEditorInput = editor.getEditorInput();
		if (oldEditorInput != currentEditorInput)
			return true;

		ElementPath potentialPathFromScope = pathProvider.getPathFromIncludeScope(editor.getCurrentFile(), false);
		IDVTFileInstance potentialInstance = pathProvider.getFileInstance(editor.getCurrentFile(), false);
		boolean differentPathFromScope = editorTree.getPathFromScope() != potentialPathFromScope
				&& potentialPathFromScope != null;
		boolean differentFileInstance = editorTree.getFileInstance() != potentialInstance && potentialInstance != null;
		if (!differentFileInstance && !differentPathFromScope)
			return false;
		return true;
	}

	/**
	 * Return an IRfNamedElement of the corresponding region
	 * of the host at the given offset from the beginning of the file
	 *
	 * @param offset
	 *            offset from beginning of the file
	 * @return an IRfNamedElement: null if no corresponding element or the region
	 *         tree is not generated yet
	 */
	public IRfNamedElement getElementFor(DVTEditor editor, int offset, boolean computeIfDirty) {
		// A frozen project yields null here, not the frozen marker path the path queries return.
		if (isFrozen(editor.getProject()))
			return null;
		RegionTreeCommon editorTree = getTree(editor);
		if(!(editorTree instanceof RegionTree))
			return null;
		// A dirty tree is only read when the caller allows computing; otherwise null.
		if (editorTree.isDirty() && !computeIfDirty)
			return null;
		return ((RegionTree)editorTree).getElementFor(offset);
	}

	@Override
	public ElementPath getPathFor(IDVTBreadcrumbTextHost bcHost, int offset, boolean parentIfNotElab,
			boolean computeIfDirty) {
		// The base method returns the non-null frozen marker for a frozen project, so that case
		// returns directly. Any null from the base, including a dirty tree with computeIfDirty
		// false, falls back to the tree's cached scope path.
		ElementPath pathFromOffset = super.getPathFor(bcHost, offset, parentIfNotElab, computeIfDirty);
		if (pathFromOffset != null)
			return pathFromOffset;
		RegionTreeCommon regionTree = getTree(bcHost);
		return regionTree instanceof RegionTree ? ((RegionTree)regionTree).getPathFromScope() : null;
	}

	@Override
	public void updateFor(IDVTBreadcrumbTextHost editor, ElementPath path) {
		try {
			// Every early exit clears the update objection, the same as a finished job does, so no
			// exit path leaves it set.
			if (!(editor instanceof DVTEditor) || path == null) {
				ObjectionManager.getInstance().clear(Objection.DESIGN_PATH_MANAGER_UPDATE);
				return;
			}
			if (isFrozen(editor.getProject())) {
				ObjectionManager.getInstance().clear(Objection.DESIGN_PATH_MANAGER_UPDATE);
				return;
			}
			RegionTreeCommon editorTree = getTree(editor);
			if(!(editorTree instanceof RegionTree)){
				ObjectionManager.getInstance().clear(Objection.DESIGN_PATH_MANAGER_UPDATE);
				return;
			}
			DVTEditor dvtEditor = (DVTEditor) editor;

			// The job captures this tree and path and runs the tree update on a worker thread.
			Job treeUpdateJob = new Job(new StringBuilder(UPDATE_TREE_JOB).append(dvtEditor.getCurrentFile().getName()).toString()) {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					((RegionTree)editorTree).updateFor(path);
					// The job removes the map entry keyed by editor only while the entry still
					// holds this job.
					treeUpdateJobs.remove(editor, this);
					// Cleared only after the tree update and the map removal, so the objection's
					// release means this job's work is done.
					ObjectionManager.getInstance().clear(Objection.DESIGN_PATH_MANAGER_UPDATE);
					return Status.OK_STATUS;
				}
			};
			//if job exists, cancel it
			Job oldJob = treeUpdateJobs.remove(editor);
			if (oldJob != null)
				oldJob.cancel();

			treeUpdateJobs.put(dvtEditor, treeUpdateJob);
			// A system job is not shown in the progress views.
			treeUpdateJob.setSystem(true);
			treeUpdateJob.schedule();

			// Listeners are told to update as soon as the job is scheduled, not when it completes.
			DPMListenerManager.INSTANCE.notifyListeners(dvtEditor, DPMNotification.DPMNotificationKind.FORCE_UPDATE);

			IFile file = dvtEditor.getCurrentFile();
			if (file == null)
				return;
			// Setting a session property to null removes it; a failure here arrives as the
			// CoreException that is logged below.
			file.setSessionProperty(IDVTConstants.INHIBIT_DPM_UPDATE_QN, null);
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Null for ineligible editors. Otherwise the job is returned while it is still pending, and
	 * null once it has finished and removed itself.
	 */
	public Job getTreeUpdateJob(DVTEditor editor) {
		if (!isEligible(editor))
			return null;
		return treeUpdateJobs.get(editor);
	}

	@Override
	public boolean isEligible(IDVTBreadcrumbHost editor) {
		if (!(editor instanceof DVTEditor dvtEditor))
			return false;
		if (dvtEditor.getCurrentFile() == null)
			return false;
		if (dvtEditor.getDesignPathProvider() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Null for hosts that are not text hosts or have no RegionTree; otherwise the file instance
	 * cached in the tree.
	 */
	public IDVTFileInstance getFileInstanceFor(IDVTBreadcrumbHost editor) {
		if (!(editor instanceof IDVTBreadcrumbTextHost))
			return null;
		RegionTreeCommon regionTree = getTree((IDVTBreadcrumbTextHost)editor);
		if(!(regionTree instanceof RegionTree))
			return null;
		return ((RegionTree)regionTree).getFileInstance();
	}

	/**
	 * Gives an empty list when the editor has no tree, rather than null.
	 */
	public Collection<ElementPath> testGetAllPathsFor(DVTEditor editor) {
		RegionTreeCommon regionTree = getTree(editor);
		if (regionTree == null)
			return Collections.emptyList();
		return regionTree.testGetAllPaths();
	}

	/**
	 * False for non-DVT editors and unregistered ones, so only a real tree can report dirty.
	 */
	public boolean testIsDirty(IEditorPart editor) {
		if (!(editor instanceof DVTEditor))
			return false;
		RegionTreeCommon tree = getTree((DVTEditor) editor);
		if (tree == null)
			return false;
		return tree.testIsDirty();
	}
}
