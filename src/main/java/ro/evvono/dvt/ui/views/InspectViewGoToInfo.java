/*
 * Value object for an inspect-view navigation entry. It pairs a GoToInfo with either a path to the
 * top element and extra comment text, or a processed number string. Equality and hashing use only
 * the GoToInfo and the processed number. Entries that differ only in path or comment therefore
 * count as equal in hashed collections.
 */
package ro.evvono.dvt.ui.views;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;

public class InspectViewGoToInfo {

  private GoToInfo gotoInfo;
  private ElementPath pathToTop;
  private String commentAdditionalInfo;
  private String processedNumber;

  public InspectViewGoToInfo(GoToInfo gotoToInfo) {
    this(gotoToInfo, null, null);
  }

  public InspectViewGoToInfo(GoToInfo value, ElementPath pathToTop) {
    this(value, pathToTop, null);
  };

  /**
   * Leaves processedNumber null.
   */
  public InspectViewGoToInfo(GoToInfo value, ElementPath pathToTop, String commentAdditionalInfo) {
    this.gotoInfo = value;
    this.pathToTop = pathToTop;
    this.commentAdditionalInfo = commentAdditionalInfo;
  };

  /**
   * Leaves the path and the comment null.
   */
  public InspectViewGoToInfo(GoToInfo gotoInfo, String processedNumber) {
    this.gotoInfo = gotoInfo;
    this.processedNumber = processedNumber;
  }

  public GoToInfo getGotoInfo() {
    return this.gotoInfo;
  }

  public ElementPath getPathToTop() {
    return pathToTop;
  }

  public String getCommentAdditionalInfo() {
    // Never returns null: a missing comment becomes an empty string.
    return commentAdditionalInfo != null ? commentAdditionalInfo : "";
  }

  public String getProcessedNumber() {
    return processedNumber;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Both field hashes are added into a single term. For example, with both fields null the
    // result is 31 * 1 + 0 + 0 = 31.
    result = prime * result + ((gotoInfo == null) ? 0 : gotoInfo.hashCode()) + ((processedNumber == null) ? 0 : processedNumber.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    InspectViewGoToInfo other = (InspectViewGoToInfo) obj;
    // A null processedNumber matches only another null; otherwise the two strings must be equal.
    if (processedNumber == null) {
      if (other.processedNumber != null)
        return false;
    } else if (!processedNumber.equals(other.processedNumber)) {
      if (other.processedNumber == null)
        return false;
      if (!processedNumber.equals(other.processedNumber))
        return false;
    }
    if (gotoInfo == null) {
      if (other.gotoInfo != null)
        return false;
    } else if (!gotoInfo.equals(other.gotoInfo))
      return false;
    return true;
  }

}
