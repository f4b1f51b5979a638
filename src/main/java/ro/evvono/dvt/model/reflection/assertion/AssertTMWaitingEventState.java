/*
 * A state in which the assertion waits on an event. createWaitingEventState asks the model's HID
 * builders for a pair of operators built from the event control. It passes the trigger operator to
 * consumeTriggerEvent, then builds a state whose HID object is the waiting operator and which
 * keeps the trigger operator for getTriggerStatement.
 */
package ro.evvono.dvt.model.reflection.assertion;

import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.utils.Pair;

public class AssertTMWaitingEventState
    extends AssertTMState {

  private final HidOperator triggerStatement;

  public static AssertTMWaitingEventState createWaitingEventState(HidOperator eventControl,
                                                                  AssertTM assertTM,
                                                                  IHidEvaluator evaluator) {
    Pair<HidOperator, HidOperator> xBuildEvents =
        assertTM.hidBuilders
            .xBuildEvents(assertTM.getAssertElement().getName(),
                          eventControl,
                          evaluator);

    // A null pair is reported as an IllegalStateException with no message.
    if (xBuildEvents == null) {
      throw new IllegalStateException();
    }
    // The first element is the trigger and the second is the waiting operator. The trigger is
    // passed to consumeTriggerEvent before the state is built.
    HidOperator triggerStatement = xBuildEvents.first();
    HidOperator waitTriggerStatement = xBuildEvents.second();

    assertTM.consumeTriggerEvent(eventControl, triggerStatement, evaluator);
    return new AssertTMWaitingEventState(waitTriggerStatement, triggerStatement,
                                         assertTM);
  }


  private AssertTMWaitingEventState(HidOperator waitingTriggerStatement,
                                    HidOperator triggerStatement,
                                    AssertTM assertTM) {
    super(AssertStateKind.WAITING_EVENT, waitingTriggerStatement, assertTM);
    this.triggerStatement = triggerStatement;
  }

  public HidOperator getTriggerStatement() {
    return triggerStatement;
  }

}
