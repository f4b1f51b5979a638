/*
 * An edge of the assertion transition model. It holds an optional operator, a previous state and a
 * fail state fixed at construction, and a next state that is set afterwards. The next state can be
 * assigned only once: addNextState accepts the same state again as a no-op and throws
 * IllegalStateException for a different one. getOperatorText gives the label used when printing,
 * and getNextStates exposes both outgoing targets.
 */
package ro.evvono.dvt.model.reflection.assertion;

import java.util.Arrays;
import java.util.Collection;

import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * The transition holds:
 * <ul>
 *  <li>the operator, may be NULL</li>
 *  <li>the previous state</li>
 *  <li>the next state</li>
 *  <li>the fail state</li>
 * </ul>
 *
 */
public class AssertTMTransition {

  private static final String TRANSITION = " ---> ";
  protected final IHidOperator operator;
  protected final IAssertTMState prevState;
  protected final IAssertTMState failState;

  /**
   * Not final because addNextState sets it after construction. It stays null until then.
   */
  protected IAssertTMState nextState;

  public AssertTMTransition(IHidOperator operator,
                            IAssertTMState prevState,
                            IAssertTMState failState) {
    this.operator = operator;
    this.prevState = prevState;
    this.failState = failState;
  }


  public void addNextState(IAssertTMState nextState) {
    // A different next state already in place is rejected, and the message names the previous
    // state.
    if (this.nextState != null && this.nextState != nextState) {
      throw new IllegalStateException(
          DVTStringUtil.appendString("Overriding next state of transition ",
                                     "starting from '", prevState,
                                     "'. Fail to create assertion model"));
    }

    if (this.nextState == null) {
      this.nextState = nextState;
    } else if (this.nextState == nextState) {
      return;
    } else {
      throw new IllegalStateException(
          DVTStringUtil.appendString("Fail to add next state ", nextState.toString(),
                                     " in binary transition '",
                                     HidUtils.toNiceString(operator),
                                     "'"));
    }
  }

  public IAssertTMState getNextState() {
    return nextState;
  }

  public String getOperatorText() {
    // Implication and binary operators print their own text padded with spaces. Any other
    // operator, or none, prints the plain arrow.
    if (operator != null &&
        (operator.isAssertImplication() || operator.isAssertBinary())) {
      return new StringBuilder(" ").append(operator.getOperatorText()).append(" ").toString();
    }
    return TRANSITION;
  }

  public Collection<IAssertTMState> getNextStates() {
    // Returns a fixed-size list of exactly two entries, next state first and then fail state.
    // Either entry may be null.
    return Arrays.asList(new IAssertTMState[]{nextState, failState});
  }

  public IHidOperator getOperator() {
    return operator;
  }

  public IAssertTMState getFailState() {
    return failState;
  }

}
