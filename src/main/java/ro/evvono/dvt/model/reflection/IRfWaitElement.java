/*
 * Named wait element exposing its kind as one of three int constants, its expression, and fork or
 * order flags.
 */
package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

public interface IRfWaitElement extends IRfNamedElement {

  static final int WAIT = 0;

  static final int WAIT_FORK = 1;

  static final int WAIT_ORDER = 2;

  boolean isWaitFork();

  boolean isWaitOrder();

  int getKind();

  IHidObject getExpression();

}
