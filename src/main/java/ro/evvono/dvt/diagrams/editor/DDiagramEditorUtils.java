package ro.evvono.dvt.diagrams.editor;

import java.util.Optional;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * This class is responsible with creating the Diagram Editor by a given
 * DDiagramEditorInput
 *
 */
public class DDiagramEditorUtils extends DDiagramEditorUtilsCommon {

	/**
	 * The unique instance of the utility
	 */
	private static DDiagramEditorUtils INSTANCE;

	/** This is used for synchronization */
	private static final Object SYNC_OBJECT = new Object();

	/**
	 * Returns the singleton instance of the class
	 *
	 * @return The singleton instance
	 */
	public static DDiagramEditorUtils getInstance() {

		if (INSTANCE == null) {
			synchronized (SYNC_OBJECT) {
				INSTANCE = new DDiagramEditorUtils();
			}
		}

		return INSTANCE;
	}

	/** {@inheritDoc} */
	@Override
	public IEditorPart openNew(DDiagramEditorInput diagramEditorInput) {

		IEditorPart editor = null;
		try {

			if (diagramEditorInput == null) {
				return null;
			}

			// If there is no active window or page, the exception is caught and logged and null is
			// returned.
			IWorkbenchPage wp = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			// MATCH_NONE forces a new editor even when an editor with an equal input is already
			// open.
			editor = wp.openEditor(diagramEditorInput, "ro.evvono.dvt.diagrams.editor", true, IWorkbenchPage.MATCH_NONE);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return editor;
	}

	/** {@inheritDoc} */
	@Override
	public void openReuse(DDiagramEditor diagramEditor, DDiagramEditorInput diagramEditorInput) {
		try {

			if (diagramEditorInput == null) {
				return;
			}

			IWorkbenchPage wp = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			// The given editor receives the new input and is then brought to front.
			wp.reuseEditor(diagramEditor, diagramEditorInput);
			wp.activate(diagramEditor);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void open(DDiagramEditorInput diagramEditorInput) {
		try {

			// check for input
			if (diagramEditorInput == null) {
				return;
			}

			// Missing workbench, window or page ends the call quietly, without opening or logging
			// anything.
			IWorkbench wb = PlatformUI.getWorkbench();
			if (wb == null) {
				return;
			}

			IWorkbenchWindow wwin = wb.getActiveWorkbenchWindow();
			if (wwin == null) {
				return;
			}

			IWorkbenchPage wp = wwin.getActivePage();
			if (wp == null) {
				return;
			}

			// see if we already have the same open
			Optional<DDiagramEditor> sameEditor = DDiagramEditor.diagramEditorsAsStream()
					.filter(currEditor -> diagramEditorInput.equals(currEditor.getInput())).findFirst();
			// An open editor whose input equals this one, that is with an equal diagram, is only
			// activated.
			if (sameEditor.isPresent()) {
				wp.activate(sameEditor.get());
				return;
			}

			// search for a non-pinned editor to reuse
			Optional<DDiagramEditor> nonPinnedEditor = DDiagramEditor.diagramEditorsAsStream()
					.filter(currEditor -> !currEditor.isPinned()).findFirst();
			// The first non-pinned editor has its content replaced. Only when every open diagram
			// editor is pinned, or none is open, is a new one created.
			if (nonPinnedEditor.isPresent()) {
				wp.reuseEditor(nonPinnedEditor.get(), diagramEditorInput);
				wp.activate(nonPinnedEditor.get());
				return;
			}

			// no editors opened yet, or only pinned ones
			wp.openEditor(diagramEditorInput, "ro.evvono.dvt.diagrams.editor", true, IWorkbenchPage.MATCH_NONE);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected IWorkbenchWindow getActiveWorkbenchWindow() {

		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

}
