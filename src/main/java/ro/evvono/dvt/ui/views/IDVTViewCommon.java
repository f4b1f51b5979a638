/*
 * Defines what every DVT view shares: identity and kinds, an input data container, reaction to
 * build events, cleaning and dirty tracking.
 */
package ro.evvono.dvt.ui.views;

import java.util.EnumSet;

public interface IDVTViewCommon extends IDVTColoredView {
  String getId();

  EnumSet<ViewKind> getKind();

  void setInput(ViewDataContainer input);

  ViewDataContainer getDataContainer();

  void update(BuildEvents updateEvents);

  void clean();

  void setDirty(boolean dirty);

  boolean isDirty();

  /**
   * Null by default, meaning the view has no parent view.
   */
  default IDVTView getParentView() {
    return null;
  }
}
