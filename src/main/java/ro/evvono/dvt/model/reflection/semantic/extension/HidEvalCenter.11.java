package ro.evvono.dvt.model.reflection.semantic.extension;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XCaseEvalScope;
import ro.evvono.dvt.interpreter.XDoWhileEvalScope;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XRepeatEvalScope;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XWhileEvalScope;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.VlogAbstractRealNumber;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Use this class to create evaluable operator objects and to evaluate them.
 * When creating any operator, you need to specify the operator type from the
 * <code>IHidOperatorConstants.OperatorType</code> enum.
 *
 */
public enum HidEvalCenter {
	// Singleton across the entire application
	INSTANCE;

	/**
	 * Generic block statement for while statement.
	 *
	 */
	public static class WhileLoopStatement extends BlockStatement implements IHotSwapElement {
		/** The serial version UID. */
		private static final long serialVersionUID = 1L;

		/**
		 * The bit vector context
		 */
		private BitVectorContext bvContext;

		/**
		 * Constructs a new instance of <code>WhileLoopStatement</code>.
		 *
		 * @param blockNamedElement
		 *             the block named element
		 * @param startOffset
		 *             the start offset
		 * @param startVirtualOffset
		 *             the start virtual offset
		 * @param startLine
		 *             the start line
		 * @param condition
		 *             the condition of the loop
		 * @param iterationStatement
		 *             the iteration statement
		 * @param isCaseSensitive
		 *             the is case sensitive
		 */
		private WhileLoopStatement(IRfNamedElement blockNamedElement, int startOffset, int startVirtualOffset,
				int startLine, IHidObject condition, IHidObject iterationStatement, boolean isCaseSensitive) {
			super(blockNamedElement, IHidOperatorConstants.OperatorType.WHILE_LOOP_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
					"while_loop_statement", startOffset, startVirtualOffset, startLine, isCaseSensitive); //$NON-NLS-1$
			// The condition goes into the left-hand value and the body into the first right-hand
			// value. getCondition and getStatement read these same slots back.
			this.addLHValue(condition, false);
			this.addRHValue(iterationStatement, false);

			// create the bv context for this operator
			IRfNamedElement originAfterCond = blockNamedElement != null
					? (IRfNamedElement) blockNamedElement.getEnclosingScope()
					: null;
			this.bvContext = BitVectorContext.of(originAfterCond, false);
		}

		/**
		 * Retrieves the loop condition.
		 *
		 * @return the loop condition
		 */
		private IHidObject getCondition() {
			return getLHValue();
		}

		/**
		 * Retrieves the loop iteration statement.
		 *
		 * @return the statement (or block statement)
		 */
		private IHidObject getStatement() {
			ListContainer<IHidObject> rhValues = getRHValues();
			return rhValues != null && !rhValues.isEmpty() ? rhValues.get(0) : null;
		}

		@Override
		public void hotSwap(IHidEvaluationGuardian guardian, IHidEvaluator evaluator, XEvalScope xEvalScope,
				final BitVectorContext bvContext) {
			guardian.checkBuildCanceled();

			hotSwapHids(blockNamedElement, this, guardian, evaluator, xEvalScope);
			if (xEvalScope instanceof XWhileEvalScope) {
				((XWhileEvalScope) xEvalScope).hotSwap(getStatement(), null, null, getCondition());
			}
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator hidEvaluator, final BitVectorContext bvContext,
				IHidEvaluationGuardian guardian) {
			guardian.checkBuildCanceled();

			// the while will execute the statement in its own scope that has
			// this operator
			XEvalScope xEvalScope = new XWhileEvalScope(blockNamedElement, this, hidEvaluator, this.bvContext,
					guardian.copy(), getStatement(), getCondition());
			guardian.startEvalScope(xEvalScope);

			// we won't be using the provided bv context

			return xEvalScope.execute(guardian.getActiveThread());
		}
	}

	/**
	 * Generic block statement for do while statement.
	 *
	 */
	public static class DoWhileLoopStatement extends BlockStatement implements IHotSwapElement {
		/** The serial version UID. */
		private static final long serialVersionUID = 1L;

		/**
		 * The bit vector context
		 */
		private final BitVectorContext bvContext;

		/**
		 * Constructs a new instance of <code>DoWhileLoopStatement</code>.
		 *
		 * @param blockNamedElement
		 *             the block named element
		 * @param startOffset
		 *             the start offset
		 * @param startVirtualOffset
		 *             the start virtual offset
		 * @param startLine
		 *             the start line
		 * @param condition
		 *             the condition of the loop
		 * @param iterationStatement
		 *             the iteration statement
		 * @param isCaseSensitive
		 *             <code>true</code> if the identifiers part of this
		 *             operators are case sensitive
		 */
		private DoWhileLoopStatement(IRfNamedElement blockNamedElement, int startOffset, int startVirtualOffset,
				int startLine, IHidObject condition, IHidObject iterationStatement, boolean isCaseSensitive) {
			super(blockNamedElement, IHidOperatorConstants.OperatorType.DO_WHILE_LOOP_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
					"do_while_loop_statement", startOffset, startVirtualOffset, startLine, isCaseSensitive); //$NON-NLS-1$
			this.addLHValue(condition, false);
			this.addRHValue(iterationStatement, false);

			// create the bv context for this operator
			IRfNamedElement originAfterCond = blockNamedElement != null
					? (IRfNamedElement) blockNamedElement.getEnclosingScope()
					: null;
			this.bvContext = BitVectorContext.of(originAfterCond, false);
		}

		/**
		 * Retrieves the condition that decides continuing the loop.
		 *
		 * @return the condition
		 */
		private IHidObject getCondition() {
			return getLHValue();
		}

		/**
		 * Retrieves the statement or the block statement in the loop.
		 *
		 * @return the statement
		 */
		private IHidObject getStatement() {
			ListContainer<IHidObject> rhValues = getRHValues();
			return rhValues != null && !rhValues.isEmpty() ? rhValues.get(0) : null;
		}

		@Override
		public void hotSwap(IHidEvaluationGuardian guardian, IHidEvaluator evaluator, XEvalScope xEvalScope,
				final BitVectorContext bvContext) {

			guardian.checkBuildCanceled();
			hotSwapHids(blockNamedElement, this, guardian, evaluator, xEvalScope);
			if (xEvalScope instanceof XDoWhileEvalScope) {
				((XDoWhileEvalScope) xEvalScope).hotSwap(getStatement(), getCondition());
			}
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator hidEvaluator, final BitVectorContext bvContext,
				IHidEvaluationGuardian guardian) {
			guardian.checkBuildCanceled();

			// the statement will be executed in statement's own scope
			XEvalScope xEvalScope = new XDoWhileEvalScope(blockNamedElement, this, hidEvaluator, this.bvContext,
					guardian.copy(), getStatement(), getCondition());

			guardian.startEvalScope(xEvalScope);

			// we won't be using the provided bv context

			return xEvalScope.execute(guardian.getActiveThread());
		}
	}

	/**
	 * Generic block statement for repeat statement.
	 *
	 */
	public static class RepeatLoopStatement extends BlockStatement implements IHotSwapElement {
		/** The serial version UID. */
		private static final long serialVersionUID = 1L;

		/**
		 * The bit vector context
		 */
		private final BitVectorContext bvContext;

		/**
		 * Constructs a new instance of <code>RepeatLoopStatement</code>.
		 *
		 * @param blockNamedElement
		 *             the block named element
		 * @param startOffset
		 *             the start offset
		 * @param startVirtualOffset
		 *             the start virtual offset
		 * @param startLine
		 *             the start line
		 * @param repeatCount
		 *             the number of repetitions of the loop
		 * @param iterationStatement
		 *             the iteration statement
		 * @param isCaseSensitive
		 *             <code>true</code> if the identifiers part of this
		 *             operators are case sensitive
		 */
		private RepeatLoopStatement(IRfNamedElement blockNamedElement, int startOffset, int startVirtualOffset,
				int startLine, IHidObject repeatCount, IHidObject iterationStatement, boolean isCaseSensitive) {
			super(blockNamedElement, IHidOperatorConstants.OperatorType.REPEAT_CONDITION.id,
					IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
					"repeat_loop_statement", startOffset, startVirtualOffset, startLine, isCaseSensitive); //$NON-NLS-1$
			this.addLHValue(repeatCount, false);
			this.addRHValue(iterationStatement, false);

			// create the bv context for this operator
			this.bvContext = BitVectorContext.of(blockNamedElement, false);
		}

		/**
		 * Retrieves the statement or the block statement in the loop.
		 *
		 * @return the statement
		 */
		private IHidObject getStatement() {
			ListContainer<IHidObject> rhValues = getRHValues();
			return rhValues != null && !rhValues.isEmpty() ? rhValues.get(0) : null;
		}

		/**
		 * Retrieves the number of repetitions of this statement.
		 *
		 * @param hidEvaluator
		 *             the hid evaluator
		 * @param bvContext
		 *             the bv context
		 * @param guardian
		 *             the guardian
		 *
		 * @return the repeat number, or <code>null</code> if the loop does not
		 *         execute
		 *
		 * @throws UnknownHidObjectEvaluationException
		 *              if the evaluation is not successful
		 */
		private DVTNumber getRepeatNumber(IHidEvaluator hidEvaluator, final BitVectorContext bvContext,
				IHidEvaluationGuardian guardian) {

			IHidObject repeatCondition = getLHValue();
			if (repeatCondition != null) {
				// no bit vector context sugested
				BitVectorContext bvContextForRepeat = BitVectorContext
						.of(bvContext != null ? bvContext.getOrigin() : null, false);

				// the repeat condition is evaluated in the current scope

				IELParamValue rConditionValue = null;
				XThread xThread = guardian.getActiveThread();

				IHidObject operator = XUtils.toOperator(repeatCondition);
				try {
					// The end callback runs in the finally block, so every start callback is
					// paired with an end even if evaluating the count throws.
					guardian.callbackStartStatement(xThread, operator);

					ELParamValueScope value = ELUtils.evaluate(repeatCondition, hidEvaluator, bvContextForRepeat,
							guardian);

					rConditionValue = XUtils.getValue(value);
				} finally {
					guardian.callbackEndStatement(xThread, operator);
				}

				// An unsuccessful, non-numeric, undefined or unknown count cannot decide how many
				// times to iterate, so all four cases raise the same exception.
				if (ELUtils.isUnsuccessfulEval(rConditionValue)) {
					throw new UnknownHidObjectEvaluationException(repeatCondition);
				}

				if (!ELUtils.isParamValueNumber(rConditionValue)) {
					throw new UnknownHidObjectEvaluationException(repeatCondition);
				}
				DVTNumber repeatNumber = rConditionValue.getDVTNumber();
				if (DVTNumber.isUndefined(repeatNumber) || repeatNumber.isUnknown()) {
					throw new UnknownHidObjectEvaluationException(repeatCondition);
				}

				// Only the int value is tested, so a count that does not fit in an int is judged
				// by its truncated value. A count of zero or below means the body never runs.
				if (repeatNumber.intValue() <= 0) {
					return null;
				} else {
					return repeatNumber;
				}
			}
			return null;
		}

		@Override
		public void hotSwap(IHidEvaluationGuardian guardian, IHidEvaluator evaluator, XEvalScope xEvalScope,
				final BitVectorContext bvContext) {
			guardian.checkBuildCanceled();

			hotSwapHids(blockNamedElement, this, guardian, evaluator, xEvalScope);
			if (xEvalScope instanceof XRepeatEvalScope) {
				((XRepeatEvalScope) xEvalScope).hotSwap(getStatement());
			}
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator hidEvaluator, final BitVectorContext bvContext,
				IHidEvaluationGuardian guardian) {
			guardian.checkBuildCanceled();

			// The count is evaluated in the caller's scope before the loop scope is pushed below.
			DVTNumber repeatNumber = getRepeatNumber(hidEvaluator, bvContext, guardian);

			// When the body runs zero times, the result is undefined rather than the implicit
			// result.
			if (repeatNumber == null) {
				return ELParamValueScope.UNDEFINED_VALUE;
			}

			// is in a scope? add a sequential operator to ensure
			// a new scope is created when loop executes the body
			IHidEvaluator recursiveEvaluator = hidEvaluator;
			IHidObject statement = getStatement();

			if (recursiveEvaluator.isInterpreter()) {
				// In interpreter mode, a body that declares local members is wrapped in a
				// sequential block so that each iteration gets a new scope for those locals.
				if (hasLocalMembers()) {
					statement = INSTANCE.createStatement(blockNamedElement,
							IHidOperatorConstants.OperatorType.SEQ_BLOCK_STATEMENT.id, offset, getVirtualOffset(),
							line, isCaseSensitive, statement);
				}
			}
			// the method will push a scope (even if there is a local scoped
			// statement)
			// to hold the loop items

			recursiveEvaluator.pushScope(getNamedElement());
			try {
				XEvalScope xEvalScope = new XRepeatEvalScope(blockNamedElement, this, recursiveEvaluator,
						this.bvContext, guardian.copy(), statement, repeatNumber.intValue(), line);
				guardian.startEvalScope(xEvalScope);

				// we won't be using the provided bv context

				return xEvalScope.execute(guardian.getActiveThread());
			} finally {
				recursiveEvaluator.popScope();
			}
		}
	}

	/**
	 * The Class RandcaseStatement.
	 */
	private static class RandcaseStatement extends BlockStatement implements IHotSwapElement {

		/** The serial version UID. */
		private static final long serialVersionUID = 1L;

		/**
		 * Constructs a new instance of <code>RandcaseStatement</code>.
		 *
		 * @param blockNamedElement
		 *             the block named element
		 * @param startOffset
		 *             the start offset
		 * @param startVirtualOffset
		 *             the start virtual offset
		 * @param startLine
		 *             the start line
		 * @param branches
		 *             the randcase branches
		 * @param isCaseSensitive
		 *             is case sensitive
		 */
		private RandcaseStatement(IRfNamedElement blockNamedElement, int startOffset, int startVirtualOffset,
				int startLine, IHidObject branches, boolean isCaseSensitive) {
			super(blockNamedElement, IHidOperatorConstants.OperatorType.RANDCASE_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR, "randcase_statement", startOffset,
					startVirtualOffset, startLine, isCaseSensitive); //$NON-NLS-1$

			// The left-hand slot holds a fixed implicit marker, and the branches go into the
			// right-hand values in source order.
			addLHValue(RANDCASE_BLOCK_IMPLICIT, false);
			// A variadic operator wrapping several branches is flattened so that each branch
			// becomes its own right-hand value. A single non-variadic branch is added as is, and a
			// null branch adds nothing.
			if (HidUtils.isOperator(branches) && ((HidOperator) branches)
					.getOperatorKind() == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) {
				IHidObject branchItem;
				ListContainer<IHidObject> items = ((HidOperator) branches).getRHValues();
				if (items != null) {
					for (Iterator<IHidObject> iterator = items.iterator(); iterator.hasNext();) {
						branchItem = iterator.next();
						addRHValue(branchItem, false);
					}
				}
			} else if (branches != null) {
				addRHValue(branches, false);
			}
		}

		/**
		 * Nothing is done because randcase creates no evaluation scope of its own that could be
		 * updated.
		 */
		@Override
		public void hotSwap(IHidEvaluationGuardian guardian, IHidEvaluator evaluator, XEvalScope xEvalScope,
				BitVectorContext bvContext) {
			// it is not scoped
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator hidEvaluator, BitVectorContext bvContext,
				IHidEvaluationGuardian guardian) {
			guardian.checkBuildCanceled();

			if (rhValues == null || rhValues.isEmpty()) {
				return ELParamValueScope.IMPLICIT_RESULT;
			}

			BigInteger[] weights = new BigInteger[rhValues.size()];
			// The total starts at one rather than zero, so the modulus below is never zero even
			// when every weight is zero. With weights 2 and 3 the total is 6.
			BigInteger totalWeight = BigInteger.ONE; // leading 1
			for (int i = 0; i < rhValues.size(); i++) {
				// Every right-hand value must be a RandcaseItemStatement, otherwise this cast
				// throws ClassCastException.
				RandcaseItemStatement branch = (RandcaseItemStatement) rhValues.get(i);
				BigInteger weight = branch.getWeight(hidEvaluator, bvContext, guardian);
				weights[i] = weight;
				totalWeight = totalWeight.add(weight);
			}

			// A total of exactly one means every weight summed to zero. Evaluation still
			// continues; with all weights zero the loop below selects nothing and falls through to
			// the implicit result.
			if (BigInteger.ONE.equals(totalWeight)) {
				// IEEE1800 - 18.5 Randcase keyword - If all the weights are zero,
				// the result of randcase shall be undefined and a warning shall be issued
				guardian.logWarning("No randcase branch executed because sum of weigths is 0");
			}
			// obtain random value from the randcase generator
			Random rand = guardian.getFactory().getRandcaseRandom();
			// The random value is drawn from bitLength + 6 random bits and reduced mod
			// totalWeight, so it lies in [0, totalWeight - 1]. The six extra bits keep the modulo
			// bias small. Example: weights 2 and 3 give totalWeight 6 (3 bits), so 9 random bits
			// are drawn and reduced mod 6.
			BigInteger randomValue = new BigInteger(totalWeight.bitLength() + 6, rand).mod(totalWeight);

			// execute the first branch whose cumulated weight reaches the random value
			BigInteger executedWeight = BigInteger.ZERO;
			// The branches split the range [0, total - 1] by cumulative weight, tested with <=.
			// With weights 2 and 3, values 0..2 pick the first branch and 3..5 pick the second, so
			// the leading one goes to the first nonzero branch.
			for (int i = 0; i < rhValues.size(); i++) {
				// Zero-weight branches are skipped so they can never be chosen, even when the
				// random value equals the current cumulative sum.
				if (weights[i].signum() != 0) {
					RandcaseItemStatement branch = (RandcaseItemStatement) rhValues.get(i);
					executedWeight = executedWeight.add(weights[i]);
					if (randomValue.compareTo(executedWeight) <= 0) {
						ELParamValueScope evaluate = ELUtils.evaluate(branch, hidEvaluator, bvContext, guardian);
						return evaluate;
					}
				}
			}
			// Reached when no branch has a nonzero weight.
			return ELParamValueScope.IMPLICIT_RESULT;
		}

	}

	/**
	 * The Class RandcaseItemStatement.
	 */
	private static class RandcaseItemStatement extends BlockStatement {
		/** The serial version UID. */
		private static final long serialVersionUID = 1L;

		/**
		 * Instantiates a new randcase item statement.
		 *
		 * @param blockNamedElement
		 *             the block named element
		 * @param startOffset
		 *             the start offset
		 * @param startVirtualOffset
		 *             the start virtual offset
		 * @param startLine
		 *             the start line
		 * @param weigth
		 *             the weigth
		 * @param statement
		 *             the statement
		 * @param isCaseSensitive
		 *             is case sensitive
		 */
		private RandcaseItemStatement(IRfNamedElement blockNamedElement, int startOffset, int startVirtualOffset,
				int startLine, IHidObject weigth, IHidObject statement, boolean isCaseSensitive) {
			super(blockNamedElement, IHidOperatorConstants.OperatorType.RANDCASE_ITEM_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, ":",
					startOffset, startVirtualOffset, startLine, isCaseSensitive);

			addLHValue(weigth, false);
			addRHValue(statement, false);
		}

		/**
		 * Gets the weight of the item statement
		 *
		 * @param hidEvaluator
		 *             the hid evaluator
		 * @param bvContext
		 *             the bv context
		 * @param guardian
		 *             the guardian
		 *
		 * @return the weight
		 */
		public BigInteger getWeight(IHidEvaluator hidEvaluator, BitVectorContext bvContext,
				IHidEvaluationGuardian guardian) {
			ELParamValueScope evaluate = ELUtils.evaluate(lhValue, hidEvaluator, bvContext, guardian);

			if (ELUtils.isUnsuccessfulEval(evaluate)) {
				// A failed weight evaluation is logged and counted as zero, so that branch is
				// never selected instead of aborting the whole randcase.
				guardian.logError("Fail to evaluate randcase item weight.");
				return BigInteger.ZERO;
			} else {
				IELParamValue value = XUtils.getValue(evaluate);
				// A negative weight is returned unchanged and would lower the total used by the
				// caller.
				return value.getDVTNumber().bigIntegerValue();
			}
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator hidEvaluator, BitVectorContext bvContext,
				IHidEvaluationGuardian guardian) {
			// Only the branch statement is evaluated. Its weight is read separately through
			// getWeight.
			return ELUtils.evaluate(rhValues.get(0), hidEvaluator, bvContext, guardian);
		}
	}

	/**
	 * Generic block statement for case statements.
	 *
	 */
	public static class CaseStatement extends BlockStatement implements IHotSwapElement {
		/** The serial version UID. */
		private static final long serialVersionUID = 1L;

		/**
		 * A value representing the type of case statement.
		 */
		private final IRfActionBlockElement.BlockQualifier caseBlockQualifier;

		/**
		 * A flag set when the block named element is VLOG.
		 */
		private final boolean isVLOG;

		/**
		 * Constructs a new instance of <code>CaseStatement</code>.
		 *
		 * @param blockNamedElement
		 *             the block named element
		 * @param startOffset
		 *             the start offset
		 * @param startVirtualOffset
		 *             the start virtual offset
		 * @param startLine
		 *             the start line
		 * @param caseBlockQualifier
		 *             the block qualifier
		 * @param condition
		 *             the case condition
		 * @param statement
		 *             a statement or a list of statements if this is a
		 *             comma-separated sequence
		 * @param isCaseSensitive
		 *             the is case sensitive
		 * @throws IllegalArgumentException
		 *              if the statement is not a case item statement
		 */
		private CaseStatement(final IRfNamedElement blockNamedElement, int startOffset, int startVirtualOffset,
				int startLine, IRfActionBlockElement.BlockQualifier caseBlockQualifier, IHidObject condition,
				IHidObject statement, boolean isCaseSensitive) {
			super(blockNamedElement, IHidOperatorConstants.OperatorType.CASE_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR, "case_statement", //$NON-NLS-1$
					startOffset, startVirtualOffset, startLine, isCaseSensitive);
			this.caseBlockQualifier = caseBlockQualifier;
			this.addLHValue(condition, false);

			if (HidUtils.isOperator(statement) && ((HidOperator) statement)
					.getOperatorKind() == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) {
				IHidObject caseItem;
				ListContainer<IHidObject> items = ((HidOperator) statement).getRHValues();
				// A variadic list with no items is rejected. A null statement that is not an
				// operator is allowed and leaves the case with no items.
				if (items == null || items.isEmpty()) {
					throw new IllegalArgumentException("Case statement with no items");
				}
				for (Iterator<IHidObject> iterator = items.iterator(); iterator.hasNext();) {
					caseItem = iterator.next();
					internalAddSingleCaseItem(caseItem);
				}
			} else if (statement != null) {
				// the statement needs to be a case item statement
				internalAddSingleCaseItem(statement);
			}

			isVLOG = blockNamedElement != null && blockNamedElement.getLanguageKind() == LanguageKind.VLOG;
		}

		private void internalAddSingleCaseItem(IHidObject statement) {
			if (!(statement instanceof CaseItemStatement)) {
				throw new IllegalArgumentException("Invalid case item statement");
			}
			CaseItemStatement itemStatement = (CaseItemStatement) statement;
			// we're going to unwrap the case-items that are comma separated
			IHidObject itemCondition = itemStatement.getLHValue();
			// A comma-separated item such as "1, 2: s" is split into one item per value, each
			// sharing the same statement and the occurrence position of the original item.
			if (HidUtils.isOperator(itemCondition) && ((IHidOperator) itemCondition).isComma()) {
				// these items are to be un-wrapped into separate case items
				IHidObject commonStatement = itemStatement.getFirstRHValue();
				HidOperatorOccurrence occurrence = itemStatement.getOccurrence();

				ListContainer<IHidObject> rhValues = ((HidOperator) itemCondition).getRHValues();
				IHidObject newItemCondition;
				// The values are added in reverse source order, so for "1, 2: s" the item for 2
				// comes before the item for 1. Changing this order changes the order in which the
				// items are matched.
				for (int i = rhValues.size() - 1; i >= 0; i--) {
					newItemCondition = rhValues.get(i);
					// create new case item
					HidOperator singularItemCondition = INSTANCE.createStatement(
							itemStatement.blockNamedElement, IHidOperatorConstants.OperatorType.CASE_ITEM_STATEMENT.id,
							null, occurrence.getOffset(), occurrence.getVirtualOffset(), occurrence.getLine(), null,
							true, newItemCondition, commonStatement);
					// make sure
					if (!(singularItemCondition instanceof CaseItemStatement)) {
						throw new IllegalArgumentException("Invalid case item statement");
					}
					// add to locals
					this.addRHValue(singularItemCondition, false);
				}
			} else {
				// add statement as it is
				this.addRHValue(itemStatement, false);
			}
		}

		/**
		 * Retrieves the case condition.
		 *
		 * @return the condition
		 */
		private IHidObject getCondition() {
			return getLHValue();
		}

		/**
		 * Retrieves the list of items in the case statement.
		 *
		 * @return the items
		 */
		private List<IHidObject> getItems() {
			return OptimizedUtils.asList(getRHValues(), false);
		}

		/**
		 * Retrieves and generates the bit vector test context that can be shared
		 * between all the conditions evaluation test.
		 *
		 * @param hidEvaluator
		 *             the hid evaluator
		 * @param guardian
		 *             the guardian
		 * @return the test bit vector context
		 */
		private BitVectorContext getTestContext(IHidEvaluator hidEvaluator, IHidEvaluationGuardian guardian) {
			BitVectorContext bvContext;

			IHidObject caseCondition = getLHValue();
			if (caseCondition == null) {
				return null;
			}
			ListContainer<IHidObject> items = getRHValues();
			if (items == null || items.isEmpty()) {
				return null;
			}

			// This repeats the check already stored in the isVLOG field.
			boolean isVLOG = blockNamedElement != null && blockNamedElement.getLanguageKind() == LanguageKind.VLOG;
			if (isVLOG) {
				// create bv context
				IELParamValue caseSize = XUtils
						.getValue(ELUtils.evaluateForSize(caseCondition, hidEvaluator, blockNamedElement, guardian));
				// A Verilog case needs one shared width across the condition and all item values.
				// When the condition has no bit-vector size, the context falls back to the
				// enclosing scope with no width sizing.
				if (ELUtils.isUnsuccessfulEval(caseSize) || !(caseSize.getDVTNumber() instanceof VlogBitVector)) {
					// no common size of real detectable
					bvContext = BitVectorContext.of((IRfNamedElement) blockNamedElement.getEnclosingScope(), false);
				} else {
					// transform the bv context
					bvContext = BitVectorContext.flexibleDefault(0, false, null);
					// The flexible context starts at width 0 and is widened by the condition and
					// then by each item value.
					bvContext.transform(caseSize);
					// for each item of a case, we evaluate its size, and
					// transform the context
					for (IHidObject item : items) {
						// Any item that is not a CaseItemStatement makes the whole context null,
						// and evaluate then returns undefined.
						if (!(item instanceof CaseItemStatement)) {
							return null;
						}
						IHidObject itemCondition = ((CaseItemStatement) item).getCondition();
						// A default ("others") item has no value, so it contributes no width.
						if (HidUtils.isHidImplicit(itemCondition) && ((IHidImplicit) itemCondition).isOthers()) {
							// no changes for "others"
							continue;
						}

						IELParamValue itemValue = XUtils.getValue(
								ELUtils.evaluateForSize(itemCondition, hidEvaluator, blockNamedElement, guardian));
						if (ELUtils.isUnsuccessfulEval(itemValue)
								|| (!(itemValue.getDVTNumber() instanceof VlogBitVector)
										&& !(itemValue.getDVTNumber() instanceof VlogAbstractRealNumber))) {
							// no common size of real detectable for this case
							bvContext = BitVectorContext.of((IRfNamedElement) blockNamedElement.getEnclosingScope(),
									false);
							// One item that cannot be sized drops the shared sizing for the whole
							// case. The items after it are not examined.
							break;
						}

						// we can transform
						bvContext.transform(itemValue);
					}
				}
			} else {
				IRfNamedElement originAfterCond = blockNamedElement != null
						? (IRfNamedElement) blockNamedElement.getEnclosingScope()
						: null;
				bvContext = BitVectorContext.of(originAfterCond, false);
			}

			return bvContext;
		}

		@Override
		public void hotSwap(IHidEvaluationGuardian guardian, IHidEvaluator evaluator, XEvalScope xEvalScope,
				BitVectorContext bvContext) {
			guardian.checkBuildCanceled();

			hotSwapHids(blockNamedElement, this, guardian, evaluator, xEvalScope);
			if (xEvalScope instanceof XCaseEvalScope) {
				((XCaseEvalScope) xEvalScope).hotSwap(getCondition(), getItems(), caseBlockQualifier, isVLOG);
			}
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator hidEvaluator, BitVectorContext bvContext,
				IHidEvaluationGuardian guardian) {
			guardian.checkBuildCanceled();

			// A null context means the condition is missing, there are no items, or an item has
			// the wrong type.
			BitVectorContext context = getTestContext(hidEvaluator, guardian);
			if (context == null) {
				return ELParamValueScope.UNDEFINED_VALUE;
			}

			// there is no scope for case statement
			XCaseEvalScope xEvalScope;
			// Unlike the loops, the case scope gets the guardian itself rather than a copy.
			xEvalScope = new XCaseEvalScope(blockNamedElement, this, hidEvaluator, context, guardian, getCondition(),
					getItems(), caseBlockQualifier, isVLOG);
			guardian.startEvalScope(xEvalScope);

			// we won't be using the provided bv context

			return xEvalScope.execute(guardian.getActiveThread());

		}
	}

	/**
	 * Generic block statement for a single case item statement in a case
	 * statement.
	 *
	 */
	public static class CaseItemStatement extends BlockStatement {
		/** The serial version UID. */
		private static final long serialVersionUID = 1L;

		/**
		 * Constructs a new instance of <code>CaseItemStatement</code>.
		 *
		 * @param blockNamedElement
		 *             the block named element
		 * @param startOffset
		 *             the start offset
		 * @param startVirtualOffset
		 *             the start virtual offset
		 * @param startLine
		 *             the start line
		 * @param condition
		 *             the case item condition
		 * @param statement
		 *             a statement that will be executed if the item matches statement
		 * @param isCaseSensitive
		 *             the is case sensitive
		 */
		private CaseItemStatement(IRfNamedElement blockNamedElement, int startOffset, int startVirtualOffset,
				int startLine, IHidObject condition, IHidObject statement, boolean isCaseSensitive) {
			super(blockNamedElement, IHidOperatorConstants.OperatorType.CASE_ITEM_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, ":", //$NON-NLS-1$
					startOffset, startVirtualOffset, startLine, isCaseSensitive);
			this.addLHValue(condition, false);
			this.addRHValue(statement, false);
		}

		public IHidObject getCondition() {
			return getLHValue();
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator hidEvaluator, final BitVectorContext bvContext,
				IHidEvaluationGuardian guardian) {
			// Only the statement runs here. Matching the item's condition against the case value
			// is done elsewhere.
			return ELUtils.evaluate(getFirstRHValue(), hidEvaluator, bvContext, guardian);
		}
	}

}
