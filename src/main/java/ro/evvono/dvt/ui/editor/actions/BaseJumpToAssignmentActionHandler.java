package ro.evvono.dvt.ui.editor.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTFileUtils;

public abstract class BaseJumpToAssignmentActionHandler extends AbstractHandler {

  public Object execute(ExecutionEvent event) throws ExecutionException {
    // Every early return and caught exception leaves the command as a silent no-op returning null.
    try {
      IEditorPart ed = DVTFileUtils.getInstance().getActiveEditor();
      if (ed == null)
        return null;

      if (!(ed instanceof DVTEditor))
        return null;

      DVTEditor textEditor = (DVTEditor) ed;
      IDocument doc = textEditor.getDocument();
      if (doc == null)
        return null;

      // The cast assumes the editor input is a FileEditorInput; other inputs throw
      // ClassCastException, which is logged below.
      IFile file = ((FileEditorInput) textEditor.getEditorInput()).getFile();
      if (file == null)
        return null;

      IProject project = file.getProject();
      if (project == null)
        return null;

      IHyperlink hl = null;

      // The subclass works out the cursor position itself, because no offset is passed here.
      hl = getJumpToAssignmentHyperlink(project, textEditor, file, doc);
      if (hl == null)
        return null;

      hl.open();
    } catch (Exception ex) {
      DVTLogger.INSTANCE.logError(ex);
    }

    return null;
  }

  /**
   * Returns a Hyperlink that allows quick navigation from current cursor to associated assignment
   *
   * @param pluginProject Current project
   * @param textEditor    The opened editor.
   * @param file          The current File
   * @param doc           Current document
   * @param charOffset    Offset to search for assignments
   * @return The Hyperlink object or null
   */
  public abstract IHyperlink getJumpToAssignmentHyperlink(IProject pluginProject, DVTEditor textEditor, IFile file,
      IDocument doc, int charOffset);

  /**
   * Returns a Hyperlink that allows quick navigation from current cursor to associated assignment
   *
   * @param pluginProject Current project
   * @param textEditor    The opened editor.
   * @param file          The current File
   * @param doc           Current document
   * @return The Hyperlink object or null
   */
  public abstract IHyperlink getJumpToAssignmentHyperlink(IProject pluginProject, DVTEditor textEditor, IFile file,
      IDocument doc);
}
