/*
 * Shared base for the macros views. It gives a fixed view id and a fixed set of view kinds, holds
 * the data container and a dirty flag, and answers the tree hooks with empty bodies, false or
 * null. Because setInput ignores null, getProject reports the project of the last non-null
 * container, or null if none was set or it has no project.
 */
package ro.evvono.dvt.ui.views.lazy.views.macros;

import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;

/**
 * Common class for macros/quick macros views.
 */
public abstract class MacrosViewCommon extends DVTLazyView {
  public static final String ID = "ro.evvono.dvt.ui.views.MacrosView"; //$NON-NLS-1$
  /**
   * One static EnumSet is shared by every instance and returned as is by getKind, so changing the
   * returned set changes it for all macros views.
   */
  public static final EnumSet<ViewKind> VIEW_KIND = EnumSet.of(ViewKind.PROJECT_INFORMATION,
      ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS, ViewKind.CAN_HANDLE_RESOURCE_SELECTION_CHANGED,
      ViewKind.CAN_HANDLE_GUI_FILTERS);
  protected ViewDataContainer dataContainer;
  /**
   * Only stored and reported here; setDirty is its only writer in this class.
   */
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
  public void setInput(ViewDataContainer _dataContainer) {
    // A null input keeps the current container instead of clearing it.
    if (_dataContainer == null) {
      return;
    }
    this.dataContainer = _dataContainer;
  }

  @Override
  public ViewDataContainer getDataContainer() {
    return dataContainer;
  }

  @Override
  public IProject getProject() {
    if (dataContainer != null && dataContainer.getProject() != null) {
      return dataContainer.getProject();
    } else
      return null;
  }

  @Override
  public void setDirty(boolean isDirty) {
    this.dirty = isDirty;
  }

  @Override
  public boolean isDirty() {
    return dirty;
  }

  @Override
  public void selectionChanged() {
    // Deliberately left empty
  }

  @Override
  public void addViewSpecificListeners(AbstractTreeIterator iterator) {
    // Deliberately left empty
  }

  @Override
  public boolean supportsDecorations() {
    return false;
  }

  @Override
  public String getTreeSearchPort() {
    return null;
  }

  @Override
  public List<String> getMemberNames(IDVTElementWrapper node) {
    return null;
  }
}
