package ro.evvono.dvt.model.floatingwidgets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.ui.editor.floatingwidgets.FMonitorNotificationConstants;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetFactory;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetType;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Keeps track of project directories that are big or take much time to iterate.
 * Removes the resources that are not dirty anymore and disposes the floating
 * widget when nothing is dirty anymore.
 * 
 * This is a shared object for all projects.
 */
public enum FMonitorNotificationTracker implements IFNotificationTracker {

	INSTANCE;

	/**
	 * Projects are ordered and matched by name, so two projects with the same name share one
	 * entry.
	 */
	private final Comparator<IProject> PROJECT_COMPARATOR = (p1, p2) -> p1.getName().compareTo(p2.getName());

	/** resources found by the scan in progress, per project */
	private SortedMap<IProject, Set<FMonitorDirtyResource>> scanInProgressResources = new TreeMap<IProject, Set<FMonitorDirtyResource>>(
			PROJECT_COMPARATOR);

	/** resources found by the last completed scan, per project */
	private SortedMap<IProject, Set<FMonitorDirtyResource>> completeScanResources = new TreeMap<IProject, Set<FMonitorDirtyResource>>(
			PROJECT_COMPARATOR);

	/** a cached message, for performance */
	private String cachedMessage = "";
	/**
	 * Message built from the scan in progress; it becomes visible only when onMonitorDone copies
	 * it to cachedMessage.
	 */
	private String inProgressMessage = "";

	/**
	 * Called after the scan is done
	 */
	public synchronized void onMonitorDone() {
		// backup last scan
		completeScanResources = new TreeMap<>(scanInProgressResources);
		// Readers see only completed scan results, never a half-finished scan.
		cachedMessage = inProgressMessage;
		// Safe to clear: completeScanResources holds a new map, though it shares the per-project
		// sets.
		scanInProgressResources.clear(); // clear it so we can start a new one
		inProgressMessage = "";
	}

	@Override
	public void addDirtyResource(IProject project, FNotificationDirtyResource dirtyResource) {
		if (project == null || !(dirtyResource instanceof FMonitorDirtyResource))
			return;

		Set<FMonitorDirtyResource> projectDirtyPaths = scanInProgressResources.get(project);
		FMonitorDirtyResource monitorResource = (FMonitorDirtyResource) dirtyResource;
		// the project already has tracked paths; drop those under the new one
		if (projectDirtyPaths != null) {
			// Drops tracked paths at or under the new path, so a parent directory replaces its
			// children; e.g. adding a/b removes a/b/c.
			projectDirtyPaths.removeIf((dr) -> dr.getPath().startsWith(monitorResource.getPath()));
			projectDirtyPaths.add(monitorResource);
			inProgressMessage = computeMessage();
			return;
		}

		// Sorted by relative path string, so two resources with equal strings count as duplicates
		// and the later one is not added.
		projectDirtyPaths = new TreeSet<>((r1, r2) -> r1.getPathString().compareTo(r2.getPathString()));
		projectDirtyPaths.add(monitorResource);
		scanInProgressResources.put(project, projectDirtyPaths);
		inProgressMessage = computeMessage();
	}

	/**
	 * Removes dirtyResource from the resources of the scan in progress
	 */
	@Override
	public void removeDirtyResource(IProject project, IResource dirtyResource) {
		if (project == null || dirtyResource == null)
			return;

		Set<FMonitorDirtyResource> projectDirtyPaths = scanInProgressResources.get(project);
		if (projectDirtyPaths == null || projectDirtyPaths.isEmpty())
			return;

		// Matches by project-relative OS path; the in-progress message is not recomputed here.
		projectDirtyPaths.removeIf((dp) -> dirtyResource.getProjectRelativePath().toOSString().equals(dp.getPathString()));
	}

	public void removeDirtyResources(IProject project) {
		if (project == null)
			return;
		
		// removing it manually from the tracker
		scanInProgressResources.remove(project);
		// Also affects only the scan in progress, while isDirty reads the completed scan, so the
		// widget may remain until the next onMonitorDone.
		inProgressMessage = computeMessage();

		if (!isDirty())
			Display.getDefault().syncExec(() -> FWidgetFactory.INSTANCE.disposeAll(FWidgetType.RESOURCE_MONITOR));
	}

	@Override
	public synchronized List<FNotificationDirtyResource> getDirtyResources(IProject project) {
		Set<FMonitorDirtyResource> projectDirtyResources = completeScanResources.get(project);
		if (projectDirtyResources == null || projectDirtyResources.isEmpty())
			return Collections.emptyList();
		return new ArrayList<>(projectDirtyResources);
	}

	@Override
	public synchronized String getNotificationText(IProject ignored) {
		return cachedMessage;
	}

	/** computes the notification message from the resources of the scan in progress */
	private String computeMessage() {
		StringBuilder message = new StringBuilder(FMonitorNotificationConstants.BIG_DIRECTORIES);
		message.append(DVTStringUtil.LINE_SEPARATOR);

		for (Map.Entry<IProject, Set<FMonitorDirtyResource>> entry : scanInProgressResources.entrySet()) {
			Set<FMonitorDirtyResource> projectDirtyDirectories = entry.getValue();
			if (projectDirtyDirectories == null || projectDirtyDirectories.isEmpty())
				continue;

			final IProject project = entry.getKey();
			// Closed projects are left out of the message but stay tracked.
			if (!project.isOpen())
				continue;

			message.append(DVTStringUtil.LINE_SEPARATOR).append(" In project " + project.getName()).append(':');

			projectDirtyDirectories.forEach((dr) -> message.append(DVTStringUtil.LINE_SEPARATOR).append(dr.getPath().toString()));
			message.append(DVTStringUtil.LINE_SEPARATOR);
		}

		message.append(DVTStringUtil.LINE_SEPARATOR);
		message.append(" Configure...");
		message.append(DVTStringUtil.LINE_SEPARATOR);
		return message.toString();

	}

	public synchronized boolean isDirty() {
		// stop if we found directories that are big or slow to iterate
		for (Set<FMonitorDirtyResource> projectDirtyResources : completeScanResources.values())
			if (projectDirtyResources != null && !projectDirtyResources.isEmpty())
				return true;

		return false;
	}

	@Override
	public boolean isDirty(IProject project) {
		// The resource monitor is shared, so the result ignores the project.
		return isDirty();
	}

	public synchronized void clear() {
		scanInProgressResources.clear();
		completeScanResources.clear();
	}

	public synchronized Map<IProject, Set<FMonitorDirtyResource>> getAllDirtyResources() {
		// Copy of the map only; the per-project sets are shared with the tracker.
		return new TreeMap<>(completeScanResources);
	}

	public synchronized FMonitorDirtyResource getDirtyResource(String path) {
		// Compares the full path string, not the relative one.
		for (Set<FMonitorDirtyResource> dirtyResources : completeScanResources.values())
			for (FMonitorDirtyResource dirtyResource : dirtyResources)
				if (dirtyResource.getPath().toString().equals(path))
					return dirtyResource;

		return null;
	}

	public synchronized boolean isDirtyProject(String projectName) {
		Set<IProject> projects = completeScanResources.keySet();

		// A project counts as dirty even if its set is empty.
		for (IProject project : projects)
			if (project.getName().equals(projectName))
				return true;

		return false;
	}

}
