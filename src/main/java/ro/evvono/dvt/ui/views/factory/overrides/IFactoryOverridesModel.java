package ro.evvono.dvt.ui.views.factory.overrides;

import java.util.List;

import ro.evvono.dvt.ui.views.lazy.tree.IModel;

/**
 * Contract for the models of the factory overrides view.
 */
public interface IFactoryOverridesModel extends IModel {

  /**
   * @return true if the interpreter has failed
   */
  boolean hasInterpreterFailed();

  /**
   * Sets just the state of the model.
   * 
   * @param isInterpreterProcessFailed true if the interpreter has failed
   */
  void setHasInterpreterFailed(boolean isInterpreterProcessFailed);

  /**
   * returns the tree elements for the given root.
   * 
   * @param root tree root
   * @return -
   */
  List<Object> getTreeElementsForRoot(Object root);

  /**
   * @return true if there are elements that are filtered
   */
  boolean hasFactoryOverridesFilteredElements();

  /**
   *
   * @return true if the model is empty
   */
  boolean isEmpty();
}
