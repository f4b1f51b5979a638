/*
 * Builds and samples a coverpoint cross. init first collects the crossed coverpoints into
 * crossItems, then turns each bin assignment (binsof, intersect, and logical and/or/not over them)
 * into a cross bin holder stored in values, and finally adds an automatic default bin. Logical bin
 * expressions become a tree of And/Or/Not/Variable nodes that is rewritten to disjunctive normal
 * form; each conjunction is intersected into one cross bin and the conjunctions are merged into a
 * single holder. sample needs a last bin hit from every cross item, and getCoverage adds up hit
 * and total counts over the named bins and the default bin.
 */
package ro.evvono.dvt.interpreter;

import static ro.evvono.dvt.interpreter.XCBinCrossValueHolder.computeFragments;
import static ro.evvono.dvt.interpreter.XCBinCrossValueHolder.createBinCrossValueHolderFromCrossBins;
import static ro.evvono.dvt.interpreter.XCBinCrossValueHolder.createCrossBinHolderFromBins;
import static ro.evvono.dvt.interpreter.XCBinCrossValueHolder.createDefaultBinHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XCBinCrossValueHolder.XCPointFragment;
import ro.evvono.dvt.interpreter.XCPointCrossDNF.And;
import ro.evvono.dvt.interpreter.XCPointCrossDNF.Expression;
import ro.evvono.dvt.interpreter.XCPointCrossDNF.Not;
import ro.evvono.dvt.interpreter.XCPointCrossDNF.Or;
import ro.evvono.dvt.interpreter.XCPointCrossDNF.Variable;
import ro.evvono.dvt.model.reflection.IRfCoverpoint;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.optimized.collections.ListContainer;

/**
 * Holder for coverpoint cross value in the evaluation process. This keeps all cross items for a coverpoint cross and
 * links to values for all cross
 * <p>
 * TODO check that cross elements have defined coverpoints
 */
public class XCPointCrossValueHolder extends XCPointValueHolder {
	/**
	 * Key: the cross items as XCPoint holders. Value: as the order number in cp cross
	 */
	private LinkedHashMap<XCPointValueHolder, Integer> crossItems = new LinkedHashMap<>();

	/**
	 * Stays true until init stores at least one named cross bin whose expression produced a
	 * non-empty result.
	 */
	private boolean isDefault = true;

	public XCPointCrossValueHolder(XValueHolderFactory factory, XNamedElement elementType,
								   IELParamValue enclosing, XInstValueHolder instSpace) {
		super(factory, elementType, enclosing, instSpace);
	}

	/**
	 * Picks the evaluation by operator kind. binsof yields null when its operand is null or fails
	 * to evaluate, and any other operator kind yields an empty list.
	 */
	public static List<XCBinValueHolder> evaluateBinOperations(XCGroupValueHolder evaluator,
															   XCPointCrossValueHolder coverGroupValueHolder, IHidOperator expr) {
		IHidObject lhv = expr.getLHValue();
		IHidObject rhv = expr.getFirstRHValue();

		if (expr.isBinsof())
			return evaluateBinsof(evaluator, lhv);
		else if (expr.isIntersect())
			return evaluateIntersect(evaluator, coverGroupValueHolder, lhv, rhv);
		else if (expr.isLogicalAnd())
			return evaluateLogicalExpression(evaluator, coverGroupValueHolder, lhv, rhv, LogicalExpression.AND);
		else if (expr.isLogicalOr())
			return evaluateLogicalExpression(evaluator, coverGroupValueHolder, lhv, rhv, LogicalExpression.OR);
		else if (expr.isLogicalNot())
			return evaluateLogicalExpression(evaluator, coverGroupValueHolder, lhv, rhv, LogicalExpression.NOT);

		return Collections.emptyList();
	}

	/**
	 * Recursively mirrors the bin expression as a DNF tree. And, or and not operands are cast to
	 * IHidOperator, so they must be operators. Any other operator becomes a Variable leaf holding
	 * the bin list that evaluateBinOperations returns for it.
	 */
	private static Expression
	evaluateLogicalExpressions(XCGroupValueHolder evaluator, XCPointCrossValueHolder coverGroupValueHolder, IHidOperator expr) {
		IHidObject lhv = expr.getLHValue();
		IHidObject rhv = expr.getFirstRHValue();

		if (expr.isLogicalAnd())
			return new And(evaluateLogicalExpressions(evaluator, coverGroupValueHolder, (IHidOperator) lhv),
					evaluateLogicalExpressions(evaluator, coverGroupValueHolder, (IHidOperator) rhv));
		else if (expr.isLogicalOr())
			return new Or(evaluateLogicalExpressions(evaluator, coverGroupValueHolder, (IHidOperator) lhv),
					evaluateLogicalExpressions(evaluator, coverGroupValueHolder, (IHidOperator) rhv));
		else if (expr.isLogicalNot())
			return new Not(evaluateLogicalExpressions(evaluator, coverGroupValueHolder, (IHidOperator) lhv));
		else return new Variable<List<XCBinValueHolder>>
				(evaluateBinOperations(evaluator, coverGroupValueHolder, expr));
	}

	/**
	 * Evaluates the whole logical expression once, at its top node. For example (a || b) && !c
	 * becomes the terms {a, !c} and {b, !c}. Each term becomes one cross bin, and those are
	 * combined into the single returned holder.
	 */
	private static List<XCBinValueHolder>
	evaluateLogicalExpression(XCGroupValueHolder evaluator, XCPointCrossValueHolder coverGroupValueHolder,
							  IHidObject lhv, IHidObject rhv, LogicalExpression expressionType) {
		// The switch covers all three enum constants, so expr is set before the DNF is built.
		XCPointCrossDNF.Expression expr = null;
		switch (expressionType) {
			case NOT:
				expr = new Not(evaluateLogicalExpressions(evaluator, coverGroupValueHolder, (IHidOperator) lhv));
				break;
			case AND:
				expr = new And(evaluateLogicalExpressions(evaluator, coverGroupValueHolder, (IHidOperator) lhv),
						evaluateLogicalExpressions(evaluator, coverGroupValueHolder, (IHidOperator) rhv));
				break;
			case OR:
				expr = new Or(evaluateLogicalExpressions(evaluator, coverGroupValueHolder, (IHidOperator) lhv),
						evaluateLogicalExpressions(evaluator, coverGroupValueHolder, (IHidOperator) rhv));
				break;
		}
		XCPointCrossDNF expressionTrain = new XCPointCrossDNF(expr);
		List<Set<Expression>> finalExpressionTrain = expressionTrain.toDNF();
		List<XCBinCrossValueHolder> crossBinsDNF = new LinkedList<>();
		for (Set<Expression> expressionTerms : finalExpressionTrain) {
			crossBinsDNF.add(evaluateExpressionTerms(coverGroupValueHolder, expressionTerms));
		}
		return List.of(createBinCrossValueHolderFromCrossBins(coverGroupValueHolder, crossBinsDNF));
	}

	/**
	 * Only a Variable, or a Not wrapping a Variable, is handled; anything else yields null. For a
	 * Not, logicalNot is applied in place to the holder obtained from the variable.
	 */
	private static XCBinCrossValueHolder
	evaluateSimpleExpression(XCPointCrossValueHolder crossPointValueHolder, Expression expression) {
		if (expression instanceof Not not) {
			Expression expr = not.getExpr();
			if (expr instanceof Variable var) {
				XCBinCrossValueHolder crossBinValueHolder = getCrossBinFromVariable(crossPointValueHolder, var);
				if (crossBinValueHolder != null) {
					crossBinValueHolder.logicalNot();
				}
				return crossBinValueHolder;
			}
		} else if (expression instanceof Variable var)
			return getCrossBinFromVariable(crossPointValueHolder, var);

		return null;
	}

	/**
	 * Only the first element is checked. A list of plain bins is wrapped into a new cross bin,
	 * while a one-element list already holding a cross bin is returned as is. An empty list or any
	 * other content gives null.
	 */
	private static XCBinCrossValueHolder
	getCrossBinFromVariable(XCPointCrossValueHolder crossPointValueHolder, Variable<List> var) {
		Object info = var.getInfo();
		if (info instanceof List varContent) {
			if (!varContent.isEmpty() && !(varContent.get(0) instanceof XCBinCrossValueHolder)) {
				return createCrossBinHolderFromBins(crossPointValueHolder, varContent);
			} else if (varContent.size() == 1 && varContent.get(0) instanceof XCBinCrossValueHolder) {
				return (XCBinCrossValueHolder) varContent.get(0);
			}
		}
		return null;
	}

	/**
	 * The first term's holder seeds the result and each later term is intersected into it, so that
	 * first holder is modified. Which term seeds depends on the set's iteration order, and an
	 * empty set returns null.
	 */
	private static XCBinCrossValueHolder
	evaluateExpressionTerms(XCPointCrossValueHolder coverGroupValueHolder, Set<Expression> expressionTerms) {
		XCBinCrossValueHolder crossPointValueHolder = null;
		for (Expression expr : expressionTerms) {
			if (crossPointValueHolder == null) {
				crossPointValueHolder = evaluateSimpleExpression(coverGroupValueHolder, expr);
			} else {
				crossPointValueHolder.intersectCrossBins(evaluateSimpleExpression(coverGroupValueHolder, expr));
			}
		}
		return crossPointValueHolder;
	}

	private static List<XCBinValueHolder> evaluateBinsof(XCGroupValueHolder evaluator, IHidObject bins) {
		if (null == bins) {
			return null;
		}

		// The operand is evaluated in the covergroup's scope with its cached guardian, and a
		// failed evaluation returns null to the caller.
		ELParamValueScope paramScope = ELUtils.evaluate(bins, evaluator, null, evaluator.getCachedSimGuardian(false));

		if (ELUtils.isUnsuccessfulEval(paramScope)) {
			return null;
		}

		IELParamValue paramValue = XUtils.getValue(paramScope);

		// A coverpoint contributes all its bins, a fixed-size bin array its element bins, and a
		// single bin a one-element list. Any other value gives an empty list.
		if (paramValue instanceof XCPointValueHolder cross) {
			return cross.getAllBinHolders();
		} else if (paramValue instanceof XCBinFixedSizeArrayValueHolder fixedSizeArray) {
			return fixedSizeArray.getBins();
		} else if (paramValue instanceof XCBinValueHolder bin) {
			return List.of(bin);
		}

		return Collections.emptyList();
	}

	/**
	 * Filters the bins produced by the left operand down to the parts that overlap the right-hand
	 * values and ranges. It returns a one-element list with a cross bin, which holds that
	 * coverpoint's fragments at its own position and full fragments for every other cross item.
	 */
	private static List<XCBinValueHolder> evaluateIntersect(XCGroupValueHolder evaluator,
															XCPointCrossValueHolder coverGroupValueHolder, IHidObject lhv, IHidObject rhv) {
		Set<IELParamValue> intersectValues = new HashSet<>();
		Map<IELParamValue, IELParamValue> intersectRanges = new LinkedHashMap<>();

		List<XCBinValueHolder> binsToFilter = evaluateBinOperations(evaluator, coverGroupValueHolder, (IHidOperator) lhv);
		if (binsToFilter == null) {
			return Collections.emptyList();
		}

		// A comma operator carries several options, such as a list of values and ranges, and
		// anything else is treated as a single option.
		if (rhv instanceof IHidOperator && ((IHidOperator) rhv).isComma()) {
			ListContainer<IHidObject> options = ((IHidOperator) rhv).getRHValues();

			computeIntersectHids(evaluator, intersectValues, intersectRanges, options);
		} else {
			computeIntersectHids(evaluator, intersectValues, intersectRanges, List.of(rhv));
		}

		Map<IELParamValue, XCBinValueHolder> valueToBin = new HashMap<>(); //Key : intersected value, Value : bin containing it

		Map<Map.Entry<IELParamValue, IELParamValue>, XCBinValueHolder>
				rangeToBin = new HashMap<>(); //Key : intersected range, Value : bin containing it
		XCPointValueHolder cPointHolder = null;
		// Resolved from the first bin that belongs to a cross item, and retried for each bin while
		// it is still -1.
		int crossItemsIndex = -1;
		for (XCBinValueHolder bin : binsToFilter) {
			if (crossItemsIndex == -1) {
				crossItemsIndex = coverGroupValueHolder.getOrderNoForBin(bin);
			}
			// The owning coverpoint is either the bin's direct enclosing value or, for bins held
			// in a fixed-size array, the array's enclosing value.
			if (cPointHolder == null && bin.getEnclosingValue() instanceof XCPointValueHolder) {
				cPointHolder = (XCPointValueHolder) bin.getEnclosingValue();
			}
			if (cPointHolder == null && bin.getEnclosingValue() instanceof XCBinFixedSizeArrayValueHolder binArrayHolder
					&& binArrayHolder.getEnclosingValue() instanceof XCPointValueHolder) {
				cPointHolder = (XCPointValueHolder) binArrayHolder.getEnclosingValue();
			}
			// Each bin reports the ranges and values it contains. A later bin that contains the
			// same key replaces the earlier entry.
			rangeToBin.putAll(bin.intersectWithRanges(intersectRanges));
			valueToBin.putAll(bin.intersectWithValues(intersectValues));
		}
		XCPointFragment binFragments = computeFragments(rangeToBin, valueToBin, cPointHolder);
		if (binFragments.isEmpty()) {
			return Collections.emptyList();
		}
		int crossItemsNo = coverGroupValueHolder.getCrossItemsNo();
		List<XCPointFragment> binsFragments = new ArrayList<>(crossItemsNo);
		// Checked only after the fragments are computed. A filtered set that matches no cross item
		// yields an empty result.
		if (crossItemsIndex == -1)
			return Collections.emptyList();
		int i = 0;
		// Walks the cross items in insertion order, placing the computed fragments at
		// crossItemsIndex. The other positions get a fragment built for that coverpoint with both
		// flags true.
		for (XCPointValueHolder cPoint : coverGroupValueHolder.crossItems.keySet()) {
			if (i == crossItemsIndex)
				binsFragments.add(i++, binFragments);
			else
				binsFragments.add(i++, new XCPointFragment(true, cPoint, true));
		}
		return List.of(XCBinCrossValueHolder.createBinCrossValueHolderFromFragments(coverGroupValueHolder, binsFragments));
	}

	/**
	 * Splits the intersect options into single values and low:high ranges, with the range keyed by
	 * its low bound. Operators other than a colon are skipped, and any option whose evaluation
	 * fails is silently dropped.
	 */
	private static void computeIntersectHids(XCGroupValueHolder evaluator, Set<IELParamValue> intersectValues,
											 Map<IELParamValue, IELParamValue> intersectRanges, Iterable<IHidObject> hids) {
		for (IHidObject hid : hids) {
			if (hid instanceof IHidOperator operator) {
				// only ranges are accepted among operators
				if (!operator.isColon()) {
					continue;
				}

				ELParamValueScope leftSideScope = ELUtils.evaluate(((IHidOperator) hid).getLHValue(), evaluator,
						null, evaluator.getCachedSimGuardian(false));
				ELParamValueScope rightSideScope = ELUtils.evaluate(((IHidOperator) hid).getFirstRHValue(), evaluator,
						null, evaluator.getCachedSimGuardian(false));

				// Both bounds must evaluate. A later range with an equal low bound replaces the
				// earlier one in the map.
				if (!ELUtils.isUnsuccessfulEval(leftSideScope) && !ELUtils.isUnsuccessfulEval(rightSideScope))
					intersectRanges.put(XUtils.getValue(leftSideScope), XUtils.getValue(rightSideScope));
			} else {
				ELParamValueScope scope = ELUtils.evaluate(hid, evaluator,
						null, evaluator.getCachedSimGuardian(false));
				if (!ELUtils.isUnsuccessfulEval(scope))
					intersectValues.add(XUtils.getValue(scope));
			}
		}
	}

	/**
	 * Stored under AUTOMATIC_BIN_NAME, replacing any holder already kept under that name.
	 */
	public void initDefaultBins() {
		XCBinCrossDefaultValueHolder defaultBin = createDefaultBinHolder(this);
		this.values.put(XCBinValueHolder.AUTOMATIC_BIN_NAME, defaultBin);
	}

	/**
	 * Initializes the cross item points and bins
	 */
	@Override
	public void init() {
		// Must run before the bin assignments are evaluated, because intersect and
		// getOrderNoForBin look up positions in crossItems.
		initCrossItems();
		initOptions();
		List<HidEvalCenter.BinAssignmentStatement> bins = this.cpStatement.getBins();

		for (HidEvalCenter.BinAssignmentStatement bin : bins) {
			IHidOperator binAssignment = bin.getBinAssignment();
			XCBinCrossValueHolder crossBinHolder = null;
			// The bin expression is the right-hand side of the assignment, evaluated with the
			// enclosing covergroup as the evaluator.
			List<XCBinValueHolder> resultedBins = evaluateBinOperations((XCGroupValueHolder) enclosing,
					this, (IHidOperator) binAssignment.getFirstRHValue());
			if (resultedBins != null && !resultedBins.isEmpty()) {
				// A single cross bin result is used directly. Plain bins, or several results, are
				// wrapped into a new cross bin holder.
				if (resultedBins.size() <= 1 && resultedBins.get(0) instanceof XCBinCrossValueHolder) {
					crossBinHolder = (XCBinCrossValueHolder) resultedBins.get(0);
				} else {
					crossBinHolder = createCrossBinHolderFromBins(this, resultedBins);
				}
				// Assignments whose result is null or empty are skipped, so they get no entry in
				// values.
				crossBinHolder.setName(bin.getName());
				this.values.put(bin.getName(), crossBinHolder);
				isDefault = false;
			}
		}

		// The default bin is added after the named bins, so every completed init leaves one under
		// AUTOMATIC_BIN_NAME.
		initDefaultBins();
	}

	/**
	 * Initializes the constituent points for a coverpoint cross
	 */
	private void initCrossItems() {
		// Returns with no cross items when the element is not a coverpoint, its expression is not
		// an operator, or the operator has fewer than two operands.
		IRfNamedElement namedElement = this.getNamedElement();

		if (!(namedElement instanceof IRfCoverpoint)) {
			return;
		}
		IRfCoverpoint cpElement = (IRfCoverpoint) namedElement;
		IHidObject expression = cpElement.getExpression();
		this.expression = expression;

		if (!(expression instanceof IHidOperator)) {
			return;
		}

		IHidOperator expressionOperator = (IHidOperator) expression;
		ListContainer<IHidObject> rhValues = expressionOperator.getRHValues();

		if (rhValues == null || rhValues.size() < 2) {
			return;
		}

		// The index counts every operand, including those that fail to evaluate, so each item
		// keeps its position in the cross expression.
		int index = -1;
		for (IHidObject hid : rhValues) {
			index++;

			ELParamValueScope paramScope = ELUtils.evaluate(hid, getEnclosingValue(), null,
					getCachedSimGuardian(false));

			if (ELUtils.isUnsuccessfulEval(paramScope)) {
				continue;
			}

			IELParamValue value = XUtils.getValue(paramScope);
			if (value instanceof XCPointValueHolder cPointHolder) {
				// An operand with no expression of its own is given this operand as its expression
				// and marked artificial.
				if (cPointHolder.getExpression() == null) {
					cPointHolder.setExpression(hid);
					cPointHolder.setArtificial(true);
				}

				crossItems.put((XCPointValueHolder) value, index);
			}
		}
	}

	/**
	 * Samples the coverpoint cross. Sampling takes place only if all 'crossitems' are sampled
	 */
	@Override
	public void sample(Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> specifiedArgumentValues,
			IHidEvaluationGuardian sampGuardian) {
		// Argument values are stored before anything else. Then sampling stops without a hit if
		// any cross item has no last bin hit.
		this.putValues(specifiedArgumentValues);
		List<XCBinValueHolder> crossedBins = new ArrayList<>();
		for (XCPointValueHolder crossItem : crossItems.keySet()) {
			XCBinValueHolder currentLastBinHit = crossItem.getLastBinHit();
			if (currentLastBinHit == null) {
				return;
			}
			// Collected in crossItems order. For example, items a and b with last hits a1 and b2
			// give [a1, b2].
			crossedBins.add(currentLastBinHit);
		}
		List<XCBinValueHolder> binHolders = this.getAllBinHolders();
		for (XCBinValueHolder binHolder : binHolders) {
			if (binHolder instanceof XCBinCrossValueHolder crossHolder) {
				// Only the first cross bin whose condition holds is hit, in getAllBinHolders
				// order.
				if (crossHolder.checkBinCondition(crossedBins)) {
					crossHolder.hit(crossedBins);
					return;
				}
			}
		}
		// Reached only when no named cross bin matched, so the default bin counts only
		// combinations left uncovered by the named bins.
		IELParamValue defaultBin = this.values.getValue(XCBinValueHolder.AUTOMATIC_BIN_NAME);
		if (defaultBin instanceof XCBinCrossDefaultValueHolder) {
			((XCBinCrossDefaultValueHolder)defaultBin).hit(crossedBins);
		}
	}

	@Override
	public double getCoverage() {
		// Example: named bins totalling 4 with 1 hit, plus a default bin of 2 with 1 hit, give 100
		// * 2 / 6 = 33.33. With no bins at all the divisor becomes 1 and the result is 0.
		double coverage = 0;
		double binsNo = 0;
		List<HidEvalCenter.BinAssignmentStatement> bins = this.cpStatement != null ? this.cpStatement.getBins() : null;
		if (bins != null && !bins.isEmpty()) {
			for (HidEvalCenter.BinAssignmentStatement bin : bins) {
				IELParamValue value = this.values.getValue(bin.getName());
				// Names that resolve to no bin holder add nothing to either count.
				if (!(value instanceof XCBinValueHolder)) {
					continue;
				}
				XCBinValueHolder cBinValueHolder = (XCBinValueHolder) value;
				binsNo = binsNo + cBinValueHolder.getBinsNo();
				coverage = coverage + cBinValueHolder.getBinsHitNo();
			}
		}

		IELParamValue defaultBin = this.values.getValue(XCBinValueHolder.AUTOMATIC_BIN_NAME);
		if(defaultBin instanceof XCBinCrossDefaultValueHolder) {
			XCBinCrossDefaultValueHolder defaultCrossBin = (XCBinCrossDefaultValueHolder) defaultBin;
			coverage += defaultCrossBin.getBinsHitNo();
			binsNo += defaultCrossBin.getBinsNo();
			return 100*(coverage / (binsNo != 0 ? binsNo : 1));
		}
		return 100*(coverage / (binsNo != 0 ? binsNo : 1));
	}

	public int getCrossItemsNo() {
		return crossItems.size();
	}

	/**
	 * Climbs one extra level for bins held inside a bin holder. The result is the item's position
	 * in the cross expression, or -1 when the bin's coverpoint is not a cross item.
	 */
	public int getOrderNoForBin(XCBinValueHolder bin) {
		IELParamValue enclosingValue = bin.getEnclosingValue();
		if (enclosingValue instanceof XCBinValueHolder) {
			enclosingValue = ((XCBinValueHolder) enclosingValue).getEnclosingValue();
		}
		if(!(enclosingValue instanceof XCPointValueHolder)) {
			return -1;
		}
		return crossItems.getOrDefault(enclosingValue, -1);
	}

	public boolean isDefault() {
		return isDefault;
	}

	/**
	 * The live map is returned, so changes made by callers affect later sampling and intersect
	 * evaluation.
	 */
	public LinkedHashMap<XCPointValueHolder, Integer> getCrossItems() {
		return crossItems;
	}

	public XCBinCrossDefaultValueHolder getAutomaticBinHolder() {
		// Reads the entries directly and returns null when no default cross bin is stored.
		IELParamValue value = this.values.getEntries().get(XCBinValueHolder.AUTOMATIC_BIN_NAME);
		if(value instanceof XCBinCrossDefaultValueHolder) {
			return (XCBinCrossDefaultValueHolder) value;
		}
		return null;
	}

	/**
	 * Returns one list per cross item, in crossItems order. Bin arrays are expanded into their
	 * element bins so each list holds individual bins.
	 */
	public List<List<XCBinValueHolder>> getCrossItemsBins() {
		List<List<XCBinValueHolder>> crossItemsBins = new ArrayList<>();
		for (XCPointValueHolder crossItem : crossItems.keySet()) {
			List<XCBinValueHolder> crossItemBins = new ArrayList<>();
			for (XCBinValueHolder binHolder : crossItem.getBinHolders(false,true)) {
				if (binHolder instanceof XCBinArrayValueHolder binArrayValueHolder) {
					crossItemBins.addAll(binArrayValueHolder.getBins());
				} else {
					crossItemBins.add(binHolder);
				}
			}
			crossItemsBins.add(crossItemBins);
		}
		return crossItemsBins;
	}

	/**
	 * Selects which operator evaluateLogicalExpression places at the top of the DNF tree.
	 */
	enum LogicalExpression {
		NOT,
		AND,
		OR
	}
}
