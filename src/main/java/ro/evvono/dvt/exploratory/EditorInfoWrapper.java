package ro.evvono.dvt.exploratory;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Wrapper around the editor info - file content and file.
 */
public class EditorInfoWrapper {

  /**
   * The editor stays null when built with the two-argument constructor; callers must allow for
   * that.
   */
  IDocument document;
  DVTEditor editor;
  IFile file;

  public EditorInfoWrapper(IDocument document, IFile file) {
    this.document = document;
    this.file = file;
  }

  public EditorInfoWrapper(DVTEditor editor, IDocument document, IFile file) {
    this.editor = editor;
    this.document = document;
    this.file = file;
  }

  /**
   * Returns the file content as IDocument.
   * @return IDocument
   */
  public IDocument getDocument() {
    return document;
  }

  /**
   * Returns the DVTEditor.
   * @return the editor
   */
  public DVTEditor getEditor() {
    return editor;
  }

  /**
   * Returns the file (IFile)
   * @return the file
   */
  public IFile getFile() {
    return file;
  }

  /**
   * Returns Absolute Path of the file.
   * @return The absolute path of the file.
   */
  public String getAbsolutePath() {
    // Requires a non-null file with a local location, otherwise this throws.
    return file.getLocation().toOSString();
  }
}
