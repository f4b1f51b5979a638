/*
 * Builds the FSM diagram editor's toolbar actions, all bound to the given editor: a preferences
 * dialog button, a transition table layout dialog button, then a refresh action.
 */
package ro.evvono.dvt.diagrams.fsm.editor;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.action.IAction;

import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DMessages;
import ro.evvono.dvt.diagrams.editor.actions.DRefreshAction;
import ro.evvono.dvt.diagrams.editor.actions.DTransitionTableLayoutDialog;
import ro.evvono.dvt.diagrams.editor.utils.DEditorToolbarDialogAction;
import ro.evvono.dvt.diagrams.fsm.editor.actions.DFSMPreferencesDialog;
import ro.evvono.dvt.ui.DVTImages;

public class DFSMEditorContributors extends DFSMEditorContributorsCommon {
	
	public static Set<IAction> getToolbarActions(DDiagramEditor diagramEditor) {
		// A LinkedHashSet iterates in insertion order, which is the order the three actions are
		// added below.
		LinkedHashSet<IAction> actions = new LinkedHashSet<>();
		
		// The constructor reference is handed over as a factory for the dialog, and the action
		// decides when to call it.
		actions.add(new DEditorToolbarDialogAction(diagramEditor,
				DMessages.DiagramPanel_Preferences_Button_TT, DVTImages.IMG_TAB_GRAPHVIZ_PREFERENCES,
				DFSMPreferencesDialog::new));
		actions.add(new DEditorToolbarDialogAction(diagramEditor,
				"Transition Table...", DVTImages.TABLE,
				DTransitionTableLayoutDialog::new));
		actions.add(new DRefreshAction(diagramEditor));
		
		return actions;
	}
	
}
