package ro.evvono.dvt.model.problems;

import java.text.MessageFormat;

/**
 * A problem kind is a classifier that can be used in order to categorize different types of general information.<br>
 * DVTProblemKinds are consisting of properties of some validation items ( name, default severity, message translation,
 * hierarchical problem hierarchy, etc.).
 * 
 * 
 */
public class DVTProblemKind {

  /**
   * String of message which explains the problem in short words
   */
  protected String fMessage;

  /**
   * The ID of this problem kind.
   */
  private String fId;

  /**
   * Default severity of the associated problems when we generally register those.
   */
  private Severity fSeverity;

  private DVTProblemCategory fCategory;

  /**
   * Registration happens in the constructor, so the category must not be null, and a duplicate ID
   * is not stored in the category.
   */
  public DVTProblemKind(final String id, final DVTProblemCategory category, final Severity severity, final String message) {
    this.fId = id;
    this.fSeverity = severity;
    this.fCategory = category;
    this.fMessage = message;
    fCategory.registerProblemKind(this);
  }

  /**
   * Formats the message parameters of the given problem with the message of this kind, prefixed by the ID.
   */
  public String getMessage(final DVTProblem problem) {
    // For example, ID "X1" with message "bad {0}" and parameter "y" gives "X1: bad y";
    // MessageFormat also treats single quotes in the message as quoting characters.
    return fId + ": "
        + MessageFormat.format(fMessage, problem.getMessageParameters());
  }

  public String getId() {
    return fId;
  }

  /**
   * Default severity of the problems of this kind.
   */
  public Severity getDefaultSeverity() {
    return fSeverity;
  }

  public DVTProblemCategory getCategory() {
    return fCategory;
  }

  public DVTProblemMatcher getMatcher() {
    return DVTProblemMatcher.all().setCategory(fCategory.getId()).setKind(fId);
  }

  @Override
  public String toString() {
    return fId;
  }
}
