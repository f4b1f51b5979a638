package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.elaboration.model.ELParamValues;

public interface IRfSpecializedTypeElement extends IRfTypeElement, IRfConstantsHolderElement {

  /**
   * The unspecialized element this type was made from.
   */
  IRfNamedElement getGenericElement();

  /**
   * Gives the constants values of an inner element starting from namedScope.
   *
   * @param namedScope
   */
  @NotNull
  ELParamValues getInnerScopeElabConstantValues(IRfInnerConstantsHolderElement namedScope);
}
