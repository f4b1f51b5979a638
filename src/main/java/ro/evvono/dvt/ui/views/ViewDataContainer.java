/*
 * Pairs a project with a history item, with value equality over both. The constructor, init and
 * the setters all just replace either part. Two containers are equal when both parts are equal or
 * both are null.
 */
package ro.evvono.dvt.ui.views;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.actions.history.HistoryItem;

public class ViewDataContainer {
  private IProject fProject;
  private HistoryItem fHistoryItem;

  public ViewDataContainer(IProject project, HistoryItem commandData) {
    this.fProject = project;
    this.fHistoryItem = commandData;
  }
  
  /**
   * Same assignments as the constructor, so one container can be refilled instead of allocating a
   * new one.
   */
  public void init(IProject project, HistoryItem commandData) {
    this.fProject = project;
    this.fHistoryItem = commandData;
  }

  /**
   * @return the project
   */
  public IProject getProject() {
    return fProject;
  }

  /**
   * @return the history item
   */
  public HistoryItem getHistoryItem() {
    return fHistoryItem;
  }
  
  public boolean hasHistoryItem() {
    if(fHistoryItem != null) {
      return true;
    }
    return false;
  }

  /**
   * Set the fProject
   */
  public void setProject(IProject project) {
    this.fProject = project;
  }

  /**
   * Set the fHistoryItem
   */
  public void setHistoryItem(HistoryItem commandData) {
    this.fHistoryItem = commandData;
  }

  /**
   * Adds the two hash codes, with null counting as 0. Containers that are equal have equal parts
   * and so equal sums.
   */
  @Override
  public int hashCode() {
    return (fProject != null ? fProject.hashCode() : 0) + 
        (fHistoryItem != null ? fHistoryItem.hashCode() : 0);
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == null) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    // Each part is compared null-safely on its own, and both must match. For example, two
    // containers with null projects and equal history items are equal.
    if (obj instanceof ViewDataContainer) {
      final ViewDataContainer newData = (ViewDataContainer) obj;
      boolean projOk;
      if(fProject != null) {
        projOk = fProject.equals(newData.getProject());
      } else {
        projOk = newData.getProject() == null;
      }
      
      boolean commandDataOk;
      if(fHistoryItem != null) {
        // Equality of the history item is delegated to its own equals, such as the
        // language-dependent comparison in UpdateViewEvent.
        commandDataOk = fHistoryItem.equals(newData.getHistoryItem());
      } else {
        commandDataOk = newData.getHistoryItem() == null;
      }
      if(projOk && commandDataOk) {
        return true;
      }
    }
    return false;
  }
  
}
