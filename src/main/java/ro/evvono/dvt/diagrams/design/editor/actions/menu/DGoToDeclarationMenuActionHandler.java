/*
 * Command handler that runs go-to-declaration on the active diagram editor's selection. It returns
 * null as soon as the editor is not a DDiagramEditor, or the selection or diagram is missing or
 * empty. It then builds a DGoToDeclarationMenuAction and runs it only when exactly one selected
 * element has declaration information, because that is the isVisible rule.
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

public class DGoToDeclarationMenuActionHandler extends AbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IEditorPart activeEditor = HandlerUtil.getActiveEditor(event);
		if (!(activeEditor instanceof DDiagramEditor)) {
			return null;
		}
		DDiagramEditor diagramEditor = (DDiagramEditor) activeEditor;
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
		// Constructed directly instead of through DMenuActionFactory, which also works because
		// both share this package.
		DGoToDeclarationMenuAction goToDeclarationAction = new DGoToDeclarationMenuAction(selection, diagram);

		if (!goToDeclarationAction.isVisible()) {
			return null;
		}
		goToDeclarationAction.run();
		return null;
	}
}
