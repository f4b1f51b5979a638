/*
 * Turns raw line-range replacements, grouped by file within one project, into an Eclipse LTK
 * refactoring. checkInitialConditions first verifies that the project is open and that each target
 * file resolves to an existing workspace file that may be edited. createChange then builds one
 * composite change per file, each wrapping a TextFileChange whose replace edits are computed
 * against that file's text buffer. Both phases locate files through getFile, so they resolve paths
 * the same way.
 */
package ro.evvono.dvt.ui.refactor.replace;

import java.util.List;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.team.FileModificationValidationContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.ui.refactor.replace.params.ProjectChangesRaw;
import ro.evvono.dvt.ui.refactor.replace.params.ReplaceChangeRaw;
import ro.evvono.dvt.ui.refactor.replace.params.SingleFileChangesRaw;
import ro.evvono.dvt.utils.DVTFileUtils;

public class DVTReplaceRefactoring extends Refactoring {

	private static final String PROJECT_NOT_FOUND_ERROR = "Project %s not found or not opened";
	private static final String FILE_NOT_FOUND_ERROR = "File %s within project %s was not found while trying to apply the changes";
	private static final String WRITE_PERMISSION_ERROR = "File %s within project %s cannot be written!";
	private static final String INVALID_LINE_NUMBER = "File %s doesn't contain line %d";
	private static final String REPLACE_REFACTORING_CHANGE_FILE = "Changes for file %s";

	/**
	 * Holds the project and, for each file, its line-range replacements; both condition checking
	 * and change creation read it.
	 */
	private final ProjectChangesRaw rawChanges;
	private final String name;
	private final String rootChangeName;

	public DVTReplaceRefactoring(ProjectChangesRaw rawChanges, String name, String rootChangeName) {
		this.rawChanges = rawChanges;
		this.name = name;
		this.rootChangeName = rootChangeName;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public RefactoringStatus checkInitialConditions(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		IProject project = rawChanges.getProject();

		// Check project
		if (project == null) {
			return RefactoringStatus.createFatalErrorStatus(PROJECT_NOT_FOUND_ERROR);
		}
		// A project handle can exist for a project that is missing or closed, so both states are
		// checked before any file lookup.
		if (!project.exists() || !project.isOpen()) {
			return RefactoringStatus.createFatalErrorStatus(String.format(PROJECT_NOT_FOUND_ERROR, project.getName()));
		}
		// Check files
		for (SingleFileChangesRaw fileChangesRaw : rawChanges.getProjectChanges()) {
			// The loop stops at the first file that cannot be resolved, so later files are not
			// checked.
			IFile file = getFile(project, fileChangesRaw);
			if (file == null || !file.exists()) {
				return RefactoringStatus.createFatalErrorStatus(
						String.format(FILE_NOT_FOUND_ERROR, fileChangesRaw.getFilePath(), project.getName()));
			}
			IFile[] filesAboutToChange = {file};
			// Asks the workspace's file modification validator, allowing it to prompt, whether the
			// file may be edited; a true result ends the check with a fatal status.
			boolean userDeclinedPermissionsFix = DVTFileUtils.getInstance().fixFileModificationValidatorPermissions(filesAboutToChange,
					() -> ResourcesPlugin.getWorkspace().validateEdit(filesAboutToChange, FileModificationValidationContext.VALIDATE_PROMPT),
					false, new NullProgressMonitor());
			if (userDeclinedPermissionsFix) {
				return RefactoringStatus.createFatalErrorStatus(
						String.format(WRITE_PERMISSION_ERROR, fileChangesRaw.getFilePath(), project.getName()));
			}

		}
		// An empty status has OK severity, which lets the refactoring proceed.
		return new RefactoringStatus();
	}

	@Override
	public RefactoringStatus checkFinalConditions(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		return new RefactoringStatus();
	}

	@Override
	public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		IProject project = rawChanges.getProject();
		CompositeChange rootChange = new CompositeChange(rootChangeName);
		// Each file becomes its own composite child, so the preview groups edits by file. getFile
		// runs again here and is expected to succeed, since the framework runs the condition
		// checks before asking for the change.
		for (SingleFileChangesRaw fileChangesRaw : rawChanges.getProjectChanges()) {
			IFile file = getFile(project, fileChangesRaw);
			Change fileChanges = createFileChanges(file, fileChangesRaw.getFileChanges());
			rootChange.add(fileChanges);
		}
		return rootChange;
	}

	private Change createFileChanges(IFile file, List<ReplaceChangeRaw> fileChanges) throws CoreException {
		CompositeChange fileChangesRoot = new CompositeChange(String.format(REPLACE_REFACTORING_CHANGE_FILE, file.getName()));
		TextFileChange change = new TextFileChange(String.format(REPLACE_REFACTORING_CHANGE_FILE, file.getName()), file);
		// A MultiTextEdit root lets several replace edits share one file change; the edits added
		// below must not overlap, because the text edit tree rejects overlapping children.
		change.setEdit(new MultiTextEdit());
		boolean shouldDisconnectFileBufferManager = false;
		ITextFileBufferManager textFileBufferManager = FileBuffers.getTextFileBufferManager();
		try {
			// Reuses a buffer that is already connected, such as one held by an open editor, so
			// offsets are computed against its current content.
			ITextFileBuffer textFileBuffer = textFileBufferManager.getTextFileBuffer(file.getFullPath(), LocationKind.IFILE);
			if (textFileBuffer == null) {
				textFileBufferManager.connect(file.getFullPath(), LocationKind.IFILE, null);
				textFileBuffer = textFileBufferManager.getTextFileBuffer(file.getFullPath(), LocationKind.IFILE);
				// Only a buffer connected here is disconnected in the finally block; a connection
				// made elsewhere is left untouched.
				shouldDisconnectFileBufferManager = true;
			}
			IDocument document = textFileBuffer.getDocument();
			for (ReplaceChangeRaw fileChange : fileChanges) {
				ReplaceEdit edit = createReplaceEdit(document, file.getName(), fileChange);
				change.addEdit(edit);
			}
			fileChangesRoot.add(change);
			return fileChangesRoot;
		} finally {
			if (shouldDisconnectFileBufferManager && textFileBufferManager != null) {
				textFileBufferManager.disconnect(file.getFullPath(), LocationKind.IFILE, null);
			}
		}
	}

	private ReplaceEdit createReplaceEdit(IDocument document, String filename, ReplaceChangeRaw fileChange) throws CoreException {
		// compute start offset
		try {
			// start line offset
			int startLineOffset = document.getLineOffset(fileChange.getStartLine() - 1);
			// end line offset
			String lineDelimiter = document.getLineDelimiter(fileChange.getEndLine() - 1);
			// The last line of a document may have no delimiter; getLineDelimiter then returns
			// null and nothing is subtracted.
			int endLineDelimiterLength = lineDelimiter != null ? lineDelimiter.length() : 0;
			int endLineOffset = document.getLineOffset(fileChange.getEndLine() - 1) +
					document.getLineLength(fileChange.getEndLine() - 1) - endLineDelimiterLength;
			return new ReplaceEdit(startLineOffset, endLineOffset - startLineOffset, fileChange.getNewText());
		} catch (BadLocationException e) {
			// A BadLocationException from any of the lookups becomes a CoreException, which aborts
			// change creation.
			throw new CoreException(new Status(IStatus.ERROR, "ro.evvono.dvt",
					String.format(INVALID_LINE_NUMBER, filename, fileChange.getEndLine())));
		}
	}

	public IFile getFile(IProject project, SingleFileChangesRaw fileChanges) {
		// Relative paths are resolved against the project's file-system location and then mapped
		// back to workspace files. When several workspace files share that location, the first one
		// is used; null means no workspace file matched.
		IPath filePath = new Path(fileChanges.getFilePath());
		IPath absolutePath;
		if (filePath.isAbsolute()) {
			absolutePath = filePath;
		} else {
			absolutePath = project.getLocation().append(filePath);
		}

		IFile[] workspaceFiles = DVTFileUtils.getInstance().getWorkspaceFiles(project, absolutePath.toOSString());
		if (workspaceFiles == null || workspaceFiles.length == 0) {
			return null;
		} else {
			return workspaceFiles[0];
		}
	}
}
