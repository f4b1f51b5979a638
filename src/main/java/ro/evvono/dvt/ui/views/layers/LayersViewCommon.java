/*
 * Base for the layers view: it holds the element list and counts that subclasses fill, sends
 * navigation to the contributor that owns the selected element, and builds the one-line info
 * header. computeLayersViewInfo reads fNrLayers, fNrFiles, their not-filtered counterparts,
 * fBulkDataInfo and fShowAssociatedType, so subclasses must set those fields before calling it.
 */
package ro.evvono.dvt.ui.views.layers;

import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateViewEvent;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.utils.DVTStringUtil;

public abstract class LayersViewCommon extends AbstractFilteredView {
  /**
   * Contributors are looked up once, when the class loads, and are shared by every instance and
   * subclass.
   */
  protected static final List<ILayersViewContributor> fAllLayersContributors = DVTViewContributors.getInstance()
      .getAllInstanceOf(ILayersViewContributor.class);

  public static final String ID = "ro.evvono.dvt.ui.views.LayersView";

  public static final EnumSet<ViewKind> VIEW_KIND = EnumSet.of(
      ViewKind.FIXED_ELEMENT_INFORMATION,
      ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS);

  protected List<IDVTElementWrapper> fElements;
  /**
   * Totals before filtering; the matching fNrNotFiltered fields below hold the counts left after
   * the filter, and a value of 0 makes the header show only the plain total.
   */
  protected int fNrLayers;
  protected int fNrFiles;

  protected int fNrNotFilteredLayers;
  protected int fNrNotFilteredFiles;

  protected String fBulkDataInfo;

  protected boolean fShowAssociatedType;

  @Override
  public String getId() {
    return ID;
  }

  @Override
  public EnumSet<ViewKind> getKind() {
    return VIEW_KIND;
  }

  protected ILayersViewContributor getViewContributor(IDVTElementWrapper wrapper) {
    return DVTViewContributors.getInstance().getViewContributor(wrapper, ILayersViewContributor.class);
  }

  @Override
  public void gotoSelectedElement(String treeId) {
    IDVTElementWrapper selectedWrapper = getSelectedWrapper(treeId);
    // With no contributor for the selected wrapper there is nowhere to navigate, so the call does
    // nothing.
    if (selectedWrapper == null || getViewContributor(selectedWrapper) == null) {
      return;
    }
    getViewContributor(selectedWrapper).gotoElement(getProject(), selectedWrapper);
  }

  protected String computeLayersViewInfo(HistoryItem historyItem, IProject project, String layersType) {
    String infoTextAppend = "";
    String elementName = " file";

    // For the E language elements are called modules, and the item is cast to UpdateViewEvent; a
    // hint is added when the view came from an action on an element with an associated type that
    // is not shown yet.
    if (historyItem.getLanguage() == LanguageKind.E) {
      elementName = " module";

      // maybe can also check that the edt trigger position is inside a syntactical scope of associated type
      UpdateViewEvent ev = (UpdateViewEvent) historyItem;
      if (ev.getEdtIsTriggeredFromAction() && ev.getEdtHasAssociatedType() && !fShowAssociatedType) {
        infoTextAppend = "\nPerform 'Show Layers' once more to see the layers of the element's associated type";
      }
    }

    // The filtered count is shown as a fraction only when it is nonzero and differs from the
    // total: 3 of 10 gives "3/10 layers", while 0 or 10 gives "10 layers". The plural s depends on
    // the total alone, so a total of 1 gives "layer".
    String layersInfo = (fNrNotFilteredLayers > 0 && fNrNotFilteredLayers != fNrLayers
        ? fNrNotFilteredLayers + "/" + fNrLayers : fNrLayers) + " layer" + (fNrLayers == 1 ? "" : "s");
    String filesInfo = (fNrNotFilteredFiles > 0 && fNrNotFilteredFiles != fNrFiles
        ? fNrNotFilteredFiles + "/" + fNrFiles : fNrFiles) + elementName + (fNrFiles == 1 ? "" : "s");

    // New lines are stripped from the type and bulk info so the header stays on one line, e.g.
    // "[proj] <type info> [2 layers, 1 file] ".
    return
      "[" + project.getName() + "] " +
      DVTStringUtil.replaceAll(DVTStringUtil.NEW_LINE, layersType + fBulkDataInfo, "") + " [" +
      layersInfo + ", " + filesInfo + "] " +
      infoTextAppend;
  }
}
