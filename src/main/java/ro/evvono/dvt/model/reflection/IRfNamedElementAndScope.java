package ro.evvono.dvt.model.reflection;

import java.util.Deque;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;

public interface IRfNamedElementAndScope {
	IRfNamedElement getIRfNamedElement();
	<T extends IRfScopeElement> IRfScopeElement getScope();
	LanguageKind getLanguageKind();
	Deque<? extends IRfNamedElementAndScope> getElementAndScopeStack();

  // hierarchical hid, used at multi-scope hierarchical outputs
  default Hid getHid() {
    // The default null means no hierarchical HID is attached.
    return null;
  }

  default Hid getOriginalHid() {
    return null;
  }

  /** @return the current specialized scope where the search went */
  default IRfScopeElement getAssocScope() {
    return null;
  }

  /** Represents the current {@link HidOperator member operator} in HID's chain */
  default HidOperator getHidContext() {
    return null;
  }

}
