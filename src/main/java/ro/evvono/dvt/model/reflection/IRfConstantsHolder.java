package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.elaboration.core.ELManager;

/**
 * Represents an element that may contain definitions for declared items
 * 
 *
 */
public interface IRfConstantsHolder extends IRfNamedElement
{
  /**
   * Initialize the scope for constants elaboration
   */
  default void elaborateConstants(ELManager elabManager)
  {
    // Does nothing by default. Holders without constants need no elaboration setup.
    return;
  }
}
