/*
 * Decides whether an open editor can be reused for an input by turning that input into a diagram
 * editor input and comparing it with the editor's own input.
 */
package ro.evvono.dvt.diagrams.editor;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorMatchingStrategy;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;

/**
 * Checks if the diagram editor are linked to the same editor input
 *
 */
public class DDiagramEditorMatchingStrategy implements IEditorMatchingStrategy {

	/** {@inheritDoc} */
	@Override
	public boolean matches(IEditorReference editorRef, IEditorInput input) {
		try {

			DDiagramEditorInput in = null;
			// Inputs of other kinds are adapted first, so they can still match an editor already
			// showing the same diagram.
			if (input instanceof DDiagramEditorInput) {
				in = (DDiagramEditorInput) input;
			} else {
				in = input.getAdapter(DDiagramEditorInput.class);
			}

			return editorRef.getEditorInput().equals(in);

		} catch (PartInitException e) {

			// An editor whose input cannot be restored counts as not matching.
			return false;
		}
	}
}
