package ro.evvono.dvt.model.reflection.semantic.extension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XCGroupValueHolder;
import ro.evvono.dvt.interpreter.XCPointValueHolder;
import ro.evvono.dvt.interpreter.XMethodBlockEvalScope;
import ro.evvono.dvt.interpreter.XMethodValueHolder;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.VlogBitVector;

public enum HidEvalCenter {

    INSTANCE;

    /**
     * Interface definition for declaration entity, with initial value
     */
    public interface IInitialValueDeclarationStatement extends IDeclarationStatement {
        IInitialValueDeclarationStatement createOutputCopy();
    }

    public static class MethodCallStatement extends HidOperator implements IHotSwapElement {

        private MethodCall methodCall;
        private IHidObject hidObject;
        private IHidEvaluator argumentsEvaluator;
        private ELParamValues onlyArgumentValues;

        private IHidEvaluator currentEvaluator;
        private IHidEvaluator methodValueHolder;
        private IRfMethodElement methodElement;
        private Map<String, ArgumentInfo> specifiedArgumentValues;

        private final ELParamValueScope evaluateRunMode(IHidEvaluator evaluator, BitVectorContext returnTypeContext, IHidEvaluationGuardian guardian) {

            guardian.checkBuildCanceled();

            ELManager manager = getManager();
            String methodName = methodCall.getMethodName();

            if (!(methodCall.method instanceof IRfMethodElement)) {
                throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
            }
            methodElement = (IRfMethodElement) methodCall.method;
            currentEvaluator = evaluator;

            // Array methods with no interpreted body take a shortcut that acts on the array holder
            // directly. A null result means the method is not one of them and normal dispatch goes
            // on.
            if (evaluator instanceof XArrayValueHolder &&
                    guardian.isLinterStaticAnalysisMode() == false) {
                ELParamValueScope result = fastEvalArrayNoArgsMethods(guardian, methodName);
                if (result != null) {
                    return result;
                }

            }

            methodValueHolder = methodCall.methodValueHolder;
            // The resolved method holder is cached on the shared MethodCall, so later calls reuse
            // it. String receivers are never resolved this way and keep a null holder unless the
            // call already carries one.
            if (methodValueHolder == null && ((IELParamValue) evaluator).isString() == false) {
                Hid hid = XUtils.getParentHid(hidObject);
                methodValueHolder = XUtils.getMethodValue(hid, currentEvaluator, guardian);
                methodCall.methodValueHolder = methodValueHolder;
            }

            // An XValueHolder here means the method is bound to a runtime object, so the target
            // method and receiver may differ from the static ones. This must run before the
            // arguments are computed, because that step reads methodElement.
            if (methodValueHolder instanceof XValueHolder) {
                // we have polymorphism. The method element has to change. Also the current evaluator has to change
                handlePolymorphism();
            }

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

            // For a method reached through a ranged access on an array, the range value is stored
            // on the method holder under "__rov__" so that the method execution can read it.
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
            // The assignment inside the condition only binds the cast holder; it always equals
            // methodValueHolder, so the test is just the instanceof check. A null result falls
            // through to the predefined and body-execution paths.
            if (methodValueHolder instanceof XMethodValueHolder &&
                    (methodValue = (XMethodValueHolder) methodValueHolder) == methodValueHolder) { // we have an executable method value holder
                IELParamValue result = methodValue.execute(this, argumentsEvaluator, specifiedArgumentValues);
                if (result != null) {
                    return xPostMethodExecute(result, returnTypeContext, guardian);
                }
            }

            if (methodElement.isPredefined() || evaluator instanceof XCGroupValueHolder || evaluator instanceof XCPointValueHolder) {
                IELParamValue result = guardian.executeMethodCall(hidObject, methodElement, evaluator,
                        methodValueHolder, argumentsEvaluator, specifiedArgumentValues);
                if (result != null) {
                    return xPostMethodExecute(result, returnTypeContext, guardian);
                }
            }

            // Reaching this point without a holder means no execution path applied, so the call
            // yields UNDEFINED_VALUE after logging an error.
            if (methodValueHolder == null) {
                guardian.logError("Fail to evaluate '" + this + "' function call");
                return ELParamValueScope.UNDEFINED_VALUE;
            }

            IHidOperator methodBody = manager.computeIfAbsentResolvedMethodBody(methodElement, guardian, methodValueHolder);
            BitVectorContext noContext = BitVectorContext.of(returnTypeContext != null ? returnTypeContext.getOrigin() : methodElement, false);

            XMethodBlockEvalScope xEvalScope = new XMethodBlockEvalScope(this,
                    methodValueHolder, noContext, returnTypeContext, guardian.copy(methodElement), null);
            guardian.startEvalScope(xEvalScope);

            boolean disableEndEvalScope = false;
            // Assertion evaluation is turned off for the whole call and restored in finally, so it
            // is back to its previous setting on every return and on exceptions.
            boolean prevEvalAssert = guardian.setEvalAssert(false);
            try {
                int startStatementIndex = 0; // where to start execution

                ListContainer<IHidObject> methodBodyStatements = methodBody instanceof SeqBlockStatement &&
                        (SeqBlockStatement) methodBody == (SeqBlockStatement) methodBody ? methodBody.getRHValues() :
                        methodBody != null ? methodBody : ListContainer.emptyContainer();
                // A constructor body may start with statements handled by constructorCall;
                // execution resumes at the index it returns.
                if (methodElement.isConstructor()) {
                    startStatementIndex = constructorCall(guardian, methodBodyStatements, noContext, startStatementIndex);
                }

                // A null statement list or one with nothing left to run still goes through
                // xPostMethodExecute with a null result, so the caller gets a post-processed empty
                // return.
                if (methodBodyStatements == null) {
                    return xPostMethodExecute(null, returnTypeContext, guardian);
                }

                ArrayListContainer<IHidObject> executeStatements = computeExecuteStatements(isInterpreter, methodBodyStatements, startStatementIndex);
                if (executeStatements.isEmpty()) {
                    return xPostMethodExecute(null, returnTypeContext, guardian);
                }

                // From here xEvalScope.execute removes the scope itself, so the finally block must
                // not end it a second time; every earlier return leaves this false and the scope
                // is ended in finally.
                disableEndEvalScope = true; // will disable because this will be removed during xEvalScope.execute
                xEvalScope.setStatements(executeStatements);
                return xEvalScope.execute(guardian.getActiveThread());
            } finally {
                guardian.setEvalAssert(prevEvalAssert);
                if (disableEndEvalScope == false) { // the normal use case
                    guardian.endEvalScope(xEvalScope);
                }
            }
        }


        /**
         * Replaces methodElement with the element of the runtime method holder when it is a
         * method. For constructors the receiver becomes the enclosing value of the holder, if
         * there is one. This assumes a constructor holder is an XMethodValueHolder.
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
         * Handles exists, push_back, push_front, pop_back and pop_front directly on the array and
         * returns null for any other name. These calls expect the raw argument map to hold at
         * least one entry, whose first entry is the argument.
         */
        private ELParamValueScope fastEvalArrayNoArgsMethods(IHidEvaluationGuardian guardian, String methodName) {
            // some methods on array can be fast tracked
            boolean isExists = "exists".equals(methodName);
            XArrayValueHolder localEvaluator = (XArrayValueHolder) currentEvaluator;
            if (isExists) {
                Set<Map.Entry<IRfFieldElement, IHidObject>> argumentEntries = methodCall.argumentValuesMapRaw.entrySet();
                Map.Entry<IRfFieldElement, IHidObject> argument = argumentEntries.iterator().next();
                // On an empty array, exists is 0 without evaluating the key when the key is an
                // identifier. Any other key is still evaluated so that its side effects happen
                // before the 0 result.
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

            // push with a null item argument does not take this path and falls through to normal
            // dispatch.
            boolean isPushBack = "push_back".equals(methodName) &&
                    XUtils.isNullArgument("item", methodCall.argumentValuesMapRaw) == false;
            boolean isPushFront = "push_front".equals(methodName) &&
                    XUtils.isNullArgument("item", methodCall.argumentValuesMapRaw) == false;

            if (isPushBack == false && isPushFront == false) {
                boolean isPopBack = "pop_back".equals(methodName);
                if (isPopBack) {
                    IELParamValue popValue = localEvaluator.pop_back();
                    // Waiting threads are notified after every change to the queue so that waits
                    // on its contents can wake.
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

            BitVectorContext argContext = localEvaluator.getItemElementContext();
            IHidObject argHidObject = argument.getValue();
            // The element context decides how the pushed value is typed. It is recomputed when it
            // is missing, when the argument is an assignment pattern or aggregate, or when the
            // argument is an empty queue pushed onto a dynamic or queue array. Otherwise the
            // cached context is reused.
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
            // Without the copy, a by-value argument would share its holder with the caller, and
            // later writes to either would show in the other.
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

            localEvaluator.notifyWaitingThreads(this, currentEvaluator);

            return ELParamValueScope.IMPLICIT_RESULT;
        }

        @Override
        public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext returnTypeContext, IHidEvaluationGuardian guardian) {
            // Only interpreter evaluation during a simulator run, outside linter static analysis,
            // executes method bodies; every other case goes to evaluateNonRunMode.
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
         * Builds the flat statement list for a method body starting at startStatementIndex.
         * Argument declarations already covered by evaluated arguments are dropped, and so are
         * static members when interpreting. Output declarations are moved to the end, and inout
         * arguments get an extra output copy at the end, so output values are written after the
         * body runs.
         */
        protected ArrayListContainer<IHidObject> computeExecuteStatements(boolean isInterpreter, ListContainer<IHidObject> methodBodyStatements, int startStatementIndex) {
            // The capacity is only a starting size; unfolded blocks can add more statements than
            // this.
            ArrayListContainer<IHidObject> executeStatements = new ArrayListContainer<>(methodBodyStatements.size() - startStatementIndex);

            List<IHidObject> evaluateLastStatements = new ArrayList<>(); // the declarations of inout/output will be postponed after all statements
            for (int i = startStatementIndex; i < methodBodyStatements.size(); i++) {
                IHidObject statement = methodBodyStatements.get(i);
                if (statement == null) {
                    continue;
                }

                IHidObject declaredStatement = statement;
                IInitialValueDeclarationStatement initStatement;
                if (declaredStatement instanceof IInitialValueDeclarationStatement &&
                        (initStatement = (IInitialValueDeclarationStatement) declaredStatement) == declaredStatement) {
                    IRfFieldElement namedElement = initStatement.getField();
                    boolean isArgument = MethodCallUtils.isValidMethodArgument(namedElement);
                    // specifiedArgumentValues must be set before this call, since it is read here
                    // for every argument declaration.
                    if ((isArgument && specifiedArgumentValues.containsKey(initStatement.getFieldName())) ||
                            (isInterpreter && namedElement.xIsStaticMember() && isArgument == false)) {
                        // specified arguments were already computed, static members are skipped
                        continue;
                    }

                    if (isArgument && namedElement.isOutput()) {
                        evaluateLastStatements.add(initStatement); // postpone the declaration of output arguments
                        continue;
                    }

                    if (isArgument && namedElement.isInout()) {
                        evaluateLastStatements.add(initStatement.createOutputCopy()); // postpone the declaration of inout arguments
                    }
                }

                IHidObject blockStatement = statement;
                SeqBlockStatement seqStatement;
                // Nested blocks without local members are flattened into the list. Blocks that
                // declare locals stay whole so their scope is kept.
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

    }

}
