/*
 * Holds the result of one input computation for the HID holder view: the top-level wrappers plus
 * three counts. The match count comes from filtering, the total count from all wrappers before
 * filtering, and the operator count from the top-level entries.
 */
package ro.evvono.dvt.ui.views.semantic;

import java.util.List;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * HID elements and other data taken from a HidHolder Rf element
 */
public class HHViewInput {

  private List<IDVTElementWrapper> elements;
  private int totalCount;
  private int matchCount;
  private int uniqueOperatorsCount;

  /**
   * The argument order puts matchCount before totalCount, which is the reverse of the field order,
   * so callers must pass the filter's matches first.
   */
  public HHViewInput(List<IDVTElementWrapper> elements, int matchCount, int totalCount, int uniqueCount) {
    this.elements = elements;
    this.matchCount = matchCount;
    this.totalCount = totalCount;
    this.uniqueOperatorsCount = uniqueCount;
  }

  public int getTotalCount() {
    return totalCount;
  }

  public int getMatchCount() {
    return matchCount;
  }

  public int getUniqueOperatorsCount() {
    return uniqueOperatorsCount;
  }

  public List<IDVTElementWrapper> getElements() {
    return elements;
  }

}
