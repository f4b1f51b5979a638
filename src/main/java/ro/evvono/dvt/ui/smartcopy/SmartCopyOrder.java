/*
 * Immutable record of one copy order: the placeholder where the copy was taken, the scope element
 * copied, and its language.
 */
package ro.evvono.dvt.ui.smartcopy;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfScopeElement;

public class SmartCopyOrder {
  public final SmartCopyPlaceHolder placeholder;
  public final IRfScopeElement scope;
  public final LanguageKind lang;

  public SmartCopyOrder(SmartCopyPlaceHolder placeholder, IRfScopeElement scope, LanguageKind lang) {
    this.placeholder = placeholder;
    this.scope = scope;
    this.lang = lang;
  }
}
