/*
 * Creates or overwrites a file on disk with given text, as one step of the file-based refactoring.
 * The constructor sets up an empty document with an insert of the whole content, so the change
 * previews as pure addition, while perform writes through java.nio instead of applying that edit.
 * Before writing, perform records how many missing parent directories it will create and any
 * previous content. It then returns the matching undo: a FileAddition with the old text, or a
 * FileDeletion that removes the file and those directories.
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

import ro.evvono.dvt.startup.core.DVTLogger;

public class FileAddition extends FileChange {

	private static final String NAME = "Create file %s";

	private final String content;

	public FileAddition(String filePath, String content) {
		super(String.format(NAME, filePath), createDocument(), filePath);
		this.content = content;
		// Inserting the full content at offset 0 of the empty document makes the preview show
		// every line as new.
		setEdit(new InsertEdit(0, content));
	}

	public String getContent() {
		return content;
	}

	@Override
	public String getName() {
		return String.format(NAME, getFilePath());
	}

	@Override
	protected void updateRefactoringStatus(RefactoringStatus status, Path filePath) {
		// Only a warning, so overwriting an existing file does not block the refactoring.
		if (Files.exists(filePath)) {
			status.addWarning("File already exists, content will be overriden: " + filePath);
		}
	}

	@Override
	public Change perform(IProgressMonitor pm) throws CoreException {
		var iFile = resolveIFile(getFilePath());
		try {
			// Counted before createDirectories runs, since afterwards every ancestor exists and
			// the count would be 0.
			var numberOfDirectoriesToCreate = extractNumberOfDirectoriesToCreate(Path.of(getFilePath()));
			String previousContent = Files.isRegularFile(Path.of(getFilePath()))
					? new String(Files.readAllBytes(Path.of(getFilePath())), StandardCharsets.UTF_8)
					: null;
			Files.createDirectories(Path.of(getFilePath()).getParent());
			Files.writeString(Path.of(getFilePath()), content, StandardCharsets.UTF_8);
			if (iFile != null) {
				// The file was written outside the workspace API, so its workspace counterpart is
				// refreshed to see the new content; files outside the workspace have none and are
				// skipped.
				iFile.refreshLocal(IResource.DEPTH_ZERO, pm);
			}
			// If the file already existed, the undo restores its previous content; otherwise the
			// undo removes the file plus the directories created here, so undo leaves the tree
			// as it was.
			if (previousContent != null) {
				return new FileAddition(getFilePath(), previousContent);
			}
			return new FileDeletion(getFilePath(), numberOfDirectoriesToCreate);
		} catch (IOException e) {
			// On an I/O failure the error is logged and reported, so the refactoring does not
			// count as successful.
			DVTLogger.INSTANCE.logError(e.getMessage());
			throw new CoreException(new Status(IStatus.ERROR, FileAddition.class,
					"Could not write file: " + getFilePath(), e));
		}
	}

	// returns the number of ancestor directories on a certain path which are not
	// yet created
	private int extractNumberOfDirectoriesToCreate(Path filepath) {
		var numberOfDirsToCreate = 0;
		var parentDir = filepath.getParent();
		if (parentDir == null) {
			return numberOfDirsToCreate;
		}
		// Climbs until it reaches an existing directory or the filesystem root. Example: for
		// /a/b/c/f.txt with only /a present, /a/b/c and /a/b are missing, so it returns 2.
		while (!Files.isDirectory(parentDir)) {
			numberOfDirsToCreate++;
			parentDir = parentDir.getParent();
			if (parentDir == null) {
				break;
			}
		}
		return numberOfDirsToCreate;
	}

	@Override
	public CompositeChange toPreviewChange() {
		var root = new CompositeChange(getName());
		var document = new Document("");
		var preview = new DocumentChange(getName(), document) {
			@Override
			public Change perform(IProgressMonitor pm) throws CoreException {
				// Running the preview runs the real disk write, so its undo is the one built by
				// the outer perform.
				return FileAddition.this.perform(pm);
			}
		};
		preview.setEdit(new InsertEdit(0, content));
		root.add(preview);
		return root;
	}

	private static IDocument createDocument() {
		return new Document("");
	}

}
