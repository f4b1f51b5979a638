package ro.evvono.dvt.model.reflection.semantic.extension;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.interpreter.IXThreadScheduler;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XThreadDefinition;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfCoverbin;
import ro.evvono.dvt.model.reflection.IRfCovergroup;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.XGlobalCache;

public enum HidEvalCenter {
	INSTANCE;

	/**
	 * Used to represent a case item.
	 * The operands represent: <CONDITION>:<STATEMENT>
	 *
	 * <br>STATEMENT is the statement attached to this case item.
	 */
	public static class CaseItemStatement extends BlockStatement {
		private static final long serialVersionUID = 1L;

		private CaseItemStatement(IRfNamedElement blockNamedElement, int offset,
				int virtualOffset, int line, IHidObject condition, IHidObject blockStatement, boolean isCaseSensitive) {
			super(blockNamedElement, IHidOperatorConstants.OperatorType.CASE_ITEM_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, ":",
					offset, virtualOffset, line, isCaseSensitive);
			addLHValue(condition, false);
			addRHValue(blockStatement, false);
		}

		public IHidObject getCondition() {
			return getLHValue();
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator context, BitVectorContext bitVectorContext,
				IHidEvaluationGuardian guardian) {
			/* the statement of a case item is always the first RH value */
			return ELUtils.evaluate(getFirstRHValue(), context, bitVectorContext, guardian);
		}
	}

	/** Used to represent the bin assignment statement inside the coverpoint, e.g.
	 * @formatter:off
	 *  - bin_name[]: bins = c_coverpoint with (with_expression) iff (enable_expression)
	 * @formatter:on
	 *
	 */
	public static class BinAssignmentStatement extends HidOperator {
		private static final long serialVersionUID = 1L;
		private IHidOperator binAssignment;
		private IRfCoverbin namedElement;
		private boolean hasWildcard;
		private CoverpointStatement cpStatement;
		private BinQualifier binQualifier;

		private IHidObject withExpression;
		private IHidObject enableExpression;
		private IHidObject covergroupExpression;
		private IHidOperator covergroupRangeList;

		private boolean isArray;

		public enum BinQualifier {
			BINS, BINS_ILLEGAL, BINS_IGNORE, UNKNOWN;

			/**
			 * A null operator, or one that is none of the three bin kinds, maps to UNKNOWN, so
			 * isBins, isIllegalBins and isIgnoreBins all return false.
			 */
			public static BinQualifier fromString(IHidOperator op) {
				if (op == null) {
					return UNKNOWN;
				}
				if (op.isBins()) {
					return BINS;
				} else if (op.isIllegalBins()) {
					return BINS_ILLEGAL;
				} else if (op.isIgnoreBins()) {
					return BINS_IGNORE;
				} else {
					return UNKNOWN;
				}
			}
		}

		/**
		 * Breaks a bin assignment into its qualifier, wildcard flag, covergroup expression, iff
		 * enable expression, with expression and range list. Any part whose shape does not match
		 * stays null, or false for hasWildcard.
		 */
		private BinAssignmentStatement(IHidOperator binAssignment, IRfCoverbin namedElement) {
			super(IHidOperatorConstants.OperatorType.BIN_ASSIGNMENT_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.UNARY_OPERATOR,
					"bin_assignment_statement", binAssignment.getOccurrence().getOffset(),
					binAssignment.getOccurrence().getLine(), -1, -1, 0L);
			this.namedElement = namedElement;
			this.isArray = namedElement.isArray();

			// The LH side holds the qualifier operator. Its own LH is either a label implicit,
			// which may be a wildcard, or an operator whose first RH value is the covergroup
			// expression.
			if (binAssignment.getLHValue() instanceof IHidOperator) {
				IHidOperator lhOp = (IHidOperator) binAssignment.getLHValue();
				IHidObject leftLhOp = lhOp.getLHValue();
				binQualifier = BinQualifier.fromString(lhOp);

				if (leftLhOp instanceof IHidImplicit) {
					hasWildcard = ((IHidImplicit) leftLhOp).isLiteralWildcard();
					IHidObject rightLhOp = lhOp.getFirstRHValue();
					if (rightLhOp instanceof IHidOperator) {
						covergroupExpression = ((IHidOperator) rightLhOp).getFirstRHValue();
					}
				} else if (leftLhOp instanceof IHidOperator) {
					covergroupExpression = ((IHidOperator) leftLhOp).getFirstRHValue();
				}
			}

			IHidObject binAssignmentRHValue = binAssignment.getFirstRHValue();
			if (binAssignmentRHValue instanceof IHidOperator) {
				IHidOperator rhWithIffOp = (IHidOperator) binAssignmentRHValue;
				IHidObject unwrapIff;
				// The iff wrapper is outermost, so it is removed before checking for a with
				// expression.
				if (rhWithIffOp.isIffExpression()) {
					this.enableExpression = rhWithIffOp.getFirstRHValue();
					unwrapIff = rhWithIffOp.getLHValue();
				} else {
					unwrapIff = rhWithIffOp;
				}

				if (unwrapIff instanceof IHidOperator) {
					IHidObject rhOp;
					IHidOperator rhWithOp = (IHidOperator) unwrapIff;
					if (rhWithOp.isWithCoverpointBinsExpression()) {
						withExpression = rhWithOp.getFirstRHValue();
						rhOp = rhWithOp.getLHValue();
					} else {
						rhOp = rhWithOp;
					}

					// Only range lists and transition lists are kept; other RH shapes leave
					// covergroupRangeList null.
					if (rhOp instanceof IHidOperator) {
						if (((IHidOperator) rhOp).isCovergroupRangeList()
								|| ((IHidOperator) rhOp).isTransList()) {
							covergroupRangeList = (IHidOperator) rhOp;
						}
					}
				}
			}
			// binAssignment is set last. Until then getLabel and getVirtualOffset would see null.
			this.binAssignment = binAssignment;
		}

		@Override
		public LanguageKind getLanguageKind() {
			return LanguageKind.VLOG;
		}

		@Override
		public int getVirtualOffset() {
			return binAssignment != null && binAssignment.getOccurrence() != null ? binAssignment.getOccurrence()
					.virtualOffset : -1;
		}

		@Override
		public int getUsageIndex() {
			return binAssignment == null ? -1 : binAssignment.getUsageIndex();
		}

		@Override
		public boolean isBins() {
			if (binQualifier == BinQualifier.BINS) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isIllegalBins() {
			if (binQualifier == BinQualifier.BINS_ILLEGAL) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isIgnoreBins() {
			if (binQualifier == BinQualifier.BINS_IGNORE) {
				return true;
			}
			return false;
		}

		public IHidOperator getCovergroupRangeList() {
			return covergroupRangeList;
		}

		public List<IHidObject> getBinsExpressions() {
			return namedElement.getBinExpressions();
		}

		public IRfCoverbin getNamedElement() {
			return namedElement;
		}

		/**
		 * The label written in source takes precedence over the name of the covered bin element.
		 */
		public String getName() {
			String label = getLabel();
			if (label != null) {
				return label;
			} else {
				return namedElement.getName();
			}
		}

		@Override
		public String getLabel() {
			IHidObject lhValue = binAssignment.getLHValue();
			if (!(lhValue instanceof IHidOperator)) {
				return null;
			}
			IHidOperator lhOperator = (IHidOperator) lhValue;
			IHidObject binHid = lhOperator.getLHValue();
			if (!(binHid instanceof IHidImplicit)) {
				return null;
			}
			IHidImplicit bigHidImplicit = (IHidImplicit) binHid;
			return bigHidImplicit.getName();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}

			//equality is based on the identity hash code of this operator
			if (obj.hashCode() == hashCode()) {
				return true;
			}
			return false;
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(this);
		}

		public boolean isArray() {
			return isArray;
		}

		public IHidOperator getBinAssignment() {
			return binAssignment;
		}
	}

	public static class AssertStatement extends HidOperator {
		private static final long serialVersionUID = 1L;
		protected IRfNamedElement namedElement;
		protected int virtualOffset;
		protected IHidObject ifProg;
		protected IHidObject elseProg;

		private AssertStatement(IRfNamedElement namedElement, IHidObject condition, IHidObject ifProg,
				IHidObject elseProg, int offset, int virtualOffset, int line) {
			super(IHidOperatorConstants.OperatorType.ASSERT_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.TERNARY_OPERATOR, "assert_statement", offset,
					line, -1, -1, 0L);
			this.namedElement = namedElement;
			this.virtualOffset = virtualOffset;
			addLHValue(condition, false);
			this.ifProg = ifProg;
			this.elseProg = elseProg;
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator context, BitVectorContext bitVectorContext,
				IHidEvaluationGuardian guardian) {

			guardian.checkBuildCanceled();

			IHidObject condition = getLHValue();
			if (condition == null) {
				return ELParamValueScope.UNDEFINED_VALUE;
			}
			// The condition and the branches are evaluated with a context that keeps only the
			// origin of the caller's context and passes false. A null context gives a null origin.
			BitVectorContext noContext = BitVectorContext.of(bitVectorContext != null ? //
					bitVectorContext.getOrigin() : null, false);

			// The guardian is copied for the condition so that the branch evaluation below starts
			// from the original guardian state.
			boolean assertionPassed = testCondition(condition, context, noContext, guardian.copy());
			IHidObject statement;
			if (assertionPassed) {
				// A passing assertion with no action statement evaluates nothing.
				if (ifProg == null) {
					return ELParamValueScope.IMPLICIT_RESULT;
				} else {
					statement = ifProg;
				}
			} else {
				// A failing assertion with no else branch reports an error instead of running a
				// statement.
				if (elseProg == null) {
					// only when interpreter need to push the error message

					if (guardian.isInterpreter()) {
						XValueHolder valueHolder;
						IHidEvaluator scopeEvaluator = context;
						if (scopeEvaluator instanceof XValueHolder) {
							valueHolder = (XValueHolder) scopeEvaluator;
						} else {
							valueHolder = null;
						}

						// only for a valid XValueHolder
						if (valueHolder != null && valueHolder == scopeEvaluator) {

							BigDecimal simTimeDecimal = guardian.getFactory().getCurrentSimTime();
							XGlobalCache.TimeScale timeScale = XUtils.getTimeScale(valueHolder);
							// Simulation time is divided by the time scale unit and rounded
							// half-up to a whole count. For example, 2500 with a unit of 1000
							// gives 2.5, which becomes 3. A null time is reported as 0.
							BigInteger simTimeInteger = simTimeDecimal == null ? BigInteger.ZERO : simTimeDecimal.divide(timeScale.unit)
									.setScale(0, RoundingMode.HALF_UP).toBigInteger();
							String precisionText = XUtils.reverseTimeUnitExponent(timeScale.getPrecision(), false);
							String instancePathText = valueHolder.getInstancePath().toString();

							// Anonymous assertions report only the scope. Named ones report the
							// instance path, the name, the time and the precision text.
							String enhancedDisplayString = namedElement.isAnonymous() ? //
									"Assertion error in scope " + instancePathText + "." : //
									"Assertion '" + instancePathText + "." + namedElement.getName() + "' error."//
											+ " Time "
											+ simTimeInteger
											+ " "
											+ precisionText;

							guardian.logError(enhancedDisplayString);
							return ELParamValueScope.IMPLICIT_RESULT;
						}

					}

					// Used when not interpreting, or when the context is not an XValueHolder, so
					// there is no instance path or time.
					guardian.logError(namedElement.isAnonymous() ? "Assertion error."
							: "Assertion '" + namedElement.getName() + "' error.");
					return ELParamValueScope.IMPLICIT_RESULT;
				} else {
					statement = elseProg;
				}
			}

			/*
			 * Extract additional information
			 */
			XValueHolderFactory factory = guardian.getFactory();
			// namedElement must implement IRfAssertExpectElement on this path, otherwise the cast
			// throws.
			IRfAssertExpectElement.AssertKind assertKind = ((IRfAssertExpectElement) namedElement).getAssertKind();

			// Only the DEFFERED_FINAL and DEFFERED_POUND_0 kinds are scheduled. Every other kind
			// runs the chosen branch immediately.
			if (assertKind != IRfAssertExpectElement.AssertKind.DEFFERED_FINAL
					&& assertKind != IRfAssertExpectElement.AssertKind.DEFFERED_POUND_0) {
				//immediate assert statement
				ELUtils.evaluate(statement, context, noContext, guardian.copy());
				return ELParamValueScope.IMPLICIT_RESULT;
			}
			//any deffered assertion job goes forward to interpreter

			IXThreadScheduler xThreadScheduler = factory != null ? //
					factory.xSim.getXThreadScheduler() : null;
			XThread activeThread = factory != null ? //
					factory.getActiveThread() : null;

			XValueHolder valueHolder;
			IHidEvaluator scopeEvaluator = context;
			// Deferred reporting needs a scheduler, an active thread and an XValueHolder context.
			// If any is missing, the error is logged and nothing is scheduled. The last test
			// assigns valueHolder, and it is always false.
			if (xThreadScheduler == null
					|| activeThread == null
					|| factory == null
					|| !(scopeEvaluator instanceof XValueHolder)
					|| (valueHolder = (XValueHolder) scopeEvaluator) != (XValueHolder) scopeEvaluator) {
				guardian.logError("Fail to schedule deferred assertion reporting '" + namedElement
						+ "' in context '" + context + "'");
				return ELParamValueScope.IMPLICIT_RESULT;
			}

			//Extract the valid XScope from the context
			XInstValueHolder instanceScope = valueHolder.getInstanceScope();

			IRfDefElement declaration = namedElement.getDeclaration();
			ParserPath parserPath = declaration != null ? declaration.getParserPath() : null;

			//Encapsulate the assertion logic to an XThreadDefinition
			XThreadDefinition xThreadDefinition = factory.xSim.createThreadDefinition(statement, context,
					parserPath, "deferred_assertion", XThreadDefinition.ThreadKind.DEFERRED);

			//Schedule the deferred assertion
			xThreadScheduler.forkDeferredAssertion(namedElement.getName(), xThreadDefinition, instanceScope,
					assertKind);

			return ELParamValueScope.IMPLICIT_RESULT;
		}

		@Override
		public HidOperatorOccurrence getOccurrence() {
			if (namedElement != null) {
				return new HidOperatorOccurrence(//
						offset, //
						virtualOffset, //
						line, //
						0L, //
						namedElement.xGetReparseInfo());
			}
			return super.getOccurrence();
		}

		@Override
		public int getVirtualOffset() {
			return virtualOffset;
		}

		@Override
		public int getUsageIndex() {
			if (namedElement != null) {
				return namedElement.getDeclarationIndex();
			}
			return super.getUsageIndex();
		}

		@Override
		public LanguageKind getLanguageKind() {
			return LanguageKind.VLOG;
		}

		public IRfNamedElement getNamedElement() {
			return namedElement;
		}

		public boolean hasElseBranch() {
			if (elseProg == null) {
				return false;
			} else {
				return true;
			}
		}
	}

	public HidOperator createStatement(IRfNamedElement blockNamedElement, int operatorId, int offset,
			int virtualOffset, int line, boolean isCaseSensitive, ListContainer<IHidObject> content) {
		if (operatorId == IHidOperatorConstants.OperatorType.SEQ_BLOCK_STATEMENT.id) {
			return new SeqBlockStatement(blockNamedElement, offset, virtualOffset, line, content,
					isCaseSensitive);
		} else {
			// SEQ_BLOCK_STATEMENT is the only operator accepted by this overload.
			throw new IllegalArgumentException("Cannot create statement operator of type " + operatorId);
		}
	}

	public HidOperator createIfStatement(IHidObject condition, ListContainer<IHidObject> content) {
		// A single member is used directly as the branch. Two or more members are wrapped in an
		// unnamed sequential block with offsets of -1.
		IHidObject sequence = content.size() == 1 ? content.get(0) : new SeqBlockStatement(null, -1, -1, -1,
				content, true);

		return new IfElseStatement(null, -1, -1, -1, condition, sequence, null, true);
	}

	public @NotNull
	HidOperator createStatement(IRfNamedElement blockNamedElement, int operatorId, ParserPath treePath, int offset,
			int virtualOffset, int line, IRfActionBlockElement.BlockQualifier caseBlockQualifier, boolean isCaseSensitive,
			IHidObject... members) {
		// members must hold at least two entries here; a third, when present, is the else branch.
		if (operatorId == IHidOperatorConstants.OperatorType.IF_ELSE_STATEMENT.id) {
			return new IfElseStatement(blockNamedElement, offset, virtualOffset, line, members[0], members[1],
					members.length > 2 ? members[2] : null, isCaseSensitive);

		} else if (operatorId == IHidOperatorConstants.OperatorType.WHILE_LOOP_STATEMENT.id) {
			return new WhileLoopStatement(blockNamedElement, offset, virtualOffset, line, members[0],
					members[1], isCaseSensitive);

		} else if (operatorId == IHidOperatorConstants.OperatorType.DO_WHILE_LOOP_STATEMENT.id) {
			return new DoWhileLoopStatement(blockNamedElement, offset, virtualOffset, line, members[0],
					members[1], isCaseSensitive);
		} else if (operatorId == IHidOperatorConstants.OperatorType.REPEAT_CONDITION.id) {
			return new RepeatLoopStatement(blockNamedElement, offset, virtualOffset, line, members[0], members[1], isCaseSensitive);
		} else if (operatorId == IHidOperatorConstants.OperatorType.FOREACH_LOOP_STATEMENT.id) {
			return new ForeachLoopStatement(blockNamedElement, operatorId, treePath, offset, virtualOffset, line,
					members[0], members[1], isCaseSensitive);
		} else if (operatorId == IHidOperatorConstants.OperatorType.FOREACH_LOOP_CONSTRAINT_STATEMENT.id) {

			//Building the parse tree is more difficult in this case of a constraint:
			//             build a nested chain: foreach(expression): foreach(expression): body-statements
			//             one foreach per index

			ListContainer<IHidObject> selectsContainer = ((HidAccess) members[0]).getSelectsContainer();
			// The last select holds the foreach index list; every earlier select is copied
			// unchanged into each generated access.
			ListContainer<IHidObject> foreachIndexes = XUtils.last(selectsContainer);

			//unwrap a variadic index list into its indexes
			if (foreachIndexes.size() == 1 && HidUtils.isOperator(foreachIndexes.get(0))
					&& (((HidOperator) foreachIndexes.get(0)).getOperatorKind()
							== IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR)) {
				foreachIndexes = XUtils.reverse(((HidOperator) foreachIndexes.get(0)).getRHValues());
			}

			// A single plain hid index needs no chaining, so the original access is used as is.
			if (foreachIndexes.size() == 1 && HidUtils.isHid(foreachIndexes.get(0))) {
				//hid-type always means one foreach-operator
				return new ForeachLoopStatement(blockNamedElement, operatorId, treePath, offset, virtualOffset,
						line, members[0], members[1], isCaseSensitive);
			}

			/*
			 * Wrap the body in one foreach per index: the innermost foreach selects all indexes,
			 * each enclosing foreach drops the last index.
			 */
			IHidObject tempStatement = members[1];
			// Wraps the body once per index, innermost first. With indexes [i, j, k] the first
			// pass selects i, j, k around the body, the second selects i, j around that, and the
			// third selects only i. The outermost foreach therefore iterates the first index.
			for (int i = 0; i < foreachIndexes.size(); i++) {
				// Each level gets its own copy of the access so that setting its selects does not
				// change the other levels or members[0].
				HidAccess hidAccess = ((HidAccess) members[0]).upwardsCopy(true);
				ListContainer<IHidObject> tempSelectsContainer = new ArrayListContainer<>(
						selectsContainer.size() - 1 + foreachIndexes.size());
				for (int j = 0; j < selectsContainer.size() - 1; j++) {
					((ArrayListContainer<IHidObject>) tempSelectsContainer).add(selectsContainer.get(j));
				}
				// Level i keeps the first (size - i) indexes, so each enclosing foreach drops the
				// last one.
				for (int j = 0; j < foreachIndexes.size() - i; j++) {
					((ArrayListContainer<IHidObject>) tempSelectsContainer).add(foreachIndexes.get(j));
				}
				hidAccess.setSelectsContainer(tempSelectsContainer);
				tempStatement = new ForeachLoopStatement(
						blockNamedElement, operatorId, treePath, offset,
						virtualOffset, line, hidAccess, tempStatement, isCaseSensitive);
			}

			return (HidOperator) tempStatement;
		} else if (operatorId == IHidOperatorConstants.OperatorType.FOR_LOOP_STATEMENT.id) {
			// members must hold four entries, in the order the ForLoopStatement constructor takes
			// them.
			return new ForLoopStatement(blockNamedElement, offset, virtualOffset, line, members[0], members[1],
					members[2], members[3], isCaseSensitive);
		} else if (operatorId == IHidOperatorConstants.OperatorType.FOREVER_LOOP_STATEMENT.id) {
			// members[0] is not used; the forever body is taken from members[1].
			return new ForeverLoopStatement(blockNamedElement, offset, virtualOffset, line, members[1],
					isCaseSensitive);
		} else if (operatorId == IHidOperatorConstants.OperatorType.FORK_JOIN_NONE_STATEMENT.id) {
			return new ForkJoinStatement(IHidOperatorConstants.OperatorType.FORK_JOIN_NONE_STATEMENT.id, "fork join_none",
					blockNamedElement, treePath, offset, virtualOffset, line, members[0], isCaseSensitive);
		} else if (operatorId == IHidOperatorConstants.OperatorType.FORK_JOIN_ANY_STATEMENT.id) {
			return new ForkJoinStatement(IHidOperatorConstants.OperatorType.FORK_JOIN_ANY_STATEMENT.id, "fork join_any",
					blockNamedElement, treePath, offset, virtualOffset, line, members[0], isCaseSensitive);
		} else if (operatorId == IHidOperatorConstants.OperatorType.FORK_JOIN_STATEMENT.id) {
			return new ForkJoinStatement(IHidOperatorConstants.OperatorType.FORK_JOIN_STATEMENT.id, "fork join",
					blockNamedElement, treePath, offset, virtualOffset, line, members[0], isCaseSensitive);
		} else if (operatorId == IHidOperatorConstants.OperatorType.RANDCASE_STATEMENT.id) {
			return new RandcaseStatement(blockNamedElement, offset, virtualOffset, line, members[0], isCaseSensitive);
		} else if (operatorId == IHidOperatorConstants.OperatorType.RANDCASE_ITEM_STATEMENT.id) {
			return new RandcaseItemStatement(blockNamedElement, offset, virtualOffset, line, members[0],
					members[1], isCaseSensitive);
		} else if (operatorId == IHidOperatorConstants.OperatorType.CASE_STATEMENT.id) {
			return new CaseStatement(blockNamedElement, offset, virtualOffset, line, caseBlockQualifier,
					members[0],
					members[1], isCaseSensitive);
		} else if (operatorId == IHidOperatorConstants.OperatorType.CASE_ITEM_STATEMENT.id) {
			return new CaseItemStatement(blockNamedElement, offset, virtualOffset, line, members[0],
					members[1], isCaseSensitive);
		} else {
			throw new IllegalArgumentException("Cannot create statement operator of type " + operatorId);
		}
	}

	public @NotNull
	HidOperator createCovergroup(IRfCovergroup namedElement, int offset, int virtualOffset, int line,
			List<CoverpointStatement> coverpoints, Map<String, IHidOperator> covergroupOptions, List<IHidOperator> covergroupEvents) {
		// A null covergroup is rejected before construction.
		if (namedElement == null) {
			throw new IllegalArgumentException("Must specify the covergroup");
		}

		return new CovergroupStatement(
				namedElement,
				offset,
				virtualOffset,
				line,
				coverpoints,
				covergroupOptions,
				covergroupEvents);
	}
}
