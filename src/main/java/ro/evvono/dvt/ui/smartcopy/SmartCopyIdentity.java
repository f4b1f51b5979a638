/*
 * Immutable pairing of a smart-copy operation with a language kind; both final fields are set only
 * by the constructor.
 */
package ro.evvono.dvt.ui.smartcopy;

import ro.evvono.dvt.LanguageKind;

public class SmartCopyIdentity {
  public final ISmartCopyConstants.SmartCopyOperation operation;
  public final LanguageKind lang;
  
  public SmartCopyIdentity(ISmartCopyConstants.SmartCopyOperation operation, LanguageKind lang) {
    this.operation = operation;
    this.lang = lang;
  }
}
