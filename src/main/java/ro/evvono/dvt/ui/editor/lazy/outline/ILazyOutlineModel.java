package ro.evvono.dvt.ui.editor.lazy.outline;

import java.util.Comparator;

import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/** The interface implemented by all lazy outline models. */
public interface ILazyOutlineModel extends IModel {

  /**
   * Gets a tree path comparator, for sorting the tree items.
   *
   * @return a comparator
   */
  Comparator<TreePath> getComparator();

  /** Cleans the model instance. */
  default void clean() {}

  /** Clears all the internal caches. */
  default void clearCache() {}

  /**
   * Checks if the code document has preference filtered elements.
   *
   * @return <code>true</code> if the code document has elements that were
   *         preference filtered, <code>false</code> otherwise
   */
  default boolean hasPreferenceFilteredElements() {
    // The default answers suit models that do no filtering, such as the AST model.
    return false;
  }

  /**
   * Checks if the code document has (GUI) content filtered elements.
   *
   * @return <code>true</code> if the code document has elements that were content
   *         filtered using the view filters, <code>false</code> otherwise
   */
  default boolean hasContentFilteredElements() {
    return false;
  }

  /**
   * Checks if the searched element in view is filtered by content.
   *
   * @return <code>true</code> if the searched element in view is filtered by
   *         content, <code>false</code> otherwise
   */
  default boolean hasSearchedElementContentFiltered() {
    return false;
  }

  /**
   * Checks if the searched element in view is filtered by preference.
   *
   * @return <code>true</code> if the searched element in view is filtered by
   *         preference, <code>false</code> otherwise
   */
  default boolean hasSearchedElementPreferenceFiltered() {
    return false;
  }

  /**
   * Model-level cache clearing is routed to clearCache, so implementations only need to override
   * clearCache.
   */
  @Override
  default void clearModelCaches() {
    clearCache();
  }
}
