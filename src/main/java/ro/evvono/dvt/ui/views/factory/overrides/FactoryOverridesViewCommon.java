/*
 * Provides the shared state and header text for the factory overrides view and leaves the history
 * item to subclasses. It fixes the view's ID and kind flags, takes its contributor from
 * XViewsUtils when constructed, stores the data container and dirty flag that the view framework
 * sets, and turns the hide preferences into filter values. The header combines the project, the
 * contributor's label for the current history item and a count of overrides.
 */
package ro.evvono.dvt.ui.views.factory.overrides;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.interpreter.IXContributor;
import ro.evvono.dvt.interpreter.XViewsUtils;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.ui.views.interpreter.IInterpreterViews;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;
import ro.evvono.dvt.utils.StringMatcher;

public abstract class FactoryOverridesViewCommon extends DVTLazyView implements IInterpreterViews {

  public static final String ID = "ro.evvono.dvt.ui.views.FactoryOverridesView";
  public static final EnumSet<ViewKind> VIEW_KIND = EnumSet.of(ViewKind.PROJECT_INFORMATION, ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS,
      ViewKind.CAN_HANDLE_GUI_FILTERS);
  /**
   * Resolved once per instance at construction; the count and label methods cast it to
   * IXFactoryOverridesContributor.
   */
  protected IXContributor currentContributor = XViewsUtils.getXFactoryOverridesViewContributor();
  protected ViewDataContainer dataContainer;
  protected IFactoryOverridesModel factoryOverridesViewModel;
  protected DVTXFactoryOverridesLabelProvider labelProvider = new DVTXFactoryOverridesLabelProvider();
  protected boolean dirty;


  @Override
  public String getId() {
    return ID;
  }

  @Override
  public EnumSet<ViewKind> getKind() {
    return VIEW_KIND;
  }

  @Override
  public IXContributor getCurrentContributor() {
    return currentContributor;
  }

  public List<FactoryOverridesViewFilters> getHideFilters() {
    // Filters are added in the fixed order CHAIN, DIRECT, UNUSED, and an empty list means nothing
    // is hidden.
    List<FactoryOverridesViewFilters> filters = new ArrayList<FactoryOverridesViewFilters>();
    if (PrefConst.getFactoryOverridesViewVlogHideChainOverrides()) {
      filters.add(FactoryOverridesViewFilters.CHAIN);
    }
    if (PrefConst.getFactoryOverridesViewVlogHideDirectOverrides()) {
      filters.add(FactoryOverridesViewFilters.DIRECT);
    }
    if (PrefConst.getFactoryOverridesViewVlogHideUnusedOverrides()) {
      filters.add(FactoryOverridesViewFilters.UNUSED);
    }
    return filters;
  }

  @Override
  public void setInput(ViewDataContainer dataContainer) {
    this.dataContainer = dataContainer;
  }

  @Override
  public ViewDataContainer getDataContainer() {
    return dataContainer;
  }

  @Override
  public void setDirty(boolean isDirty) {
    this.dirty = isDirty;
  }

  @Override
  public boolean isDirty() {
    return dirty;
  }

  public String getNumOfFactoryOverridesForLabel() {
    // No count is shown until a model is set, even though the number itself comes from the
    // contributor.
    if (factoryOverridesViewModel == null) {
      return "";
    }

    long numOfOverrides = ((IXFactoryOverridesContributor)currentContributor).getTotalFactoryOverrides();
    // Uses the singular only for exactly one: 1 gives "[1 factory override]", while 0 or 3 give
    // the plural.
    return "[" + numOfOverrides + (numOfOverrides == 1 ? " factory override]" : " factory overrides]");
  }


  public String getLabelInfoText() {
    IProject project = getProject();
    if (project == null || !project.isAccessible()) {
      return "[no DVT Project or file selected]";
    }
    boolean isSearchMode = false;
    StringMatcher[] searchSegments = getTreeSearchSegments();
    // Any non-empty list of search patterns counts as search mode, and in that mode the total
    // count is left off.
    if (searchSegments != null && searchSegments.length != 0) {
        isSearchMode = true;
    }
    // Without a history item or a factory overrides contributor, only the project name is shown;
    // with them, a contributor label "[top]" and 3 overrides give "[top] [3 factory overrides]".
    if (getHistoryItem() != null && currentContributor instanceof IXFactoryOverridesContributor) {
      String labelText = ((IXFactoryOverridesContributor) currentContributor).getTreeLabelText(getHistoryItem());
      if (labelText == null || labelText.isEmpty()) {
        labelText = "[" + project.getName() + "]";
      }
      if (!isSearchMode) {
        labelText += " " + getNumOfFactoryOverridesForLabel();
      }
      return labelText;
    } else
      return "[" + project.getName() + "]";
  }

  /**
   * Subclasses supply the item whose label the contributor describes; a null item makes the header
   * show just the project name.
   */
  protected abstract HistoryItem getHistoryItem();

}
