package ro.evvono.dvt.interpreter;

import java.util.Map;

import org.eclipse.debug.core.model.IStackFrame;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalJumpStatementException;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Any type of scope of the .sv code that contains a list of statements to evaluate: always block, function call and any type of statement block.
 */
public abstract class XEvalScope {
	protected IRfNamedElement namedElement;
	/**
	 * The object that defines the .sv scope. Commonly it is an operator.
	 */
	protected IHidOperator parentOperator;
	protected IHidEvaluator evaluator;
	//guardian that will be induced to eval objects in this scope
	protected IHidEvaluationGuardian guardian;
	protected BitVectorContext bvContext;
	private IStackFrame stackFrame;
	//store the last executed statement ( in case we need to reevaluate if while waiting for peek/poke)
	private IHidObject reExecuteStatement;
	//tells whether this eval scope and children need to be hot swapped
	private boolean needsHotSwap;
	//is needed e.g. by timer tracer to know last eval statement
	private IHidObject currEvalStatement;
	/** Tells whether this scope was disabled by calling disable in the sv code
	 * <br/> 
	 * <br/> 
	 * This will mark scopes disable called directly on this scope and all it's children until we reach a parent that is execute disabled.
	 */
	protected boolean isDisabled;
	/** Tells whether this scope was disabled by calling a passive action block that contains 
	 * - disabled or an active action block contains the - disable called. 
	 * <br> 
	 * <br> 
	 * This will not be set to any children and is mainly used to stop evaluating statements when the current one is disabled.
	 */
	protected boolean isExecuteDisabled;
	/**
	 * The line currently at which we are executing
	 */
	protected int lineNumber;
	/**
	 * The maximum number of loop iterations allowed in this scope
	 */
	protected int maxLoopCount;
	
	protected XEvalScope(IRfNamedElement namedElement, IHidOperator parentOperator, IHidEvaluator evaluator, BitVectorContext bvContext, IHidEvaluationGuardian guardian) {
		this.namedElement = namedElement;
		this.parentOperator = parentOperator;
		this.evaluator = evaluator;
		this.guardian = guardian;
		this.bvContext = bvContext;
		// The line is pushed into the guardian right away so reports made before the first
		// statement point at this scope.
		this.lineNumber = XUtils.getLine(parentOperator);
		if (guardian != null) {
			guardian.setLineNumber(lineNumber);
		}
		//outside the interpreter the loop cutoff comes from the manager
		if (guardian!=null && !guardian.isInterpreter()) {
			// Outside the interpreter the cutoff comes from the manager; with no manager there is
			// no limit.
			this.maxLoopCount = (evaluator.getManager()!=null) ? evaluator.getManager().getLoopStatementCutoff() : Integer.MAX_VALUE;
		} else if (guardian!=null && isRuntimeElabMode(guardian)) {
			// Only UVM runtime elaboration takes its limit from the simulator; every other
			// interpreter mode is unlimited.
			this.maxLoopCount = (guardian.getFactory()!=null) ? guardian.getFactory().xSim.getMaxLoopIterations(): Integer.MAX_VALUE;
		} else {
			this.maxLoopCount = Integer.MAX_VALUE;	
		}
	}

	protected boolean isRuntimeElabMode(IHidEvaluationGuardian guardian) {
		if (guardian!=null && guardian.simulatorMode() == IXSim.XSimMode.UVM_RUNTIME_ELAB) {
			return true;
		} 
		return false;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public IRfNamedElement getNamedElement() {
		return namedElement;
	}
	

	/**
	 * Evaluate the current scope. Return 
	 * <ul> 
	 * <li>variable value if this eval scope contains a non void function</li>
	 * <li>{@link ELParamValueScope#IMPLICIT_RESULT} if this eval scope contains a void function or any other eval scope with implicit return value.
	 * <li>{@link ELParamValueScope#UNDEFINED_VALUE} if unable to evaluate any of the sub statements.
	 * </ul>
	 * @param xThread
	 */
	public ELParamValueScope execute(XThread xThread) {
		// Kept outside the loop so the suspend handler can store the statement that was running
		// when the thread was suspended again.
		IHidObject nextStatement = null;
		while (true) {
			//stop when the thread was terminated or canceled
			if (xThread!=null && (xThread.isTerminated() || xThread.isMonitorCanceled())) {
				// Checked before each statement, so a terminated or canceled thread stops between
				// statements, not inside one.
				throw new XStopThreadException();
			}
			try {
				//if this scope was disabled, return only implicit results
				if (isDisabled) {
					// Every exit path calls endEvalScope exactly once, whether it returns or
					// rethrows.
					guardian.endEvalScope(this);
					return ELParamValueScope.IMPLICIT_RESULT;
				}
				//hotswap
				if (xThread!=null && xThread.isHotSwap()) {
					//this scope was not modified by hotswap. return empty value
					if (needsHotSwap() == false) {
						guardian.endEvalScope(this);
						return ELParamValueScope.IMPLICIT_RESULT;
					//this is where we want to jump (this scope was modified and this needs a rerun)
					} else {
						//reset this statement( here we do not care to mark this scope as invalid)
						xThread.setIsHotSwap(false);
						// Both flags are cleared before the rerun jump so the rerun does not
						// trigger another hot swap.
						setNeedsHotSwap(false);
						XEvalScope enclosingEvalScope = xThread.getEnclosingEvalScope();
						if (enclosingEvalScope != null) {
							// Only a nested scope throws the rerun jump; with no enclosing scope,
							// execution goes on with the next statement of this scope.
							throw HidEvalJumpStatementException.HidEvalHotSwapRerunException.INSTANCE;
						}				
					}
				}
				if (xThread!=null && xThread.isSuspended()) {
					// Clearing this lets resume advance to the next statement instead of repeating
					// the current one.
					currEvalStatement = null; //we will increment eval statement on resume
					guardian.endEvalScope(this); //this is the same as return
					return ELParamValueScope.IMPLICIT_RESULT;
				}
			
				//Parse the next statement
				if (reExecuteStatement == null) {
					try {
						nextStatement = getNextStatement();
					} catch (Exception e) {
						//concurrent asserts are not ended here
						if (!(this instanceof XConcurrentAssertBlockEvalScope)) {
							// Concurrent assert blocks end their scope elsewhere, so they are
							// skipped here to avoid ending twice.
							guardian.endEvalScope(this);	
						}
						throw e;
					}
				} else {
					// The statement is cleared after use so it is run again only once.
					nextStatement = reExecuteStatement;
					reExecuteStatement = null;
				}
				//if this scope contained no statement, return only implicit results
				currEvalStatement = nextStatement;
				// A null next statement means the scope is finished or was disabled; this is the
				// normal end of the loop.
				if (nextStatement == null) {
					guardian.endEvalScope(this);	
					return ELParamValueScope.IMPLICIT_RESULT;
				}
				//execute the actual statement
				ELParamValueScope result = executeStatement(nextStatement);
				if (xThread!=null && this instanceof XAlwaysBlockEvalScope) {
					//if we are executing always statements -> force a yield so other always statements can eval
					guardian.callbackYieldWaitThread();
				}
				if (guardian.isLinterStaticAnalysisMode() && ELUtils.isUnsuccessfulEval(result)) {
					//at least report the unknown statement evaluation
					guardian.report(new UnknownHidObjectEvaluationException(nextStatement));
				}
				//only interpreter might need a result for the evaluation
				if (!evaluator.isInterpreter()) {
					// A null result passes up to the caller unchanged so it can tell this apart
					// from an undefined value.
					if (result == null) {
						return result;
					}
					//if one statement has an "undefined" evaluation, "forget" the entire block
					if (ELUtils.isUnsuccessfulEval(XUtils.getValue(result))) {
						// Outside the interpreter a single undefined statement makes the whole
						// block undefined.
						return ELParamValueScope.UNDEFINED_VALUE;
					}
				}
				continue;	
			} catch (HidEvalJumpStatementException.HidEvalContinueException e) {
				// A loop scope takes in continue and fetches its next statement; any other scope
				// passes it up.
				if (isLoopEvalScope()) {
					continue;
				}
				else{
					guardian.endEvalScope(this);
					throw e;
				}
			} catch (HidEvalJumpStatementException.HidEvalBreakException e) {
				//when this scope has a break statement in it
				//we need to exit the current loop in which it was executed
				if (!isLoopEvalScope()) {
					guardian.endEvalScope(this);
					throw e;
				} else {
					//force this loop to break out
					break;
				}
			} catch (HidEvalJumpStatementException.HidEvalDisableException e) {
				String disableLabel = e.getDisableLabel();
				// A disable that does not target this action block is ignored, and the loop goes
				// on to the next statement.
				if (e.isActionBlockDisabled(parentOperator)) {
					//no label or a label other than this one -> propagate exception
					if (disableLabel==null || !disableLabel.equals(getLabel())) {
						guardian.endEvalScope(this);
						throw e;
					}
					//disable of this label
					break;
				}
			} catch (HidEvalJumpStatementException.HidEvalNextException e) {
				//when loop scope jumps at next exception -> jump to loop increment (we can have labeled loops or for's inside another for loop from a block statement)
				//ao both loops can be responsible to implement the "next" statement
				if (isLoopEvalScope()){
					IRfNamedElement nextLoopLabelJump = e.getLoopLabelJump();
					//next exception is not labeled or the jump label is the same as this loop -> consume the exception and jump to the next loop iteration
					if (nextLoopLabelJump==null || namedElement==null || nextLoopLabelJump==namedElement){
						continue;
					}
				} 
				guardian.endEvalScope(this);
				throw e; //either not loop scope or label does not match label of this loop -> propagate exception up
				
			} catch (HidEvalJumpStatementException.HidEvalExitException e) {
				//when loop scope jumps at exit exception -> exit from loop (we can have labeled loops or for's inside another for loop from a block statement)
				//ao both loops can be responsible to implement the "exit" statement
				if (isLoopEvalScope()){
					IRfNamedElement nextLoopLabelJump = e.getLoopLabelJump();
					if (nextLoopLabelJump==null || namedElement==null || nextLoopLabelJump==namedElement){
						break; //break current loop -> "exit" statement
					}
				} 
				guardian.endEvalScope(this);
				throw e;//either not loop scope or label does not match label of this loop -> propagate exception up
			} catch (HidEvalJumpStatementException.HidEvalReturnException | HidEvalJumpStatementException.HidEvalReturnResultException e) {
				//always return to the enclosing eval scope (currect call parent, not entire call hierarchy)
				guardian.endEvalScope(this); //this is the same as "break" for this scope
				throw e;
			} catch  (XThread.XReSuspendThreadException e) {
				//the thread was suspended again -> re-execute this statement on resume
				reExecuteStatement = nextStatement;
				throw XThread.XSuspendThreadException.INSTANCE;
			}
		
		}
		guardian.endEvalScope(this);	
		return ELParamValueScope.IMPLICIT_RESULT;
	}

	/**
	 * Executes a single statement of this scope.
	 * @param nextStatement 
	 * 
	 * @return the value the evaluation
	 */
	protected ELParamValueScope executeStatement(IHidObject nextStatement) {
		// The active thread is read once so the start and end callbacks report the same thread.
		XThread xThread = guardian.getActiveThread();
			try {
				//check for cancel might be canceled from outside at any time
				guardian.checkBuildCanceled();
				//always members have a statement callback notifying of starting to execute them
				guardian.callbackStartStatement(xThread, nextStatement);
				if(this instanceof XSeqBlockEvalScope && !(this instanceof XConcurrentAssertBlockEvalScope))
				{
					// If the sequential block's cursor already points elsewhere, that candidate is
					// run instead, while the guardian line is set from the original statement.
					IHidObject nextStatementCandidate = ((XSeqBlockEvalScope) this).getNextStatementNoIncrement();
					if (nextStatementCandidate != null ) {
						if (nextStatement != nextStatementCandidate) {
							guardian.setLineNumber(XUtils.getLine(nextStatement));
							nextStatement = nextStatementCandidate;
						}
					}
				}
				
				// Read back from the guardian, which the candidate switch above may have changed.
				lineNumber = guardian.getLineNumber(); //correct line number 
				
				if (guardian.isHotSwapPending()) {
					// The statement is skipped while a hot swap is pending, but the end callback
					// still runs in finally.
					return ELParamValueScope.IMPLICIT_RESULT;
				}
		
				// Outside linter mode, foreach and forever loops are evaluated only after the end
				// callback. A loop that never ends would otherwise keep its statement open
				// forever.
				if(guardian.isLinterStaticAnalysisMode() || !(nextStatement instanceof HidEvalCenter.ForeachLoopStatement) && !(nextStatement instanceof HidEvalCenter.ForeverLoopStatement)) {
					return ELUtils.evaluate(nextStatement, evaluator, bvContext, guardian.copy());
				}
			} finally {
				//always end statement
				guardian.callbackEndStatement(xThread, nextStatement);
		}
		//foreach and forever loops are evaluated after the end statement callback
		return ELUtils.evaluate(nextStatement, evaluator, bvContext, guardian.copy());
	}
	
	public IHidEvaluator getEvaluator() {
		return evaluator;
	}
	
	/**
	 * @return the next statement to be executed by this eval scope
	 */
	protected abstract IHidObject getNextStatement();
	
	
	public IHidObject getCurrEvalStatement() {
		return currEvalStatement;
	}
	
	public void setCurrEvalStatement(IHidObject currEvalStatement) {
		this.currEvalStatement = currEvalStatement;
	}
	
	/**
	 * @return true if this scope will be executed several times during the simulation ( e.g. : BlockStatement  , Always ... ). 
	 * On each execution new statement has to be retrieved 
	 */
	protected abstract boolean isLoopEvalScope();
	
	/**
	 * @return true if this eval scope was forked by a fork statement
	 * <br>
	 * This will tell us that a "disable" statement needs to stop execution of this scope ( fork block) and account for "disable fork" 
	 */
	protected boolean isForkEvalScope() {
		return false;
	}
	/**
	 * Additional info given also as hover in stack frame
	 * @return
	 */
	public String getAdditionalInfo(){
		return null;
	};
	
	public void setStackFrame(IStackFrame stackFrame) {
		this.stackFrame = stackFrame;
	}
	
	public IStackFrame getStackFrame() {
		return stackFrame;
	}
	
	public boolean isDisabled() {
		return isDisabled;
	}
	/**
	 * disable this scope
	 * This is called by calling disable on this scope and all its children in the call stack up to the last disabled scope.
	 */
	public void setDisabled() {
		this.isDisabled = true;
	}
	public boolean isExecuteDisabled() {
		return isExecuteDisabled;
	}
	/**
	 * mark this scope as not executable.
	 * This is called in case a passive action block is disabled in this scope.
	 * Or in case this scope is a sequential action block inside an action block that is disabled.
	 */
	public void setExecuteDisabled() {
		this.isExecuteDisabled = true;
	}
	
	public String getLabel() {
		return parentOperator==null ? null : parentOperator.getLabel();
	}

	public IHidOperator getParentOperator(){
		return this.parentOperator;
	}
	
	/**
	 * notify statements in this scope and children of changed scopes
	 * @param allChangedScopes
	 */
	protected void recomputeHotSwappedUnmodifiedStatements(
			Map<IRfNamedElement, Boolean> allChangedScopes) {
		// No changed entry means nothing to swap, which saves walking the map.
		if (allChangedScopes==null || !allChangedScopes.containsValue(true)) {
			return;
		}
		IHidOperator operator = parentOperator;
		if (!(operator instanceof HidEvalCenter.IHotSwapElement)) {
			// A frame block with no swappable operator can still swap its sequential body
			// directly.
			if (this instanceof XFrameBlockEvalScope) {
				if(((XFrameBlockEvalScope) this).getStatements() instanceof HidEvalCenter.SeqBlockStatement) {
					((HidEvalCenter.IHotSwapElement)((XFrameBlockEvalScope) this).getStatements()).hotSwap(guardian, evaluator, this, bvContext);
				}
			}
			return;
		}
		ParserPath parentPath = ((HidEvalCenter.IHotSwapElement)operator).getParserPath();
		if (parentPath==null) {
			return; //operator for this eval scope not saved as statement and never change
		}
		boolean isDirty = false;
		//for each changed scope
		for (Map.Entry <IRfNamedElement, Boolean> changedScopeEntry : allChangedScopes.entrySet()) {
			//scope not changed -> skip it
			if (changedScopeEntry.getValue() == false) {
				continue;
			}
			IRfNamedElement changedScope = changedScopeEntry.getKey();
			IRfDefElement changedScopeDeclaration = changedScope.getDeclaration();
			if (changedScopeDeclaration==null) {
				continue; //changed scopes that are never saved as parser path cannot map to this scope
			}
			ParserPath changedScopePath = changedScopeDeclaration.getParserPath();
			//if the modified scope has the parser path of this eval scope -> hotswap
			if (parentPath.equals(changedScopePath)) {
				isDirty = true;
				break;
			}
		}
		//not dirty -> skip
		if (!isDirty) {
			return;
		}
		
		((HidEvalCenter.IHotSwapElement)operator).hotSwap(guardian, evaluator, this, bvContext);
	}
	
	/**
	 * 
	 * 
	 * @return if this eval scope contains statements that where modified 
	 */
	public boolean needsHotSwap() {
		return needsHotSwap;
	}

	/**
	 * mark this eval scope as modified and needing rerun during an hotswap
	 * 
	 * @param needsHotSwap is true if one of the child needs a hotswap or if one of the sibling statements jumps at its execution start
	 */
	public void setNeedsHotSwap(boolean needsHotSwap) {
		this.needsHotSwap = needsHotSwap;
	}

	protected void setStatements(ListContainer<IHidObject> statements) {
		
	}

	public ListContainer<IHidObject> getStatements(){
		return null;
	}
	
	public String getStackFrameInfo(int lineNumberOverride, ParserPath parserPathOverride) {
		return null;
	}

	public IHidEvaluationGuardian getGuardian() {
		return guardian;
	}
	
	public BitVectorContext getBvContext() {
		return bvContext;
	}
}
