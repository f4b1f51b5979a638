/*
 * A breadcrumb item whose expand block is an FSBreadcrumbItemDropDown, which lets its methods cast
 * fExpandBlock to that type. Showing all children first puts an "Updating..." dummy row into the
 * dropdown. Tooltip changes and arrow refreshes are copied to the dropdown, so it shows the same
 * text as the item.
 */
package ro.evvono.dvt.ui.editor.fsbreadcrumb;

import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.breadcrumb.SlimBreadcrumbItem;

public class FSBreadcrumbItem extends SlimBreadcrumbItem
{
  public FSBreadcrumbItem(AbstractBreadcrumbViewer parent, Composite container)
  {
    super(parent, container);
    // Assigned after the super call; the casts below rely on this type.
    fExpandBlock = new FSBreadcrumbItemDropDown(this, fContainer);
  }

  public void showAllDropdownChildren()
  {
    if (fExpandBlock == null)
    {
      return;
    }

    // show a placeholder entry while all children are loaded
    FSBCResourceWrapper dummyItem = FSBreadcrumbUtils.createDummyItem("Updating...");
    ((FSBreadcrumbItemDropDown) fExpandBlock).setDummyInput(dummyItem);
    ((FSBreadcrumbItemDropDown) fExpandBlock).showAllChildren();
  }

  @Override
  public void setToolTip(String text)
  {
    super.setToolTip(text);
    if (fExpandBlock == null)
    {
      return;
    }
    ((FSBreadcrumbItemDropDown) fExpandBlock).setTooltip(text);
  }

  @Override
  protected void refreshArrow()
  {
    super.refreshArrow();
    if (fExpandBlock == null)
    {
      return;
    }
    // Recomputes the text from the tooltip label provider for the item's current data.
    String tooltip = fToolTipLabelProvider.getText(getData());
    ((FSBreadcrumbItemDropDown) fExpandBlock).setTooltip(tooltip);
  }
}
