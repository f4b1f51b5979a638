package ro.evvono.dvt.exploratory;

import antlr.Token;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
* Interface for custom strategy waivers
*/
public interface CustomWaiversExploratoryStrategy {

  /**
   * Applies the waivers on the current token
   * @param file - the current file
   * @param nre - the reference element
   * @param editor - current editor
   * @param token - current word
   * @return true if waiver is applicable.
   */
  public boolean isApplicable(IFile file, IRfNamedElementAndScope nre, DVTEditor editor, Token token);
}
