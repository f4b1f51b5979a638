package ro.evvono.dvt.ui.actions.breadcrumb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.fsbreadcrumb.FSBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.fsbreadcrumb.FSBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.pathmanager.DPMListenerManager;
import ro.evvono.dvt.ui.editor.pathmanager.DPMNotification;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;

/**
 * Enum with the available breadcrumbs (modes)
 *
 */
public enum BreadcrumbMode {
	
	/**
	 * Constant names double as the tokens stored in the "breadcrumb_type" preference, since
	 * fromCsv uses valueOf and the menu writes toString(); renaming a constant drops it from saved
	 * settings.
	 */
	DESIGN("Design", DHBreadcrumbViewer.class), VERIFICATION("Verification", VHBreadcrumbViewer.class), SCOPE("Scope", ScopeBreadcrumbViewer.class),
	FILESYSTEM("Filesystem", FSBreadcrumbViewer.class);
	
	private final String name;
	private final Class<? extends AbstractBreadcrumbViewer> bCClass;
	/**
	 * Mutable per-constant state shared across all editors; it is set only through
	 * activate/deactivate and read by the toggle handler.
	 */
	private boolean isEnabled;

	private static Set<BreadcrumbMode> breadcrumbModes;
	private static Set<BreadcrumbMode> previousBreadcrumbModes;
	
	/**
	 * Registers the listener before the first refresh so a preference change made after
	 * registration is never missed; any failure is logged, not rethrown.
	 */
	public static void init() {
		try {
			IEclipsePreferences.IPreferenceChangeListener preferenceChangeListener = e -> {
				if (!"breadcrumb_type".equals(e.getKey())) {
					return;
				}
				refreshBreadcrumbs();
			};
			DVTPlugin.getDefault().getPreferences().addPreferenceChangeListener(preferenceChangeListener);
			refreshBreadcrumbs();
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	private BreadcrumbMode(String name, Class<? extends AbstractBreadcrumbViewer> bCClass) {
		this.name = name;
		this.bCClass = bCClass;
	}
	
	public String getName() {
		return name;
	}

	/**
	 * This method is called on preference_change to set which 
	 * breadcrumb to be activated / deactivated
	 */
	private static void refreshBreadcrumbs() {
		// Reads through the preference store while ChooseBreadcrumbHandler writes through
		// getPreferences(); both must refer to the same node for the listener to see the new
		// value.
		String breadcrumbModePreference = DVTPlugin.getDefault().getPreferenceStore().getString("breadcrumb_type");
		breadcrumbModes = new HashSet<BreadcrumbMode>(fromCsv(breadcrumbModePreference)); 
		
		// The first refresh has no earlier set to diff against, so every mode is shown or hidden;
		// later refreshes touch only the one mode that changed.
		if (previousBreadcrumbModes == null) { // show/hide every breadcrumb type based on breadcrumbModes Set
			showHideBCTypes();
		} else { // show/hide the changed breadcrumb type based on previousBreadcrumbModes and breadcrumbModes
			
			BreadcrumbMode bcMode = computeBCChangedMode();
			// Equal sizes return early without updating previousBreadcrumbModes, so a swap such as
			// {DESIGN} to {SCOPE} is not applied and the old set is kept for the next diff.
			if (bcMode == null) { return; }
			
			showHideBreadcrumb(bcMode);
		}
		
		previousBreadcrumbModes = breadcrumbModes;
	}
	
	/**
	 * Method used on initialization to show or hide breadcrumb types based on their status
	 * from the breadcrumbModes set
	 */
	private static void showHideBCTypes() {		
		if (breadcrumbModes == null) { return; }
		for (BreadcrumbMode bcMode : BreadcrumbMode.values()) {
			showHideBreadcrumb(bcMode);
		}
	}
	
	/**
	 * This method shows or hides the breadcrumb
	 * 
	 * @param bcMode
	 */
	private static void showHideBreadcrumb(BreadcrumbMode bcMode) {
		if (breadcrumbModes.contains(bcMode)) {
			bcMode.activate();
		} else {
			bcMode.deactivate();
		}
	}
	
	/**
	 * Computes which breadcrumb was activated / deactivated by comparing previousBreadcrumbModes
	 * with breadcrumbModes set
	 * 
	 * @return breadcrumb mode of the changed item
	 */
	private static BreadcrumbMode computeBCChangedMode() {
		if (previousBreadcrumbModes == null || breadcrumbModes == null) { return null; }
		
		// Only a one-item difference is resolved: if sizes differ by more, just the first
		// differing mode found is applied.
		if (previousBreadcrumbModes.size() == breadcrumbModes.size()) { return null; }
		
		// check which is disabled and which is enabled and call the related function
		if (previousBreadcrumbModes.size() > breadcrumbModes.size()) { return (computeBreadcrumbDeactivated()); }
		
		return (computeBreadcrumbActivated());
	}
	
	/**
	 * Gets which breadcrumb was activated
	 * 
	 * @return breadcrumb mode of the activated item
	 */
	private static BreadcrumbMode computeBreadcrumbActivated() {
		for (BreadcrumbMode breadcrumbMode : breadcrumbModes) {
			if (!previousBreadcrumbModes.contains(breadcrumbMode)) {
				return breadcrumbMode;
			}
		}
		return (null);
	}
	
	/**
	 * Gets which breadcrumb was deactivated
	 * 
	 * @return breadcrumb mode of the deactivated breadcrumb
	 */
	private static BreadcrumbMode computeBreadcrumbDeactivated() {
		for (BreadcrumbMode previousBreadcrumbMode : previousBreadcrumbModes) {
			if (!breadcrumbModes.contains(previousBreadcrumbMode)) { return previousBreadcrumbMode; }
		}
		return (null);
	}
	
	public void activate() {
		isEnabled = true;
		internalActivate();
	}
	
	public void deactivate() {
		isEnabled = false;
		// Both states go through internalActivate, which branches on isEnabled, so isEnabled must
		// be set first.
		internalActivate();
	}
	
	public void internalActivate() {
		List<IEditorPart> visibleEditors = Utils.computeVisibleEditors();
		// With no visible editors only the flag changes; editors opened later must consult
		// isEnabled themselves.
		if (visibleEditors == null || visibleEditors.isEmpty()) { return; }
		
		for (IEditorPart editorPart : visibleEditors) {
			// check if opened file should have breadcrumbs
			if (!(editorPart instanceof IDVTBreadcrumbHost)) { continue; }
			IDVTBreadcrumbHost activeEditor = (IDVTBreadcrumbHost) editorPart;
			if (!activeEditor.isValidLangForBreadcrumb(bCClass)) { continue; }
			
			// should show breadcrumb :
			// if isEnabled we will perform the updateBreadcrumb; else, hideBreadcrumb
			if (!isEnabled) {
				// hide
				activeEditor.hideBreadcrumb(bCClass);
				continue;
			}
			// show / update
			if (bCClass == VHBreadcrumbViewer.class) {
				activeEditor.updateBreadcrumb(bCClass, null);
			} else if (bCClass == FSBreadcrumbViewer.class) {
				activeEditor.updateBreadcrumb(bCClass, new FSBreadcrumbConfiguration(null));
			} else if (bCClass == DHBreadcrumbViewer.class) {
				// check for dvt editor to avoid direct call to instance 
				if (!(activeEditor instanceof DVTEditor)) {
					// Non-DVTEditor hosts get a fresh configuration; DVTEditor hosts instead get a
					// FORCE_UPDATE on their existing viewer, and nothing happens if none exists
					// yet.
					activeEditor.updateBreadcrumb(bCClass, new DHBreadcrumbConfiguration(false, 0));
					continue;
				}
				DHBreadcrumbViewer dhbc = (DHBreadcrumbViewer) activeEditor.getBreadcrumbViewer(DHBreadcrumbViewer.class);
				if (dhbc == null) { continue; }
				// update breadcrumb
				DPMListenerManager.INSTANCE.notifyListener(dhbc,
						DPMNotification.DPMNotificationKind.FORCE_UPDATE);
			} else {
				// check for dvt editor to avoid direct call to instance 
				if (!(activeEditor instanceof DVTEditor)) {
					continue;
				}
				// get cursor scope for breadcrumb update
				IRfBreadcrumbElement cursorScopeForBreadcrumb = ((DVTEditor) activeEditor).getCursorScopeForBreadcrumb(true);
				// No scope at the cursor leaves the scope breadcrumb as it was.
				if (cursorScopeForBreadcrumb == null) { continue; }
				int cursorOffset = ((DVTEditor) activeEditor).getCursor();
				IFile file = activeEditor.getEditorInput().getAdapter(IFile.class);
				
				// update breadcrumb
				ScopeBreadcrumbConfiguration configuration = new ScopeBreadcrumbConfiguration(cursorScopeForBreadcrumb, cursorOffset, file, false);
				activeEditor.updateBreadcrumb(bCClass, configuration);
			}
		}

	}
	
	public boolean isEnabled() {
		return (isEnabled);
	}
	
	/**
	 * Parses the registered breadcrumbs from a CSV string.
	 * 
	 * @param valuesString
	 * @return
	 */
	public static List<BreadcrumbMode> fromCsv(String valuesString) {
		// An empty preference yields [""], which valueOf rejects, so the result is an empty list;
		// tokens are not trimmed, so "DESIGN, SCOPE" yields only DESIGN. Duplicates are kept.
		List<String> valuesList = Arrays.asList(valuesString.split(","));
		List<BreadcrumbMode> availableModes = new ArrayList<BreadcrumbMode>();
		for (String valueString : valuesList) {
			try {
				BreadcrumbMode valueEnum = BreadcrumbMode.valueOf(valueString);
				// valueOf either returns a constant or throws, so this branch is never taken.
				if (valueEnum == null) {
					continue;
				}
				availableModes.add(valueEnum);
			} catch (Exception e) {
				// unknown names are skipped
			}
		}
		return availableModes;
	}
}
