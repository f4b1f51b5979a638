/*
 * Pairs the comment above a declaration with the comment on its line, plus the above comment's
 * start line, a protected flag and the style of each. Text that trims to nothing is stored as
 * null, so hasInlineComment and isEmpty test for real text. Getters and string builders return the
 * text raw, trimmed by getTrimmedComment, or trimmed and then passed to Utils.formatComment, and
 * they always put the above text before the inline text.
 */
package ro.evvono.dvt.utils.parser;

import java.io.Serializable;

import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.dvt.utils.parser.Comment.CommentStyle;

public class CommentBlock implements Serializable {

  private static final long serialVersionUID = 1L;

  private String fInlineComment;
  private String fAboveComment;
  private int fAboveCommentStartLine;
  private boolean fProtected;

  private Comment.CommentStyle fAboveCommentStyle;
  private Comment.CommentStyle fInlineCommentStyle;

  /**
   * Uses -1 as the start line and NONE_KIND for both styles.
   */
  public CommentBlock(String inline, String above, boolean isProtected) {
    this(inline, above, -1, isProtected, CommentStyle.NONE_KIND, CommentStyle.NONE_KIND);
  }
  
  public CommentBlock(String inline, String above, int startLine, boolean isProtected) {
    this(inline, above, startLine, isProtected, CommentStyle.NONE_KIND, CommentStyle.NONE_KIND);
  }
  
  public CommentBlock(String inline, String above, int startLine, boolean isProtected, CommentStyle inlineCommentStyle, CommentStyle aboveCommentStyle) {
    // The blank check uses the trimmed form, but the untrimmed text is what gets stored.
    fInlineComment = (inline == null || getTrimmedComment(inline).isEmpty()) ? null : inline;
    fAboveComment = (above == null || getTrimmedComment(above).isEmpty()) ? null : above;
    fProtected = isProtected;
    fAboveCommentStartLine = startLine;
    fInlineCommentStyle = inlineCommentStyle;
    fAboveCommentStyle = aboveCommentStyle;
  }

  public String getRawUntrimmedInlineComment() {
    return fInlineComment;
  }

  public String getRawUntrimmedAboveComment() {
    return fAboveComment;
  }

  public String getInlineComment() {
    return Utils.formatComment(getTrimmedComment(fInlineComment));
  }

  public String getAboveComment() {
    return Utils.formatComment(getTrimmedComment(fAboveComment));
  }

  public String getRawInlineComment() {
    return getTrimmedComment(fInlineComment);
  }

  public String getRawAboveComment() {
    return getTrimmedComment(fAboveComment);
  }

  public void setInlineComment(String comment) {
    fInlineComment = (comment == null || getTrimmedComment(comment).isEmpty()) ? null : comment;
  }

  public boolean hasInlineComment() {
    if (fInlineComment != null)
      return true;

    return false;
  }

  /**
   * Merges a header comment in front of the above comment and ignores blank input.
   */
  public void setHeaderComment(String headerComment) {
    if (headerComment == null || headerComment.trim().isEmpty())
      return;

    if (fAboveComment == null) {
      fAboveComment = headerComment;
    } else if (headerComment.contains(getTrimmedComment(fAboveComment))) {
      fAboveComment = headerComment;
    } else {
      fAboveComment = DVTStringUtil.appendString(headerComment, "\n", fAboveComment);
    }
  }

  public int getAboveCommentStartLine() {
    return fAboveCommentStartLine;
  }

  public void setStartLine(int startLine) {
    fAboveCommentStartLine = startLine;
  }

  @Override
  public String toString() {
    String inline, above, result = "";

    if (fAboveComment != null) {
      above = Utils.formatComment(getTrimmedComment(fAboveComment));
      result = above;
      if (fInlineComment != null) {
        inline = Utils.formatComment(getTrimmedComment(fInlineComment));
        // The separator depends on how the above text ends: "Counter." with "reset" is joined by a
        // space, while "Counter" with "reset" is joined by "; ".
        result = DVTStringUtil.appendString(result, result.endsWith(".") ? " " : "; ", inline);
      }
    } else if (fInlineComment != null) {
      inline = Utils.formatComment(getTrimmedComment(fInlineComment));
      result = inline;
    }

    return result;
  }

  public String toRawString() {
    String inline, above, result = "";
    
    if (fAboveComment != null) {
      above = getTrimmedComment(fAboveComment);
      result = above;
      if (fInlineComment != null) {
        inline = getTrimmedComment(fInlineComment);
        result = DVTStringUtil.appendString(result, result.endsWith(".") ? " " : "; ", inline);
      }
    } else if (fInlineComment != null) {
      inline = getTrimmedComment(fInlineComment);
      result = inline;
    }
    
    if (result == null) //The contatenation can't return null
      return "";
    return result;
  }

  public String toRawUntrimmedString(String sep) {
    String result = "";

    if (fAboveComment != null) {
      result = fAboveComment;
      if (fInlineComment != null) {
        result = DVTStringUtil.appendString(result, sep, fInlineComment);
      }
    } else if (fInlineComment != null) {
      result = fInlineComment;
    }

    if (result == null) //The contatenation can't return null
      return "";
    return result;
  }

  public boolean isEmpty() {
    if (fAboveComment == null && fInlineComment == null)
      return true;

    return false;
  }

  public boolean isDeprecated() {
    if ((fAboveComment != null && getTrimmedComment(fAboveComment).startsWith("@deprecated"))
        || (fInlineComment != null && getTrimmedComment(fInlineComment).startsWith("@deprecated")))
      return true;

    return false;
  }

  /**
   * A plain substring test on the trimmed text of both parts; a null part never matches.
   */
  public boolean contains(String pattern) {
    if ((fAboveComment != null && getTrimmedComment(fAboveComment).contains(pattern))
        || (fInlineComment != null && getTrimmedComment(fInlineComment).contains(pattern)))
      return true;
    else
      return false;
  }

  public boolean isProtected() {
    return fProtected;
  }

  public boolean isNonStandard() {
    if ((fAboveComment != null && getTrimmedComment(fAboveComment).startsWith("@non_standard"))
        || (fInlineComment != null && getTrimmedComment(fInlineComment).startsWith("@non_standard")))
      return true;

    return false;
  }

  public CommentStyle getAboveCommentStyle() {
    return fAboveCommentStyle;
  }

  public CommentStyle getInlineCommentStyle() {
    return fInlineCommentStyle;
  }

  /**
   * Removes whitespace at both ends of the text, horizontal whitespace before each newline, and
   * the indentation after each newline. Runs of whitespace inside a line and blank lines between
   * text lines stay. Example: "  a  \n   b c  " becomes "a\nb c", and "a\r\nb" becomes "a\nb",
   * because a carriage return counts as horizontal whitespace.
   */
  private static String getTrimmedComment(String comment) {
    if (comment == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    // firstWsIndex marks where a whitespace run began in sb, where 0 means everything buffered so
    // far is whitespace; lastWsIndex marks where horizontal whitespace on the current line began.
    int firstWsIndex = -1, lastWsIndex = -1; // the first and last white chars posions (keep for lines ends)
    boolean hasNewLine = false;
    for (int i = 0; i < comment.length(); i++) {
      char ch = comment.charAt(i);
      boolean isWs = Character.isWhitespace(ch);
      boolean isLineEndingWs = isWs && ch != '\n';
      int index = sb.length();
      // The first non-white character after only whitespace drops everything buffered so far.
      if (!isWs && firstWsIndex == 0) {
        // beggining of the line; remove all previous chars
        sb.delete(firstWsIndex, index);
        firstWsIndex = lastWsIndex = -1;
        hasNewLine = false;
        sb.append(ch);
        continue;
      }

      // A newline, or the first non-horizontal character after one, deletes the pending horizontal
      // run: either the trailing spaces before the newline or the next line's indentation.
      if (!isLineEndingWs && (ch == '\n' || hasNewLine)) {
        if (lastWsIndex >= 0 && lastWsIndex < index) {
          sb.delete(lastWsIndex, index);
          lastWsIndex = -1;
        }
        hasNewLine = ch == '\n';
      }
      if (isLineEndingWs && lastWsIndex < 0) {
        // white char within line
        // keep only the first white char
        lastWsIndex = index;
        if (isWs && firstWsIndex < 0) {
          firstWsIndex = index;
        }
      } else {
        if (isWs && firstWsIndex < 0) {
          // keep only the first white char
          firstWsIndex = index;
        } else {
          if (!isWs) {
            // not a white char
            hasNewLine = false;
            firstWsIndex = lastWsIndex = -1;
          }
        }
      }
      sb.append(ch);
    }
    // A whitespace run still open at the end is trailing, so it is cut.
    if (firstWsIndex >= 0) {
      sb.delete(firstWsIndex, sb.length());
    }

    return sb.toString();
  }
}
