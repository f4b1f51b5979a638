/*
 * Builds and runs the statement operators that the interpreter and the elaborator execute:
 * wait_order, method calls and placeholders, fork/join, delayed and event-controlled assignments
 * and triggers, immediate and concurrent assertions, coverage statements, blocks, loops, randcase
 * and case. The singleton's factory methods create the operators. Most evaluate methods either
 * compute a value directly or build an XEvalScope, register it with guardian.startEvalScope and
 * then execute it on the guardian's active thread. Delayed, non-blocking and event-controlled
 * operators hand callbacks, events or new threads to the guardian or the value-holder factory
 * instead of finishing inline. Operators that implement IHotSwapElement rebuild their statements
 * from their named element and push them into a scope that is already running.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidMethodEvaluator;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XEventControlEvalScope;
import ro.evvono.dvt.interpreter.XMethodBlockEvalScope;
import ro.evvono.dvt.interpreter.XSeqBlockEvalScope;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import java.util.Collections;
import ro.evvono.dvt.elaboration.model.ELEnumTypeWrapper;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XCGroupValueHolder;
import ro.evvono.dvt.interpreter.XCPointValueHolder;
import ro.evvono.dvt.interpreter.XMethodValueHolder;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfEnumElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSpecializedTypeElement;
import ro.evvono.dvt.utils.VlogBitVector;
import java.util.Set;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.interpreter.IXSampledValueFactory;
import ro.evvono.dvt.interpreter.XEvalScopeWithParserPath;
import ro.evvono.dvt.interpreter.XMailboxValueHolder;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.utils.DVTNumber;
import java.math.BigDecimal;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.buildconfig.MinTypMax;
import ro.evvono.dvt.model.reflection.IRfCovergroup;
import ro.evvono.dvt.model.reflection.IRfCoverpoint;
import ro.evvono.dvt.utils.XGlobalCache;
import java.math.BigInteger;
import java.math.RoundingMode;
import ro.evvono.dvt.interpreter.IXThreadScheduler;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XThreadDefinition;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfCoverbin;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import java.util.LinkedHashSet;
import ro.evvono.dvt.csp.variables.BoolVariable;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.interpreter.XIfElseEvalScope;
import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.interpreter.constraints.XCValue;
import ro.evvono.dvt.model.reflection.assertion.AssertTM;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.interpreter.XForEvalScope;
import ro.evvono.dvt.interpreter.XFrameBlockEvalScope;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.interpreter.XForeachEvalScope;
import ro.evvono.dvt.interpreter.XForeverEvalScope;
import ro.evvono.dvt.interpreter.XSelectProxy;
import ro.evvono.dvt.optimized.collections.fast.IdentityHSet;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedUtils;
import java.util.Iterator;
import java.util.Random;
import ro.evvono.dvt.interpreter.XCaseEvalScope;
import ro.evvono.dvt.interpreter.XDoWhileEvalScope;
import ro.evvono.dvt.interpreter.XRepeatEvalScope;
import ro.evvono.dvt.interpreter.XWhileEvalScope;
import ro.evvono.dvt.utils.VlogAbstractRealNumber;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.interpreter.sim.XSimUpdateEvent;


/**
 * Single-instance holder for the factory methods; the operator classes are static nested types and
 * keep no state in the enum itself.
 */
public enum HidEvalCenter {
	INSTANCE;

	/**
	 * Parser path given to callbackNewThread for the threads that event-controlled assignments and
	 * trigger events start, so those threads carry a fixed path instead of a source path.
	 */
	public static final ParserPath EC_ASSIGN_PARSER_PATH = new ParserPath("[event controlled assign]");
	/**
	 * Context with no origin and the flag set to false. It is used when a method argument has no
	 * formal-type context and when the object of an elaboration-time predefined call is evaluated.
	 */
	private final static BitVectorContext NO_CONTEXT = BitVectorContext.of(null, false);

	/**
	 * Runs a wait_order statement. The event controls are waited for one at a time, and the
	 * trigger index recorded by xEventTriggered decides whether to keep waiting, rewind to an
	 * earlier wait, run the pass branch, or run the fail branch.
	 */
	public static class WaitOrderStatement extends HidOperator {

		private static final long serialVersionUID = 1L;

		/**
		 * Declaring element. When set, it supplies the occurrence's reparse info and the usage
		 * index.
		 */
		protected IRfNamedElement namedElement;

		protected int virtualOffset;

		/**
		 * Pass branch. It runs only when the final expected event (index 0) fires at the last
		 * check.
		 */
		protected IHidObject ifProg;

		/**
		 * Fail branch. It runs when an event other than the expected one fires. After it runs, the
		 * remaining generated statements are skipped.
		 */
		protected IHidObject elseProg;

		/**
		 * Index of the first event control whose value changed, written by xEventTriggered during
		 * a wait and read by the check statements built in evaluate.
		 */
		private int triggerIndex;

		/**
		 * Event-control list built once in the constructor from the condition tree; xEventControls
		 * returns this same list on every call.
		 */
		private List<IHidOperator.XEventControl> eventControls;

		/**
		 * Reset at the start of each evaluate and set once the fail branch runs, so the later
		 * waits and checks of that run return at once.
		 */
		private boolean failed;

		/**
		 * The condition becomes the single LH operand; the event list is read out of it
		 * immediately by internalEventControls.
		 */
		private WaitOrderStatement(IRfNamedElement namedElement, IHidObject condition, IHidObject ifProg, IHidObject elseProg, int startOffset, int startVirtualOffset, int startLine) {
			super(IHidOperatorConstants.OperatorType.WAIT_ORDER_STATEMENT.id, IHidOperatorConstants.OperatorKind.TERNARY_OPERATOR, "wait_order_statement", startOffset, startLine, -1, -1, 0L);

			this.namedElement = namedElement;
			this.virtualOffset = startVirtualOffset;

			addLHValue(condition, false);

			this.ifProg = ifProg;
			this.elseProg = elseProg;

			eventControls = internalEventControls();
		}

		@Override
		public List<IHidOperator.XEventControl> xEventControls(IHidEvaluationGuardian guardian) {
			return eventControls;
		}

		/**
		 * Walks condition, then its LH operand, then that operator's RH values. Each RH value
		 * becomes a CHANGE event control with no extra data. Returns null when either level is not
		 * a HidOperator or when the list is missing or empty.
		 */
		public List<IHidOperator.XEventControl> internalEventControls() {
			IHidObject waitEventControl = getLHValue();

			if (!(waitEventControl instanceof HidOperator)) {
				return null;
			}

			IHidObject waitOrderOperator = ((HidOperator) waitEventControl).getLHValue();

			if (!(waitOrderOperator instanceof HidOperator)) {
				return null;
			}

			ListContainer<IHidObject> eventControls = ((HidOperator) waitOrderOperator).getRHValues();

			if (eventControls != null && !eventControls.isEmpty()) {
				List<IHidOperator.XEventControl> result = new ArrayList<>(eventControls.size());

				for (IHidObject eventControl : eventControls) {
					result.add(new IHidOperator.XEventControl(eventControl, IHidOperator.XEventControlKind.CHANGE, null, null));
				}

				return result;
			}

			return null;
		}

		@Override
		public List<IHidOperator.XEventControlValue> xEventControlValues(List<IHidOperator.XEventControl> eventControls, IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
			if (eventControls == null || eventControls.isEmpty()) {
				return null;
			}

			List<IHidOperator.XEventControlValue> result = new ArrayList<>(eventControls.size());

			for (IHidOperator.XEventControl eventControl : eventControls) {
				IHidObject hidObject = eventControl.hidObject;

				ELParamValueScope value = ELUtils.evaluate(hidObject, evaluator, context, guardian);

				if (ELUtils.isUnsuccessfulEval(value)) {
					guardian.logError("Fail to evaluate event control expression (id: 0040)");
				}

				result.add(new IHidOperator.XEventControlValue(hidObject, value, false, IHidOperator.XEventControlKind.CHANGE));
			}

			return result;
		}

		@Override
		public boolean xEventTriggered(List<IHidOperator.XEventControlValue> prevValues, List<IHidOperator.XEventControlValue> currValues, IHidEvaluationGuardian guardian) {
			for (int i = 0; i < prevValues.size(); i++) {
				IHidOperator.XEventControlValue prevValue = prevValues.get(i);
				IHidOperator.XEventControlValue currValue = currValues.get(i);

				boolean equals = currValue.value.equals(prevValue.value);

				if (!equals) {
					triggerIndex = i;

					return true;
				}
			}

			return false;
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
			guardian.checkBuildCanceled();

			failed = false;

			// Assumes the constructor found event controls; the array below has exactly twice this
			// many slots.
			int size = eventControls.size();

			// Captured before the scope starts so that every wait statement executes its nested
			// event-control scope on this same thread.
			XThread activeThread = guardian.getActiveThread();

			IHidObject[] statements = new IHidObject[size * 2];

			// Created before the generated statements, because the check closures capture it and
			// call decrementPc on it to rewind.
			XSeqBlockEvalScope xEvalScope = new XSeqBlockEvalScope(this, evaluator, null, guardian, statements);

			int statementIndex = 0;

			for (int i = 0; i < size; i++) {
				HidOperator statement = XUtils.createOperator(IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "[statements]", HidOperatorOccurrence.DUMMY_OCCURRENCE, 0L, (thisOperator, evaluator1, context1, guardian1) -> {
					// In linter static analysis mode the generated statements do nothing, so no
					// wait is ever started.
					if (guardian1.isLinterStaticAnalysisMode()) {
						return ELParamValueScope.IMPLICIT_RESULT;
					}

					if (failed) {
						return ELParamValueScope.IMPLICIT_RESULT;
					}

					// Each wait starts a nested event-control scope on this operator. While that
					// scope waits, the interpreter calls this operator's xEventControls,
					// xEventControlValues and xEventTriggered, and the last of these sets
					// triggerIndex.
					XEvalScope xEvalScope1 = new XEventControlEvalScope(this, evaluator1, null, guardian1);

					guardian1.startEvalScope(xEvalScope1);

					xEvalScope1.execute(activeThread);

					return ELParamValueScope.IMPLICIT_RESULT;
				});

				statements[statementIndex++] = statement;

				// Expected trigger index for this pair, counting down. With three controls, pairs
				// 0, 1 and 2 expect indexes 2, 1 and 0, so the pass branch can only run at the
				// last pair.
				final int index = size - i - 1;

				statement = XUtils.createOperator(IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "[statements]", HidOperatorOccurrence.DUMMY_OCCURRENCE, 0L, (thisOperator, evaluator11, context11, guardian11) -> {
					if (guardian.isLinterStaticAnalysisMode()) {
						return ELParamValueScope.IMPLICIT_RESULT;
					}

					if (failed) {
						return ELParamValueScope.IMPLICIT_RESULT;
					}

					if (triggerIndex > index) { // step back to re-run an earlier wait event control
						// Each pair is two statements, so rewinding by the index difference takes
						// two decrements per step. Example: the check expecting 1 sees
						// triggerIndex 2 and decrements twice, which goes back to the wait for
						// index 2.
						for (int j = 0; j < (triggerIndex - index) * 2; j++) {
							xEvalScope.decrementPc();
						}

						return ELParamValueScope.IMPLICIT_RESULT;
					}

					if (triggerIndex == index && index == 0 && ifProg != null) { // the last wait event control has triggered the wait order statement.
						return ifProg.evaluate(evaluator, context, guardian);
					}

					if (triggerIndex != index && elseProg != null) { // trigger has failed
						// Set before the fail branch runs so that any later generated statement in
						// this scope returns without waiting.
						failed = true;

						return elseProg.evaluate(evaluator, context, guardian);
					}

					return ELParamValueScope.IMPLICIT_RESULT;
				});

				statements[statementIndex++] = statement;
			}

			// Registered with the guardian before execution, as every scope in this file is.
			guardian.startEvalScope(xEvalScope);

			xEvalScope.execute(activeThread);

			return ELParamValueScope.IMPLICIT_RESULT;
		}

		@Override
		public HidOperatorOccurrence getOccurrence() {
			// With a named element, the occurrence is rebuilt from this operator's offsets plus
			// the element's reparse info; otherwise the inherited occurrence is used.
			if (namedElement != null) {
				return new HidOperatorOccurrence(offset, virtualOffset, line, 0L, namedElement.xGetReparseInfo());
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

	}

	/**
	 * Evaluates one call to a user-defined or built-in method. It binds argument values, then
	 * tries in order: array queue shortcuts, method-value-holder execution, predefined-method
	 * execution, the elaboration result cache, and finally the resolved method body in an
	 * XMethodBlockEvalScope. xPostMethodExecute then copies output arguments back and produces the
	 * result. The fields hold per-call state that each evaluation overwrites, and
	 * onlyArgumentValues also serves as the elaboration cache key.
	 */
	public static class MethodCallStatement extends HidOperator implements IHotSwapElement {

		private static final long serialVersionUID = 1L;

		/**
		 * Method information from the original HID used as call operator.
		 */
		private MethodCall methodCall;

		/**
		 * Caller object for instance method.
		 */
		private IHidObject hidObject;
        // evaluators that are associated with the call
        private IHidEvaluator argumentsEvaluator;

		/**
		 * Forwarded to guardian.xvhStartMethodCall when method-call tracking is enabled.
		 */
		private boolean fromExpression;
        // this map will be filled with the actual arguments of the method
        private ELParamValues onlyArgumentValues;
        /** The current evaluator in which this method is evaluated (e.g. the mailbox/interface/env) */
        private IHidEvaluator currentEvaluator;
        /** The value holder for the method call. Used to evaluate method-statements and the return statement. */
        private IHidEvaluator methodValueHolder;
        /**
         * Resolved from methodCall.method on each evaluation. handlePolymorphism may replace it
         * with the method element of the value holder.
         */
        private IRfMethodElement methodElement;
        /**
         * Bound arguments keyed by formal name, kept in argument order by a LinkedHashMap.
         * computeExecuteStatements and constructorCall use it to skip declarations of arguments
         * that are already bound.
         */
        private Map<String, ArgumentInfo> specifiedArgumentValues;
        /** Formal arguments marked with output direction */
        private List<ArgumentInfo> outputArguments;

		/**
		 * Per-argument record built by computeSpecifiedArgumentValues and read again by
		 * xPostMethodExecute to copy output and inout values back to the actual argument.
		 */
		public static class ArgumentInfo {
            // argument hid object
            public IHidObject argHidObject;

            // argument value scope
            public ELParamValueScope argValueScope;

            /**
             * True for output or inout formals, for ref formals, and for any argument whose type
             * context could not be computed.
             */
            public boolean isRefOrOutput;

            public String formalArgName;

            public IRfFieldElement formalArg;

            public boolean isRef;

            /**
             * Output formals that are static members are not written into the method value holder
             * before the body runs.
             */
            public boolean isOutputAndStatic;

            /**
             * Context used when the actual was evaluated. Its origin is reused when the actual is
             * re-evaluated as a left-hand side for copy back.
             */
            public BitVectorContext argContext;

            public ArgumentInfo(String formalArgName, IRfFieldElement formalArg,
                                IHidObject argHidObject, ELParamValueScope argValueScope) {
                this.formalArgName = formalArgName;
                this.formalArg = formalArg;
                this.argHidObject = argHidObject;
                this.argValueScope = argValueScope;
            }

		}

		/**
		 * Offset and line come from the call occurrence, so methodCall and its occurrence must be
		 * non-null.
		 */
		private MethodCallStatement(MethodCall methodCall, IHidObject hidObject, IHidEvaluator argumentsEvaluator, boolean fromExpression) {
			super(IHidOperatorConstants.OperatorType.METHOD_CALL_STATEMENT.id, IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "method_call", methodCall.getOccurrence().getOffset(), methodCall.getOccurrence().getLine(), -1, -1, 0L);

			// Same implicit LH marker that MethodCallPlaceholder uses, so both operator types have
			// the same operand shape.
			addLHValue(METHOD_CALL_IMPLICIT, false);

			this.methodCall = methodCall;

			this.hidObject = hidObject;

			this.argumentsEvaluator = argumentsEvaluator;

			this.fromExpression = fromExpression;
		}

		public IHidObject getHidObject() {
			return hidObject;
		}

		public IHidEvaluator getCurrentEvaluator() {
			return currentEvaluator;
		}

		@Override
		public IRfNamedElement getNamedElement() {
			return methodElement;
		}

		@Override
		public int getVirtualOffset() {
			// Returns -1 when there is no call or no occurrence.
			return methodCall != null && methodCall.occurrence != null ? methodCall.occurrence.virtualOffset : -1;
		}

		@Override
		public int getUsageIndex() {
			if (methodCall == null) {
				return -1;
			}

			IHidObject hidObject = methodCall.methodHidObject;

			if (hidObject instanceof HidAccess) {
				return ((HidAccess) hidObject).getUsageIndex();
			}

			if (hidObject instanceof Hid) {
				return ((Hid) hidObject).getUsageIndex();
			}

			return super.getUsageIndex();
		}

		@NotNull
		private ELManager getManager() {
			ELManager manager = null;

			if (currentEvaluator != null) {
				manager = currentEvaluator.getManager();
			}

			if (manager == null && argumentsEvaluator != null) {
				manager = argumentsEvaluator.getManager();
			}

			if (manager == null) {
				throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
			}

			return manager;
		}

		@Override
		public void hotSwap(IHidEvaluationGuardian guardian, IHidEvaluator evaluator, XEvalScope xEvalScope, BitVectorContext returnTypeContext) {
			boolean isInterpreter = currentEvaluator.isInterpreter();

			if (!isInterpreter && !(currentEvaluator instanceof ELParamValuesHidMethodEvaluator)) {
				throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
			}

			methodElement = (IRfMethodElement) methodCall.method;

			String methodName = methodCall.getMethodName();

			// A fresh map, so arguments bound before the swap are computed again from the raw
			// argument map.
			specifiedArgumentValues = new LinkedHashMap<>();

			ELManager manager = getManager();

			if (methodCall.argumentValuesMapRaw != null) {
				computeSpecifiedArgumentValues(guardian, isInterpreter, methodName, manager);
			}

			// The guardian can ask for this operator to be skipped; the exception tells the caller
			// that nothing was executed.
			if (guardian.shouldSkip(this)) {
				throw new SkippedHidObjectEvaluationException(this);
			}

			IHidOperator methodBody = HidEvalConverter.INSTANCE.convertMethod(methodElement, guardian.copy(), methodValueHolder);

			// A sequential-block body contributes its own statements, a single statement body acts
			// as its own container, and no body gives an empty container.
			ListContainer<IHidObject> methodBodyStatements = null;

			if (methodBody instanceof SeqBlockStatement) { // a block body contributes its statements one by one
				methodBodyStatements = methodBody.getRHValues();
			} else if (methodBody != null) {
				methodBodyStatements = methodBody;
			} else {
				methodBodyStatements = ListContainer.emptyContainer();
			}

			// The origin is the expected return type's origin when one is given, otherwise the
			// method element.
			BitVectorContext noContext = BitVectorContext.of(returnTypeContext != null ? returnTypeContext.getOrigin() : methodElement, false);

			int startStatementIndex = 0;

			if (methodElement.isConstructor()) {
				startStatementIndex = constructorCall(guardian, methodBodyStatements, noContext, startStatementIndex);
			}

			if (methodBodyStatements != null) {
				ArrayListContainer<IHidObject> executeStatements = computeExecuteStatements(isInterpreter, methodBodyStatements, startStatementIndex);

				((XMethodBlockEvalScope) xEvalScope).hotSwap(executeStatements);
			}
		}

		/**
		 * Evaluates this method call outside run mode: binds the arguments, tries value holder and
		 * predefined executions, then runs the resolved method body, rerunning it on hot swap.
		 *
		 * @param evaluator
		 *            - the evaluator of the call
		 * @param returnTypeContext
		 *            - for a method this is the expected return type context
		 * @param guardian
		 *            - the evaluation guardian
		 * @return {@link ELParamValueScope}
		 */
		private ELParamValueScope evaluateNonRunMode(IHidEvaluator evaluator, BitVectorContext returnTypeContext,
				IHidEvaluationGuardian guardian) {
			// Becomes true only after XUtils.start, so the XUtils.end calls on the exit paths
			// always pair with a start.
			boolean statisticsOn = false;
			guardian.checkBuildCanceled();

			String methodName = methodCall.getMethodName();

			// Only method elements can be called; anything else is reported as an unknown hid
			// object.
			if (!(methodCall.method instanceof IRfMethodElement)) {
				throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
			}

			// Stored in a field because getManager, xPostMethodExecute and hot swap all read it
			// later.
			currentEvaluator = evaluator;
			final boolean isInterpreter = currentEvaluator.isInterpreter() ;

			if (!(isInterpreter || currentEvaluator instanceof ELParamValuesHidMethodEvaluator)) {
				throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
			}

			// Queue and array shortcuts run before any scope or argument binding; a null result
			// means the method is not one of the shortcuts.
			if (isInterpreter && evaluator instanceof XArrayValueHolder && !guardian.isLinterStaticAnalysisMode()) {
				ELParamValueScope result = fastEvalArrayNoArgsMethods(guardian, methodName);
				if (result != null) {
					return result;
				}
			}

			// Outside the interpreter the evaluator itself receives argument and result values.
			// The interpreter uses a value holder cached on the MethodCall instead.
			methodValueHolder = currentEvaluator;
			IHidObject rangeObject = null;

			if (isInterpreter ) {
				methodValueHolder = methodCall.methodValueHolder;
				if (hidObject instanceof HidAccess) {
					rangeObject = ((HidAccess) hidObject).xGetRangeObject();
				}
				

				if (methodValueHolder == null) {
					// first time we execute this method call statement, we need to set the method
					// value holder and cache it on the method call

					if (!(((IELParamValue) evaluator).isString())) {
						// String evaluators get no method value holder. It then stays null, and
						// evaluation later ends with UNDEFINED_VALUE once no shortcut has produced
						// a result.
						Hid hid;
						hid = XUtils.getParentHid(hidObject);
						methodValueHolder = XUtils.getMethodValue(hid, currentEvaluator, guardian);
						methodCall.methodValueHolder = methodValueHolder;
					}
				}
			}

			methodElement = (IRfMethodElement) methodCall.method;
			boolean isVlog = ELUtils.isVLOG(methodElement);

			// The value holder may belong to an overriding method or to a constructor, so the
			// method element and evaluator are adjusted before anything depends on them.
			if (isInterpreter && isVlog && methodValueHolder instanceof XValueHolder) {
				handlePolymorphism();
			}

			ELManager manager = getManager() ;
			markArgumentValuesOperators(guardian, manager);

			final IRfScopeElement methodEnclosingScope = methodElement.getEnclosingScope() ;

			// Outside the interpreter a class constructor cannot run, so it is reported with a
			// dedicated exception.
			if (!guardian.isInterpreter() && methodElement.isConstructor() && methodEnclosingScope instanceof IRfClassElement) {
				throw new ConstructorCallInConstantFunctionException(methodCall.methodHidObject,
						(IRfNamedElement) methodElement.getEnclosingScope());
			}

			// Statistics are opened here. The get_severity_count shortcut closes them itself, and
			// every later exit closes them in the finally block.
			statisticsOn = true;
			XUtils.start(methodElement);

			XValueHolderFactory factory ;

			// In runtime elaboration, a call to one of the recognised test-start methods is
			// reported to the factory through setRunTestCall. The method name and the enclosing
			// package or root class name are compared literally.
			if ((factory = guardian.getFactory()) != null && guardian.simulatorMode() == IXSim.XSimMode.UVM_RUNTIME_ELAB) {
				if (methodElement != null && "run_test".equals(methodName)) {
					if (methodEnclosingScope instanceof IRfPackageElement && "uvm_pkg".equals(methodEnclosingScope.getName())) {
						factory.setRunTestCall();
					} else if (methodEnclosingScope instanceof IRfClassElement
							&& "uvm_root".equals(methodEnclosingScope.getName())) {
						factory.setRunTestCall();
					} else if (methodEnclosingScope instanceof IRfPackageElement
							&& "ovm_pkg".equals(methodEnclosingScope.getName())) {
						factory.setRunTestCall();
					} else if (methodEnclosingScope instanceof IRfClassElement
							&& "ovm_root".equals(methodEnclosingScope.getName())) {
						factory.setRunTestCall();
					}
				} else if (methodElement != null && "uvm_ml_run_test".equals(methodName)
						&& methodEnclosingScope instanceof IRfPackageElement
						&& "uvm_ml".equals(methodEnclosingScope.getName())) {
					factory.setRunTestCall();
				}
			}

			// From here on every exit must pop this scope. The severity-count and linter paths pop
			// it themselves, and the try/finally below pops it for all other exits.
			currentEvaluator.pushScope(getNamedElement());

			// Argument maps are rebuilt on every call. Without raw arguments they are empty maps,
			// and only the interpreter path writes into the method value holder.
			if (methodCall.argumentValuesMapRaw != null) {
				specifiedArgumentValues = new LinkedHashMap<>();

				onlyArgumentValues = ELParamValues.create(isVlog);

				computeSpecifiedArgumentValues(guardian, isInterpreter, methodName, manager);
			} else {
				specifiedArgumentValues = Collections.emptyMap();
				onlyArgumentValues = ELParamValues.of(Collections.emptyMap(), true);
			}

			if (isInterpreter && guardian.simulatorMode() == IXSim.XSimMode.UVM_RUNTIME_ELAB
					&& methodElement != null && "get_severity_count".equals(methodName)
					&& methodEnclosingScope instanceof IRfClassElement
					&& ((IRfClassElement) methodEnclosingScope).xHasParent("uvm_report_server")) {

				// The argument is matched by formal name and by the literal text of the actual
				// hid; any other severity runs the normal path.
				ArgumentInfo argument = specifiedArgumentValues.get("severity");

				if (argument != null && argument.argHidObject instanceof IHid
						&& "UVM_ERROR".equals(XUtils.getName((IHid) argument.argHidObject))) {
					// the UVM_ERROR count is always reported as zero
					currentEvaluator.popScope();
					XUtils.end(statisticsOn, methodElement);
					return ELParamValueScope.of(ELParamValues.ParamValueNumber.of(VlogBitVector.ZERO));
				}

			}

			// The range object of the access is evaluated in the caller's context and stored in
			// the method value holder under a fixed reserved name before the body runs.
			if (isInterpreter && rangeObject != null) {
				if (methodValueHolder instanceof XValueHolder) {
					IELParamValue rangeObjectValue = XUtils.getValue(
							ELUtils.evaluate(rangeObject, argumentsEvaluator, null, guardian.copy()));
					((XValueHolder) methodValueHolder).putValue("__rov__",
							rangeObjectValue);
				}
			}

			// Linter analysis lets the guardian produce the result and pops the scope here,
			// because the finally block is not reached from this point.
			if (guardian.isLinterStaticAnalysisMode()) {
				currentEvaluator.popScope();
				return ELParamValueScope.of(guardian.executeMethodCall(hidObject, methodElement, evaluator,
						methodValueHolder, argumentsEvaluator, specifiedArgumentValues));
			}

            // A write on a specialized type whose enclosing scope has the listed name is reported
            // to the guardian before the body runs.
            if (isInterpreter && "write".equals(methodName)
                    && (currentEvaluator.getNamedElement()  instanceof IRfSpecializedTypeElement)
                    && "uvm_resource".equals(methodEnclosingScope.getName())) {
                guardian.xInternalProcessXVMConfigDBSet(this);
            }

			// The guardian element and eval-assert flag are saved now and restored in the finally
			// block, whatever way the call ends.
			IRfNamedElement prevGuardianElement = guardian.getElement();
			boolean prevEvalAssert = guardian.setEvalAssert(false);
			try {
				// The loop only repeats after a hot-swap rerun exception; every other path returns
				// or throws.
				while (true) {
					boolean disableEndEvalScope = false;
					XMethodBlockEvalScope evalScope = null;
					try {
						if (guardian.xvhIsMethodCallTrackingEnabled())
							guardian.xvhStartMethodCall(methodValueHolder, methodElement, methodCall, fromExpression);

						// Result sources are tried in order: value holder execution, then
						// predefined methods (or sample on a coverage evaluator), then the
						// elaboration cache. The first non-null result skips the body.
						IELParamValue result = null;

						// first take XMethodValueHolder executions
						if (methodValueHolder instanceof XMethodValueHolder) {
							result = ((XMethodValueHolder) methodValueHolder).execute(this, argumentsEvaluator,
									specifiedArgumentValues);
						}

						boolean isPredefined = methodElement.isPredefined();

						// then handle pre-defined
						if (result == null && (isPredefined || ((evaluator instanceof XCGroupValueHolder
								|| evaluator instanceof XCPointValueHolder) && "sample".equals(methodName)))) {
							if (isInterpreter) {
								result = guardian.executeMethodCall(hidObject, methodElement, evaluator,
										methodValueHolder, argumentsEvaluator, specifiedArgumentValues);
							} else if (evaluator instanceof ELParamValuesHidMethodEvaluator) {
								result = executeElabPredefinedMethodCall(hidObject,
										(ELParamValuesHidMethodEvaluator) evaluator, specifiedArgumentValues, guardian);
							}
						}

						// The elaboration cache is consulted only for functions without output
						// arguments. A hit clears onlyArgumentValues so that xPostMethodExecute
						// does not store the same result again.
						if (result == null && !isInterpreter) {
							if (!methodElement.isTask()) {
								if(outputArguments == null) {
									result = manager.getMethodCallResult(methodElement, onlyArgumentValues);
									if (result != null) {
										onlyArgumentValues = null;
									}
								}
							}
						}

						if (result != null) {
							return xPostMethodExecute(result, returnTypeContext, guardian);
						}

						// Fetch the resolved method body
						IHidOperator methodBody = manager.computeIfAbsentResolvedMethodBody(methodElement, guardian,
								methodValueHolder);

						// For elaboration of VLOG code, the variable named after the function is
						// seeded with the default of its return type; xPostMethodExecute later
						// reads the function result back from that name.
						if ((!isInterpreter) && isVlog) {
							BitVectorContext specifiedReturnTypeContext = methodElement.getDataTypeBitVectorContext(currentEvaluator,
									false, null, manager);

							if(specifiedReturnTypeContext == null) {
								throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
							}

							currentEvaluator.updateValue(methodName, null,
									ELParamValues.ParamValueNumber.of(specifiedReturnTypeContext.getContextNumber()), true);	
						}

						// Without a value holder there is nowhere to run the body.
						if (methodValueHolder == null) {
							return ELParamValueScope.UNDEFINED_VALUE;
						}
						
						// A block body is flattened into its statements, a single operator is used
						// as its own container, and no body gives an empty container.
						ListContainer<IHidObject> methodBodyStatements = (methodBody instanceof ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.SeqBlockStatement) ? ((SeqBlockStatement) methodBody).getRHValues()
										: methodBody != null ? 
												methodBody 
														: ListContainer.<IHidObject>emptyContainer();

						// When encrypted-code auto-definition is enabled, an empty class
						// constructor that is auto-defined or reported missing is replaced by a
						// dummy constructor from the class, and a warning is logged.
						if (factory != null && factory.isEnableEncryptedCodeAutoDefine()
								&& methodElement.isConstructor() && methodBodyStatements.isEmpty()
								&& methodEnclosingScope instanceof IRfClassElement) {

							if (methodElement.isAutoDefined() || methodElement.xMissingConstructorImpl()
									|| ((IRfClassElement) methodEnclosingScope)
											.xRuntimeElabMissingConstructor(factory)) {
								methodBodyStatements = ((IRfNamedElement) methodEnclosingScope)
										.xGetRuntimeElabDummyConstructor(factory, methodCall.getOccurrence());
								guardian.logWarning(new StringBuilder("Inferred dummy constructor for '").append(methodEnclosingScope.getName()).append("' class.").toString());
							}

						}

						BitVectorContext noContext = BitVectorContext
								.of(returnTypeContext != null ? returnTypeContext.getOrigin() : methodElement, false);
						// The scope runs on the method value holder with a guardian copy bound to
						// the method element.
						evalScope = new XMethodBlockEvalScope(this, methodValueHolder, noContext, returnTypeContext,
								guardian.copy(methodElement), null);

						guardian.startEvalScope(evalScope);

						// Until the scope starts executing, this finally block ends it; once
						// execution starts, the scope ends itself.
						try {
							int startStatementIndex = 0;
							// Call constructor first
							if (methodElement.isConstructor()) {
								// The constructor preamble runs declarations and the super
								// constructor call, and returns the index of the first statement
								// still to execute.
								startStatementIndex = constructorCall(guardian, methodBodyStatements, noContext,
										startStatementIndex);
							}

							// The dummy-constructor lookup may return null, and then the result is
							// derived from the value holder alone.
							if (methodBodyStatements == null) {
								return xPostMethodExecute(result, returnTypeContext, guardian);
							}

							try {

								ArrayListContainer<IHidObject> executeStatements = computeExecuteStatements(
										isInterpreter, methodBodyStatements, startStatementIndex);

								// When every statement was skipped, the result is taken from the
								// value holder without starting execution.
								if (executeStatements.isEmpty()) {
									return xPostMethodExecute(result, returnTypeContext, guardian);
								}

								// Set before execute, because from this point the scope ends
								// itself and must not be ended twice.
								disableEndEvalScope = true;
								evalScope.setStatements(executeStatements);

								ELParamValueScope resultExecute = evalScope
										.execute(guardian.getActiveThread());

								// When is_tracing returns inside a configuration get call, its
								// truth value is reported to the guardian.
								if (isInterpreter && "is_tracing".equals(methodName)
										&& isXVMConfigDBGetEnclosingScope(guardian.getActiveThread())) {
									guardian.xInternalProcessXVMConfigDBGet(this,
											!ELUtils.isFalse(XUtils.getValue(resultExecute)));
								}

								return resultExecute;
							} catch (HidEvalJumpStatementException.HidEvalReturnException e) {
								return ELParamValueScope.IMPLICIT_RESULT;
							}
						} finally {
							if (!disableEndEvalScope) {
								guardian.endEvalScope(evalScope);
							}
						}

					} catch (HidEvalJumpStatementException.HidEvalHotSwapRerunException e) {
						// Hot swap: end the current scope, notify the guardian, prepare the
						// holder, re-push the scope, store the already computed arguments directly
						// into the holder, and loop to run the new body.
						guardian.endEvalScope(evalScope);
						guardian.callbackStartHotSwap();
						methodValueHolder.prepareHotSwap();
						currentEvaluator.popScope();
						currentEvaluator.pushScope(getNamedElement());
						for (Map.Entry<String, ArgumentInfo> specifiedArgumentValue : specifiedArgumentValues
								.entrySet()) {
							((XMethodValueHolder) methodValueHolder).putValueDirectly(
									specifiedArgumentValue.getKey(), XUtils.getValue(specifiedArgumentValue.getValue().argValueScope));
						}
					}
				}
			} finally {
				// Runs on every exit from the try, including after hot swaps, so the scope pushed
				// before the loop is popped exactly once here.
				guardian.setEvalAssert(prevEvalAssert);
				currentEvaluator.popScope();
                if (guardian.xvhIsMethodCallTrackingEnabled()) {
                    guardian.xvhEndMethodCall();
                }
                guardian.updateElement(prevGuardianElement);
				XUtils.end(statisticsOn , methodElement);
			}
		}

		/**
		 * Called outside the interpreter to execute built-in methods like:
		 * <ul>
		 * <li>{@link ELEnumTypeWrapper#executePredefinedMethod(IELParamValue, String, Map)}</li>
		 * </ul>
		 *
		 * @param hidObject
		 *            - the method call hid object
		 * @param evaluator
		 *            - the elaboration method evaluator
		 * @param specifiedArgumentValues
		 *            - for the method call
		 * @param guardian
		 *            - the evaluation guardian
		 * @return {@link IELParamValue}
		 */
		private IELParamValue executeElabPredefinedMethodCall(IHidObject hidObject, ELParamValuesHidMethodEvaluator evaluator,
				Map<String, ArgumentInfo> specifiedArgumentValues, IHidEvaluationGuardian guardian) {
			// The parent hid is the method name hid, from either the access or the hid itself.
			Hid parentHid = null;
			if(hidObject instanceof HidAccess) {
				parentHid = ((HidAccess)hidObject).getParentHid();
			} else if (hidObject instanceof Hid) {
				parentHid = (Hid)hidObject;
			}
			// The object the method is called on is the access before the method name; it is
			// evaluated in the caller's context with NO_CONTEXT.
			HidAccess parentAccess = parentHid == null ? null : parentHid.getParentAccess();
			ELParamValueScope resolvedParent = ELUtils.evaluate(parentAccess, argumentsEvaluator, NO_CONTEXT, guardian);
			if (ELUtils.isUnsuccessfulEval(resolvedParent)) {
				return null;
			}

			IELParamValue parentParamValue = XUtils.getValue(resolvedParent);
			
			if (parentParamValue == null) {
				return null;
			}

			// Only enum methods called on a numeric value are handled; any other case returns null
			// so that the caller goes on to the elaboration cache or the body.
			IRfNamedElement enclosingMethodScope = evaluator.getEnclosingMethodScope();

			if (enclosingMethodScope instanceof IRfEnumElement && parentParamValue instanceof ELParamValues.ParamValueNumber) {
				IRfEnumElement enumType = (IRfEnumElement) enclosingMethodScope;
				ELEnumTypeWrapper enumTypeWrapper = ELEnumTypeWrapper.create(enumType, evaluator);

				if (enumTypeWrapper != null) {
					return enumTypeWrapper.executePredefinedMethod(parentParamValue, methodElement.getName(),
							specifiedArgumentValues);
				}
			}

			return null;
        }

        /**
         * Simulator run-mode path. It follows the same result order as the non-run-mode path but
         * has no scope push, statistics, runtime elaboration cases, tracking, elaboration cache or
         * hot-swap loop, and it is always in the interpreter.
         */
        private final ELParamValueScope evaluateRunMode(IHidEvaluator evaluator, BitVectorContext returnTypeContext, IHidEvaluationGuardian guardian) {

            guardian.checkBuildCanceled();

            ELManager manager = getManager();
            String methodName = methodCall.getMethodName();

            if (!(methodCall.method instanceof IRfMethodElement)) {
                throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
            }
            methodElement = (IRfMethodElement) methodCall.method;
            currentEvaluator = evaluator;

            // Queue and array shortcuts are tried before anything else; null means not handled.
            if (evaluator instanceof XArrayValueHolder &&
                    guardian.isLinterStaticAnalysisMode() == false) {
                ELParamValueScope result = fastEvalArrayNoArgsMethods(guardian, methodName);
                if (result != null) {
                    return result;
                }

            }

            // The value holder is cached on the MethodCall, so only the first evaluation resolves
            // it through the parent hid.
            methodValueHolder = methodCall.methodValueHolder;
            if (methodValueHolder == null && ((IELParamValue) evaluator).isString() == false) {
                Hid hid = XUtils.getParentHid(hidObject);
                methodValueHolder = XUtils.getMethodValue(hid, currentEvaluator, guardian);
                methodCall.methodValueHolder = methodValueHolder;
            }

            if (methodValueHolder instanceof XValueHolder) {
                // we have polymorphism. The method element has to change. Also the current evaluator has to change
                handlePolymorphism();
            }

            // Fixed to true because run mode is only chosen for interpreter evaluators.
            boolean isInterpreter = true;
            if (methodCall.argumentValuesMapRaw != null) {
                boolean isVlog = ELUtils.isVLOG(methodElement);

                specifiedArgumentValues = new LinkedHashMap<>(); // remember the evaluated arguments
                onlyArgumentValues = ELParamValues.create(isVlog);

                computeSpecifiedArgumentValues(guardian, isInterpreter, methodName, manager);
            } else {
                specifiedArgumentValues = Collections.emptyMap();
                onlyArgumentValues = ELParamValues.of(Collections.emptyMap(), isInterpreter);
            }

            // Here the range object is stored only when the evaluator is an array value holder and
            // the method value holder is an XValueHolder.
            if (methodValueHolder instanceof XValueHolder && currentEvaluator instanceof XArrayValueHolder) {
                IHidObject rangeObject = null;
                if (hidObject instanceof HidAccess) {
                    rangeObject = ((HidAccess) hidObject).xGetRangeObject();
                }

                if (rangeObject != null) {
                    IELParamValue rangeObjectValue = XUtils.getValue(ELUtils.evaluate(rangeObject, argumentsEvaluator, null, guardian.copy()));
                    ((XValueHolder) methodValueHolder).putValue("__rov__", rangeObjectValue);
                }
            }

            XMethodValueHolder methodValue;
            if (methodValueHolder instanceof XMethodValueHolder &&
                    (methodValue = (XMethodValueHolder) methodValueHolder) == methodValueHolder) { // we have an executable method value holder
                IELParamValue result = methodValue.execute(this, argumentsEvaluator, specifiedArgumentValues);
                if (result != null) {
                    return xPostMethodExecute(result, returnTypeContext, guardian);
                }
            }

            // Unlike non-run mode, any method on a covergroup or coverpoint evaluator goes to the
            // guardian here, not only sample.
            if (methodElement.isPredefined() || evaluator instanceof XCGroupValueHolder || evaluator instanceof XCPointValueHolder) {
                IELParamValue result = guardian.executeMethodCall(hidObject, methodElement, evaluator,
                        methodValueHolder, argumentsEvaluator, specifiedArgumentValues);
                if (result != null) {
                    return xPostMethodExecute(result, returnTypeContext, guardian);
                }
            }

            // With no value holder the call cannot run; an error is logged and an undefined value
            // is returned.
            if (methodValueHolder == null) {
                guardian.logError("Fail to evaluate '" + this + "' function call");
                return ELParamValueScope.UNDEFINED_VALUE;
            }

            IHidOperator methodBody = manager.computeIfAbsentResolvedMethodBody(methodElement, guardian, methodValueHolder);
            BitVectorContext noContext = BitVectorContext.of(returnTypeContext != null ? returnTypeContext.getOrigin() : methodElement, false);

            // Started before the try, so the finally block always balances it when execution never
            // begins.
            XMethodBlockEvalScope xEvalScope = new XMethodBlockEvalScope(this,
                    methodValueHolder, noContext, returnTypeContext, guardian.copy(methodElement), null);
            guardian.startEvalScope(xEvalScope);

            boolean disableEndEvalScope = false;
            boolean prevEvalAssert = guardian.setEvalAssert(false);
            try {
                int startStatementIndex = 0; // where to start execution

                // The block body is flattened; the comparison of the cast with itself is always
                // true.
                ListContainer<IHidObject> methodBodyStatements = methodBody instanceof SeqBlockStatement &&
                        (SeqBlockStatement) methodBody == (SeqBlockStatement) methodBody ? methodBody.getRHValues() :
                        methodBody != null ? methodBody : ListContainer.emptyContainer();
                if (methodElement.isConstructor()) {
                    startStatementIndex = constructorCall(guardian, methodBodyStatements, noContext, startStatementIndex);
                }

                if (methodBodyStatements == null) {
                    return xPostMethodExecute(null, returnTypeContext, guardian);
                }

                ArrayListContainer<IHidObject> executeStatements = computeExecuteStatements(isInterpreter, methodBodyStatements, startStatementIndex);
                if (executeStatements.isEmpty()) {
                    return xPostMethodExecute(null, returnTypeContext, guardian);
                }

                disableEndEvalScope = true; // will disable because this will be removed during xEvalScope.execute
                xEvalScope.setStatements(executeStatements);
                // The scope ends itself during execute, which is why disableEndEvalScope was set
                // just before.
                return xEvalScope.execute(guardian.getActiveThread());
            } finally {
                guardian.setEvalAssert(prevEvalAssert);
                if (disableEndEvalScope == false) { // the normal use case
                    guardian.endEvalScope(xEvalScope);
                }
            }
        }


        /**
         * Switches to the method element carried by the value holder, which can differ from the
         * statically resolved one. For constructors it also makes the holder's enclosing value the
         * current evaluator; the holder must then be an XMethodValueHolder.
         */
        private void handlePolymorphism() {
            IRfNamedElement methodElementFromEvaluator = methodValueHolder.getNamedElement();
            if (methodElementFromEvaluator instanceof IRfMethodElement) {
                methodElement = (IRfMethodElement) methodElementFromEvaluator;
            }

            if (methodElement.isConstructor()) {
                IELParamValue newValue = ((XMethodValueHolder) methodValueHolder).getEnclosingValue();
                if (newValue != null) {
                    currentEvaluator = newValue;
                }
            }
        }

        /**
         * Shortcut for exists, push_back, push_front, pop_back and pop_front on an array value
         * holder. It runs without a method scope and returns null for any other method so that the
         * caller continues.
         */
        private ELParamValueScope fastEvalArrayNoArgsMethods(IHidEvaluationGuardian guardian, String methodName) {
            // some methods on array can be fast tracked
            boolean isExists = "exists".equals(methodName);
            XArrayValueHolder localEvaluator = (XArrayValueHolder) currentEvaluator;
            if (isExists) {
                Set<Map.Entry<IRfFieldElement, IHidObject>> argumentEntries = methodCall.argumentValuesMapRaw.entrySet();
                // Only the first raw argument is read, which is the index for exists.
                Map.Entry<IRfFieldElement, IHidObject> argument = argumentEntries.iterator().next();
                // On an empty array, an argument that is a plain hid gives 0 without evaluation;
                // any other argument is evaluated first and then gives 0.
                if (localEvaluator.isEmpty() && argument.getValue() instanceof IHid) {
                    return ELParamValueScope.of(ELParamValues.ParamValueNumber.of(VlogBitVector.BIT_ZERO), currentEvaluator);
                }
                ELParamValueScope argumentValue = ELUtils.evaluate(argument.getValue(), argumentsEvaluator, localEvaluator.getIndexElementContext(), guardian);

                if (localEvaluator.isEmpty()) {
                    return ELParamValueScope.of(ELParamValues.ParamValueNumber.of(VlogBitVector.BIT_ZERO), currentEvaluator);
                }
                IELParamValue existsValue = localEvaluator.exists(argumentValue.value);
                return ELParamValueScope.of(existsValue, currentEvaluator);

            }

            // Push is handled only when the item argument is present.
            boolean isPushBack = "push_back".equals(methodName) &&
                    XUtils.isNullArgument("item", methodCall.argumentValuesMapRaw) == false;
            boolean isPushFront = "push_front".equals(methodName) &&
                    XUtils.isNullArgument("item", methodCall.argumentValuesMapRaw) == false;

            if (isPushBack == false && isPushFront == false) {
                boolean isPopBack = "pop_back".equals(methodName);
                if (isPopBack) {
                    // Waiting threads are notified after every pop, because they may be blocked on
                    // this array changing.
                    IELParamValue popValue = localEvaluator.pop_back();
                    localEvaluator.notifyWaitingThreads(this, currentEvaluator);
                    return ELParamValueScope.of(popValue, currentEvaluator);
                }

                boolean isPopFront = "pop_front".equals(methodName);
                if (isPopFront) {
                    IELParamValue popValue = localEvaluator.pop_front();
                    localEvaluator.notifyWaitingThreads(this, currentEvaluator);
                    return ELParamValueScope.of(popValue, currentEvaluator);
                }

                return null;
            }

            Set<Map.Entry<IRfFieldElement, IHidObject>> argumentEntries = methodCall.argumentValuesMapRaw.entrySet();
            Map.Entry<IRfFieldElement, IHidObject> argument = argumentEntries.iterator().next();

            // The item context cached on the holder is reused unless the item is an assignment
            // pattern, an aggregate, or an empty-queue literal on a dynamic array or queue. If no
            // context is cached yet, one is computed and cached.
            BitVectorContext argContext = localEvaluator.getItemElementContext();
            IHidObject argHidObject = argument.getValue();
            if (argContext != null) {
                IHidObject argObjectCheck = argHidObject;
                HidOperator argOperator;
                if (argObjectCheck instanceof HidOperator &&
                        (argOperator = (HidOperator) argObjectCheck) == argObjectCheck &&
                        (argOperator.isAssignmentPattern() || argOperator.isAggregate())) {
                    // the queue value context changes for different argHidObject
                    argContext = XValueHolderFactory.getRightOpContext(localEvaluator.createElementValueHolder(), argHidObject,
                            localEvaluator.getItemElementField(null), guardian.getFactory());
                    localEvaluator.setItemElementContext(argContext);
                } else {
                    IHidObject argObjectImplicit = argHidObject;
                    IHidImplicit argImplicit;
                    if (argObjectImplicit instanceof IHidImplicit &&
                            (argImplicit = (IHidImplicit) argObjectImplicit) == argObjectImplicit) {
                        if (argImplicit.isEmptyQueue() && (localEvaluator.isDynamicArray() || localEvaluator.isQueueArray())) {
                            // empty value can assigned to both dynamic array or queue, then the type has to change accordingly
                            argContext = XValueHolderFactory.getRightOpContext(localEvaluator.createElementValueHolder(), argHidObject,
                                    localEvaluator.getItemElementField(null), guardian.getFactory());
                            localEvaluator.setItemElementContext(argContext);
                        }
                    }
                }
            } else {
                argContext = XValueHolderFactory.getRightOpContext(localEvaluator.createElementValueHolder(), argHidObject,
                        localEvaluator.getItemElementField(null), guardian.getFactory());
                localEvaluator.setItemElementContext(argContext);
            }
            ELParamValueScope argumentValue = ELUtils.evaluate(argHidObject, argumentsEvaluator, argContext, guardian);

            IELParamValue argValue = argumentValue.value;
            // A value formal receives a copy: numbers are shallow-copied and holders get a new
            // holder updated with the value. Ref formals and other values are stored as they are.
            if (argument.getKey().isRef() == false) {
                // pass by value: store a copy of the argument
                if (argumentValue.value instanceof ELParamValues.ParamValueNumber) {
                    argValue = argumentValue.value.shallowCopy();
                } else if (argumentValue.value instanceof XValueHolder) {
                    argValue = ((XValueHolder) argumentValue.value).newHolder();
                    ((XValueHolder) argValue).updateValue(argumentValue.value, guardian);
                }
            }

            if (isPushBack) {
                localEvaluator.push_back(argValue);
            } else {
                localEvaluator.push_front(argValue);
            }

            // Waiting threads are notified after the push, as after a pop.
            localEvaluator.notifyWaitingThreads(this, currentEvaluator);

            return ELParamValueScope.IMPLICIT_RESULT;
        }

        @Override
        public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext returnTypeContext, IHidEvaluationGuardian guardian) {
            boolean isInterpreter = evaluator.isInterpreter();
            boolean isLinterStaticAnalysisMode = guardian.isLinterStaticAnalysisMode();

            if (isInterpreter &&
                    isLinterStaticAnalysisMode == false &&
                    guardian.simulatorMode() == IXSim.XSimMode.SIMULATOR &&
                    guardian.isRunMode()) {

                return evaluateRunMode(evaluator, returnTypeContext, guardian);
            } else {
                return evaluateNonRunMode(evaluator, returnTypeContext, guardian);
            }
        }


        /**
         * Builds the list of statements to run from startStatementIndex onward. Example with no
         * bound arguments: [inout a, output b, s] becomes [a, s, copy of a, b], because output
         * declarations are moved to the end and inout declarations also get an output copy
         * appended there.
         */
        protected ArrayListContainer<IHidObject> computeExecuteStatements(boolean isInterpreter, ListContainer<IHidObject> methodBodyStatements, int startStatementIndex) {
            ArrayListContainer<IHidObject> executeStatements = new ArrayListContainer<>(methodBodyStatements.size() - startStatementIndex);

            List<IHidObject> evaluateLastStatements = new ArrayList<>(); // the declarations of inout/output will be postponed after all statements
            for (int i = startStatementIndex; i < methodBodyStatements.size(); i++) {
                IHidObject statement = methodBodyStatements.get(i);
                if (statement == null) {
                    continue;
                }

                IHidObject declaredStatement = statement;
                IInitialValueDeclarationStatement initStatement;
                // The self-comparison after the cast is always true; it only binds initStatement.
                if (declaredStatement instanceof IInitialValueDeclarationStatement &&
                        (initStatement = (IInitialValueDeclarationStatement) declaredStatement) == declaredStatement) {
                    IRfFieldElement namedElement = initStatement.getField();
                    boolean isArgument = MethodCallUtils.isValidMethodArgument(namedElement);
                    // Declarations of arguments that are already bound are dropped, and so are
                    // static non-argument members in the interpreter, because their values are
                    // already in place.
                    if ((isArgument && specifiedArgumentValues.containsKey(initStatement.getFieldName())) ||
                            (isInterpreter && namedElement.xIsStaticMember() && isArgument == false)) {
                        // specified arguments were already computed, static members are skipped
                        continue;
                    }

                    if (isArgument && namedElement.isOutput()) {
                        evaluateLastStatements.add(initStatement); // postpone the declaration of output arguments
                        continue;
                    }

                    // The inout declaration stays in place and its output copy runs after the
                    // body.
                    if (isArgument && namedElement.isInout()) {
                        evaluateLastStatements.add(initStatement.createOutputCopy()); // postpone the declaration of inout arguments
                    }
                }

                IHidObject blockStatement = statement;
                SeqBlockStatement seqStatement;
                // Nested blocks without local members are flattened into this list; blocks with
                // locals stay whole so that they get their own scope.
                if (blockStatement instanceof SeqBlockStatement &&
                        (seqStatement = (SeqBlockStatement) blockStatement) == blockStatement &&
                        seqStatement.hasLocalMembers() == false) {
                    seqStatement.unfoldStatements(isInterpreter, executeStatements); // unfold sequential block
                } else {
                    executeStatements.add(statement);
                }
            }

            if (evaluateLastStatements.isEmpty() == false) {
                executeStatements.addAll(evaluateLastStatements);
            }
            return executeStatements;
        }

        /** Compute the arguments values */
        private void computeSpecifiedArgumentValues(IHidEvaluationGuardian guardian, boolean isInterpreter,
                String methodName, final ELManager manager) {
            // First pass: evaluate each raw actual in its formal's context, record an
            // ArgumentInfo, note outputs and fill onlyArgumentValues. Second pass: bind the values
            // into the method value holder, unless there is none.
            outputArguments = null;
            for (final Map.Entry<IRfFieldElement, IHidObject> argValuePair : methodCall.argumentValuesMapRaw.entrySet()) {
                final IRfFieldElement formalArgument = argValuePair.getKey();
                final IHidObject argHidObject = argValuePair.getValue();
                // A missing actual is skipped, except for system functions or tasks, which still
                // get an entry.
                if (argHidObject == null && !XUtils.isSystemFunctionOrTask(methodElement)) {
                    continue;
                }

                String formalArgName = formalArgument.getName();
                ArgumentInfo argumentInfo = new ArgumentInfo(formalArgName, formalArgument, argHidObject, null);
                specifiedArgumentValues.put(formalArgName, argumentInfo);

                // The iterator argument of list functions is not evaluated here; it is given an
                // undefined placeholder value.
                boolean isListFuncWithIteratorArg = XArrayValueHolder.isListFuncWithIteratorArg(methodElement);
				if (isListFuncWithIteratorArg && "iterator".equals(formalArgName)) {
					argumentInfo.argValueScope = ELParamValueScope.UNDEFINED_VALUE;
					continue;
				}

                BitVectorContext argContext;
                // Context choice: NO_CONTEXT when the holder wants no context, the formal's data
                // type for VHDL methods, otherwise the holder computes it from the formal and the
                // actual. Outside the holder case, the formal's data type is used.
                if (isInterpreter) {
                    XMethodValueHolder methodValue;
                    if (this.methodValueHolder instanceof XMethodValueHolder &&
                            (methodValue = (XMethodValueHolder) this.methodValueHolder) == this.methodValueHolder) {
                        if (methodValue.isNoContextArgs()) {
                            argContext = NO_CONTEXT;
                        } else if (methodValue.getNamedElement().getLanguageKind() == LanguageKind.VHDL) {
                            argContext = argumentInfo.formalArg
                                    .getDataTypeBitVectorContext(this.currentEvaluator, false, null, manager);
                        } else {
                            argContext = methodValue.getArgumentContext(formalArgument, argHidObject);
                        }

                    } else {
                        argContext = argumentInfo.formalArg
                                .getDataTypeBitVectorContext(this.currentEvaluator, false, null, manager);
                    }
                } else {
                    argContext = argumentInfo.formalArg
                            .getDataTypeBitVectorContext(this.currentEvaluator, false, null, manager);
                }
				
				IHidOperator operator;
				// An event control passed to a sampled-value function is not evaluated; it is
				// marked with the implicit result.
				boolean isSamplingEvent = argHidObject instanceof IHidOperator && (operator = (IHidOperator) argHidObject) == argHidObject
								&& operator.isVlogEventControl()
								&& IXSampledValueFactory.SAMPLED_VALUE_FUNCTION_NAMES.contains(methodName);

                argumentInfo.argContext = argContext;
				// Evaluation uses NO_CONTEXT whenever no formal context could be computed.
				argumentInfo.argValueScope = isSamplingEvent ? ELParamValueScope.IMPLICIT_RESULT : ELUtils.evaluate(argHidObject, argumentsEvaluator,
																	argContext != null ? argContext : NO_CONTEXT,
																	guardian.copy());

                IELParamValue argValue = XUtils.getValue(argumentInfo.argValueScope);
                // Errors name the actual and the method.formal pair. Values that are holders, null
                // values or types are not checked for undefined numbers.
                if (argHidObject != null || argValue != null) {
                    // EL02 logs error when argument could not be resolved. need to log additional information so it can
                    // be figured out what argument caused the fail.
                    if (ELUtils.isUnsuccessfulEval(argValue)) {
                        guardian.logError(
                                "Fail to evaluate '" + argHidObject + "' as '" + methodName + "." + formalArgName + "' method argument.");
                    } else if (!(argValue instanceof XValueHolder) && !(argValue instanceof IELParamValue.NullXValue)
                            && !(argValue instanceof ELParamValues.ParamValueType)) { 
						if (!isSamplingEvent && DVTNumber.isUndefined(argValue.getDVTNumber())) {
							guardian.logError("Fail to evaluate '" + argHidObject + "' as '" + methodName + "."
									+ formalArgName + "' method argument.");
						}
					}
                }
				
				// Outside the interpreter any failed, undefined or non-numeric argument aborts the
				// call, which makes the elaborator give up on this call.
				if (!isInterpreter) {
					if (ELUtils.isUnsuccessfulEval(argValue)) {
						throw new UnknownHidObjectEvaluationException(argHidObject);
					}
                    if (argValue != null && DVTNumber.isUndefined(argValue.getDVTNumber())) {
						throw new UnknownHidObjectEvaluationException(argHidObject);
					}
					if (!ELUtils.isParamValueNumber(argValue)) {
						throw new UnknownHidObjectEvaluationException(argHidObject);
					}
				}

                boolean isOutput = argumentInfo.formalArg.isOutput();
                boolean isInout = argumentInfo.formalArg.isInout();
                // Output and inout formals are collected in order for copy back in
                // xPostMethodExecute.
                if (isOutput || isInout) {
                    argumentInfo.isRefOrOutput = true;
                    if (outputArguments == null) {
                        outputArguments = new ArrayList<ArgumentInfo>();
                    }
                    outputArguments.add(argumentInfo);
                }
                argumentInfo.isRef = argumentInfo.formalArg.isRef();
                argumentInfo.isOutputAndStatic = isOutput && argumentInfo.formalArg.xIsStaticMember();

                // A null context also forces this flag, in addition to ref, output and inout
                // formals.
                argumentInfo.isRefOrOutput |= argumentInfo.isRef || argContext == null;

                // Filled even on interpreter paths; outside the interpreter it is the key for the
                // elaboration result cache.
                onlyArgumentValues.put(argumentInfo.formalArgName, argValue);
            }

            if (methodValueHolder == null) {
                return;
            }

            for (ArgumentInfo argumentInfo : specifiedArgumentValues.values()) {
                String formalArgName = argumentInfo.formalArgName;
                IELParamValue argValue = XUtils.getValue(argumentInfo.argValueScope);

				// Types and ref arguments are stored directly without initialization, as are all
				// arguments when the evaluator is a dynamic-type mailbox.
				if (argValue instanceof ELParamValues.ParamValueType) {
					this.methodValueHolder.putValueDirectly(formalArgName, argValue); // no init
					
				} else if (argumentInfo.isRef) {
					this.methodValueHolder.putValueDirectly(formalArgName, argValue);
					
				} else {
					XMailboxValueHolder mailbox;
					if (this.currentEvaluator instanceof XMailboxValueHolder &&
							(mailbox = (XMailboxValueHolder) this.currentEvaluator) == this.currentEvaluator &&
							mailbox.xIsDynamicTypeMailbox()) {
						this.methodValueHolder.putValueDirectly(formalArgName, argValue);

					} else if (argumentInfo.formalArg.isOutput() && argValue != null && !argumentInfo.formalArg.xIsStaticMember()) {
						// A non-static output starts at its type's default, not at the caller's
						// value, so the body cannot read the actual.
						this.methodValueHolder.updateValue(formalArgName, argumentInfo.formalArg, argValue.getDefaultValue(), true);
						
					} else if (!argumentInfo.isOutputAndStatic) {
						// Static outputs are never written here; other inputs and inouts are
						// written with updateValue.
						this.methodValueHolder.updateValue(formalArgName, argumentInfo.formalArg, argValue, true);
					}
				}
			}
        }

        /**
         * Runs the constructor preamble. Leading declarations, initializations and an explicit
         * super.new are consumed until the first other statement. Example: [decl p, init q,
         * super.new(), s] runs three statements and returns 3; [decl p, s] returns 1 and then runs
         * the implicit super constructor.
         */
        private int constructorCall(IHidEvaluationGuardian guardian, final ListContainer<IHidObject> methodBodyStatements,
                BitVectorContext noContext, int startStatementIndex) {
            boolean hasExplicitSuperCall = false;
            for (int i = 0, size = methodBodyStatements.size(); i < size; i++) {
                IHidObject statement = methodBodyStatements.get(i);
                if (statement == null) {
                    continue;
                }

                if (statement instanceof DeclarationStatement) {
                    // evaluate the initialization expression for the property
                    startStatementIndex = i + 1;
                    evaluateStatement(guardian, noContext, statement);
                
                } else if (statement instanceof IInitialValueDeclarationStatement) {
					startStatementIndex = i + 1;
					IInitialValueDeclarationStatement initStatement = (IInitialValueDeclarationStatement) statement;
					// An initialization is skipped only when it declares an argument that is
					// already bound.
					if (!specifiedArgumentValues.containsKey(initStatement.getFieldName()) || !MethodCallUtils.isValidMethodArgument(initStatement.getField())) {
						evaluateStatement(guardian, noContext, statement);
					}

                } else {
                    if (statement instanceof MethodCallPlaceholder && ((MethodCallPlaceholder) statement).isSuperCall()) {
                        startStatementIndex = i + 1;
                        hasExplicitSuperCall = true;
                        evaluateStatement(guardian, noContext, statement);
                    }
					
                    // The first statement that is not a declaration ends the preamble, whether or
                    // not it was a super call.
                    break;
                }
			}
			
			// Without an explicit super.new, the class's implicit super constructor call, when it
			// has one, runs on the method value holder.
			if (!hasExplicitSuperCall) {
                IRfNamedElement parent = (IRfNamedElement) methodElement.getEnclosingScope();
				IHidObject superNewCall = parent.xGetImplicitSuperNewCall(getOccurrence(), guardian);
				if (superNewCall != null) {
                    ELUtils.evaluate(superNewCall, methodValueHolder, noContext, guardian);
				}
			}

            // Local variables of the object are initialized only after the preamble, as the last
            // step before the body.
            if (currentEvaluator instanceof XValueHolder) {
                ((XValueHolder) currentEvaluator).initLocalVariables(false);
            }

            return startStatementIndex;
        }

        /**
         * Marks the object expression and operator arguments as evaluated, but only when the
         * manager tracks elaboration hid objects.
         */
        private void markArgumentValuesOperators(IHidEvaluationGuardian guardian, final ELManager manager) {
            if (!manager.markElabHidObjects()) {
                return;
            }

            if (hidObject instanceof HidAccess) {
                guardian.markEvaluated(((HidAccess) hidObject).getParentHid());
            }

            if (!(hidObject instanceof IHidAccessArgs)) {
                return;
            }

            List<? extends IHidObject> argumentValues = ((IHidAccessArgs) hidObject).getArgumentValues();
            if (argumentValues == null || argumentValues.isEmpty()) {
                return;
            }

            for (IHidObject argumentValue : argumentValues) {
                if (argumentValue instanceof HidOperator) {
                    guardian.markEvaluated((HidOperator) argumentValue);
                }
            }
        }

        /**
         * True when the first block scope with a parser path on the thread's stack belongs to a
         * call of a method named get in a scope with the listed configuration-database name.
         */
        private boolean isXVMConfigDBGetEnclosingScope(XThread activeThread) {
            XEvalScopeWithParserPath firstBlockEvalScopeWithParserPathFromStack = activeThread.getFirstBlockEvalScopeWithParserPathFromStack();
            if (firstBlockEvalScopeWithParserPathFromStack == null) {
                return false;
            }
            IHidOperator parentOperator = firstBlockEvalScopeWithParserPathFromStack.getParentOperator();
            if (!(parentOperator instanceof MethodCallStatement)) {
                return false;
            }
            IRfNamedElement rfFunction = ((MethodCallStatement) parentOperator).getNamedElement();
            if (rfFunction == null) {
                return false;
            }
            if ("get".equals(rfFunction.getName()) && rfFunction.getEnclosingScope() != null && "uvm_config_db".equals(rfFunction.getEnclosingScope().getName())) {
                return true;
            }
            return false;
        }

        /**
         * In run mode statements are evaluated without start and end callbacks. Otherwise the
         * callbacks surround evaluation, and the end callback runs even when evaluation throws.
         */
        private void evaluateStatement(IHidEvaluationGuardian guardian, BitVectorContext noContext,
                IHidObject statement) {
            if (guardian.isRunMode()) {
                ELUtils.evaluate(statement, methodValueHolder, noContext, guardian.copy(methodElement));

            } else {
                XThread xThread = guardian.getActiveThread();
                try {
                    guardian.callbackStartStatement(xThread, statement);
                    ELUtils.evaluate(statement, methodValueHolder, noContext, guardian.copy(methodElement));
                } finally {
                    guardian.callbackEndStatement(xThread, statement);
                }
            }
        }

        @Override
        public Map<String, ArgumentInfo> getSpecifiedArgumentValues() {
            return specifiedArgumentValues;
        }

        public MethodCall getMethodCall() {
            return methodCall;
        }

        @Override
        public ELParamValueScope xPostMethodExecute(IELParamValue returnResult, BitVectorContext context,
                IHidEvaluationGuardian guardian) {
            boolean isInterpreter = this.currentEvaluator.isInterpreter();

            if (methodElement.isUserDefinedSystemFunction()) {
                return ELParamValueScope.IMPLICIT_RESULT;
            }

            // A missing result comes from the holder's result value for interpreter calls through
            // a hid. Otherwise a task gives the implicit result and a function gives the value
            // stored under the method's name.
            if (returnResult == null) {
                if (isInterpreter && methodCall.methodHidObject instanceof IHid) {
                    if (methodValueHolder instanceof XValueHolder) {
                        returnResult = methodValueHolder.getResultValue();

                    } else {
                        guardian.logError("Undefined result for '" + methodCall.toString() + "' function call.");
                        returnResult = IELParamValue.UNDEFINED_VALUE;
                    }

                } else {
                    String methodName = methodCall.getMethodName();
                    returnResult = methodElement.isTask() ?
                            ELParamValues.ParamValueNumber.IMPLICIT_RESULT : methodValueHolder.getValueDirectly(methodName);
                }
            }

            if (ELUtils.isUnsuccessfulEval(returnResult)) {
                throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
            }

            // For elaboration, a task must produce exactly the implicit result and a function must
            // not; a mismatch aborts.
            if (!isInterpreter) {
                if (methodElement.isTask()) {
                    if(returnResult != ELParamValues.ParamValueNumber.IMPLICIT_RESULT) {
                        throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
                    }
                } else if(returnResult == ELParamValues.ParamValueNumber.IMPLICIT_RESULT) {
                    throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
                }
            }

            // Copy back runs in the interpreter and for VHDL methods, once per output or inout, in
            // declaration order; dummy ports are skipped.
            boolean isVhdlMethod = ELUtils.isVHDL(methodCall.method);
            if ((isInterpreter || isVhdlMethod) && outputArguments != null && !outputArguments.isEmpty()) {
                for (ArgumentInfo argumentInfo : outputArguments) {
                    if (argumentInfo.formalArg instanceof DummyPort) {
                        continue;
                    }
                    // The actual is re-evaluated as a left-hand side, with the LHS flag restored
                    // afterwards, so that the resulting scope can be updated.
                    boolean prevLHS = guardian.setLHS(true);
                    try {
                        BitVectorContext noContext = BitVectorContext.of(argumentInfo.argContext == null ? null : argumentInfo.argContext.getOrigin(), false);
                        argumentInfo.argValueScope = ELUtils.evaluate(argumentInfo.argHidObject, argumentsEvaluator, noContext, guardian.copy());
                    } finally {
                        guardian.setLHS(prevLHS);
                    }
                    IELParamValue newArgValue = methodValueHolder.getValueDirectly(argumentInfo.formalArgName);
                    // do a right op transform for each out/inout copy back
                    if (isInterpreter && methodValueHolder instanceof XMethodValueHolder) {
                        // In the interpreter the formal's final value is transformed through the
                        // actual's right-operand context before it is written, so the stored value
                        // matches the actual's type.
                        IELParamValue actualArgValue = XUtils.getValue(argumentInfo.argValueScope);
                        IHidBuilders hidBuilders = argumentInfo.argHidObject.getHidBuilders();
                        Hid newArgHid = hidBuilders.buildHid(argumentInfo.formalArgName, argumentInfo.formalArg,
																HidOccurrence.DUMMY_OCCURRENCE, 0L);
						BitVectorContext memberContext = XValueHolderFactory.getRightOpContext(actualArgValue, newArgHid,
								actualArgValue.getElement(), guardian.getFactory());
						newArgValue = memberContext.transform(newArgValue);
                    }

                    argumentInfo.argValueScope.doUpdate(this, newArgValue, 1, argumentsEvaluator,
                            argumentInfo.argHidObject, guardian);
                }
            }

            XMethodValueHolder methodValue;
            if (this.methodValueHolder instanceof XMethodValueHolder &&
                    (methodValue = (XMethodValueHolder) this.methodValueHolder) == this.methodValueHolder) {
                methodValue.postExecute(argumentsEvaluator);
            }

            // The result is cached only for functions without outputs that are declared in a
            // package or whose holder reports no parameter references; the cache key is the
            // argument map.
            if (!isInterpreter && onlyArgumentValues != null) {
                if ((methodElement.getEnclosingScope() instanceof IRfPackageElement ||
                        (methodValueHolder.hasParamReferences() != null && !methodValueHolder.hasParamReferences().get())) &&
                        !methodElement.isTask() && outputArguments == null) {
                    ELManager manager = getManager();
                    manager.addMethodCallResult(methodElement, onlyArgumentValues, returnResult);
                }
            }

            return ELParamValueScope.of(returnResult, methodValueHolder);
        }

        @Override
        public String toString() {
            return methodCall.toString();
        }

        @Override
        public LanguageKind getLanguageKind() {
            return LanguageKind.VLOG;
        }

        @Override
        public HidOperatorOccurrence getOccurrence() {
            if (hidObject instanceof HidAccess) {
                HidOccurrence hidOccurence = ((HidAccess) hidObject).getOccurrence();
                if (hidOccurence == null) {
                    return super.getOccurrence();
                } else {
                    return new HidOperatorOccurrence(hidOccurence.offset, hidOccurence.getVirtualOffset(),
                            hidOccurence.line, hidOccurence.qualifierSet, hidOccurence.getReparseInfo());
                }
            } else {
                return super.getOccurrence();
            }
        }

        @Override
        public HidOperatorWrapper xGetWithClause() {
            if (hidObject != null) {
                return hidObject.xGetWithClause();
            }

            return null;
        }

        @Override
        public String getOperatorText() {
            return HidUtils.toNiceString(HidUtils.getHidFrom(hidObject));
        }

	}

    /**
     * Interface definition for declaration entity, with initial value
     */
    public interface IInitialValueDeclarationStatement extends IDeclarationStatement {
        /**
         * Should create an output copy of the declaration hid.
         * @return the output copy.
         */
        IInitialValueDeclarationStatement createOutputCopy();
    }

	/**
	 * Implementation for {@link IHidOperatorConstants.OperatorType#METHOD_CALL_STATEMENT}
	 */
	public static class MethodCallPlaceholder extends HidOperator {
		/**
		 * Statement wrapper around a call written as a statement. Evaluation normally delegates to
		 * the wrapped hid or access, with special handling for strobe tasks and user-defined
		 * system functions.
		 */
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
			// User-defined system functions do nothing here. Strobe-family tasks are deferred to
			// the Postponed region. Every other call evaluates the wrapped hid while a temporary
			// placeholder qualifier is set on the parent hid.
			Hid parentHid = getParentHid();
			String name = XUtils.getName(parentHid);
			final IRfNamedElement methodElement = parentHid.getElement();
			boolean isUserFct = methodElement instanceof IRfMethodElement && ((IRfMethodElement) methodElement).isUserDefinedSystemFunction();

			if (isUserFct) {
				return ELParamValueScope.IMPLICIT_RESULT;
			}

			// A prefix test first, then an exact match on the listed names, so any other name that
			// merely starts the same way is evaluated normally.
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
					// The event captures evaluator, context and guardian, so the task is evaluated
					// later with the values current in the Postponed region.
					factory.addEvent(XSimRegion.XRegionKind.Postponed, () -> ELUtils.evaluate(hidOrAccess, evaluator, context, guard));
					return ELParamValueScope.IMPLICIT_RESULT;
				}
			}
			try {
				// The qualifier marks the call as made from a placeholder for the duration of
				// evaluation; the finally block removes it even when evaluation throws.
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
			// Resolves the hid that names the method, whether the placeholder wraps a hid or an
			// access.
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
			// True only for a hid named new reached through a dot access whose parent hid is named
			// super.
			if (parentHid == null) {
				return false;
			}
			if ("new".equals(XUtils.getName(parentHid))) {
				HidAccess parentAccess = parentHid.getParentAccess();
				if (parentAccess != null && parentAccess.getAccessKind() == IHidHolderConstants.DOT_ACCESS) {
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
			// True when the parent hid resolves to a method element that is not a task; the extra
			// assignments in the condition only bind locals.
			Hid parentHid = getParentHid();
			final IRfNamedElement methodElement = parentHid.getElement();
			IRfNamedElement element;
			IRfMethodElement method;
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
		/**
		 * End-of-fork operator. ForkJoinStatement keeps one with no thread set as a template and
		 * builds a new one holding the started threads every time it runs.
		 */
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
			// The operator type chosen here decides the join behaviour in evaluate.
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
			// With no forked threads, or for join_none, nothing is waited for. join_any waits for
			// one thread and join waits for all of them, through the guardian.
			if (forkedThreads.isEmpty()) {
				return ELParamValueScope.IMPLICIT_RESULT;
			} else {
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
				// Bounds cover only the start offset; the end boundaries are -1.
				return new HidOperatorOccurrence(offset, virtualOffset, line, new HidOccurrenceBounds(offset, virtualOffset, -1, -1), 0L, blockNamedElement.xGetReparseInfo());
			}
			return super.getOccurrence();
		}
		
		@Override
		public int getUsageIndex() {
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

			HidOperator delayControl = (HidOperator) getLHValue();
			ListContainer<IHidObject> triggerSides = delayControl.getRHValues();
			// Exactly one trigger side is accepted; any other shape throws after this block.
			if (triggerSides != null && triggerSides.size() == 1) {
				
				IHidObject triggerSide = triggerSides.get(0);
				
				ELParamValueScope value = evaluateOperand(triggerSide, evaluator, null, guard);
				
				if (ELUtils.isUnsuccessfulEval(value)) {
					return ELParamValueScope.UNDEFINED_VALUE;
				}
				BigDecimal convertedDelay = null;
				convertedDelay = getRisingDelay(delayControl, evaluator, guard);

				XValueHolderFactory factory = guard.getFactory();
				ParserPath parserPath = factory.getCurrentParserPath();
				guard.callbackDelayedAssign(convertedDelay, XSimRegion.XRegionKind.Active, () -> {
					factory.setCurrentParserPath(parserPath);
					factory.setCurrentLineNumber(line);
					((XValueHolder.XEventValueHolder) value.value).trigger();
					// The unique id comes from the event value itself when the trigger side is a
					// plain hid; otherwise the parent hid is evaluated again inside the callback
					// to find the original value.
					int uniqueId = -1;
					Hid hid = XUtils.getParentHid(triggerSide);
					if (HidUtils.isHid(triggerSide)) {
						IELParamValue original = XUtils.getOriginal(value.value, true);
						uniqueId = factory.getUniqueId(original, false);
					}
					else {
						ELParamValueScope hidValue = ELUtils.evaluate(hid, evaluator, null, guard);
						IELParamValue original = XUtils.getOriginal(hidValue.value, true);
						uniqueId = factory.getUniqueId(original, false);
					}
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
			// Non-blocking status is read from a qualifier on the wrapped delay-and-assign
			// operator.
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
				
				// Without a context, a no-context one is built from a null origin.
				final IRfNamedElement origin = context == null ? null : context.getOrigin();
				context = context == null ? BitVectorContext.of(origin, false) : context;
				// The LHS is evaluated with the LHS flag set, and the previous flag is restored
				// even on failure.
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

				// The RHS context is derived from the LHS value, so the RHS is sized to the
				// target.
				BitVectorContext rightOpContext = XValueHolderFactory.getRightOpContext(XUtils.getValue(leftValueScope), assignRHSide,
						origin, guard.getFactory());
				IELParamValue rightValue = XUtils.getValue(evaluateOperand(assignRHSide, evaluator, rightOpContext, guard));
				if (ELUtils.isUnsuccessfulEval(rightValue)) {
					return ELParamValueScope.UNDEFINED_VALUE;
				}

				BigDecimal convertedDelay;

				// A transition is only computed for delays with separate rise and fall values.
				// Falling, turn-off and minimum use the delay operator, while the default case
				// passes the whole operator and getRisingDelay unwraps its LH.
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
					// The parser path and line are captured so that the NBA-region callback
					// reports the source location of this statement.
					ParserPath parserPath = factory.getCurrentParserPath();
					ELParamValueScope finalLeftValue = leftValueScope;
					IELParamValue finalValue = rightValue;
					guard.callbackDelayedAssign(convertedDelay, XSimRegion.XRegionKind.NBA, () -> {
						factory.setCurrentParserPath(parserPath);
						factory.setCurrentLineNumber(line);
						finalLeftValue.doUpdate(this, finalValue, 1, evaluator, assignLHSide, guard.copy());
					});
					return ELParamValueScope.IMPLICIT_RESULT;
				}

				ELParamValueScope finalLeftValue = leftValueScope;
				ArrayListContainer<IHidObject> statements = new ArrayListContainer<>(2);
				// The first generated statement waits for the delay and the second performs the
				// update. Both get this operator's occurrence, and the helpers get the captured
				// LHS scope and RHS value.
				HidOperator statement1 = XUtils.createOperator(IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id,
						IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "[#delay]", occurrence, 0L,
						new HidEvalCenter$DelayedProceduralAssignment$1(this, convertedDelay, delayControlAndAssign));
				statements.add(statement1);

				HidOperator statement2 = XUtils.createOperator(IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id,
						IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "[assign]", occurrence, 0L,
						new HidEvalCenter$DelayedProceduralAssignment$2(this, finalLeftValue, rightValue, assignLHSide,
								delayControlAndAssign));
				statements.add(statement2);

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

  /**
   * Base for delayed operators. It computes rise, fall, turn-off and minimum delays from a delay
   * operator, with the layout read as LH = rise, and RH = [turn-off, fall] or just [fall]. It also
   * keeps the occurrence given at construction.
   */
  abstract static class DelayedAssign extends HidOperator {
    private static final long serialVersionUID = 1L;

    /**
     * Cached delays. A cached value is reused only while the delay expression is an implicit hid;
     * any other expression is recomputed on every call.
     */
    protected BigDecimal delayRising;
    protected BigDecimal delayFalling;
    protected BigDecimal delayTurnoff;
    
    protected HidOperatorOccurrence occurrence;
    
    protected DelayedAssign(int operatorType, IHidOperatorConstants.OperatorKind operatorKind, String operatorText,
                            HidOperatorOccurrence occurrence) {
      super(operatorType, operatorKind, operatorText, occurrence.getOffset(), occurrence.getLine(),
            occurrence.getOpenBoundary(), occurrence.getCloseBoundary(), occurrence.getQualifiers());
      this.occurrence = occurrence;
    }
    
    protected BigDecimal getRisingDelay(IHidObject hidOperator, IHidEvaluator evaluator,
                                        IHidEvaluationGuardian guardian) {
      // For an operator the rise delay is its LH; any other object is used as the delay itself.
      IHidObject delayHidObject = HidUtils.isOperator(hidOperator) ? ((HidOperator)hidOperator).lhValue : hidOperator;
      if (delayRising == null || !HidUtils.isHidImplicit(delayHidObject)) {
        delayRising = computeDelay(delayHidObject, evaluator, null, guardian);
      }
      return delayRising;
    }
    
    protected BigDecimal getFallingDelay(HidOperator hidOperator, IHidEvaluator evaluator,
                                         IHidEvaluationGuardian guardian) {
      // The fall delay is the second RH value when there are two, otherwise the only one. Example:
      // LH A with RH [B, C] gives fall C; with RH [B] it gives B.
      IHidObject delayHidObject = hidOperator.rhValues.size() == 2 ? hidOperator.rhValues.get(1) :
                                                                     hidOperator.rhValues.get(0);
      if (delayFalling == null || !HidUtils.isHidImplicit(delayHidObject)) {
        delayFalling = computeDelay(delayHidObject, evaluator, null, guardian);
      }
      return delayFalling;
    }

    protected BigDecimal getTurnoffDelay(HidOperator hidOperator, IHidEvaluator evaluator,
                                         IHidEvaluationGuardian guardian) {
      // With two RH values the turn-off delay is the first one. Otherwise it falls back to the
      // minimum of rise and fall, which does not call back here, so there is no loop.
      if (hidOperator.rhValues.size() == 2) {
        IHidObject delayHidObject = hidOperator.rhValues.get(0);
        if (delayTurnoff == null || !HidUtils.isHidImplicit(delayHidObject)) {
          delayTurnoff = computeDelay(delayHidObject, evaluator, null, guardian);
        }
        return delayTurnoff;        
      }
      delayTurnoff = getMinimumDelay(hidOperator, evaluator, guardian);
      return delayTurnoff;
    }
    
    protected BigDecimal getMinimumDelay(HidOperator hidOperator, IHidEvaluator evaluator,
                                         IHidEvaluationGuardian guardian) {
      // Smallest of rise, fall and, when there are two RH values, turn-off. Example: rise 3, fall
      // 5, turn-off 2 gives 2; rise 4, fall 4 with one RH value gives 4.
      BigDecimal risingDelay = getRisingDelay(hidOperator, evaluator, guardian);
      BigDecimal fallingDelay = getFallingDelay(hidOperator, evaluator, guardian);
      BigDecimal turnoffDelay = hidOperator.rhValues.size() == 2 ? getTurnoffDelay(hidOperator, evaluator, guardian) :
                                                                   null;
      BigDecimal delay = fallingDelay;
      if (risingDelay.compareTo(fallingDelay) < 0) {
        delay = risingDelay;
      }
      if (turnoffDelay != null && turnoffDelay.compareTo(delay) < 0) {
        delay = turnoffDelay;
      }
      return delay;
    }

    private BigDecimal computeDelay(IHidObject delayHidObject, IHidEvaluator evaluator, BitVectorContext context,
                                    IHidEvaluationGuardian guardian) {
      // if it's a minTypMax expr select the selected expr
      if (HidUtils.isOperator(delayHidObject) && ((HidOperator)delayHidObject).isMinTypMax()) {
        // For a min:typ:max expression, the branch selected by the manager's setting is evaluated.
        MinTypMax minTypMax = guardian.getManager().getMinTypMaxSelection();
        delayHidObject = XUtils.selectMinTypMax(delayHidObject, minTypMax);
      }
      ELParamValueScope delayValue = ELUtils.evaluate(delayHidObject, evaluator, context, guardian.copy());

      // Failure logs an error and gives a zero delay, so the update still happens at the current
      // time.
      if (ELUtils.isUnsuccessfulEval(delayValue)) {
        guardian.logError("Fail to evaluate timing delay expression '" + delayHidObject + "'");
        return BigDecimal.ZERO;
      }
      DVTNumber delayNumber = delayValue.getDVTNumber();
      if (DVTNumber.isUndefined(delayNumber)) {
        guardian.logError("Fail to evaluate timing delay expression '" + delayHidObject + "'");
        return BigDecimal.ZERO;
      }

      // The number is converted to simulation time units through XUtils.getDelay; the evaluator
      // must be an XValueHolder here.
      BigDecimal convertedDelay = XUtils.getDelay(delayNumber.doubleValue(), (XValueHolder)evaluator, guardian);
      return convertedDelay;
      
    }
    
    @Override
    public HidOperatorOccurrence getOccurrence() {
      return occurrence;
    }

    @Override
    public int getVirtualOffset() {
      return occurrence.getVirtualOffset();
    }
    
    @Override
    public LanguageKind getLanguageKind() {
      return LanguageKind.VLOG;
    }    
  }
  
  /**
   * Continuous assignment with a delay. LH is the delay control and the single RH is the assign
   * operator. Each evaluation schedules the update as an Active-region callback after the delay.
   */
  public static class DelayedContinuousAssign extends DelayedAssign {
    private static final long serialVersionUID = 2L;

    private DelayedContinuousAssign(HidOperator delayControl, HidOperator netDeclaration,
                                    HidOperatorOccurrence occurrence) {
      super(IHidOperatorConstants.OperatorType.DELAYED_CONTINUOUS_ASSIGN.id,
            IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "delayed_continuous_assign", occurrence);
      addLHValue(delayControl, false);
      addRHValue(netDeclaration, false);
    }
    
    @Override
    public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context,
                                      IHidEvaluationGuardian guardian) {

      guardian.checkBuildCanceled();            

      HidOperator delayControl = (HidOperator)getLHValue();
      
      HidOperator assignOperator = (HidOperator)getFirstRHValue();
      IHidObject assignLHSide = assignOperator.getLHValue();
      IHidObject assignRHSide = assignOperator.getFirstRHValue();
      
      // evaluate the LHS side (in context)
      IRfNamedElement origin = context == null ? null : context.getOrigin();
      // A missing context is replaced by a no-context one with a null origin.
      BitVectorContext noContext = context == null ? BitVectorContext.of(origin, false) : context;
      boolean prevLHS = guardian.setLHS(true);
      ELParamValueScope leftValueScope;
      try {
        leftValueScope = evaluateAsLHValue(assignLHSide, evaluator, noContext, guardian);
        if (ELUtils.isUnsuccessfulEval(leftValueScope)) {
          return ELParamValueScope.UNDEFINED_VALUE;
        }
      } finally {
        guardian.setLHS(prevLHS);
      }

      // evaluate the RHS side (in context)
      BitVectorContext rightOpContext = XValueHolderFactory.getRightOpContext(XUtils.getValue(leftValueScope),
                                                                              assignRHSide,
                                                                              origin, guardian.getFactory());
      // The RHS is evaluated now, and the callback later writes this captured value.
      IELParamValue rightValue = XUtils.getValue(evaluateOperand(assignRHSide, evaluator, rightOpContext, guardian));
      if (ELUtils.isUnsuccessfulEval(rightValue)) {
        return ELParamValueScope.UNDEFINED_VALUE;
      }
      
      // get delay value: rising/falling/turnoff/minimum
      boolean isRisingFallingDelay = XUtils.isRisingFallingDelay(delayControl);
      // The delay kind follows the RHS transition, as in DelayedProceduralAssignment.
      XUtils.TransitionKind transitionKind = isRisingFallingDelay ? XUtils.getTransitionKind(rightValue) : 
                                                                    XUtils.TransitionKind.NONE;
      BigDecimal delay;
      switch (transitionKind) {
        case FALLING: delay = getFallingDelay((HidOperator)delayControl.lhValue, evaluator, guardian); break;
        case RISING: delay = getRisingDelay(delayControl.lhValue, evaluator, guardian); break;
        case TURN_OFF: delay = getTurnoffDelay((HidOperator)delayControl.lhValue, evaluator, guardian); break;
        case MINIMUM: delay = getMinimumDelay((HidOperator)delayControl.lhValue, evaluator, guardian); break;
        default: delay = getRisingDelay(delayControl, evaluator, guardian); break;
      }
      
      // a zero delay at or before simulation time 0 is replaced by MINUS_ONE_DECIMAL
      BigDecimal convertedDelay;
      // Only a zero delay at or before time 0 is replaced; positive delays and later times keep
      // the computed value.
      if (guardian.getFactory().getCurrentSimTime().signum() <= 0 && delay.signum() == 0) {
        convertedDelay = XUtils.MINUS_ONE_DECIMAL;
      }
      else
        convertedDelay = delay;
     
      // create callback for assignment after "convertedDelay" time
      XValueHolderFactory factory = guardian.getFactory();
      ParserPath parserPath = factory.getCurrentParserPath();
      // The callback restores the captured parser path and this line before updating the LHS with
      // a guardian copy.
      guardian.callbackDelayedAssign(convertedDelay, XSimRegion.XRegionKind.Active, () -> {
        factory.setCurrentParserPath(parserPath);
        factory.setCurrentLineNumber(line);
        leftValueScope.doUpdate(this, rightValue, 1, evaluator, assignLHSide, guardian.copy());
      });

      return ELParamValueScope.IMPLICIT_RESULT;
    }
    
    public HidOperator getAssignOperator() {
      return (HidOperator)getFirstRHValue();
    }
    
    @Override
    public int getUsageIndex() {
      HidOperator assign = getAssignOperator();
      return assign != null ? assign.getUsageIndex() : super.getUsageIndex();
    }  
    
    @Override
    public IHidObject xGetAssignmentLHS() {
      HidOperator assign = getAssignOperator();
      return assign != null ? assign.getLHValue() : null;
    }
  }

  // coverpoint statement as declared in covergroup instance
  public static class CoverpointStatement extends HidOperator {
    /**
     * Holds a coverpoint as declared in a covergroup instance: the sampled expression, optional
     * iff expression, bins, default bin and options. Equality compares identity hash codes.
     */
    private static final long serialVersionUID = 1L;

    private IRfCoverpoint namedElement;
    private IHidObject enableExpression;
    private IHidObject expression;
    private List<BinAssignmentStatement> bins;
    private Map<String, IHidOperator> options;
    private BinAssignmentStatement defaultBin;
    
    private int virtualOffset;
    
    /**
     * An operator expression is read as expression plus iff: LH is the sampled expression and the
     * first RH is the enable expression. Any other expression is used as is, and the enable
     * expression stays null.
     */
    private CoverpointStatement(IRfCoverpoint namedElement, int startOffset, int startVirtualOffset, int startLine,
                                IHidObject expression, List<BinAssignmentStatement> bins,
                                BinAssignmentStatement defaultBin, Map<String, IHidOperator> options) {
      super(IHidOperatorConstants.OperatorType.COVERPOINT_STATEMENT.id,
            IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "coverpoint_statement", startOffset, 
            startLine, startOffset, -1, 0L);
      this.namedElement = namedElement;
      this.bins = bins;
      this.options = options;
      this.defaultBin = defaultBin;
      if (expression instanceof HidOperator) {
        this.expression = ((HidOperator)expression).lhValue;
        this.enableExpression = ((HidOperator)expression).rhValues.get(0);
      }
      else
        this.expression = expression;
      this.virtualOffset = startVirtualOffset;
    }
    
    @Override
    public HidOperatorOccurrence getOccurrence() {
      if (namedElement != null)
        return new HidOperatorOccurrence(offset, virtualOffset, line, new HidOccurrenceBounds(offset, virtualOffset, -1, -1), 0,
                                         namedElement.xGetReparseInfo());
      
      return super.getOccurrence();
    }

    @Override
    public int getVirtualOffset() {
      return virtualOffset;
    }

    @Override
    public int getUsageIndex() {
      if (namedElement != null)
        return namedElement.getDeclarationIndex();
      return super.getUsageIndex();
    }

    @Override
    public String getLabel() {
      return XUtils.getName(namedElement);
    }
    
    /**
     * Only coverpoint elements are accepted; anything else is ignored.
     */
    public void setNamedElement(IRfNamedElement namedElement) {
      if (namedElement instanceof IRfCoverpoint)
        this.namedElement = (IRfCoverpoint)namedElement;
    }

    public IRfCoverpoint getNamedElement() {
      return namedElement;
    }

    @Override
    public LanguageKind getLanguageKind() {
      return namedElement != null ? namedElement.getLanguageKind() : LanguageKind.VLOG;
    }

    /**
     * A missing element means no members and a named element always has members. Anonymous
     * elements use a global cache whose answer is negative when unknown, 0 for no and positive for
     * yes, filled on the first miss.
     */
    public boolean hasLocalMembers() {
      if (namedElement == null)
        return false;
      
      if (!namedElement.isAnonymous())
        return true;
      
      int hasMembers = XGlobalCache.INSTANCE.hasMambers(namedElement);
      if (hasMembers >= 0) {
        if (hasMembers > 0)
          return true;
        return false;
      }
      
      boolean result = XUtils.hasLocalMembers(namedElement);
      XGlobalCache.INSTANCE.hasMambers(namedElement, result);
      return result;
    }
    
    public boolean isCross() {
      return namedElement.isCross();
    }
    
    // add the options from its enclosing covergroup
    public void addCovergroupOptions(Map<String, IHidOperator> cgOptions) {
      // Options from the covergroup are added only where the coverpoint has no option of that
      // name, so the coverpoint's own settings win; the options map must be mutable.
      if (cgOptions == null || cgOptions.isEmpty())
        return;
      
      for (Map.Entry<String, IHidOperator> cgOptionsEntry : cgOptions.entrySet()) {
        options.putIfAbsent(cgOptionsEntry.getKey(), cgOptionsEntry.getValue());
      }
    }
    
    public List<BinAssignmentStatement> getBins() {
      return bins;
    }

    public IHidObject getExpression() {
      return expression;
    }

    public IHidObject getEnableExpression() {
      return enableExpression;
    }
   
    @Override
    public boolean equals(Object obj) {
      if (obj == null)
        return false;
      if (obj.hashCode() == hashCode())
        return true;
      return false;
    }

    @Override
    public int hashCode() {
      return System.identityHashCode(this);
    }

    public BinAssignmentStatement getDefaultBin() {
      return defaultBin;
    }
    
    public Map<String, IHidOperator> getOptions() {
      return options;
    }
  }
  
  // covergroup instance statement
  public static class CovergroupStatement extends HidOperator {
    /**
     * Holds a covergroup instance: its coverpoints, options, sampling events and, once attached,
     * its value holder.
     */
    private static final long serialVersionUID = 1L;

    private IRfCovergroup namedElement;
    private List<CoverpointStatement> coverpoints;
    private Map<String, IHidOperator>options;
    private List<IHidOperator> events;
    /**
     * Set from outside. Until it is set, evaluate does nothing.
     */
    private XCGroupValueHolder valueHolder;
    
    private int virtualOffset;
    
    private CovergroupStatement(IRfCovergroup namedElement, int startOffset, int startVirtualOffset, int startLine,
                                List<CoverpointStatement> coverpoints, Map<String, IHidOperator> options,
                                List<IHidOperator> events) {
      super(IHidOperatorConstants.OperatorType.COVERGROUP_STATEMENT.id,
            IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "covergroup_statement",
            startOffset, startLine, startOffset, -1, 0L);
      this.namedElement = namedElement;
      this.coverpoints = coverpoints;
      this.options = options;
      this.events = events;
      this.virtualOffset = startVirtualOffset;
    }

    @Override
    public HidOperatorOccurrence getOccurrence() {
      if (namedElement != null)
        return new HidOperatorOccurrence(offset, virtualOffset, line, new HidOccurrenceBounds(offset, virtualOffset, -1, -1), 0,
                                         namedElement.xGetReparseInfo());
      
      return super.getOccurrence();
    }

    @Override
    public int getVirtualOffset() {
      return virtualOffset;
    }

    @Override
    public int getUsageIndex() {
      if (namedElement != null)
        return namedElement.getDeclarationIndex();
      return super.getUsageIndex();
    }

    @Override
    public String getLabel() {
      return XUtils.getName(namedElement);
    }
    
    public void setNamedElement(IRfNamedElement namedElement) {
      if (namedElement instanceof IRfCovergroup)
        this.namedElement = (IRfCovergroup)namedElement;
    }

    public IRfCovergroup getNamedElement() {
      return namedElement;
    }

    @Override
    public LanguageKind getLanguageKind() {
      return namedElement != null ? namedElement.getLanguageKind() : LanguageKind.VLOG;
    }

    public boolean hasLocalMembers() {
      if (namedElement == null)
        return false;
      
      if (!namedElement.isAnonymous())
        return true;
      
      int hasMembers = XGlobalCache.INSTANCE.hasMambers(namedElement);
      if (hasMembers >= 0) {
        if (hasMembers > 0)
          return true;
        return false;
      }
      
      boolean result = XUtils.hasLocalMembers(namedElement);
      XGlobalCache.INSTANCE.hasMambers(namedElement, result);
      return result;
    }
    
    public List<CoverpointStatement> getCoverpoints() {
      return coverpoints;
    }
    
    /**
     * Samples the attached value holder and returns the undefined value in every case.
     */
    @Override
    public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context,
                                      IHidEvaluationGuardian guardian) {
      if (valueHolder != null) {
        valueHolder.sample(null, guardian);
      }
      return ELParamValueScope.UNDEFINED_VALUE;
    }

    public XCGroupValueHolder getValueHolder() {
      return valueHolder;
    }

    public void setValueHolder(XCGroupValueHolder valueHolder) {
      this.valueHolder = valueHolder;
    }

    public List<IHidOperator> getEvents() {
      return events;
    }

    public Map<String, IHidOperator> getOptions() {
      return options;
    }
  }
  
  /**
   * Base for block-like statements. It takes the occurrence, usage index, label and language from
   * the block element, and reports whether the block declares local members, which decides whether
   * a new enclosed value holder is needed.
   */
  public static abstract class BlockStatement extends HidOperator {
    private static final long serialVersionUID = 1L;

    protected IRfNamedElement blockNamedElement;
    /**
     * Passed through to blocks created on this statement's behalf, such as the sequential block
     * built around a loop body.
     */
    protected boolean isCaseSensitive;
    
    private int virtualOffset;
    
    protected BlockStatement(IRfNamedElement blockNamedElement, int operatorType,
                             IHidOperatorConstants.OperatorKind operatorKind,
                             String operatorText, int startOffset, int startVirtualOffset, int startLine,
                             boolean isCaseSensitive) {
      super(operatorType, operatorKind, operatorText, startOffset, startLine, startOffset, -1, 0L);
      this.blockNamedElement = blockNamedElement;
      this.virtualOffset = startVirtualOffset;
      this.isCaseSensitive = isCaseSensitive;
    }
    
    @Override
    public HidOperatorOccurrence getOccurrence() {
      if (blockNamedElement != null)
        return new HidOperatorOccurrence(offset, virtualOffset, line, new HidOccurrenceBounds(offset, virtualOffset, -1, -1), 0,
                                         blockNamedElement.xGetReparseInfo());
      
      return super.getOccurrence();
    }

    @Override
    public int getVirtualOffset() {
      return virtualOffset;
    }

    @Override
    public int getUsageIndex() {
      if (blockNamedElement != null)
        return blockNamedElement.getDeclarationIndex();
      return super.getUsageIndex();
    }

    @Override
    public String getLabel() {
      return XUtils.getName(blockNamedElement);
    }
    
    public void setNamedElement(IRfNamedElement blockNamedElement) {
      this.blockNamedElement = blockNamedElement;
    }
    
    public IRfNamedElement getNamedElement() {
      return blockNamedElement;
    }

    @Override
    public LanguageKind getLanguageKind() {
      return blockNamedElement != null ? blockNamedElement.getLanguageKind() : LanguageKind.VLOG;
    }

    /**
     * Missing element means no members and a named block always has members. Anonymous blocks use
     * the global tri-state cache, computing and storing the answer on a miss.
     */
    public boolean hasLocalMembers() {
      if (blockNamedElement == null)
        return false;
      
      if (!blockNamedElement.isAnonymous())
        return true;
      
      int hasMembers = XGlobalCache.INSTANCE.hasMambers(blockNamedElement);
      if (hasMembers >= 0) {
        if (hasMembers > 0)
          return true;
        return false;
      }
      
      boolean result = XUtils.hasLocalMembers(blockNamedElement);
      XGlobalCache.INSTANCE.hasMambers(blockNamedElement, result);
      return result;
    }
  }

	/**
	 * Used to represent a case item.
	 * The operands represent: <CONDITION>:<STATEMENT>
	 *
	 * <br>STATEMENT is the statement attached to this case item.
	 */
	public static class CaseItemStatement extends BlockStatement {
		/** The serial version UID. */
		private static final long serialVersionUID = 1L;

		/**
		 * LH is the item condition and the single RH is the item statement; CaseStatement reads
		 * both.
		 */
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
		/**
		 * Holds one bin declaration parsed into qualifier, wildcard flag, covergroup expression,
		 * with and iff expressions, and range or transition list. Equality compares identity hash
		 * codes.
		 */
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

		/**
		 * Kind of bin, read from the bin operator's own predicates; anything unrecognised, and
		 * null, give UNKNOWN.
		 */
		public enum BinQualifier {
			BINS, BINS_ILLEGAL, BINS_IGNORE, UNKNOWN;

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
		 * The bin's array flag comes from the coverbin element, so namedElement must be non-null.
		 */
		private BinAssignmentStatement(IHidOperator binAssignment, IRfCoverbin namedElement) {
			super(IHidOperatorConstants.OperatorType.BIN_ASSIGNMENT_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.UNARY_OPERATOR,
					"bin_assignment_statement", binAssignment.getOccurrence().getOffset(),
					binAssignment.getOccurrence().getLine(), -1, -1, 0L);
			this.namedElement = namedElement;
			this.isArray = namedElement.isArray();

			// LH side: the qualifier comes from the LH operator. When its LH is an implicit hid,
			// that hid gives the wildcard flag and the covergroup expression is taken from the RH
			// operator; otherwise it is taken from the LH operator.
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

			// RH side is peeled outward-in: an iff wrapper gives the enable expression, then a
			// with wrapper gives the with expression, and what remains is kept only when it is a
			// range list or transition list.
			IHidObject binAssignmentRHValue = binAssignment.getFirstRHValue();
			if (binAssignmentRHValue instanceof IHidOperator) {
				IHidOperator rhWithIffOp = (IHidOperator) binAssignmentRHValue;
				IHidObject unwrapIff;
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

					if (rhOp instanceof IHidOperator) {
						if (((IHidOperator) rhOp).isCovergroupRangeList()
								|| ((IHidOperator) rhOp).isTransList()) {
							covergroupRangeList = (IHidOperator) rhOp;
						}
					}
				}
			}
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
		 * Prefers the label from the bin hid and falls back to the coverbin's name.
		 */
		public String getName() {
			String label = getLabel();
			if (label != null) {
				return label;
			} else {
				return namedElement.getName();
			}
		}

		/**
		 * The label is the name of the implicit hid at LH of LH, or null when the tree has another
		 * shape.
		 */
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

	/**
	 * Evaluates an immediate or deferred assertion. A pass runs the pass branch when there is one.
	 * A failure without a fail branch logs an error. Otherwise the chosen branch runs at once for
	 * immediate assertions or is scheduled as a deferred thread.
	 */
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
			// Only the origin of the given context is kept, and it is passed with the flag set to
			// false.
			BitVectorContext noContext = BitVectorContext.of(bitVectorContext != null ? //
					bitVectorContext.getOrigin() : null, false);

			// testCondition throws when the condition cannot be evaluated, so an unknown result
			// does not count as pass or fail.
			boolean assertionPassed = testCondition(condition, context, noContext, guardian.copy());
			IHidObject statement;
			if (assertionPassed) {
				if (ifProg == null) {
					return ELParamValueScope.IMPLICIT_RESULT;
				} else {
					statement = ifProg;
				}
			} else {
				// A failure without a fail branch is reported. In the interpreter with a value
				// holder, the message includes the instance path and the time; otherwise a shorter
				// message is logged.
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
							// Simulation time divided by the timescale unit and rounded half up.
							// Example: time 2500 with unit 1000 gives 2.5, which rounds to 3. A
							// null time gives 0.
							BigInteger simTimeInteger = simTimeDecimal == null ? BigInteger.ZERO : simTimeDecimal.divide(timeScale.unit)
									.setScale(0, RoundingMode.HALF_UP).toBigInteger();
							String precisionText = XUtils.reverseTimeUnitExponent(timeScale.getPrecision(), false);
							String instancePathText = valueHolder.getInstancePath().toString();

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
			// The declaring element must be an assert/expect element, because its kind decides
			// immediate versus deferred.
			IRfAssertExpectElement.AssertKind assertKind = ((IRfAssertExpectElement) namedElement).getAssertKind();

			// Kinds other than the two deferred forms run the branch immediately with a guardian
			// copy.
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
			// Deferred reporting needs a scheduler, an active thread, a factory and a value-holder
			// context; if any is missing an error is logged and nothing is scheduled.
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

			// The parser path of the declaration, or null without one, is given to the deferred
			// thread definition.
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

	/**
	 * Only sequential blocks can be built through this overload; any other id throws.
	 */
	public HidOperator createStatement(IRfNamedElement blockNamedElement, int operatorId, int offset,
			int virtualOffset, int line, boolean isCaseSensitive, ListContainer<IHidObject> content) {
		if (operatorId == IHidOperatorConstants.OperatorType.SEQ_BLOCK_STATEMENT.id) {
			return new SeqBlockStatement(blockNamedElement, offset, virtualOffset, line, content,
					isCaseSensitive);
		} else {
			throw new IllegalArgumentException("Cannot create statement operator of type " + operatorId);
		}
	}

	/**
	 * A single statement is used directly and several are wrapped in a sequential block. The
	 * result has no else branch, no element and -1 positions.
	 */
	public HidOperator createIfStatement(IHidObject condition, ListContainer<IHidObject> content) {
		IHidObject sequence = content.size() == 1 ? content.get(0) : new SeqBlockStatement(null, -1, -1, -1,
				content, true);

		return new IfElseStatement(null, -1, -1, -1, condition, sequence, null, true);
	}

	/**
	 * Builds the statement operator for operatorId. members holds the parts in the order each
	 * statement constructor takes them, for example condition and body for loops, or init,
	 * condition, step and body for a for loop. Unknown ids throw.
	 */
	public @NotNull
	HidOperator createStatement(IRfNamedElement blockNamedElement, int operatorId, ParserPath treePath, int offset,
			int virtualOffset, int line, IRfActionBlockElement.BlockQualifier caseBlockQualifier, boolean isCaseSensitive,
			IHidObject... members) {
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
			// The index list of the constraint foreach is the last select of the accessed array.
			ListContainer<IHidObject> foreachIndexes = XUtils.last(selectsContainer);

			//unwrap a variadic index list into its indexes
			if (foreachIndexes.size() == 1 && HidUtils.isOperator(foreachIndexes.get(0))
					&& (((HidOperator) foreachIndexes.get(0)).getOperatorKind()
							== IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR)) {
				foreachIndexes = XUtils.reverse(((HidOperator) foreachIndexes.get(0)).getRHValues());
			}

			// A single plain index needs just one foreach operator.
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
			// Example: a[k][i, j] with indexes [i, j]. The first pass wraps the body in a foreach
			// over a[k][i, j] and the second wraps that in a foreach over a[k][i], so the returned
			// outer operator iterates i and the inner one j.
			for (int i = 0; i < foreachIndexes.size(); i++) {
				HidAccess hidAccess = ((HidAccess) members[0]).upwardsCopy(true);
				ListContainer<IHidObject> tempSelectsContainer = new ArrayListContainer<>(
						selectsContainer.size() - 1 + foreachIndexes.size());
				for (int j = 0; j < selectsContainer.size() - 1; j++) {
					((ArrayListContainer<IHidObject>) tempSelectsContainer).add(selectsContainer.get(j));
				}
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
			return new ForLoopStatement(blockNamedElement, offset, virtualOffset, line, members[0], members[1],
					members[2], members[3], isCaseSensitive);
		} else if (operatorId == IHidOperatorConstants.OperatorType.FOREVER_LOOP_STATEMENT.id) {
			// Only members[1] is used; members[0] is ignored for forever loops.
			return new ForeverLoopStatement(blockNamedElement, offset, virtualOffset, line, members[1],
					isCaseSensitive);
		} else if (operatorId == IHidOperatorConstants.OperatorType.FORK_JOIN_NONE_STATEMENT.id) {
			// The three fork variants differ only in operator id and text; ForkJoinStatement
			// derives the matching join from the id.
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

	/**
	 * The covergroup element is required; coverpoints, options and events are stored as given.
	 */
	public @NotNull
	HidOperator createCovergroup(IRfCovergroup namedElement, int offset, int virtualOffset, int line,
			List<CoverpointStatement> coverpoints, Map<String, IHidOperator> covergroupOptions, List<IHidOperator> covergroupEvents) {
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
	
    /**
     * The coverpoint element is required; the expression is split into sampled and iff parts by
     * the statement constructor.
     */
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

		// Callers (XInstValueHolder) pass the delay control first and the assign operator second,
		// which is the constructor's order.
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
			if (MaskType.ZeroDriveStrengths.contains(lhStrength)) {
				strength[0] = lhStrength;
				strength[1] = rhStrength;
			} else {
				strength[0] = rhStrength;
				strength[1] = lhStrength;
			}
			
			return hidAssignment.shallowCopy(strength);
		} else {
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

	/**
	 * Concurrent assertion. transformConcurrentAssert builds its temporal model and registers
	 * sampled values. evaluate starts an assertion thread, and evaluateBranch records the result
	 * and runs the pass or fail branch.
	 */
	public static class ConcurrentAssertStatement extends AssertStatement {
		private static final long serialVersionUID = 1L;
		/**
		 * Temporal model set by transformConcurrentAssert; evaluate and the leading-clock getters
		 * read it.
		 */
		AssertTM assertTM;
		
		public IHidOperator getLeadingClockEvent() {
			return assertTM.getLeadingClockingEvent();
		}
		
		public AssertTM getAssertTM() {
			return assertTM;
		}
		
		/**
		 * For embedded assertions the leading trigger event comes from the model; otherwise this
		 * statement is its own leading operator.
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
			if (factory == null || sampledValueFactory == null) {
				return null;
			}
			
			assertTM = ((IHidOperator)condition).transformConcurrentAssert(this, top, assertElement, alwaysEventControlOperator, guardian);
			if (assertTM == null){
				return null;
			}
			
			// register preponed values 
			Set<IHid> preponedHids = assertTM.getPreponedHids();
			
			// Each preponed hid is registered against top, which must be an XValueHolder.
			for (IHid hid : preponedHids) {
				sampledValueFactory.registerPreponedValue(hid, (XValueHolder)top);
			}
			
			// collect sampling functions from then/else blocks (only statements with named element)
			collectSamplingFromBlockStatements();
			
			Set<IHidAccessArgs> sampleValueFunctions = assertTM.getSampleValueFunctions();
			
			// In test mode the sampled-value functions are ordered by offset, then virtual offset,
			// so registration order is the same on every run.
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
				
				// A call without arguments is reported and left out; calls with arguments register
				// their initial sampled value under the leading clocking event.
				if (argumentValues == null || argumentValues.isEmpty()) {
					guardian.logError("Missing arguments for '" + HidUtils.toNiceString(hidAccess) + "' sampled value function in scope '" + assertElement + "'. Function call will be ignored" );
				} else {
					IHidOperator leadingClockingEvent = assertTM.getLeadingClockingEvent();
					
					// With one argument the function takes the clock of the assertion, so extra
					// debug mode warns about it for every function except $sampled.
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

		private void collectSamplingFromBlockStatements() {
			// Only then/else branches that are block statements with a named element are visited
			// for sampled-value functions.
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
				block.visitHidObject(null, new HidEvalCenter$ConcurrentAssertStatement$1(this, null));
				
			}
		}
		
		// start the assertion thread
		@Override
		public ELParamValueScope evaluate(IHidEvaluator top, BitVectorContext noContext, IHidEvaluationGuardian guardian) {
			// Cover properties start only when their model is registered for top. A missing
			// declaration or factory logs an error and returns the undefined value.
			IRfDefElement declaration = namedElement.getDeclaration();
			XValueHolderFactory factory = guardian.getFactory();
			if (declaration != null && factory != null) {
				boolean isCover = ((IRfAssertExpectElement)namedElement).isConcurrentCover();
				if (isCover) {
					if (!factory.hasAssertTMRegistered(top, assertTM)) {
						return ELParamValueScope.IMPLICIT_RESULT;
					}
				}
				
				guardian.callbackStartThread(this, namedElement.getName(), this, top, declaration.getParserPath(), "assertion", XThreadDefinition.ThreadKind.ASSERTION);
				return ELParamValueScope.IMPLICIT_RESULT;
			}
			
			guardian.logError("Fail to evaluate assertion '" + namedElement.getName() + "'");
			return ELParamValueScope.UNDEFINED_VALUE;
		}
		
		/**
		 * Registers the assertion result and evaluates the then or else branch, i.e. rhs
		 * @param isConditionTrue selects the then branch when true, the else branch otherwise
		 */
		public void evaluateBranch(IHidEvaluator top, BitVectorContext noContext, IHidEvaluationGuardian guardian, boolean isConditionTrue) {
			// Records FINISH or FAILED for the assertion under the instance path of top, then runs
			// the matching branch. Nothing happens for a non-holder top, and the eval-assert flag
			// is restored in every case.
			boolean prevEvalAssert = guardian.setEvalAssert(false);
			try {
				if (!(top instanceof XValueHolder)) {
					return;
				}
				
				XValueHolderFactory factory = guardian.getFactory();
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
			
			if (xThread == null || !xThread.isHotSwap()) {
				result = XUtils.getValue(ELUtils.evaluate(operator, top, noContext, guardian));
			}
		} finally {
			guardian.callbackEndStatement(xThread, dummyOperator);
		}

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

	/**
	 * If/else statement. LH is the condition, the first RH is the then branch and an optional
	 * second RH is the else branch. Evaluation runs an XIfElseEvalScope, and constraint collection
	 * turns the statement into implications.
	 */
	public static class IfElseStatement extends BlockStatement implements IHotSwapElement {

		private static final long serialVersionUID = 1L;
		/**
		 * Context whose origin is the enclosing scope of the block element; it is recomputed
		 * whenever the element changes.
		 */
		private BitVectorContext bvContext;
		
		private IfElseStatement(IRfNamedElement namedElement, int offset, int virtualOffset, int line,
				IHidObject condition, 
				IHidObject trueCondStatement, IHidObject falseCondStatement, boolean caseSensitive) {
			super(namedElement, IHidOperatorConstants.OperatorType.IF_ELSE_STATEMENT.id, IHidOperatorConstants.OperatorKind.TERNARY_OPERATOR, 
					"if_else_statement", offset, virtualOffset, line, caseSensitive);
			addLHValue(condition, false);
			
			addRHValue(trueCondStatement, false);
			if (falseCondStatement != null) {
				addRHValue(falseCondStatement, false);
			}
			
			bvContext = BitVectorContext.of((namedElement != null) ? (IRfNamedElement) namedElement.getEnclosingScope() : null, false);
		}


		@Override
		public void setNamedElement(IRfNamedElement namedElement) {
			super.setNamedElement(namedElement);
			bvContext = BitVectorContext.of((namedElement != null) ? (IRfNamedElement) namedElement.getEnclosingScope() : null, false);
		}

		
		@Override
		public int getUsageIndex() {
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
	
				XCValue condXCValue = lhValue.collectConstraints(xcModel, nameSegments, top, noContext, guardian.copy());
				if (condXCValue == null) {
					return null;
				}
				
				ListContainer<IHidObject> statements = getRHValues(); 
				
				IHidObject thenHidObject = statements.get(0);
				IHidObject elseHidObject = statements.size() > 1 ? statements.get(1) : null;
				
				// A non-random condition is already decided, so no implication is built and the
				// untaken branch adds nothing.
				if (!condXCValue.isRand()) {
					ELParamValueScope condValue = ELUtils.evaluate(lhValue, top, null, guardian.copy());
					if (ELUtils.isUnsuccessfulEval(condValue)) {
						guardian.logError("Fail to evaluate constraint condition");
						return null;
					}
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
				
				
				// Boolean conditions are negated directly; integer ones become (c == 0) reified.
				IntVariable notCondition;
				if ((Object) condition instanceof BoolVariable) {
					notCondition = condition.not();
				} else {
					notCondition = condition.eq(zeroIntVar).reify();
				}
		
				// Integer branch results are reified as != 0 so that they can be combined with
				// or/and.
				statement1 = statement1XCValue.getIntVar();
				if (!((Object) statement1 instanceof BoolVariable)) {
					statement1 = statement1.ne(zeroIntVar).reify();
				}
				resultIsRand = condXCValue.isRand() || statement1XCValue.isRand();
				if (elseHidObject == null) {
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
				// The condition is reified as != 0 only now, because the else clause needs the
				// positive form.
				if (!((Object) condition instanceof BoolVariable)) {
					condition = condition.ne(zeroIntVar).reify();
				}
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
			hotSwapHids(blockNamedElement, this, guardian, top, xEvalScope);
			if (xEvalScope instanceof XIfElseEvalScope) {
				((XIfElseEvalScope) xEvalScope).hotSwap(getCondition(), getTrueCondStatement(), getFalseCondStatement());
			}
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator top, BitVectorContext noContext, 
			IHidEvaluationGuardian guardian) {
			guardian.checkBuildCanceled();
			XEvalScope xEvalScope = new XIfElseEvalScope(blockNamedElement, this, top, bvContext, guardian, getCondition(), getTrueCondStatement(), getFalseCondStatement());
			guardian.startEvalScope(xEvalScope);
			
			XThread xThread = guardian.getActiveThread();
			return xEvalScope.execute(xThread);
		}
	}

    /**
     * @param namedElement
     *            named element associated with this assert statement
     * @param condition
     *            condition expression
     * @param passProg
     *            pass program
     * @param failProg
     *            fail program
     * @param startOffset
     *            start offset
     * @param startVirtualOffset
     *            start virtualOffset
     * @param startLine
     *            start line
     * @return assert statement
     */
    public IHidOperator createAssertStatement(IRfNamedElement namedElement, IHidObject condition,
            IHidObject passProg, IHidObject failProg, int startOffset, int startVirtualOffset, int startLine) {
        // Pass and fail programs become the if and else branches of the assert statement.
        return new AssertStatement(namedElement, condition, passProg, failProg, startOffset, startVirtualOffset,
                startLine);
    }

    /**
     * @param namedElement
     *            named element associated with this wait_order statement
     * @param semaphoreList
     *            semaphore list expression
     * @param callback
     *            this statement callback
     * @param failProg
     *            fail program
     * @param startOffset
     *            start offset
     * @param startVirtualOffset
     *            start virtualOffset
     * @param startLine
     *            start line
     * @return wait order statement
     */
    public IHidOperator createWaitOrderStatement(IRfNamedElement namedElement, IHidObject semaphoreList,
            IHidObject callback, IHidObject failProg, int startOffset, int startVirtualOffset, int startLine) {

        // Argument names differ from the constructor's: the semaphore list is the condition,
        // callback is the pass branch and failProg the fail branch.
        return new WaitOrderStatement(namedElement, semaphoreList, callback, failProg, startOffset, startVirtualOffset,
                startLine);
    }

    /**
     * SeqBlockStatement.
     *
     */
    public static class SeqBlockStatement extends BlockStatement implements IHotSwapElement {
        /**
         * Sequential begin/end block. Its statements are the RH values, flattened through nested
         * blocks without local members and cached, and it runs in an XSeqBlockEvalScope that can
         * be hot swapped while running.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Context whose origin is the block element, recomputed by setNamedElement.
         */
        private BitVectorContext bvContext;
        /**
         * Position of this block among the processes of an enclosing fork, set by
         * ForkJoinStatement; -1 when it is not a fork process. Hot swap uses it to pick the same
         * process.
         */
        private int forkProcessNumber = -1;

        /**
         * Flattened statements, reused on each run until hot swap clears them.
         */
        private ArrayListContainer<IHidObject> cachedExecuteStatements;

        /**
         * @param blockNamedElement The associated named element 
         * @param startOffset
         *            start offset
         * @param startVirtualOffset
         *            start virtualOffset
         * @param startLine
         *            start line
         * @param statements The statements list (as a list container)
         * @param isCaseSensitive is case sensitive.
         */
        private SeqBlockStatement(IRfNamedElement blockNamedElement, int startOffset, int startVirtualOffset,
                int startLine, ListContainer<IHidObject> statements, boolean isCaseSensitive) {
            // The RH list is used directly rather than copied, so later changes to it are visible
            // to this block.
            super(blockNamedElement, IHidOperatorConstants.OperatorType.SEQ_BLOCK_STATEMENT.id,
                    IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR, "begin_end_statement", //$NON-NLS-1$
                    startOffset, startVirtualOffset, startLine, isCaseSensitive);

            addLHValue(SEQ_BLOCK_IMPLICIT, false);
            if (statements == null) {
                throw new NullPointerException("Sequential block must contain statements");
            }

            this.rhValues = statements;
            this.bvContext = BitVectorContext.of(blockNamedElement, false);
        }
        
        @Override
        public void setNamedElement(IRfNamedElement blockNamedElement) {
            super.setNamedElement(blockNamedElement);
            this.bvContext = BitVectorContext.of(blockNamedElement, false);
        }

        /**
         * @return the forkProcessNumber
         */
        public int getForkProcessNumber() {
            return forkProcessNumber;
        }

        /**
         * @param forkProcessNumber
         *            the forkProcessNumber to set
         */
        public void setForkProcessNumber(int forkProcessNumber) {
            this.forkProcessNumber = forkProcessNumber;
        }

        @Override
        public void hotSwap(IHidEvaluationGuardian guardian, IHidEvaluator evaluator, XEvalScope xEvalScope,
                BitVectorContext context) {
            // reset cached statements
            cachedExecuteStatements = null;
            // call super statements and actualize them
            ListContainer<IHidObject> executeStatements = hotSwapHids(blockNamedElement, this, guardian, evaluator,
                    xEvalScope);
            if (xEvalScope instanceof XSeqBlockEvalScope) {
                if (executeStatements.size() == 1) {
                    if ((executeStatements.get(0) instanceof IfElseStatement) && rhValues != null
                            && rhValues.size() == 1 && rhValues.get(0) instanceof SeqBlockStatement) {
                        // embedded if/else
                        executeStatements = ((SeqBlockStatement) rhValues.get(0)).rhValues;
                    }
                    // Inside a fork, the process at forkProcessNumber replaces the inner block's
                    // statements so that the swapped scope keeps running only its own process.
                    if (executeStatements.get(0) instanceof ForkJoinStatement) {
                        // this is a fork also
                        ListContainer<IHidObject> rhValues = getRHValues();
                        if (rhValues.size() == 1 && rhValues.get(0) instanceof SeqBlockStatement
                                && forkProcessNumber != -1
                                && forkProcessNumber < ((SeqBlockStatement) rhValues.get(0)).rhValues.size()) {
                            IHidObject forkProcess = ((SeqBlockStatement) rhValues.get(0)).rhValues
                                    .get(forkProcessNumber);
                            ((SeqBlockStatement) rhValues.get(0)).rhValues = forkProcess;
                            ArrayListContainer<IHidObject> newStatements = new ArrayListContainer<IHidObject>(1);
                            newStatements.add(forkProcess);
                            executeStatements = newStatements;
                        }
                    }
                    // For a for/foreach action block, the innermost nested block of the loop body
                    // is used, so the swap targets the statements inside the loop.
                    if (blockNamedElement instanceof IRfActionBlockElement
                            && ((IRfActionBlockElement) blockNamedElement).isForOrForeach()
                            && (executeStatements.get(0) instanceof ForLoopStatement
                                    || executeStatements.get(0) instanceof ForeachLoopStatement)) {
                        // for loop is coming directly, skip definition to allow
                        // hot swap
                        ListContainer<IHidObject> rhValues = null;
                        IHidObject forStatements = executeStatements.get(0) instanceof ForLoopStatement
                                ? ((ForLoopStatement) executeStatements.get(0)).getStatement()
                                        : ((ForeachLoopStatement) executeStatements.get(0)).getStatement();
                        if (forStatements instanceof SeqBlockStatement) {
                            rhValues = ((SeqBlockStatement) forStatements).getRHValues();
                        }
                        if (rhValues != null && !rhValues.isEmpty()) {
                            for (IHidObject rhValue : rhValues) {
                                if (rhValue instanceof SeqBlockStatement) {
                                    executeStatements = ((SeqBlockStatement) rhValue).rhValues;
                                    if (executeStatements != null && executeStatements.size() == 1
                                            && executeStatements.get(0) instanceof SeqBlockStatement) {
                                        executeStatements = ((SeqBlockStatement) executeStatements.get(0)).rhValues;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (xEvalScope instanceof XFrameBlockEvalScope) {
                return;
            }
            if (xEvalScope instanceof XSeqBlockEvalScope) {
                ((XSeqBlockEvalScope) xEvalScope).hotSwap(executeStatements);
            }
        }

        @Override
        public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context,
                IHidEvaluationGuardian guardian) {
            ELParamValueScope result = ELParamValueScope.IMPLICIT_RESULT;

            if (rhValues != null) {
                if (!rhValues.isEmpty()) {
                    IHidEvaluator currentEvaluator = evaluator;
                    currentEvaluator.pushScope(getNamedElement());

                    XEvalScope xEvalScope = null;
                    boolean hasLocalMembers = hasLocalMembers();
                    try {
                        boolean isHotSwap = false;
                        while (true) {
                            try {
                                // Computed before hotSwap clears the cache; hotSwap then replaces
                                // them in the new scope.
                                ArrayListContainer<IHidObject> statements = computeExecuteStatements(
                                        evaluator.isInterpreter());
                                currentEvaluator = evaluator;
                                if (currentEvaluator.isInterpreter() && hasLocalMembers) {
                                    // create a local enclosed holder only if we have local members
                                    currentEvaluator = currentEvaluator.createEnclosedValueHolder(blockNamedElement);
                                }
                                xEvalScope = new XSeqBlockEvalScope(this, currentEvaluator, bvContext, guardian,
                                        statements);
                                guardian.startEvalScope(xEvalScope);

                                boolean disableEndEvalScope = false;
                                if (isHotSwap) {
                                    try {
                                        isHotSwap = false;
                                        currentEvaluator = evaluator;
                                        if (currentEvaluator.isInterpreter() && hasLocalMembers) {
                                            // create a local enclosed holder only if we have local members
                                            currentEvaluator = currentEvaluator
                                                    .createEnclosedValueHolder(blockNamedElement);
                                        }
                                        hotSwap(guardian, currentEvaluator, xEvalScope, context);
                                        // Set before execute, because the scope ends itself from
                                        // then on.
                                        disableEndEvalScope = true;
                                        result = xEvalScope
                                                .execute(guardian.getActiveThread());
                                    } finally {
                                        if (!disableEndEvalScope) {
                                            guardian.endEvalScope(xEvalScope);
                                        }
                                    }
                                } else {
                                    result = xEvalScope.execute(guardian.getActiveThread());
                                }
                                // Any normal completion leaves the loop; only hot-swap exceptions
                                // repeat it.
                                break;
                            } catch (HidEvalJumpStatementException.HidEvalHotSwapRerunException hotSwapException) {
                                isHotSwap = true;
                                guardian.callbackStartHotSwap();
                                currentEvaluator.prepareHotSwap();
                                // end evaluation for this scope
                                guardian.endEvalScope(xEvalScope);
                                currentEvaluator.popScope();
                                currentEvaluator.pushScope(getNamedElement());
                            }
                        }
                    } finally {
                        // Pops the current evaluator's scope, once per run, after any hot swaps.
                        currentEvaluator.popScope();
                    }
                }
            }

            return result;
        }

        protected ArrayListContainer<IHidObject> computeExecuteStatements(boolean isInterpreter) {
            if (cachedExecuteStatements != null) {
                return cachedExecuteStatements;
            }
            ArrayListContainer<IHidObject> executeStatements = new ArrayListContainer<IHidObject>(
                    rhValues == null ? 0 : rhValues.size());
            unfoldStatements(isInterpreter, executeStatements);
            cachedExecuteStatements = executeStatements;
            return executeStatements;
        }

        @Override
        public XCValue collectConstraints(XCModel model, XCModel.VariableName nameSegments, IHidEvaluator evaluator,
                BitVectorContext context, IHidEvaluationGuardian guardian) {
            try {
                // multiple statements are AND-ed
                ListContainer<IHidObject> statements = getRHValues();
                if (statements == null || statements.isEmpty()) {
                    return null;
                }

                IntVariable zeroConstant = model.getCachedConstant(true, 32, BigInteger.ZERO);
                XCValue result = null;
                boolean isRand = false;
                for (IHidObject statement : statements) {
                    XCValue statementXCValue = statement.collectConstraints(model, nameSegments, evaluator, context,
                            guardian.copy());
                    if (statementXCValue == null) {
                        continue;
                    }
                    isRand |= statementXCValue.isRand();
                    IntVariable statementIntVar = statementXCValue.getIntVar();
                    // reify statement on not equal to zero
                    if (!((Object) statementIntVar instanceof BoolVariable)) {
                        statementIntVar = statementIntVar.ne(zeroConstant).reify();
                        statementXCValue.setIntVar(statementIntVar);
                    }
                    statementXCValue.setHidOperator((IHidOperator) statement);
                    if (result == null) {
                        result = statementXCValue;
                    } else {
                        // add the and
                        result = model.createVariable(result.getIntVar().and(statementIntVar), isRand, this);
                    }
                }
                return result;
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
            return null;
        }

        /**
         * Unfolds the statements from the current level if we can on the current
         *  list.
         * @param isInterpreter is in interpreter.
         * @param statements The statements list where to add. 
         */
        public void unfoldStatements(boolean isInterpreter, List<IHidObject> statements) {
            // Adds statements to the given list, flattening nested blocks without local members.
            // Example: begin a; begin b; c; end end gives [a, b, c]. In the interpreter, static
            // initialized declarations are skipped.
            if (rhValues == null) {
                return;
            }
            if (rhValues.isEmpty()) {
                // nothing to do
                return;
            }
            for (IHidObject statement : rhValues) {
                if (isInterpreter) {
                    IInitialValueDeclarationStatement initStatement;
                    if ((statement instanceof IInitialValueDeclarationStatement)
                            && (initStatement = (IInitialValueDeclarationStatement) statement) != null
                            && initStatement.getField().xIsStaticMember()) {
                        // static field declarations are skipped in the interpreter
                        continue;
                    }
                }
                SeqBlockStatement seqStatement;
                if (statement instanceof SeqBlockStatement
                        && (seqStatement = (SeqBlockStatement) statement) != null
                        && !seqStatement.hasLocalMembers()) {
                    // only if we do not have local members
                    seqStatement.unfoldStatements(isInterpreter, statements);
                } else {
                    statements.add(statement);
                }
            }
        }
    }

    /**
     * ForLoopStatement.
     *
     */
    public static class ForLoopStatement extends BlockStatement implements IHotSwapElement {
        /**
         * For loop. LH is the init and the single RH is the body; step and condition are kept in
         * fields, which hot swap also replaces. Evaluation runs an XForEvalScope.
         */
        private static final long serialVersionUID = 1L;

        private final BitVectorContext bvContext;

        private IHidObject stepHidObject;
        private IHidObject condition;

        /**
         * @param blockNamedElement
         *            The associated named element 
         * @param startOffset
         *            start offset
         * @param startVirtualOffset
         *            start virtualOffset
         * @param startLine
         *            start line
         * @param init
         *            The initialization statement
         * @param condition
         *            The condition
         * @param step
         *            The step statement
         * @param statement
         *            The statement
         * @param isCaseSensitive is case sensitive.
         */
        private ForLoopStatement(IRfNamedElement blockNamedElement, int startOffset, int startVirtualOffset,
                int startLine, IHidObject init, IHidObject condition, IHidObject step, IHidObject statement,
                boolean isCaseSensitive) {
            super(blockNamedElement, IHidOperatorConstants.OperatorType.FOR_LOOP_STATEMENT.id,
                    IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR,
                    "for_loop_statement", //$NON-NLS-1$
                    startOffset, startVirtualOffset, startLine, isCaseSensitive);

            addLHValue(init, false);
            addRHValue(statement, false);

            stepHidObject = step;
            this.condition = condition;
            this.bvContext = BitVectorContext.of(blockNamedElement, false);
        }

        /**
         * The init counts only when it is an operator assigning to a hid or implicit hid; any
         * other non-null init gives null, and a null init stays null.
         */
        private IHidObject getInit() {
            IHidObject initHidObject = getLHValue();
            if (initHidObject != null) {
                if (HidUtils.isOperator(initHidObject)) {
                    IHidObject genVarHid = ((HidOperator) initHidObject).getLHValue();
                    if (HidUtils.isHid(genVarHid) || HidUtils.isHidImplicit(genVarHid)) {
                        return initHidObject;
                    }
                }
                return null;
            }
            return initHidObject;
        }

        /**
         * @return the condition
         */
        public IHidObject getCondition() {
            return condition;
        }

        /**
         * @return the step
         */
        public IHidObject getStep() {
            // A step counts only when it is an operator.
            if (HidUtils.isOperator(stepHidObject)) {
                return stepHidObject;
            }
            return null;
        }

        private IHidObject getStatement() {
            return getFirstRHValue();
        }

        @Override
        public void hotSwap(IHidEvaluationGuardian guardian, IHidEvaluator evaluator, XEvalScope xEvalScope,
                BitVectorContext context) {
            guardian.checkBuildCanceled();
            hotSwapHids(blockNamedElement, this, guardian, evaluator, xEvalScope);
            if (xEvalScope instanceof XForEvalScope) {
                ((XForEvalScope) xEvalScope).hotSwap(getStatement(), getInit(), getStep(), getCondition());
            }
        }

        @Override
        public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context,
                IHidEvaluationGuardian guardian) {
            guardian.checkBuildCanceled();

            IHidEvaluator currentEvaluator = evaluator;

            if (currentEvaluator.isInterpreter() && hasLocalMembers()) {
                currentEvaluator = currentEvaluator.createEnclosedValueHolder(blockNamedElement);
            }
            currentEvaluator.pushScope(getNamedElement());
            try {
                XEvalScope xEvalScope = new XForEvalScope(blockNamedElement, this, currentEvaluator, bvContext,
                        guardian.copy(), getStatement(), getInit(), getStep(), getCondition());
                guardian.startEvalScope(xEvalScope);
                return xEvalScope.execute(guardian.getActiveThread());
            } finally {
                currentEvaluator.popScope();
            }
        }
    }

	/**
	 * Foreach loop. LH is an access whose last select lists the loop indexes. Evaluation runs an
	 * XForeachEvalScope over the accessed value, and constraint collection expands the body per
	 * element or defers expansion until the size of a random array is known.
	 */
	public static class ForeachLoopStatement extends BlockStatement implements IHotSwapElement {

		private static final long serialVersionUID = 1L;
		private BitVectorContext bvContext;
		private ParserPath parserPath;

		private ForeachLoopStatement(IRfNamedElement blockNamedElement, int operatorType, ParserPath parserPath,
				int startOffset, int startVirtualOffset, int startLine, IHidObject condition,
				IHidObject statement, boolean isCaseSensitive) {
			super(blockNamedElement, operatorType, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
					"foreach_loop_statement", startOffset, startVirtualOffset, startLine, isCaseSensitive);
			addLHValue(condition, false); // array value
			addRHValue(statement, false);

			bvContext = BitVectorContext.of(blockNamedElement, false);
			this.parserPath = parserPath;
		}

		@Override
		public void setNamedElement(IRfNamedElement named) {
			super.setNamedElement(named);
			bvContext = BitVectorContext.of(named, false);
			ListContainer<IHidObject> rhValues = getRHValues();
			if (rhValues instanceof ForeachLoopStatement && ((ForeachLoopStatement) rhValues).getNamedElement() == null
					&& getOperatorType() == IHidOperatorConstants.OperatorType.FOREACH_LOOP_CONSTRAINT_STATEMENT.id) {
				((ForeachLoopStatement) rhValues).setNamedElement(named);
			}
		}

		private IHidObject getStatement() {
			ListContainer<IHidObject> rhValues = getRHValues();
			return rhValues == null || rhValues.isEmpty() ? null : rhValues.get(0);
		}

		/**
		 * Indexes come from the last select of the access. A variadic list is reversed and
		 * returned; a single index becomes a one-item list; any other operator kind, or a missing
		 * access or select, gives null.
		 */
		private List<IHidObject> getIndexes() {
			IHidObject condition = getLHValue();
			if (!(condition instanceof HidAccess)) {
				return null;
			}
			ListContainer<IHidObject> indexes = ((HidAccess) condition).getSelectsContainer();
			if (indexes == null || indexes.isEmpty()) {
				return null;
			}
			IHidObject lastIndex = indexes.get(indexes.size() - 1);
			if (lastIndex instanceof HidOperator) {
				HidOperator hidOperator = (HidOperator) lastIndex;
				if (IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR != hidOperator.getOperatorKind()) {
					return null;
				}
				List<IHidObject> resultIndexes = OptimizedUtils.asList(hidOperator.getRHValues(), true);
				Collections.reverse(resultIndexes);
				return resultIndexes;
			}
			return OptimizedUtils.asList(lastIndex, true);
		}

		private IELParamValue getValueToIterate(IHidEvaluator evaluator, BitVectorContext bitVectorContext,
				IHidEvaluationGuardian guardian) {
			IHidObject condition = getLHValue();
			if (!(condition instanceof HidAccess)) {
				return null;
			}
			ListContainer<IHidObject> indexes = ((HidAccess) condition).getSelectsContainer();
			if (indexes == null || indexes.isEmpty()) {
				return null;
			}
			IHidObject hidToIterate = ((HidAccess) condition).getAccessedHidObject();
			BitVectorContext defaultContext = BitVectorContext
					.of(bitVectorContext != null ? bitVectorContext.getOrigin() : null, true);
			IELParamValue valueToIterate = XUtils
					.getValue(ELUtils.evaluate(hidToIterate, evaluator, defaultContext, guardian.copy()));
			if (ELUtils.isUnsuccessfulEval(valueToIterate)) {
				throw new UnknownHidObjectEvaluationException(hidToIterate);
			}
			return valueToIterate;
		}

		@Override
		public void hotSwap(IHidEvaluationGuardian guardian, IHidEvaluator evaluator, XEvalScope xEvalScope,
				BitVectorContext bitVectorContext) {
			guardian.checkBuildCanceled();
			// migrate XEvalScope objects into corresponding hid objects for lint
			// model updates(when a hid object is removed and inserted )
			hotSwapHids(blockNamedElement, this, guardian, evaluator, xEvalScope);

			if (xEvalScope instanceof XForeachEvalScope) {
				((XForeachEvalScope) xEvalScope).hotSwap(getStatement());
			}

		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext bitVectorContext,
				IHidEvaluationGuardian guardian) {
			ListContainer<IHidObject> statements = getRHValues();
			if (statements == null || statements.isEmpty()) {
				return ELParamValueScope.IMPLICIT_RESULT;
			}
			guardian.checkBuildCanceled();

			IELParamValue valueToIterate = getValueToIterate(evaluator, bitVectorContext, guardian);
			if (valueToIterate == null) {
				return ELParamValueScope.UNDEFINED_VALUE;
			}

			IHidEvaluator currentEvaluator = evaluator;
			if (currentEvaluator.isInterpreter() && hasLocalMembers()) {
				currentEvaluator = currentEvaluator.createEnclosedValueHolder(blockNamedElement);
			}
			List<IHidObject> indexes = getIndexes();

			XEvalScope xEvalScope = new XForeachEvalScope(blockNamedElement, this, currentEvaluator, bvContext,
					guardian, getStatement(), valueToIterate, indexes);

			guardian.startEvalScope(xEvalScope);

			return xEvalScope.execute(guardian.getActiveThread());
		}

		@Override
		public XCValue collectConstraints(XCModel model, XCModel.VariableName nameSegments, IHidEvaluator evaluator,
				BitVectorContext bitVectorContext, IHidEvaluationGuardian guardian) {
			try {
				ListContainer<IHidObject> statements = getRHValues();
				if (statements == null || statements.isEmpty()) {
					return null;
				}

				IELParamValue listValue = getValueToIterate(evaluator, bitVectorContext, guardian);
				if (listValue == null) {
					return null;
				}

				List<IHidObject> indexes = getIndexes();
				if (indexes == null) {
					return null;
				}

				String indexName = ((Hid) indexes.get(0)).getName();

				XCValue result = null;
				if (listValue instanceof XArrayValueHolder) {
					XArrayValueHolder arrayValueHolder = (XArrayValueHolder) listValue;
					int size = arrayValueHolder.size();
					final boolean isRand = model.isRand(listValue);
					if (size == 0 && !isRand) {
						return null;
					}
					// A random array gets its model field name, so element names are built under
					// it; otherwise names start empty.
					if (size > 0) {
						XCModel.VariableName variableName;
						if (isRand) {
							variableName = model.getRandomFieldName(arrayValueHolder, false, guardian.getFactory());
						} else {
							variableName = new XCModel.VariableName();
						}
						result = collectConstraint(model, variableName, indexName, arrayValueHolder, statements,
								bitVectorContext, evaluator, guardian);

						if (result != null) {
							result.setIntVar(
									result.getIntVar().ne(model.getCachedConstant(true, 32, BigInteger.ZERO)).reify());
						}
						return result;
					}
					XCValue sizeXCValue = model.getListSizeVariable(arrayValueHolder, guardian);
					IntVariable foreachVar = model.boolVar(null);

					// expands the constraints once the size of the random array is known
					model.addForeachExpander(new HidEvalCenter$ForeachLoopStatement$1(this, model, guardian, listValue,
							indexName, arrayValueHolder, statements, bitVectorContext, evaluator, foreachVar, sizeXCValue, 0));
					return model.createVariable(foreachVar, true, this);
				}

				// foreach[i](x[i])
				int size = ((VlogBitVector) listValue.getDVTNumber()).getFirstDimensionSize();
				result = collectConstraint(model, nameSegments, listValue, indexName, size, statements,
						bitVectorContext, evaluator, guardian);

				if (result != null) {
					result.setIntVar(result.getIntVar().ne(model.getCachedConstant(true, 32, BigInteger.ZERO)).reify());
				}

				return result;
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
			return null;
		}

		final XCValue collectConstraint(XCModel model, XCModel.VariableName nameSegments, String indexName,
				XArrayValueHolder arrayValueHolder, ListContainer<IHidObject> statements,
				BitVectorContext bitVectorContext, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
			XCValue[] result = new XCValue[1];
			arrayValueHolder.foreach((indexValue, arrayItem) -> {
				String itemFieldName = DVTStringUtil.appendString("[", indexValue.toStringRadix(10), "]");
				XCModel.VariableName itemName = nameSegments.append(itemFieldName);

				IRfFieldElement itemElementField = arrayValueHolder.getItemElementField(itemFieldName);
				arrayItem.setElement(itemElementField);

				model.setRandomFieldName(arrayItem, itemName, guardian.getFactory());

				result[0] = collectItemConstraint(model, nameSegments, result[0], indexName, indexValue, statements,
						bitVectorContext, evaluator, guardian);
				return true;
			});
			return result[0];
		}

		XCValue collectConstraint(XCModel model, XCModel.VariableName nameSegments, IELParamValue listValue,
				String indexName, int size, ListContainer<IHidObject> statements, BitVectorContext bitVectorContext,
				IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
			XCValue result = null;
			for (int i = 0; i < size; i++) {
				IELParamValue indexValue = ELParamValues.ParamValueNumber.of(VlogBitVector.createConstant(i));

				XCModel.VariableName itemName = nameSegments.append(DVTStringUtil.appendString("[", i, "]"));

				XSelectProxy selectProxy = new XSelectProxy(listValue, new XComputedSelect(null, indexValue),
						bitVectorContext, guardian);
				IELParamValue selectValue = XValueHolderFactory.createSelectProxyValue(listValue, selectProxy, false,
						true, LanguageKind.VLOG);
				model.setRandomFieldName(selectValue, itemName, guardian.getFactory());

				result = collectItemConstraint(model, nameSegments, result, indexName, indexValue, statements,
						bitVectorContext, evaluator, guardian);
			}
			return result;
		}

		private XCValue collectItemConstraint(XCModel model, XCModel.VariableName nameSegments, XCValue result,
				String indexName, IELParamValue indexValue, ListContainer<IHidObject> statements,
				BitVectorContext bitVectorContext, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
			final IntVariable zeroConstant = model.getCachedConstant(true, 32, BigInteger.ZERO);
			XValueHolder.XForIndexHolder currentEvaluator = new XValueHolder.XForIndexHolder((XValueHolder) evaluator,
					indexName, indexValue);
			boolean isRand = false;
			for (IHidObject statement : statements) {
				XCValue statementXCValue = statement.collectConstraints(model, nameSegments, currentEvaluator,
						bitVectorContext, guardian.copy());
				if (null == statementXCValue) {
					continue;
				}
				isRand |= statementXCValue.isRand();
				IntVariable statementIntVar = statementXCValue.getIntVar();
				if (!((Object) statementIntVar instanceof BoolVariable)) {
					statementIntVar = statementIntVar.ne(zeroConstant).reify();
					statementXCValue.setIntVar(statementIntVar);
				}
				statementXCValue.setHidOperator((IHidOperator) statement);
				if (null == result) {
					result = statementXCValue;
					continue;
				}
				result = model.createVariable(result.getIntVar().and(statementIntVar), isRand, this);
			}
			return result;
		}

		@Override
		public ParserPath getParserPath() {
			return parserPath;
		}

		@Override
		public String toConstraintString() {
			if (lhValue == null || rhValues == null)
				return toString();
			return DVTStringUtil.appendString("foreach (", lhValue, ") ", rhValues);
		}
	}

	/**
	 * Forever loop. The single RH is the body; in the interpreter a body with local members is
	 * wrapped in a sequential block so that it gets its own scope.
	 */
	public static class ForeverLoopStatement extends BlockStatement implements IHotSwapElement {

		private static final long serialVersionUID = 1L;
		private final BitVectorContext bvContext;

		private ForeverLoopStatement(IRfNamedElement blockNamedElement, int startOffset, int startVirtualOffset,
				int startLine, IHidObject statement, boolean isCaseSensitive) {
			super(blockNamedElement, IHidOperatorConstants.OperatorType.FOREVER_LOOP_STATEMENT.id, IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR, "forever_loop_statement", startOffset, startVirtualOffset, startLine, isCaseSensitive);
			addRHValue(statement, false);
			bvContext = BitVectorContext.of(blockNamedElement, false);
		}

		private IHidObject getStatement() {
			ListContainer<IHidObject> members = getRHValues();
			return members == null || members.size() != 1 ? null : members.get(0);
		}

		@Override
		public void hotSwap(IHidEvaluationGuardian guardian, IHidEvaluator evaluator, XEvalScope xEvalScope,
				BitVectorContext bitVectorContext) {
			guardian.checkBuildCanceled();

			hotSwapHids(blockNamedElement, this, guardian, evaluator, xEvalScope);

			if (xEvalScope instanceof XForeverEvalScope) {
				((XForeverEvalScope) xEvalScope).hotSwap(getStatement());
			}
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext bitVectorContext,
				IHidEvaluationGuardian guardian) {
			guardian.checkBuildCanceled();
			XEvalScope xEvalScope;

			IHidEvaluator currentEvaluator = evaluator;
			IHidObject statement = getStatement();

			if (currentEvaluator.isInterpreter() && hasLocalMembers()) {
				statement = INSTANCE.createStatement(blockNamedElement,
						IHidOperatorConstants.OperatorType.SEQ_BLOCK_STATEMENT.id, offset, getVirtualOffset(), line,
						isCaseSensitive, statement);
			}

			currentEvaluator.pushScope(getNamedElement());
			try {
				xEvalScope = new XForeverEvalScope(blockNamedElement, this, currentEvaluator, bvContext,
						guardian, statement);
				guardian.startEvalScope(xEvalScope);
				return xEvalScope.execute(guardian.getActiveThread());
			} finally {
				currentEvaluator.popScope();
			}
		}

	}

	/**
	 * Fork block. Each statement of the inner sequential block starts as its own thread, and the
	 * join variant decides how long the parent waits. Hot swap restores the process statements of
	 * a frame scope.
	 */
	public static class ForkJoinStatement extends BlockStatement implements IHotSwapElement {

		private static final long serialVersionUID = 1L;

		private ParserPath parserPath;
		/**
		 * Join operator template with no thread set; evaluate copies it with the real threads. Its
		 * offset is the declaration's end offset minus the keyword length, for example end offset
		 * 120 with join_any gives 112.
		 */
		private IHidObject endStatement;

		private ForkJoinStatement(int operatorType, String operatorText, IRfNamedElement blockNamedElement,
				ParserPath parserPath, int startOffset, int startVirtualOffset, int startLine, IHidObject statement,
				boolean isCaseSensitive) {
			super(blockNamedElement, operatorType, IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR, operatorText,
					startOffset, startVirtualOffset, startLine, isCaseSensitive);
			addRHValue(statement, false);
			this.parserPath = parserPath;

			// add here the proxy handlers for the fork ... join statements
			IRfDefElement declaration = blockNamedElement.getDeclaration();
			endStatement = operatorType == IHidOperatorConstants.OperatorType.FORK_JOIN_NONE_STATEMENT.id
					? new ForkJoinEndStatement(blockNamedElement, null,
					IHidOperatorConstants.OperatorType.FORK_JOIN_NONE_STATEMENT.id, "join_none",
					declaration.getEndOffset() - "join_none".length(), declaration.getStartVirtualOffset(),
					declaration.getEndLine())
					: operatorType == IHidOperatorConstants.OperatorType.FORK_JOIN_ANY_STATEMENT.id
					? new ForkJoinEndStatement(blockNamedElement, null,
					IHidOperatorConstants.OperatorType.FORK_JOIN_ANY_STATEMENT.id, "join_any",
					declaration.getEndOffset() - "join_any".length(), declaration.getStartVirtualOffset(),
					declaration.getEndLine())
					: new ForkJoinEndStatement(blockNamedElement, null,
					IHidOperatorConstants.OperatorType.FORK_JOIN_STATEMENT.id, "join",
					declaration.getEndOffset() - "join".length(), declaration.getStartVirtualOffset(),
					declaration.getEndLine());
		}

		@Override
		public void hotSwap(IHidEvaluationGuardian guardian, IHidEvaluator evaluator, XEvalScope xEvalScope,
				BitVectorContext bitVectorContext) {
			if (!(xEvalScope instanceof XFrameBlockEvalScope)) {
				return;
			}

			ListContainer<IHidObject> executeStatements = hotSwapHids(blockNamedElement, this, guardian, evaluator,
					xEvalScope);

			if (executeStatements.get(0) instanceof ForkJoinStatement && ((XFrameBlockEvalScope) xEvalScope)
					.getStatements() instanceof SeqBlockStatement) {
				SeqBlockStatement statements = (SeqBlockStatement) ((XFrameBlockEvalScope) xEvalScope)
						.getStatements();
				int forkProcessNumber = statements.getForkProcessNumber();
				ListContainer<IHidObject> rhValues = getRHValues();
				if (rhValues.size() != 1 || !(rhValues.get(0) instanceof ForkJoinStatement)) {
					return;
				}
				rhValues = ((ForkJoinStatement) rhValues.get(0)).getRHValues();
				if (rhValues.size() == 1 && rhValues.get(0) instanceof SeqBlockStatement && forkProcessNumber != -1
						&& forkProcessNumber < ((SeqBlockStatement) rhValues.get(0)).rhValues.size()) {
					IHidObject forkProcess = ((SeqBlockStatement) rhValues.get(0)).rhValues.get(forkProcessNumber);
					((XFrameBlockEvalScope) xEvalScope).setStatements(forkProcess);
				}
			}
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext bitVectorContext,
				IHidEvaluationGuardian guardian) {
			guardian.checkBuildCanceled();

			ListContainer<IHidObject> members = getRHValues();

			if (members == null || members.size() != 1 || guardian.isLinterStaticAnalysisMode()) {
				return ELParamValueScope.UNDEFINED_VALUE;
			}

			IHidObject statement = members.get(0);

			Set<XThread> forkedThreads = new IdentityHSet<XThread>(16);
			XThread activeThread = guardian.getActiveThread();
			IHidEvaluator currentEvaluator = evaluator;
			if (statement instanceof SeqBlockStatement) {
				ListContainer<IHidObject> statements = ((SeqBlockStatement) statement).getRHValues();
				if (statements != null) {
					if (currentEvaluator.isInterpreter() && hasLocalMembers()) {
						currentEvaluator = currentEvaluator.createEnclosedValueHolder(blockNamedElement);
					}
					String blockName = XUtils.getName(blockNamedElement);
					boolean isCaseSensitive = blockNamedElement != null
							? LanguageKind.VLOG == blockNamedElement.getLanguageKind()
							: false;
					// execute declaration statements only once here
					// start threads for each statement from the last one down to 0
					for (int i = statements.size() - 1; i >= 0; i--) {
						IHidObject hidObject = statements.get(i);
						if (hidObject instanceof IInitialValueDeclarationStatement) {
							ELUtils.evaluate(hidObject, currentEvaluator, bitVectorContext, guardian);
						} else if (hidObject instanceof DeclarationStatement) {
							// do nothing
						} else {
							// encapsulate each hid into a seq block
							SeqBlockStatement seqBlockStatement;
							if (hidObject instanceof SeqBlockStatement) {
								seqBlockStatement = (SeqBlockStatement) hidObject;
							} else {
								seqBlockStatement = (SeqBlockStatement) INSTANCE.createStatement(
										blockNamedElement, IHidOperatorConstants.OperatorType.SEQ_BLOCK_STATEMENT.id,
										offset, getVirtualOffset(), line, isCaseSensitive, hidObject);
							}
							// The wrapper records its index so that hot swap can find the same
							// process.
							seqBlockStatement.setForkProcessNumber(i);
							forkedThreads.add(guardian.callbackStartThread(this, blockName, seqBlockStatement,
									currentEvaluator, parserPath, "forked", XThreadDefinition.ThreadKind.FORKED));
						}
					}
				}
			}
			ForkJoinEndStatement originalEndStatement = (ForkJoinEndStatement) endStatement;
			// A new end operator holding this run's threads; the template itself is never
			// executed.
			endStatement = new ForkJoinEndStatement(originalEndStatement.blockNamedElement, forkedThreads,
					originalEndStatement.operatorType, originalEndStatement.operatorText, originalEndStatement.offset,
					originalEndStatement.virtualOffset, originalEndStatement.line);

			XSeqBlockEvalScope xEvalScope = new XSeqBlockEvalScope(this, currentEvaluator, bitVectorContext,
					guardian, endStatement);
			// Marked as a fork scope before execution, and the join wait then runs on the parent
			// thread.
			xEvalScope.setForkEvalScope(true);
			guardian.startEvalScope(xEvalScope);
			return xEvalScope.execute(activeThread);
		}
	}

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
			// LH is the condition and the single RH is the body; the context origin is the block's
			// enclosing scope.
			super(blockNamedElement, IHidOperatorConstants.OperatorType.WHILE_LOOP_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
					"while_loop_statement", startOffset, startVirtualOffset, startLine, isCaseSensitive); //$NON-NLS-1$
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
			// Same operand layout as WhileLoopStatement; only the scope type differs, which runs
			// the body before testing.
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
			// LH is the repeat count and the single RH is the body.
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

			// The count is evaluated with statement callbacks and must be a defined, known number;
			// otherwise the call throws. Zero or negative counts return null, which means no
			// iteration. Example: repeat (3) returns 3; repeat (0) returns null.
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
					guardian.callbackStartStatement(xThread, operator);

					ELParamValueScope value = ELUtils.evaluate(repeatCondition, hidEvaluator, bvContextForRepeat,
							guardian);

					rConditionValue = XUtils.getValue(value);
				} finally {
					guardian.callbackEndStatement(xThread, operator);
				}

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

			DVTNumber repeatNumber = getRepeatNumber(hidEvaluator, bvContext, guardian);

			if (repeatNumber == null) {
				return ELParamValueScope.UNDEFINED_VALUE;
			}

			// is in a scope? add a sequential operator to ensure
			// a new scope is created when loop executes the body
			IHidEvaluator recursiveEvaluator = hidEvaluator;
			IHidObject statement = getStatement();

			if (recursiveEvaluator.isInterpreter()) {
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
			// A variadic branch list is flattened into separate RH values, and any other non-null
			// branch is added alone.
			super(blockNamedElement, IHidOperatorConstants.OperatorType.RANDCASE_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR, "randcase_statement", startOffset,
					startVirtualOffset, startLine, isCaseSensitive); //$NON-NLS-1$

			addLHValue(RANDCASE_BLOCK_IMPLICIT, false);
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

			// Every RH value must be a RandcaseItemStatement; the weights are computed once, in
			// branch order.
			BigInteger[] weights = new BigInteger[rhValues.size()];
			// The total is the sum of the weights. With weights 2 and 3 the total is 5.
			BigInteger totalWeight = BigInteger.ZERO;
			for (int i = 0; i < rhValues.size(); i++) {
				RandcaseItemStatement branch = (RandcaseItemStatement) rhValues.get(i);
				BigInteger weight = branch.getWeight(hidEvaluator, bvContext, guardian);
				weights[i] = weight;
				totalWeight = totalWeight.add(weight);
			}

			// A total of zero means every weight summed to zero; no branch is selected and the
			// implicit result is returned.
			if (totalWeight.signum() == 0) {
				// IEEE1800 - 18.5 Randcase keyword - If all the weights are zero,
				// the result of randcase shall be undefined and a warning shall be issued
				guardian.logWarning("No randcase branch executed because sum of weigths is 0");
				return ELParamValueScope.IMPLICIT_RESULT;
			}
			// obtain random value from the randcase generator
			Random rand = guardian.getFactory().getRandcaseRandom();
			// The random value is drawn from bitLength + 6 random bits and reduced mod
			// totalWeight, so it lies in [0, totalWeight - 1]. The six extra bits keep the modulo
			// bias small. Example: weights 2 and 3 give totalWeight 5 (3 bits), so 9 random bits
			// are drawn and reduced mod 5.
			BigInteger randomValue = new BigInteger(totalWeight.bitLength() + 6, rand).mod(totalWeight);

			// execute the first branch whose cumulated weight reaches the random value
			BigInteger executedWeight = BigInteger.ZERO;
			// The branches split the range [0, total - 1] by cumulative weight, tested with <.
			// With weights 2 and 3, values 0..1 pick the first branch and 2..4 pick the second.
			for (int i = 0; i < rhValues.size(); i++) {
				// Zero-weight branches are never chosen. Example: weights 0, 2, 3 and random value
				// 1 pick the second branch.
				if (weights[i].signum() != 0) {
					RandcaseItemStatement branch = (RandcaseItemStatement) rhValues.get(i);
					executedWeight = executedWeight.add(weights[i]);
					if (randomValue.compareTo(executedWeight) < 0) {
						ELParamValueScope evaluate = ELUtils.evaluate(branch, hidEvaluator, bvContext, guardian);
						return evaluate;
					}
				}
			}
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
			// A failed weight is logged and counts as 0, which removes that branch from selection.
			ELParamValueScope evaluate = ELUtils.evaluate(lhValue, hidEvaluator, bvContext, guardian);

			if (ELUtils.isUnsuccessfulEval(evaluate)) {
				guardian.logError("Fail to evaluate randcase item weight.");
				return BigInteger.ZERO;
			} else {
				IELParamValue value = XUtils.getValue(evaluate);
				return value.getDVTNumber().bigIntegerValue();
			}
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator hidEvaluator, BitVectorContext bvContext,
				IHidEvaluationGuardian guardian) {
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
			// LH is the case expression. A variadic statement is flattened into items and must not
			// be empty, and each item must be a CaseItemStatement; otherwise
			// IllegalArgumentException is thrown.
			super(blockNamedElement, IHidOperatorConstants.OperatorType.CASE_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR, "case_statement", //$NON-NLS-1$
					startOffset, startVirtualOffset, startLine, isCaseSensitive);
			this.caseBlockQualifier = caseBlockQualifier;
			this.addLHValue(condition, false);

			if (HidUtils.isOperator(statement) && ((HidOperator) statement)
					.getOperatorKind() == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) {
				IHidObject caseItem;
				ListContainer<IHidObject> items = ((HidOperator) statement).getRHValues();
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

		/**
		 * Unwraps a comma-separated item condition into one case item per value, all sharing the
		 * same statement and added from the last RH value to the first. Items without commas are
		 * added unchanged.
		 */
		private void internalAddSingleCaseItem(IHidObject statement) {
			if (!(statement instanceof CaseItemStatement)) {
				throw new IllegalArgumentException("Invalid case item statement");
			}
			CaseItemStatement itemStatement = (CaseItemStatement) statement;
			// we're going to unwrap the case-items that are comma separated
			IHidObject itemCondition = itemStatement.getLHValue();
			if (HidUtils.isOperator(itemCondition) && ((IHidOperator) itemCondition).isComma()) {
				// these items are to be un-wrapped into separate case items
				IHidObject commonStatement = itemStatement.getFirstRHValue();
				HidOperatorOccurrence occurrence = itemStatement.getOccurrence();

				ListContainer<IHidObject> rhValues = ((HidOperator) itemCondition).getRHValues();
				IHidObject newItemCondition;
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
			// For VLOG blocks it builds a flexible context widened by the sizes of the case
			// expression and every item, skipping others items. It falls back to the enclosing
			// scope's context when a size cannot be found, and returns null when an item is not a
			// case item. Other languages always use the enclosing scope's context.
			BitVectorContext bvContext;

			IHidObject caseCondition = getLHValue();
			if (caseCondition == null) {
				return null;
			}
			ListContainer<IHidObject> items = getRHValues();
			if (items == null || items.isEmpty()) {
				return null;
			}

			boolean isVLOG = blockNamedElement != null && blockNamedElement.getLanguageKind() == LanguageKind.VLOG;
			if (isVLOG) {
				// create bv context
				IELParamValue caseSize = XUtils
						.getValue(ELUtils.evaluateForSize(caseCondition, hidEvaluator, blockNamedElement, guardian));
				if (ELUtils.isUnsuccessfulEval(caseSize) || !(caseSize.getDVTNumber() instanceof VlogBitVector)) {
					// no common size of real detectable
					bvContext = BitVectorContext.of((IRfNamedElement) blockNamedElement.getEnclosingScope(), false);
				} else {
					// transform the bv context
					bvContext = BitVectorContext.flexibleDefault(0, false, null);
					bvContext.transform(caseSize);
					// for each item of a case, we evaluate its size, and
					// transform the context
					for (IHidObject item : items) {
						if (!(item instanceof CaseItemStatement)) {
							return null;
						}
						IHidObject itemCondition = ((CaseItemStatement) item).getCondition();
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

			BitVectorContext context = getTestContext(hidEvaluator, guardian);
			if (context == null) {
				return ELParamValueScope.UNDEFINED_VALUE;
			}

			// there is no scope for case statement
			XCaseEvalScope xEvalScope;
			xEvalScope = new XCaseEvalScope(blockNamedElement, this, hidEvaluator, context, guardian, getCondition(),
					getItems(), caseBlockQualifier, isVLOG);
			guardian.startEvalScope(xEvalScope);

			// we won't be using the provided bv context

			return xEvalScope.execute(guardian.getActiveThread());

		}
	}

  /**
   * Declaration operator that exposes the declared field and its name.
   */
  public static interface IDeclarationStatement extends IHidOperator {
    String getFieldName();

    IRfFieldElement getField();
  }

  /**
   * Declares a local variable. In the interpreter it clears the stored value of the name; during
   * elaboration it seeds the name with the type's default value.
   */
  public static class DeclarationStatement extends HidOperator implements IDeclarationStatement {

    private static final long serialVersionUID = 2l;

    private IRfFieldElement field;
    private int virtualOffset;

    private DeclarationStatement(IRfFieldElement field) {
      super(IHidOperatorConstants.OperatorType.DECLARATION_STATEMENT.id,
              IHidOperatorConstants.OperatorKind.UNARY_OPERATOR,
              "declaration", field.getDeclaration().getStartOffset(), -1, -1, -1, 0L);
      this.field = field;
      addLHValue(HidUtils.makeStandInHid(field.getName(), field, HidOccurrence.DUMMY_OCCURRENCE, 0l), false);
      IRfDefElement declaration = field.getDeclaration();
      this.virtualOffset = declaration != null ? declaration.getStartVirtualOffset() : (-1);
    }

    @SuppressWarnings("unused")
    @Override
    public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext rhContext, IHidEvaluationGuardian guardian) {
      guardian.checkBuildCanceled();
      String name = field.getName();
      if (guardian.isInterpreter()) {
        IRfScopeElement enclosingScope = field.getEnclosingScope();
        if (!(enclosingScope instanceof IRfActionBlockElement)) {
          return ELParamValueScope.IMPLICIT_RESULT;
        }
        /*
         * Get top value holder as we need it to erase value if it exists.
         */
        XValueHolderFactory contextFactory = guardian.getFactory();
        IHidEvaluator nextValue = evaluator;
        while (nextValue instanceof XValueHolder) {
          XValueHolder valueHolder = (XValueHolder) nextValue;
          if (contextFactory.hasMember(valueHolder.getNamedElement(), name)) {
            if (evaluator.getValueDirectly(name) != null) {
              // wipe stored value
              ((XValueHolder) evaluator).getValues().getEntries().remove(name);
            }
            // no effect on the tree
            return ELParamValueScope.IMPLICIT_RESULT;
          }
          nextValue = valueHolder.getEnclosingValue();
        }
        // no effect on the tree
        return ELParamValueScope.IMPLICIT_RESULT;
      }
      if (!(evaluator instanceof ELParamValuesHidEvaluator)) {
        return ELParamValueScope.IMPLICIT_RESULT;
      }
      ELParamValues rawMap = evaluator.getLastValueContainer();
      if (rawMap.containsKey(name)) {
        return ELParamValueScope.IMPLICIT_RESULT;
      }
      BitVectorContext dataTypeBitVectorContext = field.getDataTypeBitVectorContext(evaluator, false, null, evaluator.getManager());
      IELParamValue defaultValue = ELParamValues.ParamValueNumber.IMPLICIT_RESULT;
      if (dataTypeBitVectorContext != null) {
        DVTNumber contextNumber = dataTypeBitVectorContext.getContextNumber();
        if (DVTNumber.isUndefined(contextNumber)) {
          return ELParamValueScope.IMPLICIT_RESULT;
        }
        defaultValue = ELParamValues.ParamValueNumber.of(contextNumber.getDefaultValue(false));
      }
      rawMap.putDirectly(name, defaultValue);
      return ELParamValueScope.IMPLICIT_RESULT;
    }

    @Override
    public LanguageKind getLanguageKind() {
      return LanguageKind.VLOG;
    }

    @Override
    public IRfFieldElement getField() {
      return field;
    }

    @Override
    public String getFieldName() {
      return field.getName();
    }

    @Override
    public int getVirtualOffset() {
      return virtualOffset;
    }

    @Override
    public int getUsageIndex() {
      return field.getDeclarationIndex();
    }

  }

  /**
   * Assignment with an event control. Both sides are evaluated now; a two-statement sequence then
   * waits on the event control and writes the captured value. In the interpreter, non-blocking
   * forms run the sequence on a new thread.
   */
  public static class EventControlledAssignment extends HidOperator {

    private static final long serialVersionUID = 2l;

    HidOperatorOccurrence occurrence;
    private final boolean isCaseSensitive;
    /**
     * Keeps a transformed edge control if it applies
     */
    private IHidObject cachedEventControl;

    /**
     * The cache below starts empty and is filled the first time an implicit sensitivity list is
     * transformed.
     */
    private EventControlledAssignment(HidOperator eventControl, HidOperatorOccurrence occurrence, boolean isCaseSensitive) {
      super(IHidOperatorConstants.OperatorType.EVENT_CONTROLLED_ASSIGNMENT_STATEMENT.id,
              IHidOperatorConstants.OperatorKind.UNARY_OPERATOR,
              "event_cntrl_assign", occurrence.getOffset(), occurrence.getLine(), occurrence.getOpenBoundary(),
              occurrence.getCloseBoundary(), occurrence.getQualifiers());
      addLHValue(eventControl, false);
      this.isCaseSensitive = isCaseSensitive;
      this.occurrence = occurrence;
    }

    @Override
    public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext rhContext, IHidEvaluationGuardian guardian) {
      guardian.checkBuildCanceled();

      HidOperator original = (HidOperator) getLHValue();
      IHidObject eventControlOp = cachedEventControl == null ? original.getLHValue() : cachedEventControl;
      if (eventControlOp == null) {
        // exception for markup
        throw new UnknownHidObjectEvaluationException(original);
      }
      ListContainer<IHidObject> assignSides = original.getRHValues();
      if ((assignSides == null) || (assignSides.size() != 2)) {
        // exception for markup
        throw new UnknownHidObjectEvaluationException(original);
      }

      ArrayListContainer<IHidObject> statements = new ArrayListContainer<>(2);

      // Slot 0 is reserved for the wait statement, which is built last because the edge-control
      // transform needs the assign statement.
      statements.add(null);

      IHidObject assignLHSide = assignSides.get(0);
      IHidObject assignRHSide = assignSides.get(1);
      IRfNamedElement origin = rhContext == null ? null : rhContext.getOrigin();
      BitVectorContext noContext = rhContext == null ? BitVectorContext.of(origin, false) : rhContext;

      ELParamValueScope leftValueScope;

      // evaluate LHS
      boolean prevLHS = guardian.setLHS(true);
      try {
        leftValueScope = evaluateAsLHValue(assignLHSide, evaluator, noContext, guardian);
        if (ELUtils.isUnsuccessfulEval(leftValueScope)) {
          return ELParamValueScope.UNDEFINED_VALUE;
        }
      } finally {
        guardian.setLHS(prevLHS);
      }

      XValueHolderFactory factory = guardian.getFactory();
      // evaluate RHS
      rhContext = XValueHolderFactory.getRightOpContext(XUtils.getValue(leftValueScope), assignRHSide, origin, factory);
      IELParamValue rightValue;
      rightValue = XUtils.getValue(evaluateOperand(assignRHSide, evaluator, rhContext, guardian));
      if (ELUtils.isUnsuccessfulEval(rightValue)) {
        return ELParamValueScope.UNDEFINED_VALUE;
      }
      HidOperator assignStatement = XUtils.createOperator(IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id,
              IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
              "[assign]", occurrence, 0,
              new HidEvalCenter$EventControlledAssignment$1(this, assignLHSide, assignRHSide, leftValueScope, rightValue,
                  original));
      assignStatement.addQualifier(HidQualifierCache.IS_BLOCKING_ASSIGN_QUALIFIER);
      statements.add(assignStatement);

      // An implicit sensitivity list is converted into an explicit edge control once and cached
      // for later evaluations.
      if (XUtils.isSensitiveAll(eventControlOp)) {
        // an implicit sensitivity list is transformed into an explicit edge control
        HidOperator edgeOperator = factory.transformEdgeControl(original, assignStatement, evaluator, guardian);
        cachedEventControl = edgeOperator.getLHValue();
        eventControlOp = cachedEventControl;
      }

      // check for repeat
      IHidObject repeatCountOp = null;
      // A repeat form supplies a count from its LH and the real event control from its first RH.
      if (HidUtils.isOperator(eventControlOp)) {
        if (((HidOperator) eventControlOp).isRepeat()) {
          repeatCountOp = ((HidOperator) eventControlOp).getLHValue();
          eventControlOp = ((HidOperator) eventControlOp).getRHValues().get(0);
        }
      }

      // re-create the event control statement
      HidOperator statement = original.shallowCopy();
      // The copy keeps the original's qualifiers and type but waits only on the event control,
      // with no assign sides.
      statement.setLHValue(eventControlOp);
      statement.setRHValues(null);

      // A repeat count wraps the wait in a RepeatLoopStatement, so the event must occur that many
      // times before the assignment.
      if (repeatCountOp != null) {
        statement = new RepeatLoopStatement(null, occurrence.getOffset(), occurrence.getVirtualOffset(), occurrence.getLine(),
                repeatCountOp, statement, isCaseSensitive);
      }

      statements.set(0, statement);

      // Non-blocking assignments in the interpreter return immediately while the wait and
      // assignment continue on a new thread; every other case runs the sequence inline.
      if (evaluator.isInterpreter() && isNBAssignment()) {
        // the event control and the assignment are executed in a new thread
        HidOperator statement1 = XUtils.createOperator(IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id,
                IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
                "[statements]", occurrence, 0, (op, eval, ctx, guard) -> {
                  XEvalScope threadScope = new XSeqBlockEvalScope(this, eval, null, guard, statements);
                  guard.startEvalScope(threadScope);
                  return threadScope.execute(guard.getActiveThread());
                });

        IHidEvaluationGuardian call = guardian;

        call.callbackNewThread(statement1, evaluator, EC_ASSIGN_PARSER_PATH);

        return ELParamValueScope.IMPLICIT_RESULT;
      } else {
        XEvalScope xEvalScope = new XSeqBlockEvalScope(this, evaluator, null, guardian, statements);
        guardian.startEvalScope(xEvalScope);
        return xEvalScope.execute(guardian.getActiveThread());
      }
    }

    @Override
    public boolean isNBAssignment() {
      HidOperator original = (HidOperator) getLHValue();
      return original.hasQualifier(HidQualifierCache.IS_CONTROLLED_NON_BLOCKING_ASSIGN_QUALIFIER);
    }

    /**
     * @see ro.evvono.dvt.model.reflection.semantic.extension.HidOperator#xGetAssignmentLHS()
     */
    @Override
    public IHidObject xGetAssignmentLHS() {
      HidOperator original = (HidOperator) getLHValue();
      ListContainer<IHidObject> assignSides = original.getRHValues();
      if ((assignSides == null) || (assignSides.size() != 2)) {
        return null;
      }
      return assignSides.get(0);
    }

    @Override
    public int getVirtualOffset() {
      return occurrence.getVirtualOffset();
    }

    @Override
    public int getUsageIndex() {
      HidOperator original = (HidOperator) getLHValue();
      return original.getUsageIndex();
    }

    @Override
    public LanguageKind getLanguageKind() {
      return LanguageKind.VLOG;
    }

  }

  /**
   * Event trigger with an event control. The event is evaluated now, and a new thread then waits
   * on the control and runs the trigger helper; evaluate always returns the implicit result at
   * once.
   */
  public static class EventControlledTriggerEvent extends HidOperator {

    private static final long serialVersionUID = 2l;

    HidOperatorOccurrence occurrence;

    private EventControlledTriggerEvent(HidOperator eventControl, HidOperatorOccurrence occurrence, boolean isCaseSensitive) {
      super(IHidOperatorConstants.OperatorType.EVENT_CONTROLLED_TRIGGER_EVENT.id,
              IHidOperatorConstants.OperatorKind.UNARY_OPERATOR,
              "event_cntrl_trigger_event", occurrence.getOffset(), occurrence.getLine(), occurrence.getOpenBoundary(),
              occurrence.getCloseBoundary(), occurrence.getQualifiers());
      addLHValue(eventControl, false);
      this.occurrence = occurrence;
    }

    @SuppressWarnings("unused")
    @Override
    public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext rhContext, IHidEvaluationGuardian guardian) {
      guardian.checkBuildCanceled();
      // Requires an event control and exactly one trigger side; any other shape throws.
      HidOperator original = (HidOperator) getLHValue();
      IHidObject eventControlOp = original.getLHValue();
      if (eventControlOp == null) {
        // exception for markup
        throw new UnknownHidObjectEvaluationException(original);
      }
      ListContainer<IHidObject> triggerSides = original.getRHValues();
      if ((triggerSides == null) || (triggerSides.size() != 1)) {
        // exception for markup
        throw new UnknownHidObjectEvaluationException(original);
      }

      IHidObject triggerSide = triggerSides.get(0);
      ELParamValueScope value = evaluateOperand(triggerSide, evaluator, null, guardian);
      if (ELUtils.isUnsuccessfulEval(value)) {
        return ELParamValueScope.UNDEFINED_VALUE;
      }

      ArrayListContainer<IHidObject> statements = new ArrayListContainer<>(2);

      // The copy waits only on the event control, with no trigger side.
      HidOperator statement = original.shallowCopy();
      statement.lhValue = eventControlOp;
      statement.rhValues = null;

      statements.add(statement);

      HidOperator statement1 = XUtils.createOperator(IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id,
              IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
              "[statements]", occurrence, 0, new HidEvalCenter$EventControlledTriggerEvent$1(this, value, triggerSide, original));

      statements.add(statement1);

      // The new thread runs both statements in one sequential scope on its own evaluator.
      HidOperator statement2 = XUtils.createOperator(IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id,
              IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
              "[statements]", occurrence, 0, (op, eval, context, guard) -> {
                XEvalScope threadScope = new XSeqBlockEvalScope(this, eval, null, guard, statements);
                guard.startEvalScope(threadScope);
                return threadScope.execute(guard.getActiveThread());
              });

      IHidEvaluationGuardian call = guardian;

      call.callbackNewThread(statement2, evaluator, EC_ASSIGN_PARSER_PATH);

      return ELParamValueScope.IMPLICIT_RESULT;
    }

    @Override
    public int getVirtualOffset() {
      return occurrence.getVirtualOffset();
    }

    @Override
    public int getUsageIndex() {
      HidOperator original = (HidOperator) getLHValue();
      return original.getUsageIndex();
    }

    @Override
    public LanguageKind getLanguageKind() {
      return LanguageKind.VLOG;
    }

  }

  /**
   * Wraps an assign operator so that, in the interpreter, its update is queued in a given
   * simulation region instead of running at once.
   */
  public static class RegionNonBlockingAssign extends HidOperator {

    private static final long serialVersionUID = 1L;

    private XSimRegion.XRegionKind regionKind;

    /**
     * Copies type, kind, text, offset, line and qualifiers from the assign operator, which becomes
     * the single LH operand.
     */
    protected RegionNonBlockingAssign(XSimRegion.XRegionKind regionKind, HidOperator assignOperator) {
      super(assignOperator.getOperatorType(), assignOperator.getOperatorKind(), assignOperator.getOperatorText(),
              assignOperator.getOffset(), assignOperator.getLine(), -1, -1,
              assignOperator.getQualifiers());
      this.regionKind = regionKind;
      addLHValue(assignOperator, false);
    }

    @Override
    public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext rhContext, IHidEvaluationGuardian guardian) {
      if (evaluator.isInterpreter()) {
        XValueHolderFactory factory = guardian.getFactory();
        ParserPath parserPath = factory.getCurrentParserPath();
        XInstValueHolder.XEvalOverrideHidOperator newAssignHid = new XInstValueHolder.XEvalOverrideHidOperator(
                (XValueHolder) evaluator, getAssignOperator(), parserPath);
        XSimUpdateEvent updateEvent = new XSimUpdateEvent(newAssignHid, guardian);
        factory.addEvent(regionKind, updateEvent);
        return ELParamValueScope.IMPLICIT_RESULT;
      }
      return getLHValue().evaluate(evaluator, rhContext, guardian);
    }

    public HidOperator getAssignOperator() {
      return (HidOperator) getLHValue();
    }

    /**
     * @see ro.evvono.dvt.model.reflection.semantic.extension.HidOperator#getUsageIndex()
     */
    @Override
    public int getUsageIndex() {
      HidOperator assign = getAssignOperator();
      return assign != null ? assign.getUsageIndex() : super.getUsageIndex();
    }

    /**
     * @see ro.evvono.dvt.model.reflection.semantic.extension.HidOperator#xGetAssignmentLHS()
     */
    @Override
    public IHidObject xGetAssignmentLHS() {
      HidOperator assign = getAssignOperator();
      return assign != null ? assign.getLHValue() : null;
    }

    @Override
    public LanguageKind getLanguageKind() {
      return getAssignOperator().getLanguageKind();
    }

    @Override
    public String toString() {
      return DVTStringUtil.appendString("#", regionKind.name(), " ", getAssignOperator().toString());
    }
  }

  public HidOperator createRegionNonBlockingAssign(XSimRegion.XRegionKind regionKind, HidOperator assignOperator) {
    return new RegionNonBlockingAssign(regionKind, assignOperator);
  }

  /**
   * Statements that can replace their running code. The default method rebuilds statements from
   * the named element and copies them into the original operator.
   */
  public static interface IHotSwapElement {

    public default ListContainer<IHidObject> hotSwapHids(
            IRfNamedElement namedElement, HidOperator originalStatement,
            IHidEvaluationGuardian guardian, IHidEvaluator evaluator, XEvalScope xEvalScope) {

      IHidOperator hidObject = HidEvalConverter.INSTANCE.convertElement(namedElement, guardian.copy(), evaluator, null);
      if (hidObject == null) {
        return null;
      }
      List<IHidObject> statements;
      if (hidObject instanceof SeqBlockStatement) {
        statements = OptimizedUtils.asList(hidObject.getRHValues(), false);
      } else {
        statements = Collections.singletonList(hidObject);
      }
      if ((statements == null) || statements.isEmpty()) {
        return null;
      }
      // static declarations with initial values are skipped when interpreting
      ListContainer<IHidObject> executeStatements = new ArrayListContainer<>(statements.size());
      for (int i = 0; i < statements.size(); ++i) {
        IHidObject statement = statements.get(i);
        if (statement != null) {
          if ((statement instanceof IInitialValueDeclarationStatement) &&
                  (evaluator.isInterpreter() && ((IInitialValueDeclarationStatement) statement).getField().xIsStaticMember())) {
            continue;
          }
          ((ArrayListContainer<IHidObject>) executeStatements).add(statement);
        }
      }

      if (xEvalScope instanceof XFrameBlockEvalScope
              || (namedElement instanceof IRfActionBlockElement) && ((IRfActionBlockElement) namedElement).isAlways()) {
        originalStatement.lhValue = HidOperator.SEQ_BLOCK_IMPLICIT;
        originalStatement.rhValues = null;
        originalStatement.rhValues = executeStatements;
        return executeStatements;
      }

      if (namedElement instanceof IRfActionBlockElement) {
        IRfScopeElement enclosing = namedElement.getEnclosingScope();
        if (enclosing instanceof IRfActionBlockElement && ((IRfActionBlockElement) enclosing).isForEach()) {
          originalStatement.rhValues = null;
          originalStatement.rhValues = executeStatements;
          return executeStatements;
        }
      }

      // The original keeps its identity while its operands are replaced, so scopes that reference
      // it see the new code.
      for (IHidObject hid : executeStatements) {
        if (!(hid instanceof HidOperator)) {
          continue;
        }
        HidOperator statement = (HidOperator) hid;
        ListContainer<IHidObject> newRhValues = null;
        IHidObject newLhValue = null;
        newRhValues = statement.rhValues;
        newLhValue = statement.lhValue;
        originalStatement.rhValues = null;
        if (newRhValues != null) {
          for (IHidObject newRhValue : newRhValues) {
            originalStatement.addRHValue(newRhValue, false);
          }
        }

        originalStatement.lhValue = null;
        if (newLhValue != null) {
          originalStatement.addLHValue(newLhValue, false);
        }

        // For loops also hold step and condition outside their operands, so those fields are
        // copied too.
        if (hid instanceof HidEvalCenter.ForLoopStatement && originalStatement instanceof HidEvalCenter.ForLoopStatement) {
          ((ForLoopStatement) originalStatement).stepHidObject = ((ForLoopStatement) hid).stepHidObject;
          ((ForLoopStatement) originalStatement).condition = ((ForLoopStatement) hid).condition;
        }
      }
      return executeStatements;
    }

    public void hotSwap(IHidEvaluationGuardian guardian, IHidEvaluator evaluator, XEvalScope xEvalScope,
            BitVectorContext forContext);

    /**
     * The parser path of the named element's declaration, or null when either is missing.
     */
    public default ParserPath getParserPath() {
      IRfNamedElement namedElement = getNamedElement();
      return (namedElement != null && namedElement.getDeclaration() != null) ? namedElement.getDeclaration().getParserPath() : null;
    }

    public IRfNamedElement getNamedElement();
  }
}
