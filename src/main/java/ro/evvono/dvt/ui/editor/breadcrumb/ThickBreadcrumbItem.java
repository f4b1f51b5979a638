package ro.evvono.dvt.ui.editor.breadcrumb;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

/**
 * Breadcrumb item class used for thick breadcrumbs
 */
public class ThickBreadcrumbItem extends AbstractBreadcrumbItem {

  /**
   * Constructs the breadcrumb item
   *
   * @param viewer the viewer that owns this item
   * @param parent the parent for this item
   */
  public ThickBreadcrumbItem(final AbstractBreadcrumbViewer viewer, final Composite parent) {
    super(viewer, parent);

    // The details block is created after super so it can be added to fContainer, which the
    // superclass sets up.
    fDetailsBlock = new ThickBreadcrumbItemDetails(this, fContainer);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  void refresh() {
    super.refresh();

    final Object data = getData();
    // An item without data has no image to show, so the image step is skipped.
    if (data == null) {
      return;
    }

    Image image = fLabelProvider.getImage(data);
    ((ThickBreadcrumbItemDetails) fDetailsBlock).setImage(image);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);

    // The instanceof check guards the cast; other expand block types only get the superclass
    // behaviour.
    if (fExpandBlock instanceof ThickBreadcrumbItemDropdown) {
      ((ThickBreadcrumbItemDropdown) fExpandBlock).setActionEnabled(enabled);
    }
  }

  /**
   * Returns the array of listeners of selected type of the details block. Intended for tests.
   *
   * @param type event type
   * @return listeners
   */
  public Listener[] testGetListeners(final int type) {
    // The cast relies on the constructor always creating a ThickBreadcrumbItemDetails.
    return ((ThickBreadcrumbItemDetails) fDetailsBlock).testGetListeners(type);
  }

}
