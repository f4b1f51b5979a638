/*
 * Models one coverage transition as an ordered sequence of element matchers and tracks, value by
 * value, whether sampled values walk through the whole sequence. Each add method appends one
 * matcher and increments transitionsSize, which addSampledValue compares with
 * currentTransitionIndex to detect the end of the sequence. Repetition matchers keep a counter
 * that resetTransitions clears, so the index and the counters are state carried between sampling
 * calls. splitTransition expands matchers that stand for several values into the cross product of
 * single-value transitions, using the copy constructor so each result owns its own repetition
 * counters.
 */
package ro.evvono.dvt.interpreter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * This class contains the set of states that compose this FSM transition. It also offers API to add states to this transition.
 * Elements of a transition are represented by a state.
 */
public class XFSMTransition {

  /**
   * Contract for one position in a transition: isValueInElement is the primary match,
   * acceptAlternative is asked only when the following position rejected a value, and completed
   * decides whether the index may move forward. The defaults describe a stateless element that
   * never accepts alternatives, is done after one match, ends the transition when last, splits
   * into itself and is shared by copy instead of duplicated.
   */
  interface IXTransition {
    boolean isValueInElement(IELParamValue value);

    default boolean acceptAlternative(IELParamValue value) {
      return false;
    }

    default boolean completed() {
      return true;
    }

    default boolean canContinue() {
      return false;
    }

    default List<IXTransition> split() {
      return List.of(this);
    }

    default void resetTransition() {
    }

    default IXTransition copy() {
      return this;
    }
  }

  static class XTransitionElement implements IXTransition {
    protected IELParamValue value;

    public XTransitionElement(IELParamValue value) {
      this.value = value;
    }

    @Override
    public boolean isValueInElement(IELParamValue value) {
      // Exact match against one value, using IELParamValue equality rather than a numeric
      // comparison.
      return this.value.equals(value);
    }

    @Override
    public String toString() {
      return Long.toString(value.bigIntegerValue().longValue());
    }
  }

  /**
   * Matches when the sampled number is equal, by DVTNumber.eq, to any member of the set; an empty
   * set matches nothing.
   */
  static class XTransitionArray implements IXTransition {
    private Set<DVTNumber> values;

    public XTransitionArray(Set<DVTNumber> values) {
      this.values = values;
    }

    @Override
    public boolean isValueInElement(IELParamValue value) {
      for (DVTNumber number : values) {
        if (DVTNumber.eq(number, value.getDVTNumber())) {
          return true;
        }
      }
      return false;
    }

    @Override
    public String toString() {
      return DVTStringUtil.join(values.stream()
              .map(number -> number.bigIntegerValue().longValue())
              .collect(Collectors.toList()),",");
    }

    @Override
    public List<IXTransition> split() {
      // Each value becomes its own single-value array, so {1, 3} splits into {1} and {3}.
      List<IXTransition> states = new LinkedList<>();
      for (DVTNumber value : values) {
        states.add(new XTransitionArray(Set.of(value)));
      }
      return states;
    }
  }

  /**
   * Groups the ranges and the value set of one composed state; a value matches if any member
   * matches, and an empty member list matches nothing.
   */
  static class XComposedTransition implements IXTransition {
    private List<IXTransition> internalTransitions;

    public XComposedTransition(List<IXTransition> internalTransitions) {
      this.internalTransitions = internalTransitions;
    }

    @Override
    public boolean isValueInElement(IELParamValue value) {
      return internalTransitions
              .stream()
              .anyMatch(e -> e.isValueInElement(value));
    }

    @Override
    public String toString() {
      return new StringBuilder("{")
              .append(DVTStringUtil.join(internalTransitions.stream(),", "))
              .append("}")
              .toString();
    }

    @Override
    public List<IXTransition> split() {
      // Flattens the members' splits in member order, so range [1 : 2] followed by array {5}
      // yields 1, 2 and 5 as separate elements.
      return internalTransitions
              .stream()
              .flatMap(e -> e.split().stream())
              .collect(Collectors.toList());
    }
  }

  static class XTransitionRange implements IXTransition {
    private DVTNumber startNumber;
    private DVTNumber endNumber;

    public XTransitionRange(IELParamValue startValue, IELParamValue endValue) {
      this.startNumber = startValue.getDVTNumber();
      this.endNumber = endValue.getDVTNumber();
    }

    @Override
    public boolean isValueInElement(IELParamValue value) {
      DVTNumber valueNumber = value.getDVTNumber();
      // Both bounds are inclusive: for [2 : 5], values 2 and 5 match and 6 does not.
      if (DVTNumber.gte(valueNumber, startNumber) && DVTNumber.gte(endNumber, valueNumber)) {
        return true;
      }
      return false;
    }

    @Override
    public String toString() {
      return new StringBuilder("[")
              .append(startNumber)
              .append(" : ")
              .append(endNumber)
              .append("]").toString();
    }

    @Override
    public List<IXTransition> split() {
      List<IXTransition> states = new LinkedList<>();
      // One single-value element per number that iterateRange produces between the two bounds.
      for (DVTNumber number : XCoverageUtils.INSTANCE.iterateRange(startNumber, endNumber)) {
        states.add(new XTransitionArray(Set.of(number)));
      }
      return states;
    }
  }

  /**
   * Consecutive repetition of one value: startNumber and endNumber bound how many times the value
   * must be seen, and counter records the hits since the last reset.
   */
  static class XTransitionRangeRepetition extends XTransitionElement {
    protected int startNumber;
    protected int endNumber;
    protected int counter;

    public XTransitionRangeRepetition(IELParamValue value, int startNumber, int endNumber) {
      super(value);
      this.startNumber = startNumber;
      this.endNumber = endNumber;
    }

    @Override
    public boolean isValueInElement(IELParamValue value) {
      if (!this.value.equals(value)) {
        return false;
      }
      // Counts every match, even past endNumber; completed then reports false once the count
      // leaves the range.
      counter++;
      return true;
    }

    @Override
    public boolean acceptAlternative(IELParamValue value) {
      if (!this.value.equals(value)) {
        return false;
      }
      // Used when the next element rejected the value: the repetition absorbs one more occurrence
      // only while below its upper bound, so [*2 : 3] at count 2 takes one more and at count 3
      // refuses.
      if (counter >= endNumber) {
        return false;
      }
      counter++;
      return true;
    }

    @Override
    public boolean completed() {
      if (counter >= startNumber && counter <= endNumber) {
        return true;
      }
      return false;
    }

    @Override
    public boolean canContinue() {
      // As the last element, a satisfied repetition keeps the transition open so further equal
      // values can report another hit.
      return completed();
    }

    @Override
    public void resetTransition() {
      counter = 0;
    }

    @Override
    public IXTransition copy() {
      // Fresh copy with counter zero, so copied or split transitions never share counts.
      return new XTransitionRangeRepetition(value, startNumber, endNumber);
    }

    @Override
    public String toString() {
      return new StringBuilder()
              .append(value.toString())
              .append(" ")
              .append("[* ")
              .append(startNumber)
              .append(" : ")
              .append(endNumber)
              .append("]")
              .toString();
    }
  }

  /**
   * Goto repetition: any other value is accepted without counting, the repeated value is counted
   * up to endNumber, and completion also needs the most recent sample to be the repeated value.
   */
  static class XTransitionGoToRepetition extends XTransitionRangeRepetition {
    private IELParamValue lastValue;

    public XTransitionGoToRepetition(IELParamValue value, int startNumber, int endNumber) {
      super(value, startNumber, endNumber);
    }

    @Override
    public boolean isValueInElement(IELParamValue value) {
      // Remembered for completed, which checks it against the repeated value.
      lastValue = value;
      if (this.value.equals(value)) {
        if (counter >= endNumber) {
          return false;
        }
        counter++;
      }
      return true;
    }

    @Override
    public IXTransition copy() {
      return new XTransitionGoToRepetition(value, startNumber, endNumber);
    }

    @Override
    public boolean acceptAlternative(IELParamValue value) {
      lastValue = value;
      // A fixed count such as [-> 2 : 2] cannot take extra occurrences after the next element
      // rejected a value.
      if (startNumber == endNumber) {
        return false;
      }
      if (this.value.equals(value)) {
        counter++;
      }
      // Non-matching values are accepted without counting; a matching one is counted first, so
      // with endNumber 3 and counter 3 another hit makes it 4 and is refused.
      if (counter <= endNumber) {
        return true;
      }
      return false;
    }

    @Override
    public boolean completed() {
      if (super.completed() && lastValue.equals(value)) {
        return true;
      }
      return false;
    }

    @Override
    public String toString() {
      return new StringBuilder()
              .append(value.toString())
              .append(" ")
              .append("[-> ")
              .append(startNumber)
              .append(" : ")
              .append(endNumber)
              .append("]")
              .toString();
    }
  }

  /**
   * Non-consecutive repetition: counts like goto repetition but always accepts alternatives and
   * completes on the count alone, whatever the last sampled value was.
   */
  static class XTransitionNonConsecutiveRepetition extends XTransitionGoToRepetition {
    public XTransitionNonConsecutiveRepetition(IELParamValue value, int startNumber, int endNumber) {
      super(value, startNumber, endNumber);
    }

    @Override
    public boolean acceptAlternative(IELParamValue value) {
      return true;
    }

    @Override
    public IXTransition copy() {
      return new XTransitionNonConsecutiveRepetition(value, startNumber, endNumber);
    }

    @Override
    public boolean completed() {
      if (counter >= startNumber && counter <= endNumber) {
        return true;
      }
      return false;
    }

    @Override
    public String toString() {
      return new StringBuilder()
              .append(value.toString())
              .append(" ")
              .append("[= ")
              .append(startNumber)
              .append(" : ")
              .append(endNumber)
              .append("]")
              .toString();
    }
  }

  /**
   * Ordered matchers of the transition; the element at index i must be completed before index i +
   * 1 is tried.
   */
  private List<IXTransition> transitionElements = new ArrayList<>();

  /**
   * Number of appended elements; every add path increments it together with the list, and
   * addSampledValue treats reaching it as a completed transition.
   */
  private int transitionsSize;
  /**
   * Position of the element expected to match the next sample; starts at 0 and returns there on
   * every reset.
   */
  private int currentTransitionIndex;

  public XFSMTransition() {
  }

  /**
   * Copy constructor for creating unique transitions
   */
  public XFSMTransition(XFSMTransition fsmTransition) {
    // The list and its repetition elements are copied, so repetition counters are not shared
    // between copies.
    this.transitionElements = fsmTransition.transitionElements.stream()
            .map(IXTransition::copy)
            .collect(Collectors.toCollection(ArrayList::new));
    // currentTransitionIndex is not copied, so a copy starts matching from its first element.
    this.transitionsSize = fsmTransition.transitionsSize;
  }

  /**
   * Generate a transition from a single value and add it to the transition elements list.
   */
  public void addTransitionSingleElement(IELParamValue value) {
    transitionElements.add(new XTransitionElement(value));
    transitionsSize++;
  }

  /**
   * Generate a transition from a set of states and ranges and add it to the transition elements list.
   */
  public void addComposedTransition(Set<IELParamValue> stateValues, Map<IELParamValue, IELParamValue> stateRanges) {
    // Every range becomes its own range element and all single values are merged into one array
    // element, so values {1, 4} with range 6 to 8 give two members.
    List<IXTransition> internalTransitions = new LinkedList<>();
    for (Map.Entry<IELParamValue, IELParamValue> entry : stateRanges.entrySet()) {
      internalTransitions.add(new XTransitionRange(entry.getKey(), entry.getValue()));
    }
    if (!stateValues.isEmpty()) {
      internalTransitions.add(new XTransitionArray(stateValues.stream()
              .map(e -> e.getDVTNumber())
              .collect(Collectors.toSet())));
    }
    // The composite counts as a single position whatever its member count.
    transitionsSize++;
    // A lone member is added directly instead of being wrapped.
    if (internalTransitions.size() == 1) {
      transitionElements.add(internalTransitions.get(0));
      return;
    }
    transitionElements.add(new XComposedTransition(internalTransitions));
  }

  public void addTransitionRange(IELParamValue startValue, IELParamValue endValue) {
    transitionElements.add(new XTransitionRange(startValue, endValue));
    transitionsSize++;
  }

  public void addTransitionRangeRepetition(IELParamValue value, IELParamValue startValue, IELParamValue endValue) {
    transitionElements.add(new XTransitionRangeRepetition(value, startValue.intValue(), endValue.intValue()));
    transitionsSize++;
  }

  public void addTransitionGoToRepetition(IELParamValue value, IELParamValue startValue, IELParamValue endValue) {
    transitionElements.add(new XTransitionGoToRepetition(value, startValue.intValue(), endValue.intValue()));
    transitionsSize++;
  }

  public void addTransitionNonConsecutiveRepetition(IELParamValue value, IELParamValue startValue, IELParamValue endValue) {
    transitionElements.add(new XTransitionNonConsecutiveRepetition(value, startValue.intValue(), endValue.intValue()));
    transitionsSize++;
  }

  public void resetTransitions() {
    currentTransitionIndex = 0;
    for (IXTransition transition : transitionElements) {
      transition.resetTransition();
    }
  }

  /**
   * Checks whether a sampled coverage value advanced or finished this transition.
   *<br/><strong>Note:</strong>
   * When the last element fully matches the sampled value and it does not have repetition limits, the transition is considered as having been completed
   * and the current index is reset. When the current transition value is a range repetition, the {@code currentTransitionIndex} is decreased by 1
   * in order to check if the same value can advance the transition again.
   */
  public boolean addSampledValue(IELParamValue value) {
    IXTransition currentTransition = transitionElements.get(currentTransitionIndex);
    // A rejected value clears the current element, then the previous element gets a chance to
    // absorb it through acceptAlternative.
    if (!currentTransition.isValueInElement(value)) {
      currentTransition.resetTransition();
      // Nothing precedes the first element, so the whole transition starts over.
      if (currentTransitionIndex == 0) {
        resetTransitions();
        return false;
      } else {
        currentTransitionIndex--;
      }
      // check additional cases depending on the kind of ranges
      currentTransition = transitionElements.get(currentTransitionIndex);
      if (!currentTransition.acceptAlternative(value)) {
        // no alternative found, reset the whole transition
        resetTransitions();
        return false;
      }
    }
    // An element not yet satisfied, such as a repetition below its lower count, keeps the index
    // where it is.
    if (currentTransition.completed()) {
      currentTransitionIndex++;
    } else {
      return false;
    }
    // Only reaching the end of the sequence reports a hit.
    if (currentTransitionIndex != transitionsSize) {
      return false;
    }
    // On a hit, a satisfied repetition as last element stays current so the next equal value can
    // report another hit; otherwise all counters and the index reset for a new attempt.
    if (currentTransition.canContinue()) {
      /* when the last value has a range repetition, assigning currentTransitionIndex = transitionSize - 1
       * will lead to a transition complete action when the same value count is bigger than the range limit */
      currentTransitionIndex--;
    } else {
      resetTransitions();
    }
    return true;
  }

  /**
   * Adds a single state to a transition. If the list of fsmTransitions is empty this means that it has to be created
   * otherwise we can continue to add this single state to all the fsmTransitions.
   */
  private void addStatesToTransitions(List<XFSMTransition> fsmTransitions, IXTransition transition) {
    // With an empty list, as for the first element in splitTransition, a new transition holding
    // just this state is created.
    if (fsmTransitions.isEmpty()) {
      // adds a single state to a new transition
      XFSMTransition fsmTransition = new XFSMTransition();
      fsmTransition.transitionElements.add(transition.copy());
      fsmTransition.transitionsSize++;
      fsmTransitions.add(fsmTransition);
      return;
    }
    // continue combining by adding the state to all the fsmTransitions
    for (XFSMTransition fsmTransition : fsmTransitions) {
      // Each target receives its own copy so repetition counters are not shared between the
      // generated transitions.
      fsmTransition.transitionElements.add(transition.copy());
      fsmTransition.transitionsSize++;
    }
  }

  /**
   * Builds the cross product of element splits: for each split piece, all transitions built so far
   * are copied and extended with that piece. For {1,2} => [3 : 4] this gives 1=>3, 2=>3, 1=>4,
   * 2=>4 in that order.
   */
  public List<XFSMTransition> splitTransition() {
    List<XFSMTransition> uniqueTransitions = new LinkedList<>();
    for (IXTransition transition : transitionElements) {
      List<XFSMTransition> tempTransitions = new LinkedList<>();
      for (IXTransition individualState : transition.split()) {
        // Copies are needed because each prefix is reused once for every piece of the current
        // element.
        List<XFSMTransition> newTransitions = uniqueTransitions.stream()
                .map(obj -> new XFSMTransition(obj))
                .collect(Collectors.toList());
        addStatesToTransitions(newTransitions, individualState);
        tempTransitions.addAll(newTransitions);
      }
      uniqueTransitions = tempTransitions;
    }
    return uniqueTransitions;
  }

  @Override
  public String toString() {
    return DVTStringUtil.join(transitionElements, "=>");
  }
}
