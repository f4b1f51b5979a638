package ro.evvono.dvt.ui.refactor.add;

import java.util.Set;

import ro.evvono.dvt.ui.refactor.connect.RefactorInputWrapper;
import ro.evvono.dvt.ui.refactor.designelement.IRefactorDesignElementAlgorithm;

/**
 * A interface for adding the possibility of an external creation of all changes
 */
public interface IRefactorAddAlgorithm extends IRefactorDesignElementAlgorithm
{
  /**
   * Returns all changes done.
   * @return
   */
  Set<RefactorInputWrapper> computeChangeWrappers();
  
  /**
   * Used for validation of the input support defined.
   * @param changeWrappers
   * @return
   */
  String validateWrappers(Set<RefactorInputWrapper> changeWrappers);
}
