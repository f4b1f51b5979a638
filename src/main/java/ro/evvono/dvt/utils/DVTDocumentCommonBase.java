package ro.evvono.dvt.utils;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.editor.TextUtils;

/**
 * Static helpers over JFace documents; on a bad location each one logs the error and returns a
 * neutral value instead of throwing.
 */
public abstract class DVTDocumentCommonBase {

  /**
   * Returns whitespace block of a given offset.
   * 
   * @param offset
   *          offset
   * @return whitespace region, or default region if nothing found
   */
  public static IRegion getWhitespaceBlockAtOffset(IDocument document, int offset) {

    int start = -1;
    int end = -1;
    try {

      int line = document.getLineOfOffset(offset);
      int startLineOffset = document.getLineOffset(line);
      int endLineOffset = startLineOffset + document.getLineLength(line);

      int pos = offset;
      if (pos < 0 || document.getLength() == 0)
        return new Region(0, 0);

      int ch = TextUtils.getChar(document, pos - 1);

      // The backward scan starts one character before the offset, so the run is measured from the
      // character just left of the caret.
      DVTCharacterScanner scanner = new DVTCharacterScanner(20, document, Math.max(0, pos - 1), false);
      while (pos >= startLineOffset) {
        ch = scanner.read();

        char chr = (char) ch;
        if (!Character.isWhitespace(ch) || DVTDocumentCommon.isTextNewLine(document, Character.toString(chr))
            || chr == '\uffff') {
          break;
        }

        pos--;
      }

      // If the line lookup throws, start and end stay -1 and the returned region clamps to (0, 0).
      start = pos;

      pos = offset;
      scanner = new DVTCharacterScanner(20, document, pos, true);
      while (pos <= endLineOffset) {
        ch = scanner.read();

        char chr = (char) ch;
        if (!Character.isWhitespace(ch) || DVTDocumentCommon.isTextNewLine(document, Character.toString(chr))
            || chr == '\uffff') {
          break;
        }

        pos++;
      }

      end = pos;

    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }

    // Length is end minus start. For example, start 4 and end 7 give a region of length 3, and a
    // negative difference is clamped to 0.
    return new Region(Math.max(0, start), Math.max(0, end - start));
  }

  /**
   * Returns true if the word starting at the given offset is not followed by an identifier character and before the
   * end of the line
   * 
   * @param document
   * @param offset
   * @return true if not followed by identifier character
   */
  public static boolean isNotFollowedByIdentifier(IDocument document, int offset) {
    // An offset equal to the document length is the end of the text, so nothing can follow it.
    if (document == null || offset < 0 || offset > document.getLength())
      return false;
    else if (offset == document.getLength())
      return true;
    try {
      int line = document.getLineOfOffset(offset);
      int start = document.getLineOffset(line);

      // Taking the max with offset keeps the loop range from going negative when the offset is
      // past the line's end.
      int end = Math.max(start + document.getLineLength(line), offset);

      for (int i = offset; i < end; i++) {
        char c = document.getChar(i);
        // A line break is reached before any identifier character, so the word is not followed by
        // one.
        if (c == '\n' || c == '\r')
          return true;
        else if (Character.isJavaIdentifierPart(c)) {
          return false;
        }
      }
      return true;
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }

    return false;
  }

  /**
   * Find next character to offset that is not a space and match the desired character. If not, return -1;
   * 
   * @param document
   * @param offset
   * @return the index of matching character, or -1
   */
  public static int isNextCharacter(IDocument document, int offset, char character) {
    if (document == null || offset < 0 || offset >= document.getLength())
      return -1;
    try {
      int line = document.getLineOfOffset(offset);
      int start = document.getLineOffset(line);

      int end = Math.max(start + document.getLineLength(line), offset);

      for (int i = offset; i < end; i++) {
        char c = document.getChar(i);
        if (c == character) {
          return i;
        } else if (!Character.isWhitespace(c) || c == '\n' || c == '\r' || c == '\uffff') {
          return -1;
        }
      }
      return -1;
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }

    return -1;
  }

  /**
   * Given a start position in a document and an end position, find the position of the end of the leading whitespace
   */
  public static int findEndOfWhiteSpace(IDocument document, int offset, int end) {
    // For an invalid document or offset, end is returned, which treats the whole range as
    // whitespace.
    if (document == null || offset < 0 || offset >= document.getLength())
      return end;

    if (offset > end)
      return end;

    try {
      while (offset < end) {
        char c = document.getChar(offset);
        // Only spaces and tabs count here; other whitespace ends the indentation.
        if (c != ' ' && c != '\t') {
          return offset;
        }
        offset++;
      }
      return end;
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }

    return end;
  }

  /**
   * Checks whether the text has at begining a new line delimiter (actually if the text start with one new line
   * delimiter followed by no more characters in the current line
   * 
   * @param d
   *          - the document
   * @param text
   *          - the text to check
   * @return true if is new line delimiter, otherwise false
   */
  public static boolean isTextNewLine(IDocument d, String text) {

    if (d == null || text == null) {
      return false;
    }
    String[] delimiters = d.getLegalLineDelimiters();
    boolean hasNewline = false;
    int i = 0;
    // The text must start with one of the document's legal delimiters.
    for (i = 0; i < delimiters.length; i++) {
      if (text.startsWith(delimiters[i])) {
        hasNewline = true;
        break;
      }
    }
    if (!hasNewline)
      return false;

    // Any identifier character anywhere in the text means more than a bare newline, so the result
    // is false.
    for (i = 0; i < text.length(); i++)
      if (Character.isJavaIdentifierPart(text.charAt(i)))
        return false;

    return true;
  }

  /**
   * Returns the indentation of the line at <code>line</code> in <code>document</code>.
   */
  public static String getIndentOfLine(IDocument document, int line, int offset) {
    if (document == null || line < 0) {
      return "";
    }

    try {
      int start = document.getLineOffset(line);
      // A non-negative offset limits the indent to the part of the line before the offset.
      int end = offset >= 0 ? Math.min(offset, start + document.getLineLength(line)) : start + document.getLineLength(line);
      int whiteend = findEndOfWhiteSpace(document, start, end);
      // The length is clamped at 0 so a whiteend before start still yields an empty string.
      return document.get(start, Math.max(whiteend - start, 0));
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }

    return "";
  }
}
