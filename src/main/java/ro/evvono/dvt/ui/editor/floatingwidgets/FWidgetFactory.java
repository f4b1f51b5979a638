package ro.evvono.dvt.ui.editor.floatingwidgets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPart;

import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.model.floatingwidgets.FLazyResourcesNotificationTracker;
import ro.evvono.dvt.model.floatingwidgets.FMissingPluginNotificationTracker;
import ro.evvono.dvt.model.floatingwidgets.FMonitorNotificationTracker;
import ro.evvono.dvt.model.floatingwidgets.FReportIssueNotificationTracker;
import ro.evvono.dvt.model.floatingwidgets.IFNotificationTracker;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTTclEditorDummy;

/**
 * The factory is in charge of creating the different Floating Widgets, based on {@link FWidgetType} types.
 * This factory also keeps track of each Floating Widget created and allows for a specific type of Floating Widget to
 * be disposed if needed.
 */
public enum FWidgetFactory {

	/**
	 * Singleton instance of the factory
	 */
	INSTANCE;

	/**
	 * Stores the created Floating Widgets
	 */
	private Map<IFNotificationHost, List<IFWidget>> widgetsMap = Collections.synchronizedMap(new HashMap<>());

	/**
	 * Map of the FWidget types paired with their specific trackers
	 */
	private static EnumMap<FWidgetType, IFNotificationTracker> trackersMap = new EnumMap<>(FWidgetType.class);

	static {
		// Each widget type needs an entry here; createWidgets and paint look the tracker up
		// without a null check.
		trackersMap.put(FWidgetType.DB_OUT_OF_SYNC, FIncrementalNotificationTracker.INSTANCE);
		trackersMap.put(FWidgetType.RESOURCE_MONITOR, FMonitorNotificationTracker.INSTANCE);
		trackersMap.put(FWidgetType.LAZY_RESOURCES, FLazyResourcesNotificationTracker.INSTANCE);
		trackersMap.put(FWidgetType.REPORT_ISSUE, FReportIssueNotificationTracker.INSTANCE);
		trackersMap.put(FWidgetType.MISSING_PLUGIN, FMissingPluginNotificationTracker.INSTANCE);
	}

	/**
	 * Creates, for the given editor, the widgets whose trackers are dirty.
	 */
	public void createWidgets(IFNotificationHost editor) {

		// Tests can switch floating widgets off entirely, so nothing is created and the editor
		// keeps no entry in the map.
		if (testIsFWidgetDisabled() == true) {
			return;
		}

		if (editor == null) {
			return;
		}

		// Create a list of widgets used by a single editor
		ArrayList<IFWidget> widgetsList = new ArrayList<>();

		// Map the widgets list to the specific editor
		widgetsMap.put(editor, widgetsList);

		// Index counts only widgets actually created, so skipped types leave no gap in the
		// stacking order: if the first and third types are created, they get indexes 0 and 1.
		int index = 0;
		// For each floatingWidget type, we check if its tracker is dirty, if yes, we create and add the specific widget
		// to the list & map
		for (FWidgetType type : FWidgetType.values()) {
			// Every FWidgetType must have a tracker registered in the static block, otherwise this
			// get returns null and isDirty throws.
			final IFNotificationTracker tracker = trackersMap.get(type);
			if (tracker.isDirty(editor.getProject())) {
				IFWidget widget = createWidget(type, editor);

				// createWidget returns null for types that the host kind does not support, for
				// example a non-DVTEditor host asked for a resource monitor.
				if (widget == null) {
					continue;
				}

				widgetsList.add(widget);
				widget.setIndex(index++);
			}
		}
	}

	/**
	 * Returns a collection of all currently used widgets for a given editor
	 *
	 * @param editor
	 * @return
	 */
	public Collection<IFWidget> getWidgets(IFNotificationHost editor) {
		// Returns an empty list, never null, when the editor has no widgets registered.
		List<IFWidget> widgetsList = widgetsMap.get(editor);

		if (widgetsList == null) {
			return Collections.emptyList();
		}

		// Copy list to avoid concurrent modification exception
		return new ArrayList<>(widgetsList);
	}

	/**
	 * Returns, if found, a specific widget from an editor
	 *
	 * @param editor
	 * @param widgetType
	 * @return
	 */
	public IFWidget getWidget(IFNotificationHost editor, FWidgetType widgetType) {
		List<IFWidget> widgetsList = widgetsMap.get(editor);

		if (widgetsList == null) {
			return null;
		}

		for (IFWidget widget : widgetsList) {
			if (widget.getType() == widgetType) {
				return widget;
			}
		}
		return null;
	}

	/**
	 * Returns a collection of all available widgets associated with an editor that matches a given Canvas
	 *
	 * @param host
	 * @return
	 */
	public Collection<IFWidget> getWidgets(Canvas host) {
		if (host == null) {
			return Collections.emptyList();
		}

		// Iterating a synchronized map's entry set is not itself synchronized, so a concurrent put
		// or remove during this loop can fail.
		for (Map.Entry<IFNotificationHost, List<IFWidget>> entry : widgetsMap.entrySet()) {
			final IFNotificationHost editor = entry.getKey();
			if (editor == null) {
				continue;
			}

			// Identity comparison, so only the exact canvas instance owned by a host matches; the
			// first matching host wins.
			if (host == editor.getFNotificationHostCanvas()) {

				List<IFWidget> editorWidgets = entry.getValue();
				if (editorWidgets == null) {
					return Collections.emptyList();
				}

				// Copy list to avoid concurrent modification exception
				return new ArrayList<>(editorWidgets);
			}
		}

		return Collections.emptyList();
	}

	/**
	 * Method removes the floating widgets & details from all opened editors
	 *
	 * @param type
	 */
	public void disposeAll(FWidgetType type) {
		// disposeWidget puts a new list for an existing key, which does not change the key set, so
		// iterating keys while it runs stays valid.
		for (IFNotificationHost editor : widgetsMap.keySet()) {
			disposeWidget(editor, type);
		}
	}

	/**
	 * Method removes the floating widgets & details from all opened editors that are assigned to a given project
	 */
	public void disposeAll(FWidgetType type, IProject project) {
		for (IFNotificationHost editor : widgetsMap.keySet()) {
			// project must not be null here; an editor whose project is null simply never matches.
			if (project.equals(editor.getProject()) == true) {
				disposeWidget(editor, type);
			}
		}
	}

	/**
	 * Method removes the widgets defined for a specific editor
	 *
	 * @param editor
	 */
	public void disposeWidgets(IFNotificationHost editor) {
		if (editor == null) {
			return;
		}

		// Removing before disposing means later lookups for this editor find nothing, even if a
		// dispose call throws midway.
		List<IFWidget> editorWidgets = widgetsMap.remove(editor);
		if (editorWidgets == null) {
			return;
		}

		for (IFWidget floatingWidget : editorWidgets) {
			if (floatingWidget == null) {
				continue;
			}

			floatingWidget.dispose();
		}
	}

	/**
	 * Method removes a floating widget for a specific editor, if available and re-positions the remaining widget(s).
	 *
	 * @param editor
	 * @param type
	 */
	private void disposeWidget(IFNotificationHost editor, FWidgetType type) {
		if (editor == null) {
			return;
		}

		List<IFWidget> editorWidgets = widgetsMap.get(editor);
		if (editorWidgets == null) {
			return;
		}

		// Get the current widget to be disposed
		IFWidget floatingWidget = null;
		for (IFWidget fw : editorWidgets) {
			if (fw.getType() == type) {
				floatingWidget = fw;
				break;
			}
		}

		if (floatingWidget == null) {
			return;
		}

		// Dispose the widget & its details
		floatingWidget.dispose();
		// Remove it
		editorWidgets.remove(floatingWidget);

		// Dispose whole widgets list
		List<IFWidget> newWidgets = new ArrayList<>();
		int currentIndex = 0;
		// Remaining widgets are recreated rather than just re-indexed, so indexes are compacted
		// from 0: removing the middle of three leaves indexes 0 and 1.
		for (IFWidget remainingWidget : editorWidgets) {

			// Dispose & create new ones to avoid having a widget disposed in a middle of a details open request
			remainingWidget.dispose();

			// A type that can no longer be created for this host is dropped from the new list
			// instead of kept.
			IFWidget newWidget = createWidget(remainingWidget.getType(), editor);
			if (newWidget == null) {
				continue;
			}

			newWidgets.add(newWidget);

			// Set new index to adjust the position
			newWidget.setIndex(currentIndex++);

			// Paint it
			newWidget.paint(true);

		}

		// Replace old widgets list with new one
		widgetsMap.put(editor, newWidgets);
	}

	/**
	 * Paints all created widgets for a given editor
	 *
	 * @param editor
	 * @param force
	 */
	public void paint(IFNotificationHost editor, boolean force) {
		if (editor == null) {
			return;
		}

		List<IFWidget> editorWidgets = widgetsMap.get(editor);
		// An empty list means the editor was processed but nothing was dirty, so there is nothing
		// to paint.
		if (editorWidgets == null || editorWidgets.isEmpty()) {
			return;
		}

		for (IFWidget floatingWidget : editorWidgets) {
			floatingWidget.paint(force);

		}
	}

	/**
	 * Paints a specific widget for all opened editors
	 *
	 * @param force
	 * @param type
	 */
	public void paint(boolean force, FWidgetType type) {

		List<IEditorReference> editorReferences = Utils.getCurrentlyOpenEditorReferences();


		for (IEditorReference editorReference : editorReferences) {

			final IWorkbenchPart editor = editorReference.getPart(false);
			// getPart(false) does not restore a lazily unopened editor, so unrestored editors
			// return null and are skipped here.
			if (editor instanceof IFNotificationHost == false) {
				continue;
			}

			final IFNotificationHost notificationHost = (IFNotificationHost) editor;

			// If tracker is dirty, paint it
			final IFNotificationTracker tracker = trackersMap.get(type);
			// The tracker is queried per host project, so only editors of dirty projects get the
			// widget painted or created.
			if (tracker.isDirty(notificationHost.getProject()) == true) {
				paint(notificationHost, force, type);
			}
		}
	}

	/**
	 * Method paints a specific widget type for a given editor
	 *
	 * @param editor
	 * @param force
	 * @param type
	 */
	private void paint(IFNotificationHost editor, boolean force, FWidgetType type) {
		// Widgets are set per editor
		if (editor == null) {
			return;
		}

		IProject project = editor.getProject();
		// Without a project there is nothing for the widget to report, so no widget is painted or
		// created.
		if (project == null) {
			return;
		}

		// Get the associated widgets for the editor
		List<IFWidget> widgetsList = widgetsMap.get(editor);
		if (widgetsList == null) {
			return;
		}

		// Find widget for the corresponding widget type
		for (IFWidget widget : widgetsList) {
			if (widget.getType() == type) {
				// If found, paint it
				widget.paint(force);
				return;
			}
		}

		// Create missing widget
		IFWidget newWidget = createWidget(type, editor);
		if (newWidget == null) {
			return;
		}
		// A newly created widget is appended to the bottom of the stack, taking the next free
		// index.
		newWidget.setIndex(widgetsList.size());
		widgetsList.add(newWidget);
		newWidget.paint(force);
	}

	/**
	 * Returns null when the host kind does not support the type; callers must skip null rather
	 * than store it.
	 */
	private IFWidget createWidget(FWidgetType type, IFNotificationHost editor) {
		switch (type) {
			case DB_OUT_OF_SYNC:
				return new FIncrementalNotification(editor);

			case RESOURCE_MONITOR:
				return editor instanceof DVTEditor ? new FMonitorNotification(editor) : null;

			case LAZY_RESOURCES:
				return editor instanceof DVTEditor ? new FLazyResourcesNotification(editor) : null;

			case REPORT_ISSUE:
				return editor instanceof DVTEditor ? new FReportIssueNotification(editor) : null;

			case MISSING_PLUGIN:
				// This type is only offered in DVTTclEditorDummy hosts, unlike the other
				// restricted types that require a DVTEditor.
				return editor instanceof DVTTclEditorDummy ? new FMissingPluginNotification(editor) : null;

			default:
				return null;
		}
	}

	/**
	 * Method tests if Floating Widgets are disabled
	 *
	 * @return
	 */
	private boolean testIsFWidgetDisabled() {
		boolean fWidgetDisabled = TestHelper.isFWidgetDisabled();
		return fWidgetDisabled;
	}

}
