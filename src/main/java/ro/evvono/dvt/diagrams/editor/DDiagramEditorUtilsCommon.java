package ro.evvono.dvt.diagrams.editor;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * This class is responsible with creating the DDiagramEditor by a given
 * DDiagramEditorInput
 *
 */
public abstract class DDiagramEditorUtilsCommon {

	/**
	 * Creates and opens a new instance of the Diagram Editor
	 *
	 * @param diagramEditorInput
	 *          The input of the editor
	 * @return The opened editor part
	 */
	public abstract IEditorPart openNew(DDiagramEditorInput diagramEditorInput);

	/**
	 * Opens an existing instance of the Diagram Editor
	 *
	 * @param diagramEditor
	 * 		 Editor to be reused
	 * @param diagramEditorInput
	 *          The input of the editor
	 */
	public abstract void openReuse(DDiagramEditor diagramEditor, DDiagramEditorInput diagramEditorInput);

	/**
	 * Opens a new Diagram Editor or reuses an existing one to show the input
	 *
	 * @param diagramEditorInput
	 *          The input of the editor
	 */
	public abstract void open(DDiagramEditorInput diagramEditorInput);

	/**
	 * @return The active workbench window
	 */
	protected abstract IWorkbenchWindow getActiveWorkbenchWindow();
}
