/*
 * A shared view of a transition-model state: its kind, HID object and owning model, plus
 * qualifiers passed as long bit values.
 */
package ro.evvono.dvt.model.reflection.assertion;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

public interface IAssertTMState {

  AssertStateKind getKind();

  /**
   * @return the transition element
   */
  IHidObject getHidObject();

  void addQualifer(long qualifier);

  boolean hasQualifier(long qualifier);

  AssertTM getAssertTM();
}
