/*
 * Contract for per-project notification trackers: add or remove dirty records and query them or
 * the dirty state.
 */
package ro.evvono.dvt.model.floatingwidgets;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public interface IFNotificationTracker {

	public abstract void addDirtyResource(IProject project, FNotificationDirtyResource dirtyResource);

	public abstract void removeDirtyResource(IProject project, IResource file);

	public abstract List<FNotificationDirtyResource> getDirtyResources(IProject project);

	public abstract boolean isDirty(IProject project);

	/**
	 * Returns empty text unless an implementation overrides it.
	 */
	public default String getNotificationText(IProject project) {
		return "";
	}
}
