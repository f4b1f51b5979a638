/*
 * Reports a missing bundle as a notification: a project counts as dirty whenever the platform has
 * no bundle with the tcl core ID, whatever resources are passed. Adding paints the MISSING_PLUGIN
 * widget only when the preference is on, while removing disposes the project's widgets whenever it
 * is not dirty. Every widget change is posted through Display.asyncExec.
 */
package ro.evvono.dvt.model.floatingwidgets;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetFactory;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetType;
import ro.evvono.dvt.ui.preferences.PreferenceUtils;

/**
 * Notifies when the DLTK Tcl core plugin is not installed
 */
public enum FMissingPluginNotificationTracker implements IFNotificationTracker {

	INSTANCE;

	@Override
	public void addDirtyResource(IProject project, FNotificationDirtyResource dirtyResource) {
		if (project == null)
			return;

		// The preference gates only painting; removal and disposal do not check it.
		if (!PreferenceUtils.INSTANCE.getBoolean("ro.evvono.dvt.EXTERNAL_PLUGIN_NOTIFICATION_ENABLED"))
			return;

		// paint widget
		if (isDirty(project))
			Display.getDefault().asyncExec(() -> FWidgetFactory.INSTANCE.paint(false, FWidgetType.MISSING_PLUGIN));
	}

	@Override
	public void removeDirtyResource(IProject project, IResource dirtyResource) {
		if (project == null)
			return;

		if (!isDirty(project))
			// remove widget
			Display.getDefault().asyncExec(() -> FWidgetFactory.INSTANCE.disposeAll(FWidgetType.MISSING_PLUGIN, project));
	}

	/**
	 * No per-resource state is kept, so this is always empty.
	 */
	@Override
	public List<FNotificationDirtyResource> getDirtyResources(IProject project) {
		return Collections.emptyList();
	}

	@Override
	public boolean isDirty(IProject project) {
		if (project == null)
			return false;

		// dltk bundle
		if (Platform.getBundle("org.eclipse.dltk.tcl.core") == null) //$NON-NLS-1$
			return true;

		// With the bundle present, neither add nor remove paints, and remove disposes.
		return false;
	}

	/**
	 * Disposes every MISSING_PLUGIN widget, whatever the project or bundle state, unlike
	 * removeDirtyResource.
	 */
	public void removeAllDirtyResources() {
		// remove widget
		Display.getDefault().asyncExec(() -> FWidgetFactory.INSTANCE.disposeAll(FWidgetType.MISSING_PLUGIN));
	}
}
