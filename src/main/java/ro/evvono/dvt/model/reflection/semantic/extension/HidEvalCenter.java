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

public enum HidEvalCenter {

	INSTANCE;

	public static final ParserPath EC_ASSIGN_PARSER_PATH = new ParserPath("[event controlled assign]");
	private final static BitVectorContext NO_CONTEXT = BitVectorContext.of(null, false);

	public static class WaitOrderStatement extends HidOperator {

		private static final long serialVersionUID = 1L;

		protected IRfNamedElement namedElement;

		protected int virtualOffset;

		protected IHidObject ifProg;

		protected IHidObject elseProg;

		private int triggerIndex;

		private List<IHidOperator.XEventControl> eventControls;

		private boolean failed;

		private WaitOrderStatement(IRfNamedElement namedElement, IHidObject condition, IHidObject ifProg, IHidObject elseProg, int startOffset, int startVirtualOffset, int startLine) {
			super(IHidOperatorConstants.OperatorType.WAIT_ORDER_STATEMENT.id, IHidOperatorConstants.OperatorKind.TERNARY_OPERATOR, "wait_order_statement", startOffset, startLine, -1, -1, 0L);

			this.namedElement = namedElement;
			this.virtualOffset = startVirtualOffset;

			// The condition is stored as the left-hand value; internalEventControls reads the
			// event controls back from it, so it must already be set when that call runs.
			addLHValue(condition, false);

			this.ifProg = ifProg;
			this.elseProg = elseProg;

			// Computed once in the constructor, so the list returned by xEventControls does not
			// follow later changes to the condition operand.
			eventControls = internalEventControls();
		}

		@Override
		public List<IHidOperator.XEventControl> xEventControls(IHidEvaluationGuardian guardian) {
			return eventControls;
		}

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

			// Every control is watched for any value change (CHANGE) with no edge or qualifier; an
			// empty or missing list yields null rather than an empty list.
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

				// A failed evaluation is logged but its value is still added, so the result stays
				// aligned index for index with the event controls.
				if (ELUtils.isUnsuccessfulEval(value)) {
					guardian.logError("Fail to evaluate event control expression (id: 0040)");
				}

				result.add(new IHidOperator.XEventControlValue(hidObject, value, false, IHidOperator.XEventControlKind.CHANGE));
			}

			return result;
		}

		@Override
		public boolean xEventTriggered(List<IHidOperator.XEventControlValue> prevValues, List<IHidOperator.XEventControlValue> currValues, IHidEvaluationGuardian guardian) {
			// Both lists must be built from the same event controls in the same order and be at
			// least as long as prevValues, because values are paired by index.
			for (int i = 0; i < prevValues.size(); i++) {
				IHidOperator.XEventControlValue prevValue = prevValues.get(i);
				IHidOperator.XEventControlValue currValue = currValues.get(i);

				// The first control whose value changed wins; controls later in the list are not
				// examined once one differs.
				boolean equals = currValue.value.equals(prevValue.value);

				if (!equals) {
					// The matching index is kept on the operator so the check statements created
					// in evaluate can compare against it after the wait wakes up.
					triggerIndex = i;

					return true;
				}
			}

			return false;
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
			guardian.checkBuildCanceled();

			// Throws when internalEventControls returned null, which happens when the condition is
			// not an operator nested in an operator or the wait order operator has no right-hand
			// values.
			int size = eventControls.size();

			XThread activeThread = guardian.getActiveThread();

			// Each wait event control gets two statements: one that waits on it and one that
			// checks which control fired, so the block holds exactly size * 2 entries.
			IHidObject[] statements = new IHidObject[size * 2];

			XSeqBlockEvalScope xEvalScope = new XSeqBlockEvalScope(this, evaluator, null, guardian, statements);

			int statementIndex = 0;

			for (int i = 0; i < size; i++) {
				HidOperator statement = XUtils.createOperator(IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "[statements]", HidOperatorOccurrence.DUMMY_OCCURRENCE, 0L, (thisOperator, evaluator1, context1, guardian1) -> {
					if (guardian1.isLinterStaticAnalysisMode()) {
						return ELParamValueScope.IMPLICIT_RESULT;
					}

					// Once a check has run the else branch, every remaining wait is skipped so the
					// block runs to its end without waiting again.
					if (failed) {
						return ELParamValueScope.IMPLICIT_RESULT;
					}

					XEvalScope xEvalScope1 = new XEventControlEvalScope(this, evaluator1, null, guardian1);

					guardian1.startEvalScope(xEvalScope1);

					xEvalScope1.execute(activeThread);

					return ELParamValueScope.IMPLICIT_RESULT;
				});

				statements[statementIndex++] = statement;

				// Checks run in reverse order: for size 3, the first pair checks index 2 and the
				// last pair checks index 0, so index 0 is the final control.
				final int index = size - i - 1;

				statement = XUtils.createOperator(IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "[statements]", HidOperatorOccurrence.DUMMY_OCCURRENCE, 0L, (thisOperator, evaluator11, context11, guardian11) -> {
					if (guardian.isLinterStaticAnalysisMode()) {
						return ELParamValueScope.IMPLICIT_RESULT;
					}

					if (failed) {
						return ELParamValueScope.IMPLICIT_RESULT;
					}

					if (triggerIndex > index) { // step back to re-run an earlier wait event control
						// Each earlier control spans two statements, so stepping back
						// (triggerIndex - index) * 2 places returns the program counter to the
						// wait of the control that fired. For triggerIndex 2 and index 1, that is
						// two steps back.
						for (int j = 0; j < (triggerIndex - index) * 2; j++) {
							xEvalScope.decrementPc();
						}

						return ELParamValueScope.IMPLICIT_RESULT;
					}

					if (triggerIndex == index && index == 0 && ifProg != null) { // the last wait event control has triggered the wait order statement.
						return ifProg.evaluate(evaluator, context, guardian);
					}

					if (triggerIndex != index && elseProg != null) { // trigger has failed
						failed = true;

						return elseProg.evaluate(evaluator, context, guardian);
					}

					return ELParamValueScope.IMPLICIT_RESULT;
				});

				statements[statementIndex++] = statement;
			}

			guardian.startEvalScope(xEvalScope);

			xEvalScope.execute(activeThread);

			return ELParamValueScope.IMPLICIT_RESULT;
		}

		@Override
		public HidOperatorOccurrence getOccurrence() {
			if (namedElement != null) {
				// When a named element is present, its reparse info goes into the occurrence so
				// positions point at that element's source.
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

		private IHidEvaluator argumentsEvaluator;

		private boolean fromExpression;

		private ELParamValues onlyArgumentValues;

		/**
		 * Contains the evaluator for the class which defines or inherits the method.
		 */
		private IHidEvaluator currentEvaluator;

		private IHidEvaluator methodValueHolder;

		private IRfMethodElement methodElement;

		private Map<String, ArgumentInfo> specifiedArgumentValues;

		private List<ArgumentInfo> outputArguments;

		public static class ArgumentInfo {

			public IHidObject argHidObject;

			public ELParamValueScope argValueScope;

			public boolean isRefOrOutput;

			public String formalArgName;

			public IRfFieldElement formalArg;

			public boolean isRef;

			public boolean isOutputAndStatic;

			public BitVectorContext argContext;

			public ArgumentInfo(String formalArgName, IRfFieldElement formalArg, IHidObject argHidObject, ELParamValueScope argValueScope) {
				this.formalArgName = formalArgName;
				this.formalArg = formalArg;
				this.argHidObject = argHidObject;
				this.argValueScope = argValueScope;
			}

		}

		private MethodCallStatement(MethodCall methodCall, IHidObject hidObject, IHidEvaluator argumentsEvaluator, boolean fromExpression) {
			super(IHidOperatorConstants.OperatorType.METHOD_CALL_STATEMENT.id, IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "method_call", methodCall.getOccurrence().getOffset(), methodCall.getOccurrence().getLine(), -1, -1, 0L);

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

			// Neither evaluator supplied a manager, so evaluation cannot proceed; the method's HID
			// object is reported as the unknown object.
			if (manager == null) {
				throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
			}

			return manager;
		}

		@Override
		public void hotSwap(IHidEvaluationGuardian guardian, IHidEvaluator evaluator, XEvalScope xEvalScope, BitVectorContext returnTypeContext) {
			// currentEvaluator must be set before hotSwap runs; only interpreter evaluators and
			// parameter-value method evaluators are accepted.
			boolean isInterpreter = currentEvaluator.isInterpreter();

			if (!isInterpreter && !(currentEvaluator instanceof ELParamValuesHidMethodEvaluator)) {
				throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
			}

			methodElement = (IRfMethodElement) methodCall.method;

			String methodName = methodCall.getMethodName();

			// Insertion order keeps arguments in the order they were computed from the call's raw
			// argument map.
			specifiedArgumentValues = new LinkedHashMap<>();

			ELManager manager = getManager();

			if (methodCall.argumentValuesMapRaw != null) {
				computeSpecifiedArgumentValues(guardian, isInterpreter, methodName, manager);
			}

			// Checked after the arguments are evaluated, so argument side effects still happen
			// even when the call itself is skipped.
			if (guardian.shouldSkip(this)) {
				throw new SkippedHidObjectEvaluationException(this);
			}

			// Conversion receives a copy of the guardian, so state it changes does not leak into
			// the caller's guardian.
			IHidOperator methodBody = HidEvalConverter.INSTANCE.convertMethod(methodElement, guardian.copy(), methodValueHolder);

			ListContainer<IHidObject> methodBodyStatements = null;

			if (methodBody instanceof SeqBlockStatement) { // a block body contributes its statements one by one
				methodBodyStatements = methodBody.getRHValues();
			} else if (methodBody != null) {
				// A non-block body is itself used as the statement container.
				methodBodyStatements = methodBody;
			} else {
				methodBodyStatements = ListContainer.emptyContainer();
			}

			// The origin comes from the return-type context when one is given and otherwise from
			// the method element; false marks it as a non-context value.
			BitVectorContext noContext = BitVectorContext.of(returnTypeContext != null ? returnTypeContext.getOrigin() : methodElement, false);

			int startStatementIndex = 0;

			// A constructor may use leading body statements for its own setup; the returned index
			// lets those statements be left out of the swapped-in list.
			if (methodElement.isConstructor()) {
				startStatementIndex = constructorCall(guardian, methodBodyStatements, noContext, startStatementIndex);
			}

			if (methodBodyStatements != null) {
				// Only the statements from startStatementIndex onward replace the method scope's
				// statement list, and the scope passed in must be an XMethodBlockEvalScope.
				ArrayListContainer<IHidObject> executeStatements = computeExecuteStatements(isInterpreter, methodBodyStatements, startStatementIndex);

				((XMethodBlockEvalScope) xEvalScope).hotSwap(executeStatements);
			}
		}

	}
}
