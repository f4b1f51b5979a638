/*
 * Declares the hooks a contributor supplies to an XValueHolderFactory: building custom method
 * value holders, executing method calls from an argument map under a guardian, clearing its cache
 * and terminating, preparing for the start and end of simulation, and processing config-DB set and
 * get statements on an XThread. The factory link is read through getFactory and replaced through
 * setFactory. The default methods at the end either do nothing or return null, so an implementer
 * needs to override only the ones it supports.
 */
package ro.evvono.dvt.interpreter;

import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.dpi.IXSystemCFactory;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;

/**
 * Interface used for defining a custom XValueHolderFactory contribution.
 */
public interface IXValueHolderFactoryContributor {

  public XValueHolderFactory getFactory();

  public XValueHolder createContributorCustomMethodValueHolder(XNamedElement name, IELParamValue value, XInstValueHolder parent, boolean isDeclarationPhase);

  public IELParamValue executeMethodCall(IHidObject statement, IRfMethodElement target, IHidEvaluator thisObject,
      IHidEvaluator parentScopeObject, IHidEvaluator callerObject, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentValues, IHidEvaluationGuardian guardian);

  public void clearContributorCache();

  public void terminateContributor();

  public void prepareContributorBeginSimulation();

  public void prepareContributorEndSimulation();

  public boolean isVlogSystemCallExecuted(String method);

  public boolean xvhIsMethodCallTrackingEnabled();

  public void xvhStartMethodCall(IHidEvaluator rootEvaluator, IRfMethodElement rootCalledMethod, MethodCall actualMethodCall, boolean isParamAssignTime);

  public void xInternalProcessXVMConfigDBSet(HidEvalCenter.MethodCallStatement statement, XThread thread);

  /**
   * Unlike the set variant, the get variant also takes flushAssociatedSet, a flag handed through
   * to the implementer with the statement and thread.
   */
  public void xInternalProcessXVMConfigDBGet(HidEvalCenter.MethodCallStatement statement, XThread thread, boolean flushAssociatedSet);

  public void xvhEndMethodCall();

  public void setFactory(XValueHolderFactory newFactory);

  default void flushWriterVCD() {};

  /**
   * The default returns null and so produces no inside operator; an implementer that supports one
   * overrides this.
   */
  default HidOperator createInsideOperator(IHidObject expression, IHidObject insideRange) {
    return null;
  };

  default HidOperator transformEdgeControl(HidOperator eventControl, IHidObject statement, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
    return null;
  };

  default IXModel getXModel() {
    return null;
  };

  default void triggerVPICallbackEvents(int currentTime) {};

  default IXSampledValueFactory getSampledValueFactory() {
    return null;
  };

  default Set<Class<? extends IRfNamedElement>> getPropertySequenceScopes() {
    return null;
  }

  default IXSystemCFactory getSystemCFactory() {
    return null;
  }

  default HidAccess createSelectHidAccess(IHidObject parentScope, int width, int lowerBound, boolean isArrayIndex) {
    return null;
  }

  /**
   * This overload takes an int i in place of the parent scope and an id in place of the lower
   * bound; its default also returns null.
   */
  default HidAccess createSelectHidAccess(int i, int width, int id, boolean isArrayIndex) {
    return null;
  }

}
