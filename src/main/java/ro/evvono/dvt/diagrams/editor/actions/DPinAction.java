/*
 * A check-box action that starts with the editor's pinned state and, when run, sets the editor's
 * pinned flag to the action's new checked state.
 */
package ro.evvono.dvt.diagrams.editor.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.ui.DVTImages;

public class DPinAction extends Action {

	private final DDiagramEditor diagramEditor;

	public DPinAction(DDiagramEditor diagramEditor) {
		super("Pin", IAction.AS_CHECK_BOX);
		setImageDescriptor(DVTImages.PIN_ACTION);
		this.diagramEditor = diagramEditor;
		setChecked(this.diagramEditor.isPinned());
	}

	@Override
	public void run() {
		diagramEditor.setPinned(isChecked());
	}
}
