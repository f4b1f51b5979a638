package ro.evvono.dvt.ui.editor.floatingwidgets;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationUtils;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalDirtyPrecompiledLibraries;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalDirtySplitInvocation;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.model.floatingwidgets.FNotificationDirtyReason;
import ro.evvono.dvt.model.floatingwidgets.FNotificationDirtyResource;

/**
 * Factory that tracks the dirty resources and creates the notifications.
 * It contains lists of the dirty resources and creates notifications
 * using those resources.
 */
public enum FNotificationFactory {
	/**
	 * A single instance holds the dirty state, so entries from every caller accumulate until clear
	 * is called.
	 */
	INSTANCE;

	//all the precompiled libraries that are out of sync with the current sources
	private Map<Integer, String> dirtyPrecompiledLibraryPaths = new HashMap<Integer, String>();

	//the library elements that are not resolved declared among the leaf invocations using -F(-f)
	private Map<SplitInvocationUtils.SplitInvocationLibraryElementsMessageType, List<String>> dirtySplitInvocationLibraryElements = new EnumMap<SplitInvocationUtils.SplitInvocationLibraryElementsMessageType, List<String>>(
			SplitInvocationUtils.SplitInvocationLibraryElementsMessageType.class);

	/**
	 * Adds a new entry in the list of precompiled libraries that are out of sync
	 * 
	 * @param precompiledDBPath
	 *          path to the library
	 */
	public void addDirtyPrecompiledLibrary(String precompiledDBPath, int invocationNumber) {
		// Keyed by invocation number, so a second library for the same invocation replaces the
		// first path.
		getDirtyPrecompiledLibraryPaths().put(invocationNumber, precompiledDBPath);
	}

	/**
	 * Clears all the entries in the lists
	 */
	public void clear() {
		// Call this between builds; otherwise stale paths and elements are carried into the next
		// notification.
		getDirtyPrecompiledLibraryPaths().clear();
		dirtySplitInvocationLibraryElements.clear();
	}

	/**
	 * Returns the live map, not a copy, so changes made by callers alter the factory's state.
	 */
	public Map<Integer, String> getDirtyPrecompiledLibraryPaths() {
		return dirtyPrecompiledLibraryPaths;
	}

	/**
	 * Creates a new notification with the precompiled libraries that are
	 * out of sync
	 * 
	 * @param project
	 *          selected project
	 */
	public void createPrecompiledFloatingNotification(IProject project) {
		// Without dirty libraries no notification is created or painted.
		if (dirtyPrecompiledLibraryPaths == null || dirtyPrecompiledLibraryPaths.isEmpty()) {
			return;
		}
		// The live map is handed over as is, so a later clear also empties what this resource
		// holds.
		FNotificationDirtyResource dirtyResource = new FIncrementalDirtyPrecompiledLibraries(
				FNotificationDirtyReason.PRECOMPILED_SOURCES_OUT_OF_SYNC, dirtyPrecompiledLibraryPaths);
		FIncrementalNotificationTracker.INSTANCE.addDirtyResource(project, dirtyResource);
		// Both notification kinds repaint the same DB_OUT_OF_SYNC widget type.
		FWidgetFactory.INSTANCE.paint(true, FWidgetType.DB_OUT_OF_SYNC);
	}

	/**
	 * Populates the dirtySplitInvocationLibraryElements list with the elements that are not resolved
	 * within the leaf invocations with -F(-f)
	 * 
	 * @param resolvedElements
	 *          contains library elements
	 * @param type
	 *          message type (convert file content or prepared associated element error message)
	 */
	public void addDirtySplitInvocationLibraryElement(List<String> resolvedElements,
			SplitInvocationUtils.SplitInvocationLibraryElementsMessageType type) {
		// The first list given for a type is stored as is and later lists are appended to it, so
		// it must be mutable.
		if (dirtySplitInvocationLibraryElements.containsKey(type)) {
			dirtySplitInvocationLibraryElements.get(type).addAll(resolvedElements);
		} else {
			dirtySplitInvocationLibraryElements.put(type, resolvedElements);
		}
	}

	/**
	 * Creates a new notification with the split invocation library elements that are
	 * not resolved, if the project uses a split configuration
	 * 
	 * @param project
	 *          selected project
	 */
	public void createSplitInvocationFloatingNotification(IProject project) {
		// Even with pending elements, nothing is shown unless the project uses a split
		// configuration.
		if (dirtySplitInvocationLibraryElements == null || dirtySplitInvocationLibraryElements.isEmpty() ||
				!SplitInvocationUtils.isSplitConfigUsed(project)) {
			return;
		}
		FNotificationDirtyResource dirtyResource = new FIncrementalDirtySplitInvocation(
				dirtySplitInvocationLibraryElements);
		FIncrementalNotificationTracker.INSTANCE.addDirtyResource(project, dirtyResource);
		FWidgetFactory.INSTANCE.paint(true, FWidgetType.DB_OUT_OF_SYNC);
	}
}
