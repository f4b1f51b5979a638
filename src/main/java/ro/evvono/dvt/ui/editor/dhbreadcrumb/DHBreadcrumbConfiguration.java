package ro.evvono.dvt.ui.editor.dhbreadcrumb;

import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbConfiguration;

/**
 * This class stores the configuration of the design hierarchy breadcrumb
 * 
 */
public class DHBreadcrumbConfiguration extends AbstractBreadcrumbConfiguration {
  /**
   * Passed in once through the constructor and never changed afterwards.
   */
  private boolean forceUpdate;
  /**
   * Cursor position given when the configuration was created.
   */
  private int cursor;

 /**
  * Constructor. 
   * 
   * @param forceUpdate Whether to force the breadcrumb to be updated.
   * @param cursor the current cursor position.
   */
  public DHBreadcrumbConfiguration(boolean forceUpdate, int cursor) {
    this.forceUpdate = forceUpdate; 
    this.cursor = cursor;
  }
  
  /**
   * Returns whether the breadcrumb should be updated or not
   * 
   * @return Whether the breadcrumb should be updated or not
   */
  public boolean isForceUpdate() {
    return forceUpdate;
  }
  
  /**
   * Returns the cursor value
   * 
   * @return The cursor value
   */
  public int getCursor() {
    return cursor;
  }
}
