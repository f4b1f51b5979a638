package ro.evvono.dvt.ui.editor.emulation;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTUiUtils;

/**
 * INSTANCE listens for opened windows and emulation preference changes and activates the selected
 * emulation.
 * <p>
 * Creates and populates editor emulation contribution items in each workbench window toolbar.
 * </p>
 */
public enum EditorEmulationToolbar implements IWindowListener, IEclipsePreferences.IPreferenceChangeListener {

	INSTANCE;

	public static final String TOOLBAR_ID = "ro.evvono.dvt.ui.editor.emulation.toolbar";

	/**
	 * One per window
	 */
	public final Map<IWorkbenchWindow, EditorEmulationAction> windowActions = new HashMap<>();

	/**
	 * Toolbars are populated and the stored mode is activated before listeners are added, so
	 * existing windows get an item without waiting for an event.
	 */
	public void init() {

		if (!EditorEmulationMode.isAvailable())
			return;

		populateExistingToolbars();
		activateEmulation();
		// init internal operations
		DVTPlugin.getDefault().getPreferences().addPreferenceChangeListener(this);
		PlatformUI.getWorkbench().addWindowListener(this);
	}

	private void populateExistingToolbars() {

		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		for (IWorkbenchWindow window : windows) {
			populateToolbar(window);
		}
	}

	/**
	 * Adds emulation item to the toolbar of this {@link IWorkbenchWindow}
	 */
	private void populateToolbar(IWorkbenchWindow window) {

		// Keeps one item per window, so a window opened after init and also seen in
		// populateExistingToolbars is not added twice.
		if (windowActions.containsKey(window)) {
			return;
		}

		IToolBarManager toolbarManager = DVTUiUtils.getToolbarManager(window, TOOLBAR_ID);
		// Windows without the emulation toolbar are skipped and not cached, so a later open event
		// can retry them.
		if (toolbarManager == null) {
			return;
		}

		EditorEmulationAction changeEmulationAction = new EditorEmulationAction(true);

		// add the emulation item
		toolbarManager.add(new EditorEmulationContributionItem(changeEmulationAction));

		windowActions.put(window, changeEmulationAction);
	}

	/**
	 * Is called when preference is changed and updates active emulation and tool-bar.
	 */
	@Override
	public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
		if ("editor_emulation_mode".equals(event.getKey())) {
			// activate emulation linked to this tool item
			String value = (String) event.getNewValue();
			// Values that name no available mode are ignored, leaving the current emulation and
			// toolbar selection unchanged.
			EditorEmulationMode emulationMode = EditorEmulationMode.valueOfAvailable(value);
			if (emulationMode == null) {
				return;
			}

			emulationMode.activate();

			// update each toolbar
			for (Map.Entry<IWorkbenchWindow, EditorEmulationAction> entry : windowActions.entrySet()) {
				// Every window's action is updated so all toolbars show the same mode.
				entry.getValue().setSelection(emulationMode, true);
			}

			return;
		}
	}

	private void activateEmulation() {
		String emulationModePreference = DVTPlugin.getDefault().getPreferenceStore()
				.getString("editor_emulation_mode");
		EditorEmulationMode emulationMode = EditorEmulationMode.valueOfAvailable(emulationModePreference);
		if (emulationMode != null) {
			emulationMode.activate();
		}
	}

	@Override
	public void windowOpened(IWorkbenchWindow window) {
		populateToolbar(window);
	}

	@Override
	public void windowActivated(IWorkbenchWindow window) {
		// Redrawn on activation only; deactivation leaves the toolbar as it is.
		DVTUiUtils.redrawToolbarInCoolbar(window, TOOLBAR_ID);
	}

	/**
	 * Dropping the entry stops later preference changes from touching a closed window's action.
	 */
	@Override
	public void windowClosed(IWorkbenchWindow window) {
		// release the reference in this cache
		windowActions.remove(window);
	}

	@Override
	public void windowDeactivated(IWorkbenchWindow window) {
		// does nothing -> we redraw the window toolbar on activate
	}
}
