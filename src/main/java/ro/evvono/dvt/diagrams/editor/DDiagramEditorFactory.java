package ro.evvono.dvt.diagrams.editor;

import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.diagrams.DDiagram;

/**
 * Base class for all diagram editor factories
 */
public abstract class DDiagramEditorFactory {

	/**
	 * The diagram used for this editor
	 */
	protected DDiagram diagram;

	/**
	 * Creates an editor input using the provided diagram
	 */
	public abstract DDiagramEditorInput createEditorInput(DDiagram diagram);

	/**
	 * Opens an editor for the stored diagram, reusing an existing one if possible
	 */
	public void openEditor() {
		// The diagram field must be set before any open method, since createEditorInput receives
		// it as is. open may reuse an editor; openNew always creates one.
		DDiagramEditorUtils.getInstance().open(createEditorInput(diagram));
	}

	/**
	 * Opens a new editor for the stored diagram
	 */
	public IEditorPart openNewEditor() {
		return DDiagramEditorUtils.getInstance().openNew(createEditorInput(diagram));
	}

	/**
	 * Reuses the existing and provided editor for the current diagram
	 * 
	 * @param editor
	 *            Editor to be reused
	 */
	public void openReuseEditor(DDiagramEditor editor) {
		DDiagramEditorUtils.getInstance().openReuse(editor, createEditorInput(diagram));
	}
}
