/*
 * A check-box action that toggles whether side effects are hidden in a refactoring-connect diagram
 * and rebuilds that diagram from the refactoring connect view. The diagram is built with the
 * editor's flag value from before the flip. It then opens in the view's own editor if the view has
 * one. Otherwise it opens in a new unpinned editor, which is registered with the view and
 * announced with a notification.
 */
package ro.evvono.dvt.diagrams.editor.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DRefactoringConnectDiagram;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.RefactoringConnectDiagramDVTNotification;
import ro.evvono.dvt.ui.refactor.designelement.DVTRefactorDesignElementUtils;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.refactoring.RefactoringConnectView;

public class DHideSideEffectsAction extends Action {

	private DDiagramEditor diagramEditor;

	public DHideSideEffectsAction(DDiagramEditor diagramEditor) {
		super("Show Side Effects", IAction.AS_CHECK_BOX);
		setImageDescriptor(DVTImages.REFACTORING_CONNECT_HIDE_SIDE_EFFECTS);
		this.diagramEditor = diagramEditor;
		// The check mark mirrors the editor's hide flag at the time the action is created.
		setChecked(diagramEditor.hideSideEffects());
	}

	@Override
	public void run() {

		RefactoringConnectView view = (RefactoringConnectView) ViewsUtils.getViewById(
				"ro.evvono.dvt.ui.views.RefactoringConnectView", true);

		// Without the view nothing happens, and the flag is not flipped.
		if (view == null) {
			return;
		}

		// The diagram root is the common ancestor of the source and destination paths held by the
		// view.
		String[] rootNode = DVTRefactorDesignElementUtils.computeCommonAncestor(view.getSrcPath(), view.getDstPath());
		DDesignEditorFactory newRefactoringConnectDiagram = DDesignEditorFactory.getInstance().newRefactoringConnectDiagram(
				view.getProject(), view.getResult(), view.getInfo(), view.getSrcPath(), view.getDstPath(),
				view.getSrcPort(), view.getDstPort(), rootNode, diagramEditor.hideSideEffects());

		// The flip comes after the factory call, so the diagram gets the value from before the
		// toggle.
		diagramEditor.setHideSideEffects(!diagramEditor.hideSideEffects());

		// This local shadows the field; from here the name means the view's editor, not the one
		// this action was built for.
		DDiagramEditor diagramEditor = view.getEditor();

		if (diagramEditor != null) {
			newRefactoringConnectDiagram.openReuseEditor(diagramEditor);
			return;
		}

		IEditorPart editor = newRefactoringConnectDiagram.openNewEditor();

		// The new editor is unpinned and registered with the view only if it is a DDiagramEditor;
		// it is then registered only if its input holds a DRefactoringConnectDiagram.
		if (!(editor instanceof DDiagramEditor)) {
			return;
		}
		((DDiagramEditor) editor).setPinned(false);
		IEditorInput ddEditorInput = ((DDiagramEditor) editor).getEditorInput();

		if (!(ddEditorInput instanceof DDiagramEditorInput)) {
			return;
		}

		DDiagram dDiagram = ((DDiagramEditorInput) ddEditorInput).getDiagram();

		if (!(dDiagram instanceof DRefactoringConnectDiagram)) {
			return;
		}

		view.setEditor((DDiagramEditor) editor);

		new RefactoringConnectDiagramDVTNotification((DDiagramEditor) editor, SWT.HORIZONTAL, "Refactoring connect preview", view)
				.create();
	}

}
