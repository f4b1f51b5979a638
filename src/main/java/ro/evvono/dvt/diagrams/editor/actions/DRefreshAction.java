/*
 * A toolbar action, using the refresh tooltip text and image, that asks its diagram editor to
 * update itself when run.
 */
package ro.evvono.dvt.diagrams.editor.actions;

import org.eclipse.jface.action.Action;

import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DMessages;
import ro.evvono.dvt.ui.DVTImages;

public class DRefreshAction extends Action {

	private final DDiagramEditor diagramEditor;

	public DRefreshAction(DDiagramEditor diagramEditor) {
		super(DMessages.DiagramPanel_Refresh_Button_TT, DVTImages.IMG_TAB_GRAPHVIZ_REFRESH);
		this.diagramEditor = diagramEditor;
	}

	@Override
	public void run() {
		diagramEditor.updateEditor();
	}

}
