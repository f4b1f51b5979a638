/*
 * Classifies source lines by number as empty, code or comment, using two int sets and a map to
 * Comment objects. Callers feed in sentinel markers and real comments through add, and get turns
 * the sets back into those sentinels. The table also keeps the first line marked as code and one
 * header candidate that it hands out once.
 */
package ro.evvono.dvt.utils.parser;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.io.Serializable;

public class CommentsTable implements Serializable {

  private static final long serialVersionUID = 1L;

  private IntSet emptyLineInfos;
  private IntSet codeLineInfos;
  private Int2ObjectMap<Comment> commentLineInfos; 
  
  private HeaderCommentBlock headerCommentBlockCandidate;
  private int firstLineOfCode;

  public CommentsTable() {
    emptyLineInfos = new IntOpenHashSet();
    codeLineInfos = new IntOpenHashSet();
    commentLineInfos = new Int2ObjectOpenHashMap<Comment>();
    headerCommentBlockCandidate = null;
    firstLineOfCode = -1;
  }
  
  /**
   * Copies the sets and the map into new collections, while the Comment objects themselves are
   * shared.
   */
  public CommentsTable(CommentsTable fromInfo) {
    this();
    if (fromInfo == null)
      return;
    if (fromInfo.emptyLineInfos != null)
      this.emptyLineInfos = new IntOpenHashSet(fromInfo.emptyLineInfos);
    if (fromInfo.codeLineInfos != null)
      this.codeLineInfos = new IntOpenHashSet(fromInfo.codeLineInfos);
    if (fromInfo.commentLineInfos != null)
      this.commentLineInfos = new Int2ObjectOpenHashMap<Comment>(fromInfo.commentLineInfos);
    if (fromInfo.headerCommentBlockCandidate != null)
      this.headerCommentBlockCandidate = new HeaderCommentBlock(fromInfo.headerCommentBlockCandidate);
    this.firstLineOfCode = fromInfo.firstLineOfCode;
  }
  
  public synchronized Comment add(Comment comment, int valuePos) {
    if (comment == Comment.EMPTY_LINE_INFO) {
      // An empty marker never overrides a line already known as code or comment.
      if (!this.isCodeLine(valuePos) && !this.isCommentLine(valuePos))
        this.emptyLineInfos.add(valuePos);
      return null;
    } else if (comment == Comment.CODE_LINE_INFO) {
      // A line becomes a code line only while it is marked empty; a code marker for any other line
      // only feeds firstLineOfCode.
      if (this.isEmptyLine(valuePos)) {
        this.emptyLineInfos.remove(valuePos);
        this.codeLineInfos.add(valuePos);
      }
      // Keeps the first line ever marked as code: markers for 5 and then 3 leave 5.
      firstLineOfCode = firstLineOfCode < 0 ? valuePos : firstLineOfCode;
      return null;
    }
    
    // A real comment on a code line is inline. The line then leaves both sets so that get returns
    // the comment, and add returns the previous comment at that line, or null.
    boolean isInline = isCodeLine(valuePos);
    comment.setIsInline(isInline);
    this.emptyLineInfos.remove(valuePos);
    this.codeLineInfos.remove(valuePos);
    return this.commentLineInfos.put(valuePos, comment);
  }
  
  public synchronized void remove(int lineNumber) {
    this.emptyLineInfos.remove(lineNumber);
    this.codeLineInfos.remove(lineNumber);
    this.commentLineInfos.remove(lineNumber);
  }
  
  public synchronized Comment get(int valuePos) {
    if (isEmptyLine(valuePos))
      return Comment.EMPTY_LINE_INFO;
    if (isCodeLine(valuePos))
      return Comment.CODE_LINE_INFO;
    return commentLineInfos.get(valuePos);
  }
  
  public boolean isEmptyLine(int valuePos) {
    return emptyLineInfos.contains(valuePos);
  }
  
  public boolean isCodeLine(int valuePos) {
    return codeLineInfos.contains(valuePos);
  }
  public boolean isCommentLine(int valuePos) {
    return commentLineInfos.containsKey(valuePos);
  }
  
  /**
   * The collections become null, so add, get, remove and the is* queries throw
   * NullPointerException afterwards.
   */
  public synchronized void clear() {
    emptyLineInfos.clear();
    emptyLineInfos = null;
    codeLineInfos.clear();
    codeLineInfos = null;
    commentLineInfos.clear();
    commentLineInfos = null;
  }
  
  public int getFirstLineOfCode() {
    return firstLineOfCode;
  }

  /**
   * A second call returns null until a new candidate is set.
   */
  public HeaderCommentBlock getHeaderCandidateOnce() {
    HeaderCommentBlock toReturn = this.headerCommentBlockCandidate;
    this.headerCommentBlockCandidate = null;
    return toReturn;
  }

  /**
   * Plain CommentBlocks are ignored and leave any earlier candidate in place.
   */
  public void setHeaderCommentBlock(CommentBlock commentResult) {
    if (commentResult instanceof HeaderCommentBlock)
      this.headerCommentBlockCandidate = (HeaderCommentBlock)commentResult;
  }
  
}
