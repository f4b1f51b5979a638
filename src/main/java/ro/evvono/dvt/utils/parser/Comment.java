/*
 * Holds one source comment: its raw text, line span, style, inline and protected flags, and a
 * plugin type. Three shared sentinel instances stand for empty, code and library-clause lines, and
 * the static predicates tell them apart from real comments by reference, never by text. The
 * constructor takes the inline flag from a DVTLexerStack, and the style and protected flag from
 * the raw text.
 */
package ro.evvono.dvt.utils.parser;

import java.io.Serializable;

public class Comment implements Serializable {

  private static final long serialVersionUID = 1L;

  public static enum CommentStyle { NONE_KIND, SL_KIND, ML_KIND, ML2_KIND };
  
  //static lines info
  public static final Comment EMPTY_LINE_INFO = new Comment(CommentStyle.NONE_KIND, 0, 0, "EMPTY_LINE_INFO", null, 0);
  public static final Comment CODE_LINE_INFO = new Comment(CommentStyle.NONE_KIND, 0, 0, "CODE_LINE_INFO", null, 0);
  public static final Comment CODE_USELIB_INFO = new Comment(CommentStyle.NONE_KIND, 0, 0, "USELIB_LINE_INFO", null, 0);
  
  //the plugin types
  public static final int VHDL = 1;
  public static final int VLOG = 2;
  
  protected String fComment;

  private boolean fIsInline;
  private int fStartLine, fEndLine;
  private CommentStyle fKind;
  protected boolean fProtected = false;
  private int fPluginType;

  public Comment(CommentStyle kind, int startLine, int endLine, String rawComment, DVTLexerStack lexerStack, int pluginType) {
    fStartLine = startLine;
    fEndLine = endLine;
    // A comment that starts on the line the lexer stack last recorded is inline and is cut to that
    // single line: lastLine 12, startLine 12 and endLine 14 give endLine 12.
    if(lexerStack != null && lexerStack.getLastLine() == startLine) {
      fIsInline = true;
      fEndLine = startLine;
    }
    fPluginType= pluginType;
    // With null raw text no kind is set, so getKind returns null.
    if(rawComment != null) {
      // ML_KIND text starting with '*' becomes ML2_KIND; every other kind passes through
      // unchanged.
      setKind(rawComment.startsWith("*") && kind==CommentStyle.ML_KIND ? CommentStyle.ML2_KIND : kind);
      // Only text that trims to exactly "protected" sets the flag, so "protected x" does not.
      if (rawComment.trim().equals("protected")) {
        fProtected = true;
      }
    }

    fComment = rawComment;
  }

  public String getComment() {
    return fComment == null ? null : fComment.trim();
  }

  public String getRawComment() {
    return fComment;
  }
  public boolean isProtected(){
    return fProtected;
  }
  public void setProtected(boolean value){
    fProtected = value;
  }

  public void setKind(CommentStyle kind) {
    this.fKind = kind;
  }
  
  public CommentStyle getKind() {
    return fKind;
  }

  public boolean isInline() {
    return fIsInline;
  }

  public int getStartLine() {
    return fStartLine;
  }
  
  public int getEndLine() {
    return fEndLine;
  }

  public void setPluginType(int pluginType) {
    this.fPluginType = pluginType;
  }
  
  public int getPluginType() {
    return fPluginType; 
  }
  
  public void setComment(String comment) {
    fComment = comment;
  }
  
  /**
   * @return true if this is a real comment 
   */
  public static boolean isComment(Comment comment) {
    if (comment == null)
      return false; //no comment left 
    if (comment == EMPTY_LINE_INFO)
      return false; //is empty line info, not comment
    if (comment == CODE_LINE_INFO)
      return false; //is code line info, not comment
    return true;
  }
  
  
  /**
   * @return true if the comment represents an empty line
   */
  public static boolean isEmptyLine(Comment comment) {
  	if (comment == EMPTY_LINE_INFO) {
  		return true; // is empty line
  	}
    return false; // not empty line
  }

  public static boolean isVhdlComment(Comment comment) {
    if (comment == null)
      return false; //no comment left 
    if (comment == EMPTY_LINE_INFO)
      return false; //is empty line info, not comment
    if (comment == CODE_LINE_INFO)
      return false; //is code line info, not comment
    if (comment == CODE_USELIB_INFO)
      return false; 
    return true;
  }

  public static boolean isVhdlLibraryClause(Comment comment) {
    if (comment == CODE_USELIB_INFO)
      return true;
    return false;
  }
  
  /**
   * This only ever raises the flag: passing false leaves an inline comment inline.
   */
  public void setIsInline(boolean isInline) {
    if (isInline==true)
      this.fIsInline = isInline;
  }

}
