/*
 * Forces the Problems, Tasks and All Markers views to refresh. For each open view it uses
 * reflection to reach the private builder field of ExtendedMarkersView and invoke the builder's
 * scheduleUpdate(long). The loop runs through asyncExec on the display thread, because it works
 * with the active workbench page. A view that is not open makes findView return null, fails the
 * instanceof test and is skipped. Reflection errors are logged per view, so one failure does not
 * stop the remaining views.
 */
package ro.evvono.dvt.ui.guifilters;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.views.markers.CachedMarkerBuilder;
import org.eclipse.ui.internal.views.markers.ExtendedMarkersView;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;

/**
 * Updates the markers views in Tasks View, Problems View as well as in All Markers View. 
 */
public class DVTMarkerViewsUpdater {
	/**
	 * These names must match the private members exactly. Otherwise getDeclaredField or
	 * getDeclaredMethod throws, and the error is only logged.
	 */
	private static final String SCHEDULE_UPDATE_METHOD = "scheduleUpdate";
	private static final String BUILDER_FIELD = "builder";
	private static final String[] MARKER_VIEW_IDS = { "org.eclipse.ui.views.ProblemView", "org.eclipse.ui.views.TaskList", "org.eclipse.ui.views.AllMarkersView",
	};

	/**
	 * Updates Tasks View, Problems View as well as All Markers View (the ones from Eclipse).
	 */
	public static void updateMarkerViews() {
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				IWorkbenchPage activePage = Utils.getActiveWorkbenchWindow().getActivePage();

				for (String id : MARKER_VIEW_IDS) {
					IViewPart view = activePage.findView(id);
					if (view instanceof ExtendedMarkersView) {
						ExtendedMarkersView markersView = (ExtendedMarkersView) view;
						try {
							Field builderField = ExtendedMarkersView.class.getDeclaredField(BUILDER_FIELD);
							builderField.setAccessible(true);

							// Long.TYPE selects the overload taking a primitive long, not a Long.
							Method scheduleUpdateMethod = CachedMarkerBuilder.class.getDeclaredMethod(SCHEDULE_UPDATE_METHOD, Long.TYPE);
							scheduleUpdateMethod.setAccessible(true);
							// The builder instance is read from this view, and 0 is passed as the
							// long argument.
							scheduleUpdateMethod.invoke(builderField.get(markersView), 0l);

						} catch (Exception e) {
							DVTLogger.INSTANCE.logError(e);
						}
					}
				}
			}
		});
	}
}
