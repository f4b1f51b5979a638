package ro.evvono.dvt.model.reflection.semantic.extension;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.csp.variables.BoolVariable;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXSampledValueFactory;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XIfElseEvalScope;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XThreadDefinition;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.interpreter.constraints.XCValue;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfCoverbin;
import ro.evvono.dvt.model.reflection.IRfCoverpoint;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.assertion.AssertTM;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.MaskType;

public enum HidEvalCenter {
  INSTANCE() ;
	
    @NotNull
    CoverpointStatement createCoverpoint(IRfCoverpoint namedElement, int offset, int virtualOffset, int line,
			IHidObject expression, List<BinAssignmentStatement> coverTrans, BinAssignmentStatement cover, Map<String, IHidOperator> options) {
		if (namedElement == null) {
			throw new IllegalArgumentException("Must specify the coverpoint");
		}
    	return new CoverpointStatement(namedElement, offset, virtualOffset, line, expression, coverTrans, cover, options);
	}
    
    @NotNull
    BinAssignmentStatement createBinAssignment(IHidOperator operator, IRfCoverpoint coverpoint) {
		if (operator == null) {
			throw new IllegalArgumentException("Must specify the bin assignment");
		}
		
		// The bin name is found by walking left-hand values down to the first implicit identifier;
		// any other shape returns null despite the NotNull marker.
		IHidObject lhv = operator.getLHValue();
		if (!(lhv instanceof IHidOperator)) {
			return null;
		}
		
		lhv = ((IHidOperator)lhv).getLHValue();
		while (lhv instanceof IHidOperator && !(lhv instanceof IHidImplicit)) {
			lhv = ((IHidOperator)lhv).getLHValue(); 
		}
		
		if (!(lhv instanceof IHidImplicit)) {
			return null;
		}
		
		String name = ((IHidImplicit)lhv).getName();
		// The name must resolve to a coverbin member of the coverpoint; otherwise no bin
		// assignment is built.
		IRfNamedElement binNamedElement = coverpoint.xGetMember(name);
		if (!(binNamedElement instanceof IRfCoverbin)) {
			return null;
		}
		
		return new BinAssignmentStatement(operator, (IRfCoverbin)binNamedElement); 
	}

	@NotNull
	public HidOperator createDeclaration(IRfFieldElement field) {
		if (field == null || field.getDeclaration() == null) {
			throw new IllegalArgumentException("Must specify the argument");
		}

		return new DeclarationStatement(field);
	}

	@NotNull
	public HidOperator createDeclarationWithInitialValue(IRfFieldElement field, IHidObject initialValue,
			HidOperatorOccurrence lastOccurrence) {
		if (field == null || field.getDeclaration() == null || initialValue == null) {
			throw new IllegalArgumentException("Must specify the argument");
		}

		// The field builds its own initialising operator, so the returned type depends on the
		// field implementation.
		return field.xMakeInitDeclarationOperator(initialValue, lastOccurrence);
	}

	@NotNull
	public HidOperator createDelayedAssignment(HidOperator hidDelay, HidOperatorOccurrence lastOccurrence) {
		if (hidDelay == null || lastOccurrence == null) {
			throw new IllegalArgumentException("Must specify the argument");
		}

		return new DelayedProceduralAssignment(hidDelay, lastOccurrence);
	}
	
	@NotNull
	public HidOperator createDelayedContinuousAssign(HidOperator hidAssignment, HidOperator hidDelay, HidOperatorOccurrence lastOccurrence) {
		if (hidAssignment == null || hidDelay == null || lastOccurrence == null) {
			throw new IllegalArgumentException("Must specify the argument");
		}

		return new DelayedContinuousAssign(hidAssignment, hidDelay, lastOccurrence);
	}
	
	@NotNull
	public HidOperator createDelayedTriggerEvent(HidOperator hidDelay, HidOperatorOccurrence lastOccurrence) {
		if (hidDelay == null || lastOccurrence == null) {
			throw new IllegalArgumentException("Must specify the argument");
		}

		return new DelayedTriggerEvent(hidDelay, lastOccurrence);
	}
	
	@NotNull
	public HidOperator createEventControlledAssignment(HidOperator hidAssignment, HidOperatorOccurrence lastOccurrence, boolean isForceBlockingAssignment) {
		if (hidAssignment == null || lastOccurrence == null) {
			throw new IllegalArgumentException("Must specify the argument");
		}

		return new EventControlledAssignment(hidAssignment, lastOccurrence, isForceBlockingAssignment);
	}
	
	
	@NotNull
	public HidOperator createEventControlledTriggerEvent(HidOperator hidAssignment, HidOperatorOccurrence lastOccurrence, boolean isForceBlockingAssignment) {
		if (hidAssignment == null || lastOccurrence == null) {
			throw new IllegalArgumentException("Must specify the argument");
		}

		return new EventControlledTriggerEvent(hidAssignment, lastOccurrence, isForceBlockingAssignment);
	}

	@NotNull
	public HidOperator createDriveStrengthContinuousAssign(HidOperator driveStrengthOperator, HidOperator hidAssignment, HidOperatorOccurrence lastOccurrence) {
		if (driveStrengthOperator == null || hidAssignment == null || lastOccurrence == null) {
			throw new IllegalArgumentException("Must specify the argument");
		}
		IHidObject lhValue = driveStrengthOperator.getLHValue();
		IHidObject rhValue = driveStrengthOperator.getFirstRHValue();
		
		// check if they are both Implicit for drive strength be specified 
		if (HidUtils.isHidImplicit(lhValue) && HidUtils.isHidImplicit(rhValue)) {
			String lhName = ((HidImplicit)lhValue).getName();
			String rhName = ((HidImplicit)rhValue).getName();

			// take strengths from global list 
			// if at least one cannot find match - just return the continuous assignment unchanged
			MaskType lhStrength = MaskType.getDriveStrength(lhName);
			if (lhStrength == null) {
				return hidAssignment;
			}
			// take strengths from global list 
			// if at least one cannot find match - just return the continuous assignment unchanged
			MaskType rhStrength = MaskType.getDriveStrength(rhName);
			if (rhStrength == null) {
				return hidAssignment;
			}
			
			// build the array with the strength towards '0' first
			MaskType[] strength = new MaskType[2];
			// Strength order is fixed as towards-0 then towards-1, whichever order the source
			// wrote them in.
			if (MaskType.ZeroDriveStrengths.contains(lhStrength)) {
				strength[0] = lhStrength;
				strength[1] = rhStrength;
			} else {
				strength[0] = rhStrength;
				strength[1] = lhStrength;
			}
			
			return hidAssignment.shallowCopy(strength);
		} else {
			// Both drive strength operands must be implicit identifiers; unknown strength names
			// instead fall back to the plain assignment above.
			throw new IllegalArgumentException("Wrong drive strength spec");
		}
	}

	@NotNull
	public HidOperator createMethodCall(MethodCall methodCall, IHidObject hidObject, IHidEvaluator argumentsEvaluator, boolean fromExpression) {
		if (methodCall == null) {
			throw new IllegalArgumentException("Must specify the method");
		}

		return new MethodCallStatement(methodCall, hidObject, argumentsEvaluator, fromExpression);
	}

	@NotNull
	public HidOperator createMethodCallPlaceholder(IHidObject methodIdentifier, int offset, int virtualOffset, int line) {
		if (methodIdentifier == null) {
			throw new IllegalArgumentException("Must specify the method identifier");
		}

		return new MethodCallPlaceholder(methodIdentifier, offset, virtualOffset, line);
	}

	public static class ConcurrentAssertStatement extends AssertStatement {
		private static final long serialVersionUID = 1L;
		AssertTM assertTM;
		
		public IHidOperator getLeadingClockEvent() {
			return assertTM.getLeadingClockingEvent();
		}
		
		public AssertTM getAssertTM() {
			return assertTM;
		}
		
		/**
		 * For embedded assertions the leading operator is the trigger event; otherwise the
		 * statement itself leads.
		 */
		public IHidObject getLeadingOperator() {
			if (assertTM instanceof AssertTM.AssertTMEmbedded) {
				return ((AssertTM.AssertTMEmbedded)assertTM).getLeadingTriggerEvent();
			}
			return this;
		}

		private ConcurrentAssertStatement(IRfNamedElement namedElement, IHidObject condition,
				IHidObject ifProg, IHidObject elseProg, int offset, int virtualOffset, int line) {
			super(namedElement, condition, ifProg, elseProg, offset, virtualOffset, line);
		}

		@Override
		public AssertTM transformConcurrentAssert(HidEvalCenter.ConcurrentAssertStatement statement, 
				IHidEvaluator top, IRfAssertExpectElement assertElement, HidOperator alwaysEventControlOperator, 
				IHidEvaluationGuardian guardian) {
			if (!guardian.isInterpreter()) {
				return null;
			}
			IHidObject condition = getLHValue();
			if (!HidUtils.isOperator(condition)) {
				return null;
			}
			
			XValueHolderFactory factory = guardian.getFactory();
			IXSampledValueFactory sampledValueFactory = factory.getVlogContributor().getSampledValueFactory();
			// factory is dereferenced on the line above before this check, so a null factory fails
			// there rather than returning null.
			if (factory == null || sampledValueFactory == null) {
				return null;
			}
			
			// assertTM is stored in the field because evaluate() and the sampling collection below
			// read it; a null transform leaves it null and aborts.
			assertTM = ((IHidOperator)condition).transformConcurrentAssert(this, top, assertElement, alwaysEventControlOperator, guardian);
			if (assertTM == null){
				return null;
			}
			
			// register preponed values 
			Set<IHid> preponedHids = assertTM.getPreponedHids();
			
			for (IHid hid : preponedHids) {
				sampledValueFactory.registerPreponedValue(hid, (XValueHolder)top);
			}
			
			// collect sampling functions from then/else blocks (only statements with named element)
			collectSamplingFromBlockStatements();
			
			Set<IHidAccessArgs> sampleValueFunctions = assertTM.getSampleValueFunctions();
			
			// Set iteration order is not fixed; in test mode the functions are ordered by offset,
			// then virtual offset, and kept in that order through a LinkedHashSet.
			if (TestHelper.isTestMode()) {
				// sort the sample value functions, to make test deterministic
				List<IHidAccessArgs> samplingFunctions = new ArrayList<IHidAccessArgs>(sampleValueFunctions);
				samplingFunctions.sort((a,b)->{
					HidAccess hidAccess1 = (HidAccess)a;
					HidAccess hidAccess2 = (HidAccess)b;
					int diff = HidUtils.getOffset(hidAccess1) - HidUtils.getOffset(hidAccess2);
					if (diff == 0){
						diff = HidUtils.getVirtualOffset(hidAccess1) - HidUtils.getVirtualOffset(hidAccess2);
					} 
					return diff;
				});
				sampleValueFunctions = new LinkedHashSet<IHidAccessArgs>(samplingFunctions);
			}
			
			for (IHidAccessArgs hidAccessArgs : sampleValueFunctions) {
				HidAccess hidAccess = (HidAccess)hidAccessArgs;
					
				List<? extends IHidObject> argumentValues = hidAccessArgs.getArgumentValues();
				
				// Sampling functions without arguments are reported and skipped, never registered.
				if (argumentValues == null || argumentValues.isEmpty()) {
					guardian.logError("Missing arguments for '" + HidUtils.toNiceString(hidAccess) + "' sampled value function in scope '" + assertElement + "'. Function call will be ignored" );
				} else {
					IHidOperator leadingClockingEvent = assertTM.getLeadingClockingEvent();
					
					// A single-argument sampling function other than $sampled takes its clock from
					// the assertion, so the inherited clock is reported as a debug warning.
					if (argumentValues.size() == 1 && guardian.isAddExtraDebugInfo()) {
						if (!("$sampled".equals(hidAccess.parentHid.getName()))) {
							guardian.logWarning("Inherited clocking event '" + HidUtils.toNiceString(leadingClockingEvent) + 
			 								"' from enclosing assert scope '" + assertElement.getEnclosingScope() + 
							"' when evaluating '" + HidUtils.toNiceString(hidAccess) + "'");
						}
					}
					// register the initial sampled value of the function
					sampledValueFactory.registerSampleInitValue(hidAccessArgs, assertElement, top, leadingClockingEvent);
				 
				}
			}
			return assertTM;
		}

		/**
		 * Only then/else blocks that are BlockStatements with a named element are visited; other
		 * branch forms contribute no sampled value calls.
		 */
		private void collectSamplingFromBlockStatements() {
			List<IRfNamedElement> blockElements = new ArrayList<>(2);
			
			if (ifProg instanceof BlockStatement) {
				IRfNamedElement namedElement = ((BlockStatement)ifProg).getNamedElement();
				if (namedElement != null) {
					blockElements.add(namedElement);
				}
			}
			if (elseProg instanceof BlockStatement) {
				IRfNamedElement namedElement = ((BlockStatement)elseProg).getNamedElement();
				if (namedElement != null) {
					blockElements.add(namedElement);
				}
			}
			
			for (IRfNamedElement block : blockElements) {
				block.visitHidObject(null, new HidVisitor(null) {
					@Override
					public Mode accept(IHid child, Context context) {
						if (HidUtils.isOperator(child) && HidUtils.getOperatorType(child) == IHidOperatorConstants.OperatorType.SAMPLED_VALUE_CALL_OPERATOR) {
							AssertTM.addSampledValueCall((IHidOperator)child, assertTM);
						}
						// glance keeps the visit shallow at each child.
						return Mode.glance;
					}
				});
				
			}
		}
		
		// start the assertion thread
		@Override
		public ELParamValueScope evaluate(IHidEvaluator top, BitVectorContext noContext, IHidEvaluationGuardian guardian) {
			IRfDefElement declaration = namedElement.getDeclaration();
			XValueHolderFactory factory = guardian.getFactory();
			if (declaration != null && factory != null) {
				boolean isCover = ((IRfAssertExpectElement)namedElement).isConcurrentCover();
				// A concurrent cover starts a thread only when its assertTM was registered for
				// this instance; otherwise it silently yields the implicit result.
				if (isCover) {
					if (!factory.hasAssertTMRegistered(top, assertTM)) {
						return ELParamValueScope.IMPLICIT_RESULT;
					}
				}
				
				guardian.callbackStartThread(this, namedElement.getName(), this, top, declaration.getParserPath(), "assertion", XThreadDefinition.ThreadKind.ASSERTION);
				return ELParamValueScope.IMPLICIT_RESULT;
			}
			
			// Reached when the element has no declaration or the guardian has no factory; no
			// thread is started.
			guardian.logError("Fail to evaluate assertion '" + namedElement.getName() + "'");
			return ELParamValueScope.UNDEFINED_VALUE;
		}
		
		/**
		 * Registers the assertion result and evaluates the then or else branch, i.e. rhs
		 * @param isConditionTrue selects the then branch when true, the else branch otherwise
		 */
		public void evaluateBranch(IHidEvaluator top, BitVectorContext noContext, IHidEvaluationGuardian guardian, boolean isConditionTrue) {
			// Assertion evaluation mode is switched off while the branch runs and always restored,
			// even when evaluation throws or returns early.
			boolean prevEvalAssert = guardian.setEvalAssert(false);
			try {
				if (!(top instanceof XValueHolder)) {
					return;
				}
				
				XValueHolderFactory factory = guardian.getFactory();
				// The result is recorded before the branch body runs, so a true condition is
				// FINISH and a false one FAILED whatever the branch does.
				factory.registerAssertResult(((XValueHolder) top).getInstanceScope().getInstancePath(), (IRfAssertExpectElement)namedElement,
					(isConditionTrue) ? AssertTM.AssertResult.FINISH: AssertTM.AssertResult.FAILED);	

				
				ELUtils.evaluate(isConditionTrue ? ifProg : elseProg, top, noContext, guardian);
			} finally {
				guardian.setEvalAssert(prevEvalAssert);
			}
		}
	}
	
	public IHidOperator createConcurrentAssertStatement(IRfNamedElement namedElement, IHidObject condition,
			IHidObject ifProg, IHidObject elseProg, int offset, int virtualOffset, int line) {
		return new ConcurrentAssertStatement(namedElement, condition, ifProg, elseProg, offset, virtualOffset, line);
	}
	
	/**
	 * Convenience overload that always reports the start-statement callback.
	 */
	public static boolean testCondition(IHidObject operator, IHidEvaluator top, BitVectorContext noContext, 
			IHidEvaluationGuardian guardian) {
		return testCondition(operator, top, noContext, guardian, true);
	}
	
	public static boolean testCondition(IHidObject operator, IHidEvaluator top, BitVectorContext noContext, 
			IHidEvaluationGuardian guardian, boolean callbackStartStatement) {
		IELParamValue result = null;

		XThread xThread = guardian.getActiveThread();
		
		IHidObject dummyOperator = XUtils.toOperator(operator);
		try {
			if (callbackStartStatement) {
				guardian.callbackStartStatement(xThread, dummyOperator);
			}
			
			// A hot-swapping thread only replays statement callbacks and does not evaluate the
			// condition again.
			if (xThread == null || !xThread.isHotSwap()) {
				result = XUtils.getValue(ELUtils.evaluate(operator, top, noContext, guardian));
			}
		} finally {
			guardian.callbackEndStatement(xThread, dummyOperator);
		}

		// In hot-swap mode the condition is not evaluated, so result stays null; the checks below
		// then yield true without throwing. Outside hot swap an unsuccessful evaluation raises
		// UnknownHidObjectEvaluationException.
		if ((xThread != null && xThread.isHotSwap()) || !ELUtils.isUnsuccessfulEval(result)) {
			if (ELUtils.isParamValueNumber(result)) {
				return !ELUtils.isFalse(result);
			} else if ((xThread == null || !xThread.isHotSwap()) && (result != null && result.isNull())) {
				return false;
			} else {
				return true;
			}
		} else {
			throw new UnknownHidObjectEvaluationException(operator);
		}
	}

	public static class IfElseStatement extends BlockStatement implements IHotSwapElement {

		private static final long serialVersionUID = 1L;
		private BitVectorContext bvContext;
		
		private IfElseStatement(IRfNamedElement namedElement, int offset, int virtualOffset, int line,
				IHidObject condition, 
				IHidObject trueCondStatement, IHidObject falseCondStatement, boolean caseSensitive) {
			super(namedElement, IHidOperatorConstants.OperatorType.IF_ELSE_STATEMENT.id, IHidOperatorConstants.OperatorKind.TERNARY_OPERATOR, 
					"if_else_statement", offset, virtualOffset, line, caseSensitive);
			// The condition is the left-hand value and the branches are right-hand values at index
			// 0 and 1; the getters below rely on this layout.
			addLHValue(condition, false);
			
			addRHValue(trueCondStatement, false);
			if (falseCondStatement != null) {
				addRHValue(falseCondStatement, false);
			}
			
			// The bit-vector context follows the enclosing scope of the named element and is
			// rebuilt whenever the element changes.
			bvContext = BitVectorContext.of((namedElement != null) ? (IRfNamedElement) namedElement.getEnclosingScope() : null, false);
		}


		@Override
		public void setNamedElement(IRfNamedElement namedElement) {
			super.setNamedElement(namedElement);
			bvContext = BitVectorContext.of((namedElement != null) ? (IRfNamedElement) namedElement.getEnclosingScope() : null, false);
		}

		
		@Override
		public int getUsageIndex() {
			// Usage index comes from the block's declaration, else from the then branch, else the
			// default.
			if (blockNamedElement != null) {
				return blockNamedElement.getDeclarationIndex();
			} else {
				IHidObject rhValue = getFirstRHValue();
				if (rhValue != null) {
					return rhValue.getUsageIndex();
				}
			}
			return super.getUsageIndex();
		}

		private IHidObject getCondition() {
			return getLHValue();
		}

		private IHidObject getTrueCondStatement() {
			ListContainer<IHidObject> statements = getRHValues();
			return statements != null && !statements.isEmpty() ? statements.get(0) :  null;
		}

		private IHidObject getFalseCondStatement() {
			ListContainer<IHidObject> statements = getRHValues();
			return statements != null && statements.size() > 1 ? statements.get(1) :  null;
		}

		@Override
		public XCValue collectConstraints(XCModel xcModel, XCModel.VariableName nameSegments, IHidEvaluator top, BitVectorContext noContext, 
					IHidEvaluationGuardian guardian) {
			try {
				IntVariable condition, statement1, statement2 = null;
	
				// Each sub-collection gets its own guardian copy so state changed while collecting
				// one operand does not leak into the others.
				XCValue condXCValue = lhValue.collectConstraints(xcModel, nameSegments, top, noContext, guardian.copy());
				if (condXCValue == null) {
					return null;
				}
				
				ListContainer<IHidObject> statements = getRHValues(); 
				
				IHidObject thenHidObject = statements.get(0);
				IHidObject elseHidObject = statements.size() > 1 ? statements.get(1) : null;
				
				// A condition with no random variables is evaluated now and only the chosen branch
				// contributes constraints; this keeps constant conditions out of the solver model.
				if (!condXCValue.isRand()) {
					ELParamValueScope condValue = ELUtils.evaluate(lhValue, top, null, guardian.copy());
					if (ELUtils.isUnsuccessfulEval(condValue)) {
						guardian.logError("Fail to evaluate constraint condition");
						return null;
					}
					// Anything not reported as false, including non-numeric values, selects the
					// then branch.
					if (!ELUtils.isFalse(condValue.value)) {
						return thenHidObject.collectConstraints(xcModel, nameSegments, top, null, guardian.copy());
					}
					if (elseHidObject == null) {
						return null;
					}
					return elseHidObject.collectConstraints(xcModel, nameSegments, top, null, guardian.copy());
				}
	
				XCValue statement1XCValue = thenHidObject.collectConstraints(xcModel, nameSegments, top, null, guardian.copy());
				if (statement1XCValue == null) {
					return null;
				}
				
				IntVariable zeroIntVar = xcModel.getCachedConstant(true, 32, BigInteger.ZERO);
				
				condition = condXCValue.getIntVar();
				IntVariable result;
				
				boolean resultIsRand;
				
				
				IntVariable notCondition;
				if ((Object) condition instanceof BoolVariable) {
					notCondition = condition.not();
				} else {
					// A non-boolean condition is negated by reifying "condition == 0", so any
					// nonzero value counts as true, matching how evaluated conditions are tested
					// with isFalse.
					notCondition = condition.eq(zeroIntVar).reify();
				}
		
				statement1 = statement1XCValue.getIntVar();
				if (!((Object) statement1 instanceof BoolVariable)) {
					statement1 = statement1.ne(zeroIntVar).reify();
				}
				resultIsRand = condXCValue.isRand() || statement1XCValue.isRand();
				if (elseHidObject == null) {
					// Without an else branch the whole statement reduces to the implication
					// !condition || then; a false condition imposes no constraint.
					result = notCondition.or(statement1);
					return xcModel.createVariable(result, resultIsRand, this);
				}
				XCValue statement2XCValue = elseHidObject.collectConstraints(xcModel, nameSegments, top, null, guardian.copy());
				if (statement2XCValue == null) {
					return null;
				}
				statement2 = statement2XCValue.getIntVar();
				if (!((Object) statement2 instanceof BoolVariable)) {
					statement2 = statement2.ne(zeroIntVar).reify();
				}
				if (!((Object) condition instanceof BoolVariable)) {
					condition = condition.ne(zeroIntVar).reify();
				}
				// Implication pair for if/else: (!c || then) && (c || else). condition is turned
				// into a boolean first so the second clause means "condition nonzero"; e.g. c=3
				// makes notCondition false and condition true, so only the else clause may be
				// false without violating the result.
				result =  notCondition.or(statement1).and(condition.or(statement2));
				resultIsRand = resultIsRand || statement2XCValue.isRand();
				return xcModel.createVariable(result, resultIsRand, this);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
				return null;
			}
		}

		@Override
		public void hotSwap(IHidEvaluationGuardian guardian, IHidEvaluator top, XEvalScope xEvalScope, BitVectorContext noContext) {
			guardian.checkBuildCanceled();
			// Hids are hot-swapped before the scope so the if/else scope receives the updated
			// condition and branches.
			hotSwapHids(blockNamedElement, this, guardian, top, xEvalScope);
			if (xEvalScope instanceof XIfElseEvalScope) {
				((XIfElseEvalScope) xEvalScope).hotSwap(getCondition(), getTrueCondStatement(), getFalseCondStatement());
			}
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator top, BitVectorContext noContext, 
			IHidEvaluationGuardian guardian) {
			guardian.checkBuildCanceled();
			// Branches run inside a dedicated if/else scope on the active thread rather than being
			// evaluated inline.
			XEvalScope xEvalScope = new XIfElseEvalScope(blockNamedElement, this, top, bvContext, guardian, getCondition(), getTrueCondStatement(), getFalseCondStatement());
			guardian.startEvalScope(xEvalScope);
			
			XThread xThread = guardian.getActiveThread();
			return xEvalScope.execute(xThread);
		}
	}
}
