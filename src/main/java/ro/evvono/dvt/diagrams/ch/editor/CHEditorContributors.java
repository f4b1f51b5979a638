/*
 * Builds the diagram editor's toolbar actions. It always adds two dialog buttons, one for
 * preferences and one for filters, and adds a refresh action only when the logger reports debug
 * mode.
 */
package ro.evvono.dvt.diagrams.ch.editor;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.action.IAction;

import ro.evvono.dvt.diagrams.ch.editor.actions.DCHFiltersDialog;
import ro.evvono.dvt.diagrams.ch.editor.actions.DCHPreferencesDialog;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DMessages;
import ro.evvono.dvt.diagrams.editor.actions.DRefreshAction;
import ro.evvono.dvt.diagrams.editor.utils.DEditorToolbarDialogAction;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;

public class CHEditorContributors extends CHEditorContributorsCommon{
	
	public static Set<IAction> getToolbarActions(DDiagramEditor diagramEditor) {
		// The insertion-ordered set keeps the buttons in the order they are added: preferences,
		// then filters, then refresh when it is present.
		LinkedHashSet<IAction> actions = new LinkedHashSet<IAction>();
		actions.add(new DEditorToolbarDialogAction(diagramEditor, DMessages.DiagramPanel_Preferences_Button_TT, 
				DVTImages.IMG_TAB_GRAPHVIZ_PREFERENCES , DCHPreferencesDialog::new));
		actions.add(new DEditorToolbarDialogAction(diagramEditor, DMessages.DiagramPanel_Filters_Button_TT, 
				DVTImages.FILTER, DCHFiltersDialog::new));
		
		// Without debug mode the set holds exactly two actions.
		if (DVTLogger.INSTANCE.isDebugMode()) {
			actions.add(new DRefreshAction(diagramEditor));
		}
		
		return actions;
	}
	
	
}
