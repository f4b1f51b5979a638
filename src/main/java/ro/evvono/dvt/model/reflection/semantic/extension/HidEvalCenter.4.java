package ro.evvono.dvt.model.reflection.semantic.extension;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXSampledValueFactory;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XEvalScopeWithParserPath;
import ro.evvono.dvt.interpreter.XMailboxValueHolder;
import ro.evvono.dvt.interpreter.XMethodValueHolder;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;

public enum HidEvalCenter {
    INSTANCE;

    private static final BitVectorContext NO_CONTEXT;

    /** A declaration statement that carries an initial value. */
    public interface IInitialValueDeclarationStatement extends IDeclarationStatement {

        IInitialValueDeclarationStatement createOutputCopy();

    }

    public static class MethodCallStatement extends HidOperator implements IHotSwapElement {

        private MethodCall methodCall;
        private IHidObject hidObject;
        // evaluators that are associated with the call
        private IHidEvaluator argumentsEvaluator;
        // this map will be filled with the actual arguments of the method
        private ELParamValues onlyArgumentValues;
        /** The current evaluator in which this method is evaluated (e.g. the mailbox/interface/env) */
        private IHidEvaluator currentEvaluator;
        /** The value holder for the method call. Used to evaluate method-statements and the return statement. */
        private IHidEvaluator methodValueHolder;
        private IRfMethodElement methodElement;
        /**
         * Keyed by formal argument name, so a name seen a second time replaces the earlier entry.
         */
        private Map<String, ArgumentInfo> specifiedArgumentValues;
        /** Formal arguments marked with output direction */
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

            public ArgumentInfo(String formalArgName, IRfFieldElement formalArg, IHidObject argHidObject,
                    ELParamValueScope argValueScope) {
                this.formalArgName = formalArgName;
                this.formalArg = formalArg;
                this.argHidObject = argHidObject;
                this.argValueScope = argValueScope;
            }
        }

        /** Compute the arguments values */
        private void computeSpecifiedArgumentValues(IHidEvaluationGuardian guardian, boolean isInterpreter,
                String methodName, final ELManager manager) {
            // Each entry pairs a formal argument with its actual expression. A null actual is
            // skipped unless the callee is a system function or task, so ordinary calls never
            // record arguments that were not specified.
            for (final Map.Entry<IRfFieldElement, IHidObject> argValuePair : methodCall.argumentValuesMapRaw.entrySet()) {
                final IRfFieldElement formalArgument = argValuePair.getKey();
                final IHidObject argHidObject = argValuePair.getValue();
                if (argHidObject == null && !XUtils.isSystemFunctionOrTask(methodElement)) {
                    continue;
                }

                String formalArgName = formalArgument.getName();
                ArgumentInfo argumentInfo = new ArgumentInfo(formalArgName, formalArgument, argHidObject, null);
                specifiedArgumentValues.put(formalArgName, argumentInfo);

                boolean isListFuncWithIteratorArg = XArrayValueHolder.isListFuncWithIteratorArg(methodElement);
				// For list functions whose argument is an iterator, that argument gets no value
				// here. It is marked undefined and left out of the context, error and output
				// handling below.
				if (isListFuncWithIteratorArg && "iterator".equals(formalArgName)) {
					argumentInfo.argValueScope = ELParamValueScope.UNDEFINED_VALUE;
					continue;
				}

                BitVectorContext argContext;
                if (isInterpreter) {
                    XMethodValueHolder methodValue;
                    // The assignment in the condition only binds the cast holder. Once the
                    // instanceof check has passed, the comparison is always true.
                    if (this.methodValueHolder instanceof XMethodValueHolder &&
                            (methodValue = (XMethodValueHolder) this.methodValueHolder) == this.methodValueHolder) {
                        // Argument contexts come from the method holder only for non-VHDL methods
                        // that want a context. VHDL methods, and every evaluator that is not an
                        // XMethodValueHolder, use the formal's data type context instead.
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
				// A sampled value function such as those in SAMPLED_VALUE_FUNCTION_NAMES, called
				// with an event control argument, does not evaluate that argument. It receives
				// IMPLICIT_RESULT instead, and the undefined-number check below is skipped for it.
				boolean isSamplingEvent = argHidObject instanceof IHidOperator && (operator = (IHidOperator) argHidObject) == argHidObject
								&& operator.isVlogEventControl()
								&& IXSampledValueFactory.SAMPLED_VALUE_FUNCTION_NAMES.contains(methodName);

                argumentInfo.argContext = argContext;
				argumentInfo.argValueScope = isSamplingEvent ? ELParamValueScope.IMPLICIT_RESULT : ELUtils.evaluate(argHidObject, argumentsEvaluator,
																	argContext != null ? argContext : NO_CONTEXT,
																	guardian.copy());

                IELParamValue argValue = XUtils.getValue(argumentInfo.argValueScope);
                // The extra message names the method and the formal argument, so a failed argument
                // can be traced. Holders, null values and type parameters carry no number, so only
                // scalar values are checked for being undefined.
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
				
				// Outside the interpreter, in elaboration, every argument has to reduce to a
				// defined number. Anything else aborts the whole call evaluation with
				// UnknownHidObjectEvaluationException.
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
                if (isOutput || isInout) {
                    argumentInfo.isRefOrOutput = true;
                    // The list is created lazily and stays null when there are no out/inout
                    // formals. xPostMethodExecute and the result cache both rely on that null.
                    if (outputArguments == null) {
                        outputArguments = new ArrayList<ArgumentInfo>();
                    }
                    outputArguments.add(argumentInfo);
                }
                argumentInfo.isRef = argumentInfo.formalArg.isRef();
                argumentInfo.isOutputAndStatic = isOutput && argumentInfo.formalArg.xIsStaticMember();

                // Ref formals and formals without a context are also flagged isRefOrOutput, but
                // only output and inout formals are added to outputArguments for copy-back.
                argumentInfo.isRefOrOutput |= argumentInfo.isRef || argContext == null;

                // onlyArgumentValues later serves as the key for the cached method call result in
                // xPostMethodExecute.
                onlyArgumentValues.put(argumentInfo.formalArgName, argValue);
            }

            // The values are bound into the callee only after every argument has been evaluated,
            // so argument expressions never see the callee's partially bound formals.
            if (methodValueHolder == null) {
                return;
            }

            for (ArgumentInfo argumentInfo : specifiedArgumentValues.values()) {
                String formalArgName = argumentInfo.formalArgName;
                IELParamValue argValue = XUtils.getValue(argumentInfo.argValueScope);

				// Type parameters and ref formals are stored as they are, without initialisation
				// or conversion. A ref therefore shares the caller's value instead of taking a
				// copy.
				if (argValue instanceof ELParamValues.ParamValueType) {
					this.methodValueHolder.putValueDirectly(formalArgName, argValue); // no init
					
				} else if (argumentInfo.isRef) {
					this.methodValueHolder.putValueDirectly(formalArgName, argValue);
					
				} else {
					XMailboxValueHolder mailbox;
					if (this.currentEvaluator instanceof XMailboxValueHolder &&
							(mailbox = (XMailboxValueHolder) this.currentEvaluator) == this.currentEvaluator &&
							mailbox.xIsDynamicTypeMailbox()) {
						// A mailbox with a dynamic type keeps the value as it is, skipping the
						// typed update.
						this.methodValueHolder.putValueDirectly(formalArgName, argValue);

					} else if (argumentInfo.formalArg.isOutput() && argValue != null && !argumentInfo.formalArg.xIsStaticMember()) {
						// A non-static output formal starts from the default value of its type
						// rather than from the caller's value. A static output formal is not
						// written at all, so it keeps its previous value.
						this.methodValueHolder.updateValue(formalArgName, argumentInfo.formalArg, argValue.getDefaultValue(), true);
						
					} else if (!argumentInfo.isOutputAndStatic) {
						this.methodValueHolder.updateValue(formalArgName, argumentInfo.formalArg, argValue, true);
					}
				}
			}
        }

        /**
         * Returns the index of the first body statement still to run after the constructor
         * prologue. The prologue is the leading declarations plus an optional explicit super call.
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
					// An initial value declaration is skipped when a valid argument with the same
					// field name was specified, so the specified value is not overwritten by the
					// default.
					if (!specifiedArgumentValues.containsKey(initStatement.getFieldName()) || !MethodCallUtils.isValidMethodArgument(initStatement.getField())) {
						evaluateStatement(guardian, noContext, statement);
					}

                } else {
                    if (statement instanceof MethodCallPlaceholder && ((MethodCallPlaceholder) statement).isSuperCall()) {
                        startStatementIndex = i + 1;
                        hasExplicitSuperCall = true;
                        evaluateStatement(guardian, noContext, statement);
                    }
					
                    // The prologue stops at the first statement that is not a declaration. An
                    // explicit super call is accepted only in that position.
                    break;
                }
			}
			
			// Without an explicit super call, the parent's implicit super new call runs after the
			// declarations and before the local variables are initialised.
			if (!hasExplicitSuperCall) {
                IRfNamedElement parent = (IRfNamedElement) methodElement.getEnclosingScope();
				IHidObject superNewCall = parent.xGetImplicitSuperNewCall(getOccurrence(), guardian);
				if (superNewCall != null) {
                    ELUtils.evaluate(superNewCall, methodValueHolder, noContext, guardian);
				}
			}

            if (currentEvaluator instanceof XValueHolder) {
                ((XValueHolder) currentEvaluator).initLocalVariables(false);
            }

            return startStatementIndex;
        }

        private void markArgumentValuesOperators(IHidEvaluationGuardian guardian, final ELManager manager) {
            // Marking is enabled by the manager. Only the operator arguments directly listed on
            // the access are marked, with no recursion.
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
            // True only when the nearest block on the stack was entered from a call to get whose
            // enclosing scope is named uvm_config_db.
            if ("get".equals(rfFunction.getName()) && rfFunction.getEnclosingScope() != null && "uvm_config_db".equals(rfFunction.getEnclosingScope().getName())) {
                return true;
            }
            return false;
        }

        private void evaluateStatement(IHidEvaluationGuardian guardian, BitVectorContext noContext,
                IHidObject statement) {
            // Run mode evaluates without the start and end statement callbacks. Otherwise the
            // finally block makes sure the end callback fires even when evaluation throws.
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

            // User-defined system functions always yield IMPLICIT_RESULT, with no copy-back or
            // caching.
            if (methodElement.isUserDefinedSystemFunction()) {
                return ELParamValueScope.IMPLICIT_RESULT;
            }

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
                    // Without an explicit return value, a task yields IMPLICIT_RESULT. A function
                    // yields the value stored under its own name in the method holder.
                    returnResult = methodElement.isTask() ?
                            ELParamValues.ParamValueNumber.IMPLICIT_RESULT : methodValueHolder.getValueDirectly(methodName);
                }
            }

            if (ELUtils.isUnsuccessfulEval(returnResult)) {
                throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
            }

            // In elaboration a task has to yield IMPLICIT_RESULT, and a function must not.
            if (!isInterpreter) {
                if (methodElement.isTask()) {
                    if(returnResult != ELParamValues.ParamValueNumber.IMPLICIT_RESULT) {
                        throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
                    }
                } else if(returnResult == ELParamValues.ParamValueNumber.IMPLICIT_RESULT) {
                    throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
                }
            }

            boolean isVhdlMethod = ELUtils.isVHDL(methodCall.method);
            if ((isInterpreter || isVhdlMethod) && outputArguments != null && !outputArguments.isEmpty()) {
                for (ArgumentInfo argumentInfo : outputArguments) {
                    if (argumentInfo.formalArg instanceof DummyPort) {
                        continue;
                    }
                    // The actual argument is evaluated again as an assignment target so that it
                    // can be written. The previous LHS flag is restored even if evaluation throws.
                    boolean prevLHS = guardian.setLHS(true);
                    try {
                        // Copy-back uses a context without the formal's width limit, built only
                        // from the origin of the argument context, which may be null.
                        BitVectorContext noContext = BitVectorContext.of(argumentInfo.argContext == null ? null : argumentInfo.argContext.getOrigin(), false);
                        argumentInfo.argValueScope = ELUtils.evaluate(argumentInfo.argHidObject, argumentsEvaluator, noContext, guardian.copy());
                    } finally {
                        guardian.setLHS(prevLHS);
                    }
                    IELParamValue newArgValue = methodValueHolder.getValueDirectly(argumentInfo.formalArgName);
                    // do a right op transform for each out/inout copy back
                    if (isInterpreter && methodValueHolder instanceof XMethodValueHolder) {
                        IELParamValue actualArgValue = XUtils.getValue(argumentInfo.argValueScope);
                        IHidBuilders hidBuilders = argumentInfo.argHidObject.getHidBuilders();
                        Hid newArgHid = hidBuilders.buildHid(argumentInfo.formalArgName, argumentInfo.formalArg,
																HidOccurrence.DUMMY_OCCURRENCE, 0L);
						// The formal's value is converted to the shape of the actual argument
						// before it is written back.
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

            if (!isInterpreter && onlyArgumentValues != null) {
                // Results are cached only in elaboration. The callee must be a non-task function
                // with no out/inout formals that lives in a package or has been found to use no
                // parameter references, so the result depends on the arguments alone.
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

}
