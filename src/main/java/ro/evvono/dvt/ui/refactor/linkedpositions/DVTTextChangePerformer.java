package ro.evvono.dvt.ui.refactor.linkedpositions;

import java.util.Collection;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ltk.core.refactoring.PerformChangeOperation;
import org.eclipse.ltk.core.refactoring.RefactoringCore;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ui.refactor.DVTTextFileChange;

/**
 * Applies a text file change as one undoable operation (it shows under its name in Edit > Undo) and
 * saves the file when it was saved before; an editor given is then moved to the first region the
 * change tracks.
 */
public final class DVTTextChangePerformer {

	private static final DVTTextChangePerformer INSTANCE = new DVTTextChangePerformer();

	private DVTTextChangePerformer() {
	}

	public static DVTTextChangePerformer getInstance() {
		return INSTANCE;
	}

	/**
	 * @param editor the editor to reveal the change in, or null
	 * @param document the document of the changed file (open in the editor, if any)
	 * @param displayString the name of the change for undo
	 * @param change the change to perform
	 */
	public void performTextChange(ITextEditor editor, IDocument document, String displayString, DVTTextFileChange change) throws CoreException {
		// Validation data is taken before performing, so the operation can check that the file was
		// not changed in the meantime.
		change.initializeValidationData(new NullProgressMonitor());
		PerformChangeOperation operation = new PerformChangeOperation(change);
		// Registering with the refactoring undo manager is what puts the change under
		// displayString in Edit > Undo.
		operation.setUndoManager(RefactoringCore.getUndoManager(), displayString);
		// Run as a workspace operation, so resource change events arrive as one batch.
		ResourcesPlugin.getWorkspace().run(operation, new NullProgressMonitor());
		// Only a fatal validation error aborts; lesser problems pass without notice.
		if (operation.getValidationStatus() != null && operation.getValidationStatus().hasFatalError()) {
			throw new CoreException(operation.getValidationStatus().getEntryWithHighestSeverity().toStatus());
		}
		if (editor == null) {
			return;
		}
		Collection<IRegion> regions = change.getAbsoluteRegions();
		if (regions != null && !regions.isEmpty()) {
			IRegion first = regions.iterator().next();
			// The region is selected only if it fits in the document: offset 10 with length 5
			// needs a document length of at least 15. Without a document, it is selected as is.
			if (document == null || first.getOffset() + first.getLength() <= document.getLength()) {
				editor.selectAndReveal(first.getOffset(), first.getLength());
			}
		}
	}
}
