package ro.evvono.dvt.ui.views.semantic;

import ro.evvono.dvt.ui.views.IDVTViewContributor;

/**
 * Interface that should be implemented for the contribution to the hid holder
 * view.
 */
public interface IHHViewContributor extends IDVTViewContributor {

  /**
   * Constructs a new input for the contributor (if the contributor can provide
   * the needed information).
   * 
   * @return {@link HHViewInput}
   */
  HHViewInput getInput(HHViewInputConfigurator configurator);

  /**
   * Opens the view for the element under the editor cursor.
   */
  void openViewForElementAtCursor();
}
