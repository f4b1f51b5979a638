/*
 * Deletes a file on disk and, optionally, up to a given number of its parent directories. The
 * constructor reads the current file text into the change's document with a delete of its whole
 * length, so the file must exist and be readable when the change is built. perform saves the text,
 * deletes the file and its ancestors, and returns a FileAddition with that text as the undo, which
 * writes the file back and recreates missing directories.
 */
package ro.evvono.dvt.ui.refactor.universal.changes;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryNotEmptyException;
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
import org.eclipse.text.edits.DeleteEdit;

import ro.evvono.dvt.startup.core.DVTLogger;

public class FileDeletion extends FileChange {

	private static final String NAME = "Delete file %s";

	/**
	 * How many ancestor directories may be removed after the file; the undo built by FileAddition
	 * passes the number of directories it created.
	 */
	private int maxParentsToRemove;

	public FileDeletion(String filePath, int maxParentsToRemove) throws CoreException, IOException {
		super(String.format(NAME, filePath), createDocument(filePath), filePath);
		var document = acquireDocument(null);
		setEdit(new DeleteEdit(0, document.getLength()));
		this.maxParentsToRemove = maxParentsToRemove;
	}

	@Override
	public String getName() {
		return String.format(NAME, getFilePath());
	}

	@Override
	public void updateRefactoringStatus(RefactoringStatus status, Path filePath) {
		if (!Files.exists(filePath)) {
			// A missing file is only a warning here; perform then throws a CoreException when it
			// tries to read it.
			status.addWarning("File not found: " + filePath);
		}
	}

	@Override
	public Change perform(IProgressMonitor pm) throws CoreException {
		IFile iFile = resolveIFile(getFilePath());
		try {
			// Read before deleting so the undo can restore the exact text.
			var contentsBeforeDelete = Files.readString(Path.of(getFilePath()), StandardCharsets.UTF_8);
			deleteResourceAndAncestors(iFile, Path.of(getFilePath()), maxParentsToRemove, pm);
			return new FileAddition(getFilePath(), contentsBeforeDelete);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e.getMessage());
			throw new CoreException(new Status(IStatus.ERROR, FileDeletion.class,
					"Could not delete file: " + getFilePath(), e));
		}
	}

	/**
	 * Walks upward, deleting the path and then its parents while the budget lasts. It stops at the
	 * first non-empty directory or at any error; an error deleting the file itself is thrown.
	 */
	private void deleteResourceAndAncestors(IResource resource, Path resourcePath, int maxParentsToRemove, IProgressMonitor pm)
			throws CoreException {

		if (resourcePath == null) {
			return;
		}

		try {
			Files.delete(resourcePath);
		} catch (DirectoryNotEmptyException e) {
			if (resource != null) {
				resource.refreshLocal(IResource.DEPTH_INFINITE, pm);
			}
			return;
		} catch (Exception e) {
			// Only a failure on the file itself is fatal; a failing ancestor is logged and left in
			// place.
			if (resourcePath.equals(Path.of(getFilePath()))) {
				throw new CoreException(new Status(IStatus.ERROR, FileDeletion.class, e.getMessage(), e));
			}
			DVTLogger.INSTANCE.logError(e.getMessage());
			return;
		}

		// Trace for budget 2 on /a/b/c/f.txt: f.txt is deleted, then c with 1 left, then b with 0
		// left, and the walk stops here.
		if (maxParentsToRemove == 0) {
			if (resource != null) {
				resource.refreshLocal(IResource.DEPTH_INFINITE, pm);
			}
			return;
		}

		if (resource == null) {
			// With no workspace resource to track, the walk continues on disk paths only.
			deleteResourceAndAncestors(null, resourcePath.getParent(), maxParentsToRemove - 1, pm);
			return;
		}

		var parentResource = resource.getParent();
		if (parentResource == null) {
			// A resource with no parent is passed on unchanged, so later levels still have it to
			// refresh.
			deleteResourceAndAncestors(resource, resourcePath.getParent(), maxParentsToRemove - 1, pm);
		} else {
			deleteResourceAndAncestors(parentResource, resourcePath.getParent(), maxParentsToRemove - 1, pm);
		}

	}

	@Override
	public Change toPreviewChange() {
		var root = new CompositeChange(getName());
		IDocument document = new Document("");
		var preview = new DocumentChange(getName(), document) {
			@Override
			public Change perform(IProgressMonitor pm) throws CoreException {
				return FileDeletion.this.perform(pm);
			}
		};
		preview.setEdit(new DeleteEdit(0, document.getLength()));
		root.add(preview);
		return root;
	}

	private static IDocument createDocument(String filePath) throws IOException {
		return new Document(Files.readString(Path.of(filePath), StandardCharsets.UTF_8));
	}

}
