/*
 * Immutable bundle of what a layers contributor computes for display: the element wrappers, the
 * total and not-filtered counts of layers and files, the named element, display flags and bulk
 * data text. Contributors build it and the views read it through the getters. The element list is
 * stored as passed, not copied.
 */
package ro.evvono.dvt.ui.views.layers;

import java.util.List;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class LayersViewInput {
  private final int fTotalLayers;
  private final int fTotalFiles;
  private final int fNotFilteredLayers;
  private final int fNotFilteredFiles;
  private final Object fNamedElement;
  /**
   * Same list object the caller passed in, so later changes to that list show through getElements.
   */
  private final List<IDVTElementWrapper> fElements;
  private final boolean fShowScopeColumn;
  private final boolean fShowECollectMEthodLayers;
  private final String fBulkDataInfo;

  /**
   * Shorter form for callers that have no E collect method option; that flag is set to false here.
   */
  public LayersViewInput(int totalLayers, int totalFiles, int notFilteredLayers, int notFilteredFiles, Object namedElement,
      List<IDVTElementWrapper> elements, boolean showScopeColumn, String bulkDataInfo) {
    fTotalLayers = totalLayers;
    fTotalFiles = totalFiles;
    fNotFilteredFiles = notFilteredFiles;
    fNotFilteredLayers = notFilteredLayers;
    fNamedElement = namedElement;
    fElements = elements;
    fShowScopeColumn = showScopeColumn;
    fBulkDataInfo = bulkDataInfo;
    fShowECollectMEthodLayers = false;
  }

  /**
   * Full form that also sets whether E collect method layers are shown.
   */
  public LayersViewInput(int totalLayers, int totalFiles, int notFilteredLayers, int notFilteredFiles, Object namedElement,
      List<IDVTElementWrapper> elements, boolean showScopeColumn, boolean showECollectMethodLayers,
      String bulkDataInfo) {
    fTotalLayers = totalLayers;
    fTotalFiles = totalFiles;
    fNotFilteredFiles = notFilteredFiles;
    fNotFilteredLayers = notFilteredLayers;
    fNamedElement = namedElement;
    fElements = elements;
    fShowScopeColumn = showScopeColumn;
    fBulkDataInfo = bulkDataInfo;
    fShowECollectMEthodLayers = showECollectMethodLayers;
  }

  public Object getNamedElement() {
    return fNamedElement;
  }

  public List<IDVTElementWrapper> getElements() {
    return fElements;
  }

  public int getTotalLayers() {
    return fTotalLayers;
  }

  public int getTotalFiles() {
    return fTotalFiles;
  }

  public int getNotFilteredLayers() {
    return fNotFilteredLayers;
  }

  public int getNotFilteredFiles() {
    return fNotFilteredFiles;
  }

  public boolean showScopeColumn() {
    return fShowScopeColumn;
  }

  public boolean showECollectMethodLayers() {
    return fShowECollectMEthodLayers;
  }

  public String getBulkDataInfo() {
    return fBulkDataInfo;
  }
}
