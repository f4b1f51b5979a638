/*
 * Carries one request for quick layers input to a contributor: the history item at the cursor, the
 * filter matcher, the running update job and whether the E associated type should be shown.
 * QuickLayersView builds one on each update and passes it to getQuickViewInput.
 */
package ro.evvono.dvt.ui.views.layers;

import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.utils.StringMatcher;

public class LayersViewInputConfigurator {
  private final HistoryItem fHistoryItem;
  private final StringMatcher fMatcher;
  private final UpdateJob fUpdateJob;
  private final boolean fGetEAssociatedType;

  public LayersViewInputConfigurator(HistoryItem historyItem, StringMatcher matcher, UpdateJob updateJob,
      boolean getEAssociatedType) {
    fHistoryItem = historyItem;
    fMatcher = matcher;
    fUpdateJob = updateJob;
    fGetEAssociatedType = getEAssociatedType;
  }

  public HistoryItem getHistoryItem() {
    return fHistoryItem;
  }

  public StringMatcher getStringMather() {
    return fMatcher;
  }

  public UpdateJob getUpdateJob() {
    return fUpdateJob;
  }

  public boolean getShowEAssociatedType() {
    return fGetEAssociatedType;
  }
}
