package ro.evvono.dvt.model.reflection.semantic.extension;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELEnumTypeWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidMethodEvaluator;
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
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfEnumElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSpecializedTypeElement;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.VlogBitVector;

public enum HidEvalCenter {

	INSTANCE();

	private static final BitVectorContext NO_CONTEXT;

    public static class MethodCallStatement extends HidOperator implements IHotSwapElement {

		private MethodCall methodCall;

		private IHidObject hidObject;

		private IHidEvaluator argumentsEvaluator;

		private boolean fromExpression;

		private ELParamValues onlyArgumentValues;

		private IHidEvaluator currentEvaluator;

		private IHidEvaluator methodValueHolder;

		private IRfMethodElement methodElement;

		private Map<String, ArgumentInfo> specifiedArgumentValues;

		private List<ArgumentInfo> outputArguments;

		public static class ArgumentInfo {
            // argument hid object
            public IHidObject argHidObject;

            // argument value scope
            public ELParamValueScope argValueScope;

            public boolean isRefOrOutput;

            public String formalArgName;

            public IRfFieldElement formalArg;

            public boolean isRef;

            public boolean isOutputAndStatic;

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
			boolean statisticsOn = false;
			guardian.checkBuildCanceled();

			String methodName = methodCall.getMethodName();

			if (!(methodCall.method instanceof IRfMethodElement)) {
				throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
			}

			currentEvaluator = evaluator;
			final boolean isInterpreter = currentEvaluator.isInterpreter() ;

			if (!(isInterpreter || currentEvaluator instanceof ELParamValuesHidMethodEvaluator)) {
				throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
			}

			// Array methods without arguments are tried first on a fast path; a null result falls
			// back to the general evaluation.
			if (isInterpreter && evaluator instanceof XArrayValueHolder && !guardian.isLinterStaticAnalysisMode()) {
				ELParamValueScope result = fastEvalArrayNoArgsMethods(guardian, methodName);
				if (result != null) {
					return result;
				}
			}

			methodValueHolder = currentEvaluator;
			IHidObject rangeObject = null;

			if (isInterpreter ) {
				methodValueHolder = methodCall.methodValueHolder;
				if (hidObject instanceof HidAccess) {
					rangeObject = ((HidAccess) hidObject).xGetRangeObject();
				}
				

				// Resolved once per call statement and cached on the method call, so later
				// executions reuse the same holder; string receivers never get one.
				if (methodValueHolder == null) {
					// first time we execute this method call statement, we need to set the method
					// value holder and cache it on the method call

					if (!(((IELParamValue) evaluator).isString())) {
						Hid hid;
						hid = XUtils.getParentHid(hidObject);
						methodValueHolder = XUtils.getMethodValue(hid, currentEvaluator, guardian);
						methodCall.methodValueHolder = methodValueHolder;
					}
				}
			}

			methodElement = (IRfMethodElement) methodCall.method;
			boolean isVlog = ELUtils.isVLOG(methodElement);

			// For Verilog methods a concrete receiver may choose an override, so polymorphism is
			// resolved before the method element is used.
			if (isInterpreter && isVlog && methodValueHolder instanceof XValueHolder) {
				handlePolymorphism();
			}

			ELManager manager = getManager() ;
			markArgumentValuesOperators(guardian, manager);

			final IRfScopeElement methodEnclosingScope = methodElement.getEnclosingScope() ;

			// Constant functions evaluated outside the interpreter may not construct class
			// objects.
			if (!guardian.isInterpreter() && methodElement.isConstructor() && methodEnclosingScope instanceof IRfClassElement) {
				throw new ConstructorCallInConstantFunctionException(methodCall.methodHidObject,
						(IRfNamedElement) methodElement.getEnclosingScope());
			}

			statisticsOn = true;
			XUtils.start(methodElement);

			XValueHolderFactory factory ;

			// Marks a run test call in runtime elaboration when the method is run_test of uvm_pkg,
			// uvm_root, ovm_pkg or ovm_root, or uvm_ml_run_test of uvm_ml.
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

			currentEvaluator.pushScope(getNamedElement());

			// Without raw argument values there are no bindings, and an empty, read-only map
			// stands in for them.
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

				// Handles get_severity_count on uvm_report_server and its subclasses in runtime
				// elaboration.
				ArgumentInfo argument = specifiedArgumentValues.get("severity");

				if (argument != null && argument.argHidObject instanceof IHid
						&& "UVM_ERROR".equals(XUtils.getName((IHid) argument.argHidObject))) {
					// the UVM_ERROR count is always reported as zero
					return ELParamValueScope.of(ELParamValues.ParamValueNumber.of(VlogBitVector.ZERO));
				}

			}

			// The range object of an access is evaluated and stored on the method value holder
			// under "__rov__" before the body runs.
			if (isInterpreter && rangeObject != null) {
				if (methodValueHolder instanceof XValueHolder) {
					IELParamValue rangeObjectValue = XUtils.getValue(
							ELUtils.evaluate(rangeObject, argumentsEvaluator, null, guardian.copy()));
					((XValueHolder) methodValueHolder).putValue("__rov__",
							rangeObjectValue);
				}
			}

			// In linter static analysis the guardian executes the call itself; the scope is popped
			// here before the early return.
			if (guardian.isLinterStaticAnalysisMode()) {
				currentEvaluator.popScope();
				return ELParamValueScope.of(guardian.executeMethodCall(hidObject, methodElement, evaluator,
						methodValueHolder, argumentsEvaluator, specifiedArgumentValues));
			}

            // A write on a specialized uvm_resource type is reported to the guardian as a
            // configuration database set.
            if (isInterpreter && "write".equals(methodName)
                    && (currentEvaluator.getNamedElement()  instanceof IRfSpecializedTypeElement)
                    && "uvm_resource".equals(methodEnclosingScope.getName())) {
                guardian.xInternalProcessXVMConfigDBSet(this);
            }

			IRfNamedElement prevGuardianElement = guardian.getElement();
			boolean prevEvalAssert = guardian.setEvalAssert(false);
			try {
				// Loops only to rerun the whole call after a hot swap; every normal path leaves
				// through a return or an exception, and the hot swap handler below restores scope
				// and arguments before the next pass.
				while (true) {
					boolean disableEndEvalScope = false;
					XMethodBlockEvalScope evalScope = null;
					try {
						if (guardian.xvhIsMethodCallTrackingEnabled())
							guardian.xvhStartMethodCall(methodValueHolder, methodElement, methodCall, fromExpression);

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

						if (result == null && !isInterpreter) {
							if (!methodElement.isTask()) {
								// Cached results are looked up only for non-task methods without
								// output arguments, since the returned value alone would not carry
								// values written back through output arguments.
								if(outputArguments == null) {
									result = manager.getMethodCallResult(methodElement, onlyArgumentValues);
									if (result != null) {
										// A cached result was found, so the argument values are
										// cleared; they are only needed when the body has to run.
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

						// For Verilog methods outside the interpreter, the method name is bound to
						// the declared return type's context number before the body runs; a
						// missing return type context stops the evaluation.
						if ((!isInterpreter) && isVlog) {
							BitVectorContext specifiedReturnTypeContext = methodElement.getDataTypeBitVectorContext(currentEvaluator,
									false, null, manager);

							if(specifiedReturnTypeContext == null) {
								throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
							}

							currentEvaluator.updateValue(methodName, null,
									ELParamValues.ParamValueNumber.of(specifiedReturnTypeContext.getContextNumber()), true);	
						}

						// Without a method value holder there is nowhere to bind locals, so the
						// result is undefined rather than running the body.
						if (methodValueHolder == null) {
							return ELParamValueScope.UNDEFINED_VALUE;
						}
						
						ListContainer<IHidObject> methodBodyStatements = (methodBody instanceof ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.SeqBlockStatement) ? ((SeqBlockStatement) methodBody).getRHValues()
										: methodBody != null ? 
												methodBody 
														: ListContainer.<IHidObject>emptyContainer();

						// An encrypted or auto-defined constructor with an empty body gets a dummy
						// constructor body in runtime elaboration, with a warning, so that
						// construction can still go on.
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
						evalScope = new XMethodBlockEvalScope(this, methodValueHolder, noContext, returnTypeContext,
								guardian.copy(methodElement), null);

						guardian.startEvalScope(evalScope);

						try {
							int startStatementIndex = 0;
							// Call constructor first
							if (methodElement.isConstructor()) {
								startStatementIndex = constructorCall(guardian, methodBodyStatements, noContext,
										startStatementIndex);
							}

							if (methodBodyStatements == null) {
								return xPostMethodExecute(result, returnTypeContext, guardian);
							}

							try {

								ArrayListContainer<IHidObject> executeStatements = computeExecuteStatements(
										isInterpreter, methodBodyStatements, startStatementIndex);

								if (executeStatements.isEmpty()) {
									return xPostMethodExecute(result, returnTypeContext, guardian);
								}

								// From here on the eval scope executes the statements and owns its
								// own ending, so the finally block below must not end it a second
								// time.
								disableEndEvalScope = true;
								evalScope.setStatements(executeStatements);

								ELParamValueScope resultExecute = evalScope
										.execute(guardian.getActiveThread());

								// After is_tracing runs inside a configuration database get scope,
								// its truth value is reported to the guardian.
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
							// Ends the eval scope only on paths that returned before it took over
							// the statements, for example a constructor-only body or an empty
							// statement list.
							if (!disableEndEvalScope) {
								guardian.endEvalScope(evalScope);
							}
						}

					} catch (HidEvalJumpStatementException.HidEvalHotSwapRerunException e) {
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
			Hid parentHid = null;
			if(hidObject instanceof HidAccess) {
				parentHid = ((HidAccess)hidObject).getParentHid();
			} else if (hidObject instanceof Hid) {
				parentHid = (Hid)hidObject;
			}
			// The receiver comes from the parent access; with no parent hid, null is passed to the
			// evaluation.
			HidAccess parentAccess = parentHid == null ? null : parentHid.getParentAccess();
			ELParamValueScope resolvedParent = ELUtils.evaluate(parentAccess, argumentsEvaluator, NO_CONTEXT, guardian);
			// A receiver that fails to evaluate, or has no value, gives null, so the caller falls
			// back to the cache or the method body.
			if (ELUtils.isUnsuccessfulEval(resolvedParent)) {
				return null;
			}

			IELParamValue parentParamValue = XUtils.getValue(resolvedParent);
			
			if (parentParamValue == null) {
				return null;
			}

			IRfNamedElement enclosingMethodScope = evaluator.getEnclosingMethodScope();

			// Only enum methods on a numeric receiver are handled here; all other predefined calls
			// give null.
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
	}
}
