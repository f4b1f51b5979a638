package ro.evvono.dvt.model.reflection.semantic.extension;
import java.math.BigInteger;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.BoolVariable;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XForeachEvalScope;
import ro.evvono.dvt.interpreter.XForeverEvalScope;
import ro.evvono.dvt.interpreter.XFrameBlockEvalScope;
import ro.evvono.dvt.interpreter.XSelectProxy;
import ro.evvono.dvt.interpreter.XSeqBlockEvalScope;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XThreadDefinition;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.interpreter.constraints.XCValue;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.optimized.collections.fast.IdentityHSet;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Singleton holder for the hid statement kinds below; each nested class evaluates one loop or fork
 * form in the interpreter and in constraint collection.
 */
public enum HidEvalCenter {
	INSTANCE;

	/**
	 * A declaration that carries an initial value; fork-join evaluates these once in the parent
	 * before forking threads, while plain declarations are skipped there.
	 */
	public static interface IInitialValueDeclarationStatement extends IDeclarationStatement {

		IInitialValueDeclarationStatement createOutputCopy();
	}

	/**
	 * Foreach loop. The left value is the array access whose last select lists the loop indexes;
	 * the right value is the loop body.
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
			// Only a foreach-constraint whose body is itself a foreach still lacking a named
			// element takes over this element, so nested constraint loops share one scope.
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
		 * Returns the loop index hids taken from the last select of the array access, or null when
		 * the access has no select or that select is a non-variadic operator. A variadic select
		 * has its right values reversed, and index 0 of the result is used as the loop variable
		 * name in collectConstraints.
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
				// Copied into a new list before reversing, so the operator's own right values keep
				// their order.
				List<IHidObject> resultIndexes = OptimizedUtils.asList(hidOperator.getRHValues(), true);
				Collections.reverse(resultIndexes);
				return resultIndexes;
			}
			return OptimizedUtils.asList(lastIndex, true);
		}

		/**
		 * Evaluates the iterated array itself, without its selects, in a default context built on
		 * the caller's origin. A failed evaluation throws rather than returning null; null only
		 * means the condition is not an access with selects.
		 */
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
			// Migrates eval scope objects onto the re-created hids, then lets a running foreach
			// scope pick up the new body statement.
			guardian.checkBuildCanceled();
			// migrate XEvalScope objects into corresponding hid objects for lint
			// model updates(when a hid object is removed and inserted )
			hotSwapHids(blockNamedElement, this, guardian, evaluator, xEvalScope);

			if (xEvalScope instanceof XForeachEvalScope) {
				((XForeachEvalScope) xEvalScope).hotSwap(getStatement());
			}

		}

		/**
		 * Returns IMPLICIT_RESULT for an empty body and UNDEFINED_VALUE when there is nothing to
		 * iterate; otherwise it runs a new foreach scope on the active thread.
		 */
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
			// An enclosed value holder is created only when interpreting a block with local
			// members, so those locals do not leak into the outer evaluator.
			if (currentEvaluator.isInterpreter() && hasLocalMembers()) {
				currentEvaluator = currentEvaluator.createEnclosedValueHolder(blockNamedElement);
			}
			List<IHidObject> indexes = getIndexes();

			XEvalScope xEvalScope = new XForeachEvalScope(blockNamedElement, this, currentEvaluator, bvContext,
					guardian, getStatement(), valueToIterate, indexes);

			guardian.startEvalScope(xEvalScope);

			return xEvalScope.execute(guardian.getActiveThread());
		}

		/**
		 * Builds one boolean constraint that is the AND of the body constraints over every array
		 * item. Any exception is logged and yields null, so an unsupported loop drops out of the
		 * model instead of failing the whole solve.
		 */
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
					// An empty non-random array contributes no constraint. An empty random array
					// may still grow, so it goes to the deferred expander below.
					if (size == 0 && !isRand) {
						return null;
					}
					if (size > 0) {
						XCModel.VariableName variableName;
						// Random arrays reuse the model's field name for the array, so item names
						// become that name plus "[i]"; non-random arrays get a fresh empty name.
						if (isRand) {
							variableName = model.getRandomFieldName(arrayValueHolder, false, guardian.getFactory());
						} else {
							variableName = new XCModel.VariableName();
						}
						result = collectConstraint(model, variableName, indexName, arrayValueHolder, statements,
								bitVectorContext, evaluator, guardian);

						if (result != null) {
							// Compares against a 32-bit zero to turn the combined value into a 0/1
							// boolean, as other constraints expect.
							result.setIntVar(
									result.getIntVar().ne(model.getCachedConstant(true, 32, BigInteger.ZERO)).reify());
						}
						return result;
					}
					// Registers the size variable of the random array with the model; the returned
					// value is not read here.
					XCValue sizeXCValue = model.getListSizeVariable(arrayValueHolder, guardian);
					// Placeholder boolean that stands for the whole loop until the array size is
					// solved.
					IntVariable foreachVar = model.boolVar(null);

					// expands the constraints once the size of the random array is known
					Model.IForeachExpander expander = new Model.IForeachExpander() {
						@Override
						public boolean isValid() {
							// Expansion is skipped once the placeholder has a parent.
							return !foreachVar.hasParent();
						}

						@Override
						public void expand(XCModel expandedModel) {
							XCModel.VariableName variableName = model.getRandomFieldName(arrayValueHolder, false,
									guardian.getFactory());
							XCValue subResult = collectConstraint(expandedModel, variableName, indexName,
									arrayValueHolder, statements, bitVectorContext, evaluator, guardian);
							if (subResult != null) {
								// Ties the placeholder to the expanded constraint, so the loop
								// result holds exactly when the body constraints hold.
								expandedModel.getModelFactory().addConstraint(foreachVar.reify(),
										OptimizedUtils.singletonList(subResult.getIntVar(), true));
							}
						}
					};

					model.addForeachExpander(expander);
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

		/**
		 * Walks the actual items of an array holder. Each item gets its element field and a random
		 * field name such as name + "[3]" before the body is collected, so references to the item
		 * resolve to that field. The one-slot array lets the lambda update the running result.
		 */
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
				// Returning true keeps the iteration going over every item.
				return true;
			});
			return result[0];
		}

		/**
		 * Same as above for a vector with a known first-dimension size: each index i gets a select
		 * proxy on the list value, named nameSegments + "[i]", before the body is collected.
		 */
		private XCValue collectConstraint(XCModel model, XCModel.VariableName nameSegments, IELParamValue listValue,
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

		/**
		 * Collects the body once with the loop index bound to indexValue, then ANDs every non-null
		 * statement constraint onto result. The result is rand if any part is rand; it stays null
		 * only if no statement gave a constraint.
		 */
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
				// Non-boolean values are reified as value != 0 so they can be ANDed.
				if (!((Object) statementIntVar instanceof BoolVariable)) {
					statementIntVar = statementIntVar.ne(zeroConstant).reify();
					statementXCValue.setIntVar(statementIntVar);
				}
				// The cast requires every body statement to be an IHidOperator.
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
	 * Forever loop over a single body statement, run inside an XForeverEvalScope.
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
			// Returns null unless there is exactly one body statement.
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

			// With local members, the body is wrapped in a sequential block so its declarations
			// get a block scope when interpreting.
			if (currentEvaluator.isInterpreter() && hasLocalMembers()) {
				statement = INSTANCE.createStatement(blockNamedElement,
						IHidOperatorConstants.OperatorType.SEQ_BLOCK_STATEMENT.id, offset, getVirtualOffset(), line,
						isCaseSensitive, statement);
			}

			// The scope pushed here is always popped in the finally block, even when execution
			// throws or the build is canceled.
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
	 * fork ... join, join_any or join_none. Each body statement runs in its own forked thread, and
	 * the end statement is the point where the chosen join rule is applied.
	 */
	public static class ForkJoinStatement extends BlockStatement implements IHotSwapElement {

		private static final long serialVersionUID = 1L;

		private ParserPath parserPath;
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
			// The end marker is placed just before the block end, e.g. an end offset of 120 with
			// "join_any" gives offset 112. Any other operator type falls back to a plain join.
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
			// Only frame block scopes can be hot swapped here.
			if (!(xEvalScope instanceof XFrameBlockEvalScope)) {
				return;
			}

			ListContainer<IHidObject> executeStatements = hotSwapHids(blockNamedElement, this, guardian, evaluator,
					xEvalScope);

			// A forked thread runs one sequential block tagged with its fork process number. After
			// a swap, that number is used to pick the matching statement from the new fork body;
			// -1 or an index past the end leaves the scope unchanged.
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

			// Fork-join is not run in linter static analysis mode, nor when the body is not
			// exactly one statement.
			if (members == null || members.size() != 1 || guardian.isLinterStaticAnalysisMode()) {
				return ELParamValueScope.UNDEFINED_VALUE;
			}

			IHidObject statement = members.get(0);

			// Identity set so each started thread is tracked once, no matter how XThread defines
			// equality.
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
							seqBlockStatement.setForkProcessNumber(i);
							forkedThreads.add(guardian.callbackStartThread(this, blockName, seqBlockStatement,
									currentEvaluator, parserPath, "forked", XThreadDefinition.ThreadKind.FORKED));
						}
					}
				}
			}
			// A new end statement is built on each evaluation so it holds only this run's forked
			// threads; the original keeps the position and join kind.
			ForkJoinEndStatement originalEndStatement = (ForkJoinEndStatement) endStatement;
			endStatement = new ForkJoinEndStatement(originalEndStatement.blockNamedElement, forkedThreads,
					originalEndStatement.operatorType, originalEndStatement.operatorText, originalEndStatement.offset,
					originalEndStatement.virtualOffset, originalEndStatement.line);

			XSeqBlockEvalScope xEvalScope = new XSeqBlockEvalScope(this, currentEvaluator, bitVectorContext,
					guardian, endStatement);
			// Marks the scope as a fork scope. It runs on the thread that was active before
			// forking.
			xEvalScope.setForkEvalScope(true);
			guardian.startEvalScope(xEvalScope);
			return xEvalScope.execute(activeThread);
		}
	}

}
