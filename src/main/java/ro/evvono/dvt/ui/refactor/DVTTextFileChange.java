/*
 * Text file change that turns its tracked regions from edit-relative to absolute offsets after its
 * edits are applied. It also adds a fatal error during validation when the file is a manually
 * precompiled file of its project. The region tracking and the conversion come from
 * DVTTextFileChangeCommon.
 */
package ro.evvono.dvt.ui.refactor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.text.edits.UndoEdit;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Refactoring object which changes some text files
 */
public class DVTTextFileChange extends DVTTextFileChangeCommon
{

  public DVTTextFileChange(String name, IFile file)
  {
    super(name, file);
  }

  /**
   * Override performEdits in order to convert the tracked regions to absolute ones after the edits
   */
  @Override protected UndoEdit performEdits(IDocument document) throws BadLocationException,
      MalformedTreeException
  {
    // The document edits are applied first and the tracked regions are converted afterwards, so
    // the conversion reads each edit's offset after the edits have been applied.
    UndoEdit result = super.performEdits(document);
    performEdits();
    return result;
  }

  @Override public void addEdit(TextEdit edit) throws MalformedTreeException
  {
    super.addEdit(edit);
  }

  /**
   * Check if this file is part of the precompiled part of the project.
   */
  @Override public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException
  {
    // The base status is kept and only extended.
    RefactoringStatus result = super.isValid(pm);
    final ParserPath parserPath = DVTFileUtils.getInstance().resource2parser(getFile());
    // A file with no parser path, or one with no project, returns the base status unchanged.
    if(parserPath == null)
      return result;

    IProject project = getFile().getProject();
    if(project == null)
      return result;

    if(PrecompiledDBUtils.isManualPrecompiledFile(project, parserPath))
    {
      // A fatal error in the status blocks the change while it names the precompiled file's path.
      result.addFatalError("File " + parserPath.path + " is precompiled.");
    }
    return result;
  }
}
