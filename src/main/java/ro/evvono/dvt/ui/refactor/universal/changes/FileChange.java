/*
 * Common base for file-level changes that are validated against the real filesystem path and
 * mapped back to the Eclipse workspace. isValid turns the stored path into a Path and lets each
 * subclass add warnings or errors. resolveIFile finds the workspace file for an absolute path, so
 * subclasses can refresh it after writing to disk.
 */
package ro.evvono.dvt.ui.refactor.universal.changes;

import java.nio.file.Path;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.DocumentChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

public abstract class FileChange extends DocumentChange {

	private final String filePath;

	protected abstract void updateRefactoringStatus(RefactoringStatus status, Path filePath);

	public abstract org.eclipse.ltk.core.refactoring.Change toPreviewChange();

	protected FileChange(String name, IDocument document, String filePath) {
		super(name, document);
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}

	@Override
	public void initializeValidationData(IProgressMonitor pm) {
		// nothing to do
	}

	@Override
	public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		var status = new RefactoringStatus();
		var path = Path.of(filePath);
		updateRefactoringStatus(status, path);
		return status;
	}

	@Override
	public Object getModifiedElement() {
		var iFile = resolveIFile(filePath);
		// Files outside every workspace project are reported as a plain java.io.File.
		return iFile != null ? iFile : Path.of(filePath).toFile();
	}

	protected IFile resolveIFile(String absolutePath) {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		var files = root.findFilesForLocationURI(Path.of(absolutePath).toUri());
		// One location can map to several workspace files, for example through linked folders; the
		// first is used, and no match gives null.
		return files.length > 0 ? files[0] : null;
	}

}
