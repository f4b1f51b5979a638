/*
 * Holds the values of one method call scope. Lookups of fields declared as ref, and all direct
 * lookups, pass their value through XUtils.refValueUpdate. Direct lookups that miss locally fall
 * back to the static holder of the same associated type. execute hands predefined methods to an
 * enclosing array, mailbox or semaphore holder. getResultValue chooses what the call yields from
 * the kind of method: constructor, void, or a value stored under the method's own name.
 * getInstanceScope and prepareHotSwap work on the enclosing chain and the local entries.
 */
package ro.evvono.dvt.interpreter;

import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * {@link XValueHolder} connected to a concrete method call.
 *
 */

public class XMethodValueHolder extends XValueHolder {

  public XMethodValueHolder(XValueHolderFactory factory, XNamedElement xAssociatedType, IELParamValue enclosing, XInstValueHolder instanceScope,
      boolean isStaticHolder) {
    super(factory, xAssociatedType, enclosing, instanceScope, isStaticHolder, false);
  }

  @Override
  public ELParamValueScope getValueImpl(final String name, final IRfNamedElement element, boolean isSuperAccess, boolean isMethod,
      boolean isDeclareMissingVariable, IHidEvaluationGuardian guardian) {
    ELParamValueScope result = super.getValueImpl(name, element, isSuperAccess, isMethod, isDeclareMissingVariable, guardian);
    // After the inherited lookup, a ref field's value is rewrapped through XUtils.refValueUpdate
    // while its scope from the original result is kept; other elements, including a null element,
    // return the base result unchanged.
    if (element instanceof IRfFieldElement && ((IRfFieldElement) element).isRef()) {
      result = ELParamValueScope.of(XUtils.refValueUpdate(XUtils.getValue(result)), XUtils.getScope(result));
    }
    return result;
  }
  
  @Override
  public IELParamValue getValueDirectly(final String name) {
    // Local entries are tried first; only a non-static holder falls back to the static holder
    // created for the same associated type, so the static holder's own miss stays null instead of
    // recursing.
    IELParamValue result = values.getValue(name);
    if (result == null && !isStaticHolder()) {
      result = factory.createStaticValueHolder(xAssociatedType).getValueDirectly(name);
    }
    // A shadow holder is never handed out from a direct lookup; it raises
    // UnsupportedOperationException instead.
    if (result instanceof XShadowHolder) {
      throw new UnsupportedOperationException();
    }
    return XUtils.refValueUpdate(result);
  }
  
  /**
   * Executes the predefined methods of array, mailbox and semaphore holders.
   */

  public IELParamValue execute(IHidOperator hidObject, IHidEvaluator argumentsEvaluator,
      Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> specifiedArgumentValues) {

    // Checks run in the order array, mailbox, semaphore, and the first match handles the call with
    // this holder passed as the call scope; a null or other enclosing value yields null.
    if (enclosing instanceof XArrayValueHolder) {
      return ((XArrayValueHolder) enclosing).executePredefinedMethod(hidObject, this, argumentsEvaluator, specifiedArgumentValues);
    }
    if (enclosing instanceof XMailboxValueHolder) {
      return ((XMailboxValueHolder) enclosing).executePredefinedMethod(hidObject, this, argumentsEvaluator, specifiedArgumentValues);
    }
    if (enclosing instanceof XSemaphoreValueHolder) {
      return ((XSemaphoreValueHolder) enclosing).executePredefinedMethod(hidObject, this, argumentsEvaluator, specifiedArgumentValues);
    }
    return null;
  }

  public IRfMethodElement getMethodElement() {
    // The cast throws ClassCastException when the associated element is not a method.
    return (IRfMethodElement) getNamedElement();
  }

  /**
   * Empty hook that runs after a call; subclasses may override it.
   */
  public void postExecute(IHidEvaluator argumentsEvaluator) {
  }

  /**
   * @return object representing result of the modeled function
   */
  @Override
  public IELParamValue getResultValue() {
    final IRfNamedElement namedElement = xAssociatedType.getNamedElement();
    // Reads the element of xAssociatedType, so a holder bound to a non-method yields
    // UNDEFINED_VALUE rather than failing.
    if (!(namedElement instanceof IRfMethodElement)) {
      return IELParamValue.UNDEFINED_VALUE;
    }
    if (((IRfMethodElement) namedElement).isConstructor()) {
      // A constructor call yields the enclosing holder, meaning the object being built, not a
      // stored value.
      return enclosing;
    }
    if (namedElement.isVoid()) {
      return IELParamValue.IMPLICIT_RESULT;
    }
    final String name = namedElement.getName();
    // The return value is read as a variable named after the method, with the
    // declare-missing-variable flag set so an unassigned result is not treated as a missing name.
    final ELParamValueScope value = getValueImpl(name, null, false, false, true, null);
    return XUtils.getValue(value);
  }

  public BitVectorContext getArgumentContext(final IRfFieldElement formalArgument, IHidObject argValueObject) {
    // The actual argument is looked up under the formal parameter's name in this call scope; an
    // unsuccessful evaluation gives a null context.
    final ELParamValueScope argValue = getValueImpl(formalArgument.getName(), null, false, false, true, null);
    if (ELUtils.isUnsuccessfulEval(argValue)) {
      return null;
    }
    // A null lookup result is passed on as a null value rather than dereferenced.
    final BitVectorContext argContext = XValueHolderFactory.getRightOpContext(argValue == null ? null : argValue.value, argValueObject, null, factory);
    return argContext;
  }

  public boolean isNoContextArgs() {
    // Fixed at false here; subclasses may override it.
    return false;
  }

  @Override
  public XInstValueHolder getInstanceScope() {
    // Resolved through the enclosing chain: it returns an instance holder directly, asks an
    // enclosing value holder recursively, and returns null for anything else.
    if (enclosing instanceof XInstValueHolder) {
      return (XInstValueHolder) enclosing;
    }
    if (enclosing instanceof XValueHolder) {
      return ((XValueHolder) enclosing).getInstanceScope();
    }
    return null;
  }

  @Override
  public void prepareHotSwap() {
    // Local call entries are dropped before the inherited preparation so values from the previous
    // code do not survive the swap.
    final Map<String, IELParamValue> entries = values.getEntries();
    if (entries != null) {
      entries.clear();
    }
    super.prepareHotSwap();
  }
}
