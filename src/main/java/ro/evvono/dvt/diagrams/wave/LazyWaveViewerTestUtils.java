/*
 * Base class for test helpers over a lazy-tree view of the waveform viewer. It returns the wrapped
 * view, offers no tree selection and no objection, and leaves it to subclasses to decide when the
 * view may be read.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;

public abstract class LazyWaveViewerTestUtils implements ILazyTreeTestUtils
{
  protected final DVTLazyView lazyView;
  protected LazyWaveViewerTestUtils(DVTLazyView lazyView)
  {
    this.lazyView = lazyView;
  }

  @Override
  public IDVTLazyView getLazyView()
  {
    return lazyView;
  }

  @Override
  public boolean selectInLazyTree(String selectedItem, int doubleClickEvents)
  {
    return false;
  }

  @Override
  public Objection getObjection()
  {
    return null;
  }

  /**
   * Returns null when the subclass reports the view invalid, an empty list when the tree has no
   * content, and otherwise a new list holding the tree's current entries.
   */
  public List<TreePath> getVisibleContent() {
    if (!isLazyViewValid())
    {
      //Can't do much
      return null;
    }

    LazyTree lazyTree = lazyView.getLazyTree();
    return lazyTree.getViewContent() != null ? new ArrayList<>(lazyTree.getViewContent()) : Collections.emptyList();
  }

  protected abstract boolean isLazyViewValid();

}
