package ro.evvono.dvt.utils;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.TextUtils;

public class DVTDocumentUtils extends DVTDocumentUtilsCommon {

  /**
   * Based on what is autoindentation configuration, (spaces or tabs), return the desired "indent" string.
   * 
   * @param editor
   * @param store
   */
  public static String getTabOrSpace(DVTEditor editor, IPreferenceStore store) {
    // Check if they have told us not to use tabs:
    int tabWidth = editor.getTabWidth();
    boolean useSpacesNotTabs = editor.isInsertSpaces(store);

    // When getIndentTab returns null, the indent is built from tabWidth spaces; a tabWidth of 0
    // gives "".
    String tabOrSpace = TextUtils.getIndentTab(useSpacesNotTabs, tabWidth);
    if (tabOrSpace != null)
      return tabOrSpace;
    // Else we have a composed tabOrSpace string:

    StringBuilder sb = new StringBuilder();
    // Schedule Spaces for tab:
    for (int i = 0; i < tabWidth; i++) {
      sb.append(" ");
    }

    return sb.toString();
  }

  /**
   * Inserts a text to the start of the line where the cursor is placed.
   * 
   * @param text
   * @param document
   * @param cursorPositionOffset
   */
  public static void insertTextAtLineStart(String text, IDocument document, int cursorPositionOffset) {
    if (document == null) {
      return;
    }
    // If the line lookup fails, the text is inserted at the cursor offset instead.
    int lineStartOffset = cursorPositionOffset;

    try {
      int line = document.getLineOfOffset(cursorPositionOffset);
      lineStartOffset = document.getLineOffset(line);
    } catch (BadLocationException e) {
      DVTLogger.INSTANCE.logError(e);
    }

    insertTextAtOffSet(text, document, lineStartOffset);
  }

  /**
   * Inserts a text to whatever offset
   * 
   * @param text
   * @param document
   * @param offset
   */
  public static void insertTextAtOffSet(String text, IDocument document, int offset) {
    try {
      // A zero-length replace is a pure insertion at the offset.
      document.replace(offset, 0, text);
    } catch (BadLocationException e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }
}
