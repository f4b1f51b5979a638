/*
 * Tracks, per project, a wrapper of lazily added root paths and drives the LAZY_RESOURCES floating
 * widget from it. init registers a wrapper, and the two addDirtyResource forms either replace that
 * wrapper or append a root to it, painting the widget while the project is dirty. A project is
 * dirty only while its wrapper has roots and has not been marked as opened. removeDirtyResource
 * and disposeNotification dispose the widget on the display thread once that no longer holds. The
 * map is a plain LinkedHashMap with no locking, shared by every caller of the singleton.
 */
package ro.evvono.dvt.model.floatingwidgets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetFactory;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetType;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Client that tracks IProject as keys and the roots that were lazy loaded
 */
public enum FLazyResourcesNotificationTracker implements IFNotificationTracker {

	INSTANCE;

	/**
	 * Insertion-ordered. Until a project has an entry here, the string-root add and the removal
	 * are no-ops for it.
	 */
	private Map<IProject, FLazyResourcesDirtyWrapper> extendedResources = new LinkedHashMap<>();

	public void init(IProject project) {
		// Keeps an existing wrapper, so a second init does not reset roots already recorded.
		if (extendedResources.containsKey(project))
			return;

		extendedResources.put(project, new FLazyResourcesDirtyWrapper(FNotificationDirtyReason.NEW_LAZY_RESOURCE_ADDED));
	}

	@Override
	public void addDirtyResource(IProject project, FNotificationDirtyResource dirtyResource) {
		if (project == null || !(dirtyResource instanceof FLazyResourcesDirtyWrapper))
			return;

		FLazyResourcesDirtyWrapper lazyResource = (FLazyResourcesDirtyWrapper) dirtyResource;
		// Replaces any earlier wrapper for the project, dropping its roots and opened flag.
		extendedResources.put(project, lazyResource);
		if (isDirty(project))
			FWidgetFactory.INSTANCE.paint(false, FWidgetType.LAZY_RESOURCES);
	}

	/**
	 * Adds dirty root (could be lazy resource, net, lib, sv or any else file)
	 */
	public void addDirtyResource(IProject project, String root) {
		if (project == null)
			return;
		// Roots are recorded only for projects registered through init or the wrapper form; others
		// are ignored.
		FLazyResourcesDirtyWrapper fLazyResourcesDirtyWrapper = extendedResources.get(project);
		if (fLazyResourcesDirtyWrapper == null)
			return;

		fLazyResourcesDirtyWrapper.addRoot(root);
		if (isDirty(project))
			FWidgetFactory.INSTANCE.paint(false, FWidgetType.LAZY_RESOURCES);
	}

	@Override
	public void removeDirtyResource(IProject project, IResource dirtyResource) {
		if (project == null || dirtyResource == null)
			return;

		FLazyResourcesDirtyWrapper extendedResource = extendedResources.get(project);
		if (extendedResource == null)
			return;

		// IResource.getLocation is null when no local file-system location can be determined. Then
		// no root is removed, but dirtiness is still rechecked. Roots are matched by their
		// OS-specific path string, so they must be added in that form.
		IPath location = dirtyResource.getLocation();
		if (location != null)
			extendedResource.removeRoot(location.toOSString());

		// Disposal is posted with asyncExec to run later on the UI thread, while the add paths
		// call paint directly.
		if (!isDirty(project))
			Display.getDefault().asyncExec(() -> FWidgetFactory.INSTANCE.disposeAll(FWidgetType.LAZY_RESOURCES, project));
	}

	@Override
	public List<FNotificationDirtyResource> getDirtyResources(IProject project) {
		// Nothing is exposed as resource objects; roots are returned as strings by getDirtyRoots.
		return Collections.emptyList();
	}

	public List<String> getDirtyRoots(IProject project) {
		FLazyResourcesDirtyWrapper projectDirtyResources = extendedResources.get(project);
		if (projectDirtyResources == null)
			return Collections.emptyList();
		// The copy keeps callers from changing the wrapper's roots through the returned list.
		return new ArrayList<>(projectDirtyResources.getRoots());
	}

	@Override
	public String getNotificationText(IProject project) {

		StringBuilder message = new StringBuilder();

		message.append(" Resources added on top of the include first_level filtering for ").append(project.getName()).append(".");
		message.append(DVTStringUtil.LINE_SEPARATOR).append(DVTStringUtil.LINE_SEPARATOR);

		FLazyResourcesDirtyWrapper fLazyResourcesDirtyWrapper = extendedResources.get(project);
		// One line per root, in the wrapper's iteration order.
		for (String root : fLazyResourcesDirtyWrapper.getRoots()) {
			message.append(root).append(DVTStringUtil.LINE_SEPARATOR);
		}

		message.append(DVTStringUtil.LINE_SEPARATOR).append(" Check include first_level related filters.");
		message.append(DVTStringUtil.LINE_SEPARATOR).append(DVTStringUtil.LINE_SEPARATOR).append(" Dismiss notification.");
		message.append(DVTStringUtil.LINE_SEPARATOR);
		return message.toString();
	}

	@Override
	public boolean isDirty(IProject project) {
		if (project == null)
			return false;
		
		// a request was already made
		if (wasFileOpened(project))
			return false;

		FLazyResourcesDirtyWrapper fLazyResourcesDirtyWrapper = extendedResources.get(project);
		if (fLazyResourcesDirtyWrapper == null)
			return false;

		// The opened check above takes precedence: a project with roots that was marked opened is
		// not dirty.
		return !fLazyResourcesDirtyWrapper.getRoots().isEmpty();

	}

	public boolean wasFileOpened(IProject project) {
		FLazyResourcesDirtyWrapper fLazyResourcesDirtyWrapper = extendedResources.get(project);
		if (fLazyResourcesDirtyWrapper == null)
			return false;
		return fLazyResourcesDirtyWrapper.isFileOpened();
	}

	/** Hides only the paint of this notification */
	public void disposeNotification(IProject project) {
		FLazyResourcesDirtyWrapper fLazyResourcesDirtyWrapper = extendedResources.get(project);
		if (fLazyResourcesDirtyWrapper == null)
			return;

		// mark as file was opened
		fLazyResourcesDirtyWrapper.setFileOpened(true);

		// isDirty reads, through wasFileOpened, the flag just set, so it returns false whenever
		// isFileOpened reports it.
		if (!isDirty(project))
			Display.getDefault().asyncExec(() -> FWidgetFactory.INSTANCE.disposeAll(FWidgetType.LAZY_RESOURCES, project));
	}
}
