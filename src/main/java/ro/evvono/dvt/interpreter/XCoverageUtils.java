/*
 * Turns coverage bin and transition expressions into evaluated values and is used through its
 * single INSTANCE. extractTransitions flattens each operator expression with getTransitions into
 * an ordered deque of items. addTransitionItem then evaluates each item and records it on an
 * XFSMTransition as a single value, an enumeration, a range or a repetition.
 * extractValuesAndRanges evaluates a bin list into a set of values and a map from lower to upper
 * range bound, reads '$' bounds from the coverpoint holder, and returns the element count. Items
 * that fail to evaluate are skipped without error.
 */
package ro.evvono.dvt.interpreter;

import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * This class contains auxiliary methods for coverage extractions
 */
public enum XCoverageUtils {

	INSTANCE;

	/**
	 * Step of one, used by iterateRange and by getCpMaxValue to derive the upper bound.
	 */
	protected static VlogBitVector ONE = VlogBitVector.BIT_ONE;

	
	/**
	 * Return a list with all values from begin to end, end included.
	 */
	public List<DVTNumber> iterateRange(DVTNumber begin, DVTNumber end) {
		List<DVTNumber> result = new LinkedList<DVTNumber>();
		DVTNumber k = begin.copy();
		if (DVTNumber.eq(end, begin)) {
			result.add(k);
			return result;
		}
		// Bounds are compared as BigInteger values, so a begin above end gives an empty list.
		if (begin.bigIntegerValue().compareTo(end.bigIntegerValue()) > 0) {
			return result;
		}
		// Walks up by one until k equals end, and the trailing add then appends end itself. For
		// begin 2 and end 4 the loop adds 2 and 3, stops at k = 4, and the trailing add gives [2,
		// 3, 4].
		do {
			result.add(k);
			k = DVTNumber.plus(k, ONE);
		} while (!k.equals(end));

		// When begin equals end a single element is returned before the loop, so nothing more is
		// added here.
		if (!DVTNumber.eq(end, begin)) {
			result.add(k);
		}
		return result;
	}

	/**
	 * Return a Deque containing all the Hids from one transition item.
	 */
	private Deque<IHidObject> getTransitions(IHidOperator LHValue) {
		// A repetition item is kept whole. Otherwise the left spine is walked: each step pushes
		// the right operand to the front and continues only while the left operand is an imply
		// operator, so the deque ends in source order. For ((a => b) => c) it pushes c, then b,
		// then a, giving [a, b, c]. For ((1:3) => b) the non-imply left operator is pushed whole,
		// giving [1:3, b].
		Deque<IHidObject> transitionsHids = new LinkedList<IHidObject>();
		if (LHValue.isTransItemRepetition()) {
			transitionsHids.addFirst(LHValue);
			return transitionsHids;
		} else {
			IHidObject curent;
			do {
				curent = LHValue.getLHValue();
				transitionsHids.addFirst(LHValue.getFirstRHValue());
				if (curent instanceof IHidOperator == false) {
					transitionsHids.addFirst(curent);
					return transitionsHids;
				}
				LHValue = (IHidOperator) curent;
			} while (((IHidOperator) curent).isImply());
			transitionsHids.addFirst(curent);
		}
		return transitionsHids;
	}

	private Set<DVTNumber> getValuesFromEnumeration(IHidOperator rbinop, XValueHolder evaluator,
			IHidEvaluationGuardian guardian) {
		// Evaluates each right operand, skips failed ones and collects the numbers in a set, so a
		// repeated value appears once.
		Set<DVTNumber> values = new HashSet<DVTNumber>();

		ListContainer<IHidObject> rhValues = rbinop.getRHValues();
		for (IHidObject elem : rhValues) {

			ELParamValueScope vr = ELUtils.evaluate(elem, evaluator, null, guardian);
			if (ELUtils.isUnsuccessfulEval(vr)) {
				continue;
			}
			values.add(XUtils.getValue(vr).getDVTNumber());
		}
		return values;
	}

	private Map.Entry<IELParamValue, IELParamValue> getValuesFromRange(IHidOperator rbinop, XValueHolder evaluator,
			IHidEvaluationGuardian guardian) {
		// The left operand is the lower bound and the first right operand is the upper bound. If
		// either fails to evaluate, null is returned and callers record nothing.
		ELParamValueScope vrLeft = ELUtils.evaluate(rbinop.getLHValue(), evaluator, null, guardian);
		ELParamValueScope vrRight = ELUtils.evaluate(rbinop.getFirstRHValue(), evaluator, null, guardian);
		if (ELUtils.isUnsuccessfulEval(vrLeft) || ELUtils.isUnsuccessfulEval(vrRight)) {
			return null;
		}

		return Map.entry(XUtils.getValue(vrLeft), XUtils.getValue(vrRight));
	}

	/**
	 * Put inside the fsmTransition all the information from the transition
	 * item hid.
	 */
	public void addTransitionItem(XFSMTransition fsmTransition, 
			IHidObject transitionItemHid, XValueHolder evaluator,
			XCPointValueHolder cPointHolder, IHidEvaluationGuardian guardian) {
		
		// Picks the item's kind by its operator. No operator gives one evaluated value, a comma
		// gives an enumeration, a colon gives a min:max range, and a repetition operator goes to
		// addTransrepetitionOperator. Any other operator records nothing.
		if (transitionItemHid instanceof IHidOperator == false) {
			// evaluate and add single elem
			ELParamValueScope vr = ELUtils.evaluate(transitionItemHid, evaluator, null, guardian);
			if (ELUtils.isUnsuccessfulEval(vr)) {
				return;
			}
			fsmTransition.addTransitionSingleElement(XUtils.getValue(vr));
			return;
		}

		IHidOperator binop = (IHidOperator) transitionItemHid;
		
		// enumeration
		if (binop.isComma()) {
			Set<IELParamValue> binValues = new HashSet<IELParamValue>();
			Map<IELParamValue, IELParamValue> binRanges = new HashMap<IELParamValue, IELParamValue>();
			// The guardian argument is not passed on here; extractValuesAndRanges evaluates with
			// the evaluator's cached sim guardian instead.
			if (extractValuesAndRanges(evaluator, binop.getRHValues(), cPointHolder,
					binValues, binRanges) == -1) {
				return;
			}
			fsmTransition.addComposedTransition(binValues, binRanges);
			return;
		}

		// range (Min,Max)
		if (binop.isColon()) {
			Map.Entry<IELParamValue, IELParamValue> rangeValues = getValuesFromRange(binop, evaluator, guardian);
			if (rangeValues == null) {
				return;
			}

			fsmTransition.addTransitionRange(rangeValues.getKey(), rangeValues.getValue());
			return;
		}

		// repetition operator
		if (binop.isTransItemRepetition()) {
			addTransrepetitionOperator(fsmTransition, binop, evaluator, guardian);
			return;
		}
	}

	private void addTransrepetitionOperator(XFSMTransition fsmTransition, IHidOperator repOperator,
			XValueHolder evaluator, IHidEvaluationGuardian guardian) {
		
		// The left operand is evaluated into howMuch. The right operand must be an operator whose
		// own left side gives the bounds and whose operator text picks how the repetition is
		// recorded.
		IHidObject howMuchHid = repOperator.getLHValue();
		
		ELParamValueScope vr = ELUtils.evaluate(howMuchHid, evaluator, null, guardian);
		if (ELUtils.isUnsuccessfulEval(vr)) {
			return;
		}

		IELParamValue howMuch = XUtils.getValue(vr);
		IELParamValue min_elem = null;
		IELParamValue max_elem = null;

		IHidObject rangeHid = repOperator.getFirstRHValue();
		if (rangeHid instanceof IHidOperator) {
			IHidOperator rangeOperator = (IHidOperator) rangeHid;
			IHidObject minHid = rangeOperator.getLHValue();
			// Any operator here is read as a lower and upper bound pair. A plain expression gives
			// one value that is used as both bounds, so min equals max.
			if (minHid instanceof IHidOperator) {
				// range
				Map.Entry<IELParamValue, IELParamValue> rangeValues = getValuesFromRange((IHidOperator) minHid, evaluator,
						guardian);
				if (rangeValues == null) {
					return;
				}
				min_elem = rangeValues.getKey();
				max_elem = rangeValues.getValue();
			} else {
				// simple hid
				ELParamValueScope min_vr = ELUtils.evaluate(minHid, evaluator, null, guardian);
				if (ELUtils.isUnsuccessfulEval(min_vr)) {
					return;
				}
				min_elem = XUtils.getValue(min_vr);
				max_elem = min_elem;
			}

			// Only the texts [*, [-> and [= record anything. Any other operator text, or a right
			// operand that is not an operator, leaves fsmTransition unchanged.
			String repType = rangeOperator.getOperatorText();

			if ("[*".equals(repType)) {
				fsmTransition.addTransitionRangeRepetition(howMuch, min_elem, max_elem);
				return;
			}

			if ("[->".equals(repType)) {
				fsmTransition.addTransitionGoToRepetition(howMuch, min_elem, max_elem);
				return;
			}

			if ("[=".equals(repType)) {
				fsmTransition.addTransitionNonConsecutiveRepetition(howMuch, min_elem, max_elem);
				return;
			}
		}
	}

	private XFSMTransition extractTransition(IHidOperator binExp, XValueHolder evaluator,
			XCPointValueHolder cPointHolder, IHidEvaluationGuardian guardian) {
		
		Deque<IHidObject> transitions = getTransitions(binExp);
		// Items are added in deque order, so the transition keeps the source order from
		// getTransitions. Items that fail to evaluate are skipped, but the transition is still
		// returned.
		XFSMTransition currentTransition = new XFSMTransition();
		for (IHidObject transItem : transitions) {
			addTransitionItem(currentTransition, transItem, evaluator, cPointHolder,
					guardian);
		}
		return currentTransition;
	}

	/**
	 * Return list of current transitions
	 */

	public List<XFSMTransition> extractTransitions(List<IHidObject> binExpressions, XValueHolder evaluator,
			XCPointValueHolder cPointHolder, IHidEvaluationGuardian guardian) {

		List<XFSMTransition> result = new LinkedList<XFSMTransition>();
		for (IHidObject expr : binExpressions) {
			// Expressions that are not operators yield no transition, so the result can be shorter
			// than binExpressions.
			if(!(expr instanceof IHidOperator)) {
				continue;
			}
			IHidOperator binop = (IHidOperator) expr;
			result.add(extractTransition(binop, evaluator, cPointHolder, guardian));
		}

		return result;
	}	

	/**
	 * Extract all the values from all binExpressions and all the ranges from all bin
	 * expressions. Expressions that cannot be evaluated are skipped. Returns the
	 * total number of elements.
	 */
	protected long extractValuesAndRanges(XValueHolder evaluator, Iterable<IHidObject> binExpressions,
			XCPointValueHolder cPointHolder, Set<IELParamValue> binValues, Map<IELParamValue, IELParamValue> binRanges) {
		long noOfElements = 0;
		for (IHidObject binExp : binExpressions) {
			if (!(binExp instanceof IHidOperator) || !((IHidOperator) binExp).isColon()) {
				// simple value
				ELParamValueScope vr = null;

				// A Hid that names an enum field is first evaluated in evaluator.instanceScope.
				// The general evaluator is used only when that was not tried or returned null, not
				// when it returned an unsuccessful result.
				if (binExp instanceof Hid) {
					IRfNamedElement refElement = ((Hid) binExp).getElement();
					if (refElement instanceof IRfFieldElement) {
						if (((IRfFieldElement) refElement).isEnumElement()) {
							// try evaluation in an hid-evaluator scope
							vr = ELUtils.evaluate(binExp, evaluator.instanceScope, null,
									evaluator.getCachedSimGuardian(true));
						}
					}
				}

				if (vr == null) {
					vr = ELUtils.evaluate(binExp, evaluator, null, evaluator.getCachedSimGuardian(true));
				}

				if (ELUtils.isUnsuccessfulEval(vr)) {
					continue;
				}

				IELParamValue val = XUtils.getValue(vr);
				binValues.add(val.copy());
				noOfElements++;
			} else {
				if (!((IHidOperator) binExp).isColon()) {
					continue;
				}
				IELParamValue min_elem = null;
				IELParamValue max_elem = null;

				// range
				IHidObject max = ((IHidOperator) binExp).getFirstRHValue();
				IHidObject min = ((IHidOperator) binExp).getLHValue();
				// '$' as range end stands for the coverpoint max value
				if ((max instanceof IHidImplicit && "$".equals(((IHidImplicit) max).getName()))) {
					max_elem = getCpMaxValue(cPointHolder);
				}
				// '$' as range start stands for the coverpoint min value
				if ((min instanceof IHidImplicit && "$".equals(((IHidImplicit) min).getName()))) {
					min_elem = getCpMinValue(cPointHolder);
				}

				// If '$' could not be resolved because the holder gives no number, the bound is
				// still null here and the '$' expression itself is evaluated. Ranges use the
				// cached sim guardian with false, while single values use it with true.
				if (min_elem == null) {
					ELParamValueScope vrLeft = ELUtils.evaluate(min, evaluator, null,
							evaluator.getCachedSimGuardian(false));
					if (ELUtils.isUnsuccessfulEval(vrLeft)) {
						continue;
					}
					min_elem = XUtils.getValue(vrLeft);
				}

				if (max_elem == null) {
					ELParamValueScope vrRight = ELUtils.evaluate(max, evaluator, null,
							evaluator.getCachedSimGuardian(false));
					if (ELUtils.isUnsuccessfulEval(vrRight)) {
						continue;
					}

					max_elem = XUtils.getValue(vrRight);
				}

				// Counts max − min + 1 elements: 3:7 adds 5 and 4:4 adds 1. A range written high
				// to low, such as 7:3, adds −3, and longValue keeps only the low 64 bits of the
				// difference.
				noOfElements += DVTNumber.minus(max_elem.getDVTNumber(), min_elem.getDVTNumber()).bigIntegerValue()
						.longValue() + 1; // number of elements in the range

				// Ranges are keyed by their lower bound.
				binRanges.put(min_elem, max_elem);
			}
		}
		return noOfElements;
	}

	private IELParamValue getCpMaxValue(XCPointValueHolder cPointHolder) {
		// The '$' upper bound is one less than the holder value, subtracted at that value's size,
		// so a holder value of 16 gives 15. Anything other than a ParamValueNumber gives null.
		IELParamValue maxValue = getCpMinValue(cPointHolder);
		if (maxValue instanceof ELParamValues.ParamValueNumber) {
			ELParamValues.ParamValueNumber nv = (ELParamValues.ParamValueNumber) maxValue;
			nv.setDVTNumber(DVTNumber.minus(nv.getDVTNumber(), ONE, nv.getSize()));
			return nv;
		}
		return null;
	}

	private IELParamValue getCpMinValue(XCPointValueHolder cPointHolder) {
		// The '$' lower bound is the holder's value itself, or null when the holder has none.
		IELParamValue minValue = cPointHolder.getValueHolderForSize();
		if (minValue == null) {
			return null;
		}
		// getCpMaxValue changes the returned value through setDVTNumber, so the result of copy()
		// is returned rather than the holder's own value.
		minValue = minValue.copy();
		return minValue;
	}
}
