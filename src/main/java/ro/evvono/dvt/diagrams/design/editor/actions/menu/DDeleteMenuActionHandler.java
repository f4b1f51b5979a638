/*
 * Command handler that runs the delete action on the active diagram editor's selection. It returns
 * null at the first missing piece: an editor that is not a DDiagramEditor, no selection, an empty
 * selection or no diagram. Otherwise it builds a DDeleteMenuAction and runs it only when isVisible
 * is true, so the command does nothing if no element qualifies. The result is null on every path.
 */
package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.Set;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorSelection;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

public class DDeleteMenuActionHandler extends AbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IEditorPart activeEditor = HandlerUtil.getActiveEditor(event);
		if (!(activeEditor instanceof DDiagramEditor)) {
			return null;
		}
		DDiagramEditor diagramEditor = (DDiagramEditor) activeEditor;
		// The cast relies on a DDiagramEditor returning a DDiagramEditorSelection.
		DDiagramEditorSelection editorSelection = (DDiagramEditorSelection) diagramEditor.getSelection();
		if (editorSelection == null) {
			return null;
		}
		Set<DSelectable> selection = editorSelection.getElements();
		if (selection == null || selection.isEmpty()) {
			return null;
		}
		DDiagram diagram = editorSelection.getDiagram();
		if (diagram == null) {
			return null;
		}
		DDeleteMenuAction deleteAction = new DDeleteMenuAction(selection, diagram);
		if (!deleteAction.isVisible()) {
			return null;
		}
		deleteAction.run();
		return null;
	}
}
