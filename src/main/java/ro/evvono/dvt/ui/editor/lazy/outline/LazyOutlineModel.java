package ro.evvono.dvt.ui.editor.lazy.outline;

import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * The view model for retrieving the tree paths for this lazy tree. Tree paths
 * in this model are identified by the processed representation of elements.
 * <p>
 * The use of a LazyTree also implies that a dummy TOP path is used to access
 * the element at root level.
 * <p>
 * The model relies on caching.
 */
public class LazyOutlineModel implements ILazyOutlineModel {

  /** The cache holding the computed children of the tree paths. */
  private LazyOutlineCache cache;

  /**
   * The reference to the outline. Used to access the pattern analyzer for
   * filtering.
   */
  private IRfFilterableTreeAccessor outlineView;

  /**
   * Default constructor which initializes a model with the provider instance and
   * the outline view.
   */
  public LazyOutlineModel(AbstractLazyOutlineProvider provider, IRfFilterableTreeAccessor view) {
    // The cache keeps a reference back to this model so it can check children during preference
    // filtering.
    cache = new LazyOutlineCache(this, provider);
    outlineView = view;
  }

  @Override
  public List<TreePath> getChildren(TreePath segments, int childStartIndex, int endIndex, IProgressMonitor monitor) {
    if (segments == null) {
      return null;
    }
    return cache.get(segments, outlineView, monitor, childStartIndex, endIndex);
  }

  @Override
  public Boolean hasChildren(TreePath pth, IProgressMonitor monitor) {
    if (pth == null) {
      return false;
    }
    // Checking isPossibleOutlineParent first avoids computing children for elements that can never
    // have any. The cast assumes every other path holds an IRfDefElement.
    if ((pth != null) && (pth != TreePath.TOP_DUMMY_TREE_PATH)
        && !cache.provider.isPossibleOutlineParent(((IRfDefElement) pth.getElement()))) {
      return false;
    }
    // Requesting only the first child is enough, but the cache still computes and stores the whole
    // list.
    List<TreePath> children = getChildren(pth, 0, 1, monitor);
    if ((children == null) || children.isEmpty()) {
      return false;
    }
    return true;
  }

  @Override
  public TreePath getLastChild(TreePath path, IProgressMonitor monitor) {
    List<TreePath> children = getChildren(path, 0, Integer.MAX_VALUE, monitor);
    if ((children == null) || children.isEmpty()) {
      return null;
    }
    return children.get(children.size() - 1);
  }

  @Override
  public TreePath getEndTreePath(TreePath path, IProgressMonitor monitor) {
    TreePath currentPath = path;

    if (!hasChildren(currentPath, monitor)) {
      return currentPath;
    }

    List<TreePath> children = getChildren(currentPath, 0, Integer.MAX_VALUE, monitor);

    if ((children == null) || children.isEmpty()) {
      return currentPath;
    }

    while (hasChildren(currentPath, monitor) && (children != null) && !children.isEmpty()) {
      currentPath = children.get(children.size() - 1);
      children = getChildren(currentPath, 0, Integer.MAX_VALUE, monitor);
    }

    return currentPath;
  }

  @Override
  public void clearCache() {
    cache.clear();
  }

  /**
   * Gets the internal cache.
   *
   * @return the internal cache
   */
  public LazyOutlineCache getCache() {
    return cache;
  }

  @Override
  public void clean() {
    // After clean, getChildren and hasChildren would fail, but the remaining accessors return
    // defaults because they check for null.
    cache.clean();
    cache = null;
  }

  @Override
  public void resetModel(IProgressMonitor monitor) {
    if (cache != null) {
      // Guarded because clean may already have discarded the cache.
      clearCache();
    }
  }

  @Override
  public Comparator<TreePath> getComparator() {
    if (cache == null) {
      return null;
    }
    return cache.getComparator();
  }

  @Override
  public boolean hasContentFilteredElements() {
    if (cache == null) {
      return false;
    }
    return cache.hasContentFilteredElements();
  }

  @Override
  public boolean hasSearchedElementContentFiltered() {
    if (cache == null) {
      return false;
    }
    return cache.hasSearchedElementContentFiltered();
  }

  @Override
  public boolean hasSearchedElementPreferenceFiltered() {
    if (cache == null) {
      return false;
    }
    return cache.hasSearchedElementPreferenceFiltered();
  }

  @Override
  public boolean hasPreferenceFilteredElements() {
    if (cache == null) {
      return false;
    }
    return cache.hasPreferenceFilteredElements();
  }
}
