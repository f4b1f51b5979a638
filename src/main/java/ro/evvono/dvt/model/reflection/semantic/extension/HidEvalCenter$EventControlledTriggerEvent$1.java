/*
 * Evaluation body that fires an event. It triggers the event's value holder, then finds the
 * factory's unique id for the underlying holder. It reports a change from ZERO to ONE for that id
 * to the guardian and schedules the threads waiting on that id in the Active region. How the id is
 * found depends on the trigger side: a non-hid trigger is resolved by evaluating its parent hid,
 * while a hid trigger uses the stored value.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.VlogBitVector;

class HidEvalCenter$EventControlledTriggerEvent$1 implements XUtils.IXEvaluateBody {
  final HidEvalCenter.EventControlledTriggerEvent event;
  private final ELParamValueScope value;
  private final IHidObject triggerSide;
  private final HidOperator original;

  HidEvalCenter$EventControlledTriggerEvent$1(HidEvalCenter.EventControlledTriggerEvent event, ELParamValueScope value, IHidObject triggerSide, HidOperator original) {
    this.event = event;
    this.value = value;
    this.triggerSide = triggerSide;
    this.original = original;
  }

  public ELParamValueScope evaluateBody(HidOperator thisOperator, IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian)
  {
    // The stored scope's value must be an event value holder, or this cast throws
    // ClassCastException.
    XValueHolder.XEventValueHolder valueHolder = (XValueHolder.XEventValueHolder) this.value.value;
    valueHolder.trigger();

    Hid hid = XUtils.getParentHid(this.triggerSide);
    XValueHolderFactory factory = guardian.getFactory();
    // The starting -1 is always overwritten, since both branches below assign the id.
    int uniqueId = -1;
    IELParamValue origHolder;
    // For a non-hid trigger the parent hid is evaluated afresh and its original holder is used;
    // otherwise the original of the stored value is used.
    if (!HidUtils.isHid(this.triggerSide)) {
      ELParamValueScope tmpValue = ELUtils.evaluate(hid, evaluator, null, guardian);
      origHolder = XUtils.getOriginal(tmpValue.value, true);
      uniqueId = factory.getUniqueId(origHolder, false);
    } else {
      origHolder = XUtils.getOriginal(this.value.value, true);
      uniqueId = factory.getUniqueId(origHolder, false);
    }

    // The change is always reported as ZERO to ONE, whatever the holder held before, using the
    // evaluator resolved for the parent hid.
    guardian.callbackValueChanged(uniqueId, this.event, XUtils.getEvaluator(hid, evaluator), ELParamValues.ParamValueNumber.of(VlogBitVector.ZERO), ELParamValues.ParamValueNumber.of(VlogBitVector.ONE));
    // Waiting threads are scheduled only after the change callback, and always into the Active
    // region.
    factory.scheduleWaitingThreads(uniqueId, XSimRegion.XRegionKind.Active);

    return ELParamValueScope.IMPLICIT_RESULT;
  }

  public int getUsageIndex() {
    return this.original.getUsageIndex();
  }
}
