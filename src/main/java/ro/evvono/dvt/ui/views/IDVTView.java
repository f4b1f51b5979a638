/*
 * Tree views add two things here: refreshing the selection for a resource, and updating labels
 * through the view's expandable content provider.
 */
package ro.evvono.dvt.ui.views;

import java.util.EnumSet;

import org.eclipse.core.resources.IResource;

public interface IDVTView extends IDVTViewCommon {
  void refreshSelection(IResource file);

  default void updateLabels(EnumSet<TreeViewContentProvider.LabelUpdateKind> labelUpdateKind) {
    TreeViewContentProvider lazyContentProvider = getExpandableContentProvider();
    // A view without a content provider skips the label update silently.
    if (lazyContentProvider == null)
      return;

    lazyContentProvider.updateAllLabels(labelUpdateKind);
  }

  TreeViewContentProvider getExpandableContentProvider();
}
