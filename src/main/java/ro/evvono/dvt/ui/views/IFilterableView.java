/*
 * Contract for views narrowed by typed text: navigation, tree focus, text preparation and matcher
 * updates.
 */
package ro.evvono.dvt.ui.views;

import ro.evvono.dvt.test.Objection;

public interface IFilterableView {

  void gotoSelectedElement(String newIncrementalName);

  void setFocusOnTree(String text);

  String prepareText(String oldText, String newText);

  void stringMatcherUpdated(String newStringMatcher);
  
  /**
   * Returns the filtered-view objection unless an implementation overrides it.
   */
  default Objection getTextFilterObjection() {
    return Objection.FILTERED_VIEW;
  }
}
