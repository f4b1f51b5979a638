/*
 * Builds the toolbar action sets for each kind of design diagram and turns a mouse-plus-key
 * gesture into a runnable for the editor. Each toolbar method returns a fresh LinkedHashSet, so
 * the order in which actions are added is the order in which they are kept.
 * DDesignEditorFactory.createEditorInput picks one of these methods by diagram type and passes it,
 * along with getMKCActions, as a method reference. getMKCActions returns null whenever it cannot
 * handle a gesture, and otherwise returns a deferred call to the matching show action.
 */
package ro.evvono.dvt.diagrams.design.editor;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.action.IAction;

import ro.evvono.dvt.diagrams.design.editor.actions.DDesignFiltersDialog;
import ro.evvono.dvt.diagrams.design.editor.actions.DDesignPreferencesDialog;
import ro.evvono.dvt.diagrams.design.editor.actions.menu.DShowConnectionsAroundMenuAction;
import ro.evvono.dvt.diagrams.design.editor.actions.menu.DShowDestinationMenuAction;
import ro.evvono.dvt.diagrams.design.editor.actions.menu.DShowSourceMenuAction;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DMessages;
import ro.evvono.dvt.diagrams.editor.actions.DHideSideEffectsAction;
import ro.evvono.dvt.diagrams.editor.actions.DRefreshAction;
import ro.evvono.dvt.diagrams.editor.utils.DEditorToolbarDialogAction;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;

/**
 * All contributors for the design editors
 */
public class DDesignEditorContributors extends DDesignEditorContributorsCommon {

	/**
	 * The preferences dialog, the filters dialog and refresh are kept in that order. Each dialog
	 * action gets a constructor reference instead of a ready-made dialog.
	 */
	public static Set<IAction> getNamedElementDiagramToolbarActions(DDiagramEditor p) {
		Set<IAction> actions = new LinkedHashSet<>();

		actions.add(new DEditorToolbarDialogAction(p, DMessages.DiagramPanel_Preferences_Button_TT,
				DVTImages.IMG_TAB_GRAPHVIZ_PREFERENCES, DDesignPreferencesDialog::new));
		actions.add(new DEditorToolbarDialogAction(p, DMessages.DiagramPanel_Filters_Button_TT, DVTImages.FILTER,
				DDesignFiltersDialog::new));
		actions.add(new DRefreshAction(p));
		return actions;
	}

	/**
	 * This is the fallback toolbar for any diagram that matches none of the earlier type checks in
	 * createEditorInput. Its filters label is a literal string rather than a DMessages entry.
	 * Refresh appears only when the logger reports debug mode.
	 */
	public static Set<IAction> getTraceDiagramToolbarActions(DDiagramEditor p) {
		Set<IAction> actions = new LinkedHashSet<>();

		actions.add(new DEditorToolbarDialogAction(p, "Filters...", DVTImages.FILTER, DDesignFiltersDialog::new));
		if (DVTLogger.INSTANCE.isDebugMode()) {
			actions.add(new DRefreshAction(p));
		}
		return actions;
	}

	public static Set<IAction> getRefactoringConnectToolbarActions(DDiagramEditor p) {
		Set<IAction> actions = new LinkedHashSet<>();
		
		actions.add(new DHideSideEffectsAction(p));
		return actions;
	}

	/**
	 * Outside debug mode this returns an empty set.
	 */
	public static Set<IAction> getPFDiagramToolbarActions(DDiagramEditor p) {
		Set<IAction> actions = new LinkedHashSet<>();

		if (DVTLogger.INSTANCE.isDebugMode()) {
			actions.add(new DRefreshAction(p));
		}
		return actions;
	}

	/**
	 * Example: button 1, stateMask 0 and keyCodes {'d'} give the destinations action's run, if
	 * that action is visible for the selection. Any other gesture yields null.
	 */
	public static Runnable getMKCActions(DDiagramEditor editor, Set<DSelectable> selection, int button, int stateMask,
			Set<Integer> keyCodes) {

		// left mouse button with a single key held: 's' sources, 'd' destinations, 'c' connections around
		if (button != 1) {
			return null;
		}
		// A nonzero state mask means some modifier is also held, and that rejects the gesture.
		if (stateMask != 0) {
			return null;
		}
		// Because exactly one key must be held, the loop below runs its body at most once.
		if (keyCodes.size() != 1) {
			return null;
		}
		for (Integer keyCode : keyCodes) {
			if (keyCode == 's') {

				DShowSourceMenuAction showSources = new DShowSourceMenuAction(selection,
						editor.getInput().getDiagram());

				// The show action decides from the selection and the diagram whether it applies.
				// If it does not, nothing is returned, so nothing runs.
				if (!showSources.isVisible()) {
					return null;
				}
				// The method reference delays run until the caller invokes the returned Runnable.
				return showSources::run;
			}
			if (keyCode == 'd') {

				DShowDestinationMenuAction showDestinations = new DShowDestinationMenuAction(selection,
						editor.getInput().getDiagram());

				if (!showDestinations.isVisible()) {
					return null;
				}
				return showDestinations::run;
			}
			if (keyCode == 'c') {
				DShowConnectionsAroundMenuAction showConnections = new DShowConnectionsAroundMenuAction(selection,
						editor.getInput().getDiagram());
				if (!showConnections.isVisible()) {
					return null;
				}
				return showConnections::run;
			}
		}

		// Reached when the single held key is not 's', 'd' or 'c'.
		return null;
	}
}
