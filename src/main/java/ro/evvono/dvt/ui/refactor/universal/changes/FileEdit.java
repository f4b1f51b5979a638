/*
 * Replaces the whole text of an existing file with new text and remembers the old text for undo.
 * The document holds the current text with a replace edit spanning all of it, so the preview shows
 * a full-file diff. perform writes the new text straight to disk and refreshes the workspace copy.
 * Its undo is another FileEdit with the two texts swapped.
 */
package ro.evvono.dvt.ui.refactor.universal.changes;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.DocumentChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.startup.core.DVTLogger;

public class FileEdit extends FileChange {

	private static final String NAME = "Edit file %s";

	private final String currentContent;

	private final String newContent;

	public FileEdit(String filePath, String currentContent, String newContent) {
		super(String.format(NAME, filePath), createDocument(currentContent), filePath);
		this.currentContent = currentContent;
		this.newContent = newContent;
		// The edit spans the whole current text; for current "abc" and new "xy" it is
		// ReplaceEdit(0, 3, "xy").
		setEdit(new ReplaceEdit(0, currentContent.length(), newContent));
	}

	public String getCurrentContent() {
		return currentContent;
	}

	public String getNewContent() {
		return newContent;
	}

	@Override
	public String getName() {
		return String.format(NAME, getFilePath());
	}

	@Override
	protected void updateRefactoringStatus(RefactoringStatus status, Path filePath) {
		if (!Files.exists(filePath)) {
			// A fatal error, unlike the other file changes, so a missing file stops the whole
			// refactoring during the final checks.
			status.addFatalError("File not found: " + filePath);
		}
	}

	@Override
	public Change perform(IProgressMonitor pm) throws CoreException {
		IFile iFile = resolveIFile(getFilePath());
		try {
			// The text on disk is overwritten without being compared to currentContent.
			Files.writeString(Path.of(getFilePath()), newContent, StandardCharsets.UTF_8);
			if (iFile != null) {
				iFile.refreshLocal(IResource.DEPTH_ZERO, pm);
			}
			// Example: an edit from "a" to "b" returns an undo that edits "b" back to "a".
			return new FileEdit(getFilePath(), newContent, currentContent);
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e.getMessage());
			throw new CoreException(new Status(IStatus.ERROR, FileEdit.class,
					"Could not write file: " + getFilePath(), e));
		}
	}

	@Override
	public Change toPreviewChange() {
		var root = new CompositeChange(getName());
		IDocument document = new Document("");
		var preview = new DocumentChange(getName(), document) {
			@Override
			public Change perform(IProgressMonitor pm) throws CoreException {
				return FileEdit.this.perform(pm);
			}
		};
		// The preview starts from an empty document and inserts the new text, so the result shows
		// as entirely added.
		preview.setEdit(new InsertEdit(0, newContent));
		root.add(preview);
		return root;
	}

	private static IDocument createDocument(String currentContent) {
		return new Document(currentContent);
	}

}
