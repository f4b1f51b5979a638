package ro.evvono.dvt.model.reflection.semantic.extension;

import java.math.BigDecimal;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XSeqBlockEvalScope;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.VlogBitVector;

public enum HidEvalCenter {
	INSTANCE;

	/**
	 * Implementation for {@link IHidOperatorConstants.OperatorType#METHOD_CALL_STATEMENT}
	 */
	public static class MethodCallPlaceholder extends HidOperator {
		private static final long serialVersionUID = 1L;
		
		/**
		 * The real access/hid
		 */
		private final IHidObject hidOrAccess;
		/**
		 * The virtual offset
		 */
		private int virtualOffset;

		private MethodCallPlaceholder(IHidObject hidOrAccess, int offset, int virtualOffset, int line) {
			super(IHidOperatorConstants.OperatorType.METHOD_CALL_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "method_call", offset, line, -1, -1, 0);
			addLHValue(METHOD_CALL_IMPLICIT, false);
			this.hidOrAccess = hidOrAccess;
			this.virtualOffset = virtualOffset;
		}

		/**
		 * @return the hidOrAccess
		 */
		public IHidObject getHidOrAccess() {
			return hidOrAccess;
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guard) {
			Hid parentHid = getParentHid();
			String name = XUtils.getName(parentHid);
			final IRfNamedElement methodElement = parentHid.getElement();
			boolean isUserFct = methodElement instanceof IRfMethodElement && ((IRfMethodElement) methodElement).isUserDefinedSystemFunction();

			// User-defined system functions are not evaluated here; they only yield the implicit
			// result.
			if (isUserFct) {
				return ELParamValueScope.IMPLICIT_RESULT;
			}

			// Strobe tasks print values at the end of the time step, so their evaluation is queued
			// for the Postponed region instead of running now.
			if (name.startsWith("$strobe") || name.startsWith("$fstrobe")) {
				boolean isStrobe = "$strobe".equals(name)
						|| "$strobeb".equals(name)
						|| "$strobeo".equals(name)
						|| "$strobeh".equals(name)
						|| "$fstrobe".equals(name)
						|| "$fstrobeb".equals(name)
						|| "$fstrobeo".equals(name)
						|| "$fstrobeh".equals(name)
						;
				if (isStrobe) {
					XValueHolderFactory factory = guard.getFactory();
					factory.addEvent(XSimRegion.XRegionKind.Postponed, () -> ELUtils.evaluate(hidOrAccess, evaluator, context, guard));
					return ELParamValueScope.IMPLICIT_RESULT;
				}
			}
			// The placeholder qualifier marks the parent hid only for the duration of this call;
			// the finally block removes it even if evaluation throws.
			try {
				parentHid.addQualifier(HidQualifierCache.METHOD_CALL_PLACEHOLDER);
				return ELUtils.evaluate(hidOrAccess, evaluator, context, guard);
			} finally {
				parentHid.removeQualifier(HidQualifierCache.METHOD_CALL_PLACEHOLDER);
			}
		}

		@Override
		public LanguageKind getLanguageKind() {
			return LanguageKind.VLOG;
		}

		@Override
		public String toString() {
			return new StringBuilder("method_call ").append(hidOrAccess != null ? hidOrAccess.toString() : "").toString();
		}
		
		@Override
		public HidOperatorOccurrence getOccurrence() {
			Hid parentHid = getParentHid();
			HidOccurrence hidOccurence = parentHid.getOccurrence();
			return new HidOperatorOccurrence(hidOccurence.offset, hidOccurence.getVirtualOffset(), hidOccurence.line,
					hidOccurence.qualifierSet, hidOccurence.getReparseInfo());
		}
		
		@Override
		public int getVirtualOffset() {
			return virtualOffset;
		}
		
		@Override
		public int getUsageIndex() {
			// The usage index comes from the wrapped access or hid when it is one of those kinds,
			// so the placeholder reports the same position as the call it wraps.
			if (hidOrAccess instanceof HidAccess) {
				return ((HidAccess) hidOrAccess).getUsageIndex();
			}
			else if (hidOrAccess instanceof Hid) {
				return ((Hid) hidOrAccess).getUsageIndex();
			}
			return super.getUsageIndex();
		}

		/**
		 * @return the parentHid
		 */
		public Hid getParentHid() {
			return XUtils.getParentHid(hidOrAccess);
		}

		/**
		 * @return true if call corresponds to super
		 */
		public boolean isSuperCall() {
			Hid parentHid = getParentHid();
			return isSuperCall(parentHid);
		}

		/**
		 * @param parentHid
		 * @return true if the given HID is a "new" call accessed through "super"
		 */
		private boolean isSuperCall(Hid parentHid) {
			if (parentHid == null) {
				return false;
			}
			if ("new".equals(XUtils.getName(parentHid))) {
				HidAccess parentAccess = parentHid.getParentAccess();
				if (parentAccess != null && parentAccess.getAccessKind() == 0) {
					parentHid = parentAccess.getParentHid();
					if (parentHid != null && "super".equals(XUtils.getName(parentHid))) {
						return true;
					}
				}
			}
			return false;
		}
		
		/**
		 * @return true if HID wraps a function call
		 */
		public boolean isFunctionCall() {
			Hid parentHid = getParentHid();
			final IRfNamedElement methodElement = parentHid.getElement();
			IRfNamedElement element;
			IRfMethodElement method;
			// Tasks are excluded, so this is true only for a method element that is not a task; a
			// hid with no method element gives false.
			if ((element = methodElement) instanceof IRfMethodElement && methodElement == (method = (IRfMethodElement) element) && !method.isTask()) {
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Implementation for {@link IHidOperatorConstants.OperatorType#FORK_JOIN_STATEMENT},
	 * {@link IHidOperatorConstants.OperatorType#FORK_JOIN_ANY_STATEMENT} and
	 * {@link IHidOperatorConstants.OperatorType#FORK_JOIN_NONE_STATEMENT}
	 */
	private static class ForkJoinEndStatement extends HidOperator {
		private static final long serialVersionUID = 1L;
		/**
		 * The block corresponding to this statement
		 */
		private IRfNamedElement blockNamedElement;
		/**
		 * virtual offset
		 */
		private int virtualOffset;
		/**
		 * The forked threads to wait for
		 */
		protected Set<XThread> forkedThreads;
		
		/**
		 * Constructor
		 * 
		 * @param blockNamedElement
		 * @param forkedThreads
		 *            {@link #forkedThreads}
		 * @param operatorType
		 * @param operatorText
		 * @param startOffset
		 * @param startVirtualOffset
		 * @param startLine
		 */
		protected ForkJoinEndStatement(IRfNamedElement blockNamedElement, Set<XThread> forkedThreads, int operatorType,
				String operatorText, int startOffset, int startVirtualOffset, int startLine) {
			super(operatorType, IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR, operatorText, startOffset, startLine, -1, -1,
					0);
			this.blockNamedElement = blockNamedElement;
			this.forkedThreads = forkedThreads;
			this.virtualOffset = startVirtualOffset;
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context,
				IHidEvaluationGuardian guard) {
			guard.checkBuildCanceled();
			// With no forked threads there is nothing to wait for, whatever the join kind.
			if (forkedThreads.isEmpty()) {
				return ELParamValueScope.IMPLICIT_RESULT;
			} else {
				// join_none never waits; join_any resumes when one forked thread ends and plain
				// join when all of them end.
				if (IHidOperatorConstants.OperatorType.FORK_JOIN_NONE_STATEMENT.id == this.operatorType) {
					return ELParamValueScope.IMPLICIT_RESULT;
				} else if (IHidOperatorConstants.OperatorType.FORK_JOIN_ANY_STATEMENT.id == this.operatorType) {
					guard.callbackWaitJoin(forkedThreads, false/*all*/);
				} else if (IHidOperatorConstants.OperatorType.FORK_JOIN_STATEMENT.id == this.operatorType) {
					guard.callbackWaitJoin(forkedThreads, true/*all*/);
				}
				return ELParamValueScope.IMPLICIT_RESULT;
			}
		}
		
		@Override
		public int getVirtualOffset() {
			return virtualOffset;
		}
		
		@Override
		public HidOperatorOccurrence getOccurrence() {
			if (blockNamedElement != null) {
				return new HidOperatorOccurrence(offset, virtualOffset, line, new HidOccurrenceBounds(offset, virtualOffset, -1, -1), 0L, blockNamedElement.xGetReparseInfo());
			}
			return super.getOccurrence();
		}
		
		@Override
		public int getUsageIndex() {
			// The declaration index is read but not used; the inherited usage index is always
			// returned.
			if (blockNamedElement != null) {
				blockNamedElement.getDeclarationIndex();
			}
			return super.getUsageIndex();
		}
		
		@Override
		public LanguageKind getLanguageKind() {
			return LanguageKind.VLOG;
		}
	}
	
	/**
	 * Implementation for {@link IHidOperatorConstants.OperatorType#DELAYED_TRIGGER_EVENT}
	 */
	public static class DelayedTriggerEvent extends DelayedAssign {
		private static final long serialVersionUID = 2L;

		/**
		 * Constructor
		 * 
		 * @param delayControl
		 * @param occurrence
		 */
		private DelayedTriggerEvent(HidOperator delayControl, HidOperatorOccurrence occurrence) {
			super(IHidOperatorConstants.OperatorType.DELAYED_TRIGGER_EVENT.id,
					IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "delayed_trigger_event", occurrence);
			addLHValue(delayControl, false);
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guard) {
			guard.checkBuildCanceled();

			// The single operand of the delay control is the event to trigger; any other count is
			// rejected by the exception at the end of this method.
			HidOperator delayControl = (HidOperator) getLHValue();
			ListContainer<IHidObject> triggerSides = delayControl.getRHValues();
			if (triggerSides != null && triggerSides.size() == 1) {
				
				IHidObject triggerSide = triggerSides.get(0);
				
				// The trigger operand is evaluated now, before the delay, so a later change to it
				// does not change which event fires.
				ELParamValueScope value = evaluateOperand(triggerSide, evaluator, null, guard);
				
				if (ELUtils.isUnsuccessfulEval(value)) {
					return ELParamValueScope.UNDEFINED_VALUE;
				}
				BigDecimal convertedDelay = null;
				convertedDelay = getRisingDelay(delayControl, evaluator, guard);

				XValueHolderFactory factory = guard.getFactory();
				ParserPath parserPath = factory.getCurrentParserPath();
				// The trigger runs after the delay in the Active region, with the captured parser
				// path and line restored so reports point at this statement.
				guard.callbackDelayedAssign(convertedDelay, XSimRegion.XRegionKind.Active, () -> {
					factory.setCurrentParserPath(parserPath);
					factory.setCurrentLineNumber(line);
					((XValueHolder.XEventValueHolder) value.value).trigger();
					int uniqueId = -1;
					Hid hid = XUtils.getParentHid(triggerSide);
					// The unique id must belong to the original value holder; for a plain hid the
					// evaluated value is used, otherwise the parent hid is evaluated again at
					// trigger time.
					if (HidUtils.isHid(triggerSide)) {
						IELParamValue original = XUtils.getOriginal(value.value, true);
						uniqueId = factory.getUniqueId(original, false);
					}
					else {
						ELParamValueScope hidValue = ELUtils.evaluate(hid, evaluator, null, guard);
						IELParamValue original = XUtils.getOriginal(hidValue.value, true);
						uniqueId = factory.getUniqueId(original, false);
					}
					// An event trigger is reported as a change from zero to one, then threads
					// waiting on that id are woken in the Active region.
					guard.callbackValueChanged(uniqueId, this, XUtils.getEvaluator(hid, evaluator),
							ELParamValues.ParamValueNumber.of(VlogBitVector.ZERO), ELParamValues.ParamValueNumber.of(VlogBitVector.ONE));
					factory.scheduleWaitingThreads(uniqueId, XSimRegion.XRegionKind.Active);
				});
				return ELParamValueScope.IMPLICIT_RESULT;
			}
			throw new UnknownHidObjectEvaluationException(delayControl);
		}

		@Override
		public int getVirtualOffset() {
			HidOperator delayControl = (HidOperator) getLHValue();
			return delayControl.getVirtualOffset();
		}
		
		@Override
		public int getUsageIndex() {
			HidOperator delayControl = (HidOperator) getLHValue();
			return delayControl.getUsageIndex();
		}
		
		@Override
		public LanguageKind getLanguageKind() {
			return LanguageKind.VLOG;
		}
	}
	
	/**
	 * Implementation for {@link IHidOperatorConstants.OperatorType#DELAYED_ASSIGNMENT_STATEMENT}
	 */
	public static class DelayedProceduralAssignment extends DelayedAssign {
		private static final long serialVersionUID = 2L;

		/**
		 * Constructor
		 * 
		 * @param delayControlAndAssign
		 * @param occurrence
		 */
		private DelayedProceduralAssignment(HidOperator delayControlAndAssign, HidOperatorOccurrence occurrence) {
			super(IHidOperatorConstants.OperatorType.DELAYED_ASSIGNMENT_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "delayed_assign", occurrence);
			addLHValue(delayControlAndAssign, false);
		}

		@Override
		public boolean isNBAssignment() {
			HidOperator original = (HidOperator) getLHValue();
			return original.hasQualifier(HidQualifierCache.IS_CONTROLLED_NON_BLOCKING_ASSIGN_QUALIFIER);
		}

		@Override
		public IHidObject xGetAssignmentLHS() {
			HidOperator delayControlAndAssign = (HidOperator) getLHValue();
			ListContainer<IHidObject> assignSides = delayControlAndAssign.getRHValues();
			if (assignSides != null && assignSides.size() == 2) {
				IHidObject assignLHSide = assignSides.get(0);
				return assignLHSide;
			}
			return null;
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guard) {
			guard.checkBuildCanceled();

			final HidOperator delayControlAndAssign = (HidOperator) getLHValue();
			ListContainer<IHidObject> assignSides = delayControlAndAssign.getRHValues();
			if (assignSides != null && assignSides.size() == 2) {
				IHidObject assignLHSide = assignSides.get(0);
				IHidObject assignRHSide = assignSides.get(1);
				
				final IRfNamedElement origin = context == null ? null : context.getOrigin();
				context = context == null ? BitVectorContext.of(origin, false) : context;
				boolean prevLHS = guard.setLHS(true);
				ELParamValueScope leftValueScope;
				try {
					leftValueScope = evaluateAsLHValue(assignLHSide, evaluator, context, guard);
					
					if (ELUtils.isUnsuccessfulEval(leftValueScope)) {
						return ELParamValueScope.UNDEFINED_VALUE;
					}
				}
				finally {
					guard.setLHS(prevLHS);
				}

				// The right-hand side is evaluated in a context derived from the target value, so
				// its width and sign follow the assignment target.
				BitVectorContext rightOpContext = XValueHolderFactory.getRightOpContext(XUtils.getValue(leftValueScope), assignRHSide,
						origin, guard.getFactory());
				IELParamValue rightValue = XUtils.getValue(evaluateOperand(assignRHSide, evaluator, rightOpContext, guard));
				if (ELUtils.isUnsuccessfulEval(rightValue)) {
					return ELParamValueScope.UNDEFINED_VALUE;
				}

				BigDecimal convertedDelay;

				boolean isRisingFallingDelay = XUtils.isRisingFallingDelay(delayControlAndAssign);
				XUtils.TransitionKind transitionKind = isRisingFallingDelay ? XUtils.getTransitionKind(rightValue) : XUtils.TransitionKind.NONE;
				switch (transitionKind) {
					case FALLING: {
						convertedDelay = getFallingDelay((HidOperator) delayControlAndAssign.lhValue, evaluator, guard);
						break;
					}
					case RISING: {
						convertedDelay = getRisingDelay(delayControlAndAssign.lhValue, evaluator, guard);
						break;
					}
					case TURN_OFF: {
						convertedDelay = getTurnoffDelay((HidOperator) delayControlAndAssign.lhValue, evaluator, guard);
						break;
					}
					case MINIMUM: {
						convertedDelay = getMinimumDelay((HidOperator) delayControlAndAssign.lhValue, evaluator, guard);
						break;
					}
					default: {
						convertedDelay = getRisingDelay(delayControlAndAssign, evaluator, guard);
						break;
					}
				}

				// non-blocking assignments are scheduled in the NBA region
				boolean isNBAssignment = isNBAssignment();
				if (isNBAssignment) {
					XValueHolderFactory factory = guard.getFactory();
					// The parser path is captured here and restored inside the callback, because
					// the callback runs later, when the factory may point at another location.
					ParserPath parserPath = factory.getCurrentParserPath();
					ELParamValueScope finalLeftValue = leftValueScope;
					IELParamValue finalValue = rightValue;
					guard.callbackDelayedAssign(convertedDelay, XSimRegion.XRegionKind.NBA, () -> {
						factory.setCurrentParserPath(parserPath);
						factory.setCurrentLineNumber(line);
						// A copy of the guard is passed because the update runs after this
						// evaluation has returned.
						finalLeftValue.doUpdate(this, finalValue, 1, evaluator, assignLHSide, guard.copy());
					});
					return ELParamValueScope.IMPLICIT_RESULT;
				}

				// A blocking delayed assignment becomes a two-step sequential block: first wait
				// for the delay, then perform the update with the values captured here.
				ELParamValueScope finalLeftValue = leftValueScope;
				ArrayListContainer<IHidObject> statements = new ArrayListContainer<>(2);
				HidOperator statement1 = XUtils.createOperator(IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id,
						IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "[#delay]", occurrence, 0L, new XSeqBlockEvalScope.HidOperatorEvaluation() {

					@Override
					public boolean blockHasTerminated() {
						return true;
					}

					@Override
					public void valueProcessed(ELParamValueScope result, IELParamValue value) {
						
					}
					
					@Override
					public ELParamValueScope execute(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guard) {
						// A zero delay resumes in the Inactive region of the same time step; any
						// other delay, or no delay, resumes in the Active region.
						guard.callbackDelayedAssign(convertedDelay, convertedDelay != null && convertedDelay.equals(BigDecimal.ZERO) ? XSimRegion.XRegionKind.Inactive : XSimRegion.XRegionKind.Active, null);
						return ELParamValueScope.IMPLICIT_RESULT;
					}
				});
				statements.add(statement1);

				HidOperator statement2 = XUtils.createOperator(IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id,
						IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "[assign]", occurrence, 0L,
						new XSeqBlockEvalScope.HidOperatorEvaluation() {

					@Override
					public boolean blockHasTerminated() {
						return true;
					}

					@Override
					public void valueProcessed(ELParamValueScope result, IELParamValue value) {
						
					}
					
					@Override
					public ELParamValueScope execute(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guard) {
						finalLeftValue.doUpdate(DelayedProceduralAssignment.this, rightValue,
								1, evaluator, assignLHSide, guard);
						return ELParamValueScope.IMPLICIT_RESULT;
					}
				});
				statements.add(statement2);

				// The block is registered with the guard before it runs, so the thread can suspend
				// at the delay and resume with the assignment step.
				XEvalScope xEvalScope = new XSeqBlockEvalScope(this, evaluator, null, guard, statements);
				guard.startEvalScope(xEvalScope);
				return xEvalScope.execute(guard.getActiveThread());
			}
			throw new UnknownHidObjectEvaluationException(delayControlAndAssign);
		}

		@Override
		public int getUsageIndex() {
			HidOperator delayControl = (HidOperator) getLHValue();
			return delayControl != null ? delayControl.getUsageIndex() : super.getUsageIndex();
		}
	}
}
