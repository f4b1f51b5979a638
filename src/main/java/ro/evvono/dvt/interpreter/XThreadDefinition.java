/*
 * Holds the blueprint a thread is started from: its implementation hook, guardian, evaluator,
 * first statement, source location, label and kind. The first constructor takes a ready evaluator
 * and first statement. The method-call and action-block constructors leave both unset, so
 * init(scope) must run before getFirstStatement or getHidEvaluator return anything but null.
 * Equality and hashing use the first statement, parser path and evaluator, so an instance from the
 * second or third constructor compares and hashes differently before and after init. Lifecycle
 * calls go to the implementation hook when one is present, and the kind feeds the is...Block
 * predicates.
 */
package ro.evvono.dvt.interpreter;

import java.util.Objects;

import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalConverter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * This class is wrapper for thread's definition such as first statement to execute,
 * elaboration guardian and evaluator. This is useful for
 * representing a blueprint of a thread. For an actual thread
 * see {@link XThread}.
 */
public class XThreadDefinition {
	
	/**
	 * Only some kinds have a predicate below: ALWAYS, ALWAYS_COMB and PROCESS are all reported by
	 * isAlwaysBlock, while GLOBAL_INIT, NBA and NONE have none.
	 */
	public enum ThreadKind {
		GLOBAL_INIT,
		FINAL, INITIAL, PROCESS, ALWAYS, ALWAYS_COMB, FORKED, NBA, NONE,
		ASSERTION, PREPONED, SAMPLING, DEFERRED
	};
	
	
	/**
	 * May be null; setXThread, preStartEval and localTerminate then return without doing anything.
	 */
	private IXThreadImpl xThreadImpl;

	private IHidEvaluationGuardian hidEvaluationGuardian;

	private IHidEvaluator hidEvaluator;

	private IHidObject firstStatement;

	private ParserPath firstStatementParserPath;
	
	/**
	 * Assigned only by init, so for the first constructor it stays null and
	 * isFirstStatementOnMainThread matches only a null argument.
	 */
	private IHidObject firstStatementOnMainThread;

	private String additionalInfo;

	/**
	 * Taken from the guardian's getFactory in every constructor; init uses it to build the value
	 * holder that becomes the evaluator.
	 */
	private XValueHolderFactory factory;

	// -------------------------------------- for method calls
	private IRfNamedElement enclosingScope;

	/**
	 * Set only by the method-call constructor; init turns it and hidObject into the first
	 * statement, and getName prefers its text over the source location.
	 */
	private MethodCall methodCall;

	private IHidObject hidObject;
	// ------- end
	
	// -------------------------------------- for action blocks / beh actions
	private IRfNamedElement viaActionBlock;
	// ------- end
	
	private ThreadKind threadKind;

	/**
	 * Creates the actual XThread definition
	 * @param xThreadDefinitionImpl
	 * @param hidEvaluationGuardian
	 * @param hidEvaluator
	 * @param firstStatement
	 * @param parserPath
	 * @param additionalInfo
	 * @param threadKind
	 */
	public XThreadDefinition(IXThreadImpl xThreadDefinitionImpl, IHidEvaluationGuardian hidEvaluationGuardian,
			IHidEvaluator hidEvaluator, 
			IHidObject firstStatement, 
			ParserPath parserPath,
			String additionalInfo,
			ThreadKind threadKind) {
		this.xThreadImpl = xThreadDefinitionImpl;
		this.hidEvaluationGuardian = hidEvaluationGuardian;
		this.firstStatementParserPath = parserPath;
		this.additionalInfo = additionalInfo;
		this.threadKind = threadKind;

		// A null guardian fails here with a NullPointerException.
		factory = hidEvaluationGuardian.getFactory();

		this.firstStatement = firstStatement;

		this.hidEvaluator = hidEvaluator;
	}




	/**
	 * for Task/func calls 
	 * @param xThreadDefinitionImpl
	 * @param fromEvaluator
	 * @param enclosingScope
	 * @param methodCall
	 * @param hidObject
	 * @param parserPath
	 * @param additionalInfo
	 * @param threadKind
	 */
	public XThreadDefinition(IXThreadImpl xThreadDefinitionImpl, 
			IHidEvaluationGuardian fromEvaluator, 
			IRfNamedElement enclosingScope, 
			MethodCall methodCall,
			IHidObject hidObject,
			ParserPath parserPath,
			String additionalInfo,
			ThreadKind threadKind
			) {

		this.xThreadImpl = xThreadDefinitionImpl;
		this.hidEvaluationGuardian = fromEvaluator;
		this.firstStatementParserPath = parserPath;
		this.additionalInfo = additionalInfo;
		this.threadKind = threadKind;

		factory = fromEvaluator.getFactory();

		this.enclosingScope = enclosingScope;
		this.methodCall = methodCall;
		this.hidObject = hidObject;		
	}

	/**
	 * for Behavioral model
	 * @param xThreadDefinitionImpl
	 * @param fromEvaluator
	 * @param enclosingScope
	 * @param viaActionBlock
	 * @param parserPath
	 * @param additionalInfo
	 * @param threadKind
	 */
	public XThreadDefinition(IXThreadImpl xThreadDefinitionImpl, 
			IHidEvaluationGuardian fromEvaluator, 
			IRfNamedElement enclosingScope, 
			IRfNamedElement viaActionBlock,
			ParserPath parserPath,
			String additionalInfo,
			ThreadKind threadKind
			) {

		this.xThreadImpl = xThreadDefinitionImpl;
		this.hidEvaluationGuardian = fromEvaluator;
		this.firstStatementParserPath = parserPath;
		this.additionalInfo = additionalInfo;
		this.threadKind = threadKind;

		factory = fromEvaluator.getFactory();

		this.enclosingScope = enclosingScope;
		this.viaActionBlock = viaActionBlock;		
	}

	/**
	 * Builds the evaluator and first statement for the action-block and method-call cases. The
	 * action-block branch wins when viaActionBlock is set and rebuilds on every call. The
	 * method-call branch runs only while firstStatement is still null, so a second call leaves it
	 * unchanged. Instances from the first constructor have no enclosing scope or action block and
	 * are left as they are.
	 */
	public void init(XInstValueHolder scope) {

		if (viaActionBlock != null) {
			// A value holder for the enclosing scope is created, used as the evaluator during
			// conversion and then cast to become this definition's evaluator.
			IELParamValue hidEvaluator = factory.createValueHolder(enclosingScope, null, null);

			IHidOperator hidObject = HidEvalConverter.INSTANCE.convertElement(viaActionBlock,
					hidEvaluationGuardian, hidEvaluator, null);

			this.hidEvaluator = (IHidEvaluator) hidEvaluator;
			this.firstStatement = hidObject;
			
			// Remembered so isFirstStatementOnMainThread can recognise this exact object later.
			firstStatementOnMainThread = firstStatement;
			
		} else if (firstStatement == null && factory != null && enclosingScope != null) {
			XValueHolder hidEvaluator = (XValueHolder) factory.createValueHolder(enclosingScope, null, null);
			hidEvaluator.setIsNull(false);

			// Locals are set up before the call statement is built against this evaluator.
			initLocalVariables(hidEvaluator, scope);

			this.hidEvaluator = hidEvaluator;
			this.firstStatement = HidEvalCenter.INSTANCE.createMethodCall(methodCall, hidObject, hidEvaluator, false);
			
			firstStatementOnMainThread = firstStatement;
		}
	}

	/**
	 * Recurses up the super chain before handling the given holder, so ancestors' locals come
	 * first. For a holder C whose super is B, whose super is A, A's locals are initialised, then
	 * B's, then C's. The walk stops at the first super whose value is not an XValueHolder.
	 */
	private void initLocalVariables(XValueHolder hidEvaluator, XInstValueHolder scope) {
		IELParamValue elParamValue = XUtils.getValue(hidEvaluator.getSuper(scope));
		if (elParamValue instanceof XValueHolder) {
			initLocalVariables((XValueHolder) elParamValue, scope);
		}

		hidEvaluator.initLocalVariables(false);
	}


	public IHidEvaluator getHidEvaluator() {
		return hidEvaluator;
	}

	public IHidEvaluationGuardian getHidEvaluationGuardian() {
		return hidEvaluationGuardian;
	}

	public IHidObject getFirstStatement() {
		return firstStatement;
	}

	public String getName() {
		
		if (methodCall != null) {
			return methodCall.toString();
		}
		
		if (firstStatement instanceof HidOperator) {
			return DVTStringUtil.appendString(additionalInfo, " ", ((HidOperator) firstStatement).getLine(),
					"@", Path.fromOSString(firstStatementParserPath.path).lastSegment());
		} else {
			return DVTStringUtil.appendString(additionalInfo, " @",
					Path.fromOSString(firstStatementParserPath.path).lastSegment());
		}
	}

	public ParserPath getFirstStatementParserPath() {
		return firstStatementParserPath;
	}

	
	/**
	 * Compares by identity, not equals, against the statement recorded by init.
	 */
	public boolean isFirstStatementOnMainThread(IHidObject topmost) {
		if (topmost == firstStatementOnMainThread) {
			return true;
		}
		
		return false;
	}
	
	
	public String getAdditionalInfo() {
		return additionalInfo;
	}
	
	public IXThreadImpl getXThreadImpl() {
		return xThreadImpl;
	}
	
	public void setXThread(XThread xThread, boolean isLoadedFromState) {
		if (xThreadImpl == null) {
			return ;
		}
		
		xThreadImpl.setXThread(xThread, isLoadedFromState);
	}

	public void preStartEval() {
		if (xThreadImpl == null) {
			return ;
		}
		
		xThreadImpl.preStartEval();
	}
	
	public void localTerminate() {
		if (xThreadImpl == null) {
			return ;
		}
		
		xThreadImpl.localTerminate();
	}
	
	

	/**
	 * Uses the same three fields as equals; kind, label and method call are ignored, so
	 * definitions differing only there are equal.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(firstStatement, firstStatementParserPath, hidEvaluator);
	}



	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
				
		XThreadDefinition other = (XThreadDefinition) obj;
		
		if (Objects.equals(firstStatement, other.firstStatement) 
				&& Objects.equals(firstStatementParserPath, other.firstStatementParserPath)
				&& Objects.equals(hidEvaluator, other.hidEvaluator)) {
			return true;
		}
		
		return false;
	}




	public ThreadKind getThreadKind() {
		return threadKind;
	}
	
	
	public boolean isAlwaysBlock() {
		if (threadKind == ThreadKind.ALWAYS || threadKind == ThreadKind.ALWAYS_COMB
				|| threadKind == ThreadKind.PROCESS) {
			return true;
		}
		
		return false;
	}
	
	public boolean isInitialBlock() {
		if (threadKind == ThreadKind.INITIAL) {
			return true;
		}
		
		return false;
	}
	
	public boolean isFinalBlock() {
		if (threadKind == ThreadKind.FINAL) {
			return true;
		}
		
		return false;
	}
	
	
	public boolean isForkBlock() {
		if (threadKind == ThreadKind.FORKED) {
			return true;
		}
		
		return false;
	}
	
	public boolean isConcurrentAssert() {
		if (threadKind == ThreadKind.ASSERTION) {
			return true;
		}
		
		return false;
	}
	
	public boolean isSampling() {
		if (threadKind == ThreadKind.SAMPLING) {
			return true;
		}
		
		return false;
	}
	
	
	public boolean isPreponed() {
		if (threadKind == ThreadKind.PREPONED) {
			return true;
		}

		return false;
	}

	public boolean isDeferred() {
		if (threadKind == ThreadKind.DEFERRED) {
			return true;
		}

		return false;
	}

}
