package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Base of the unchecked throwables the evaluator uses to carry control flow (continue, break,
 * return, disable, next, exit, hot swap rerun) out of nested evaluation up to the construct that
 * handles it.
 */
public abstract class HidEvalJumpStatementException extends RuntimeException {
	private static final long serialVersionUID = 1L;

  /** No stack trace is needed for control flow jumps */
  @Override
  public synchronized Throwable fillInStackTrace() {
    // Skipping the stack capture makes each throw cheap. It also lets the shared INSTANCE
    // singletons be rethrown from anywhere without carrying a stale trace.
    return null;
  }

  /**
   * Thrown by
   * <li> continue statement
   */
  public static class HidEvalContinueException extends HidEvalJumpStatementException {
		private static final long serialVersionUID = 1L;
  	/**
  	 * A single shared instance, since the exception holds no state. Catch it by type; never add
  	 * fields that differ from one throw to the next.
  	 */
  	public static final HidEvalContinueException INSTANCE = new HidEvalContinueException();
  	
  	private HidEvalContinueException() {
  		super();
  	}
	}
  
  /**
   * Thrown by
   * <li> break statement
   */
  public static class HidEvalBreakException extends HidEvalJumpStatementException {
		private static final long serialVersionUID = 1L;
  	/**
  	 * Shared stateless instance, like the continue exception: it carries no label or value.
  	 */
  	public static final HidEvalBreakException INSTANCE = new HidEvalBreakException();
  	
  	private HidEvalBreakException() {
  		super();
  	}
	}
  
  /**
   * Thrown by
   * <li> return statement
   * <li> return expression statement
   * 
   * @see HidEvalReturnResultException
   */
  public static class HidEvalReturnException extends HidEvalJumpStatementException {
		private static final long serialVersionUID = 1L;
  	/**
  	 * Shared stateless instance for a return with no value. A return that carries a value uses
  	 * HidEvalReturnResultException, which is created fresh per throw.
  	 */
  	public static final HidEvalReturnException INSTANCE = new HidEvalReturnException();
  	
  	private HidEvalReturnException() {
  		super();
  	}
	}
  
  /**
   * This is based on HidEvalReturnException, except that it holds a return value
   * and has a HId object.
   * 
   * Thrown by
   * <li> return expression statement
   * 
   * @see HidEvalReturnException
   */
  public static class HidEvalReturnResultException extends HidEvalJumpStatementException {
		private static final long serialVersionUID = 1L;
			
		private IHidObject resultHidObject;
	
		private ELParamValueScope returnValue;
		
		/**
		 * A new instance per throw, because each one carries its own result object and value.
		 */
		public HidEvalReturnResultException(IHidObject resultHidObject, ELParamValueScope returnValue) {
			super();
			
			this.resultHidObject = resultHidObject;
			this.returnValue = returnValue;
		}
		
		public IHidObject getResultHidObject() {
			return resultHidObject;
		}
		
		public ELParamValueScope getReturnValue() {
			return returnValue;
		}
	}
  
  /**
   * Thrown by
   * <li> disable with label statement
   * <li> disable with fork label statement
   * 
   * @see IRfActionBlockElement#hasAncestorLabel(String)
   */
  public static class HidEvalDisableException extends HidEvalJumpStatementException {
		private static final long serialVersionUID = 1L;
		/**
		 * Tri-state cache for isActionBlockDisabled: UNCHECKED until the first query, then VALID
		 * or INVALID for good.
		 */
		private static final byte UNCHECKED = -1;
    private static final byte INVALID = 0;
    private static final byte VALID = 1;
    
  	private final IRfNamedElement disabledElement;
  	private byte isValid = UNCHECKED;
  	
  	public HidEvalDisableException(IHidObject disabledHid) {
  		super();
  		// The disabled element is resolved once, at throw time. getDisableLabel then calls getName
  		// on it, so a hid that resolves to null leads to a NullPointerException there.
  		this.disabledElement = HidUtils.getResolvedElement(disabledHid);
  	}
  	
  	public String getDisableLabel() {
  		return disabledElement.getName();
  	}
  	
  	/** The result of the first check is cached and reused afterwards */
  	public boolean isActionBlockDisabled(IHidObject hid) {
  		// Only the first hid passed in is ever inspected. Every later call returns the same answer
  		// whatever hid it gets, so the first caller must be the block the disable is checked
  		// against.
  		if (isValid == UNCHECKED) {
  			// Only named block statements can match. Any other hid, or a block whose named element
  			// is not an action block, caches INVALID.
  			IRfNamedElement namedElement = (hid instanceof HidEvalCenter.BlockStatement)
  					? ((HidEvalCenter.BlockStatement) hid).getNamedElement() : null;
  	  	if (
  	  			(namedElement instanceof IRfActionBlockElement) &&
  	  			((IRfActionBlockElement) namedElement).hasAncestorLabel(getDisableLabel())
  	  		) {
  	  		isValid = VALID;	
  	  	} else {
  	  		isValid = INVALID;
  	  	}
      }
  	  	
    	if (isValid == VALID) {
    		return true;	
    	} else {
    		return false;
    	}
	}
	}
  
  /**
   * Thrown by
   * <li> next statement
   */
  public static class HidEvalNextException extends HidEvalJumpStatementException {
		private static final long serialVersionUID = 1L;
		private final IRfNamedElement loopLabelJump;
		
		public HidEvalNextException(IHidObject loopLabelJumpHid) {
			super();
			// Resolved once at throw time, so the catching loop can compare its own label against
			// this element.
			this.loopLabelJump = HidUtils.getResolvedElement(loopLabelJumpHid);
		}
		
		public IRfNamedElement getLoopLabelJump() {
			return loopLabelJump;
		}
	}

	/**
	 * Thrown by
	 * <li> exit statement
	 */
	public static class HidEvalExitException extends HidEvalJumpStatementException {
		private static final long serialVersionUID = 1L;
		private final IRfNamedElement loopLabelJump;
		
		public HidEvalExitException(IHidObject loopLabelJumpHid) {
			super();
			// Same resolution as the next exception. The catching loop decides whether this exit
			// targets it.
			this.loopLabelJump = HidUtils.getResolvedElement(loopLabelJumpHid);
		}
		
		public IRfNamedElement getLoopLabelJump() {
			return loopLabelJump;
		}
	}
	
	/**
	 * Thrown by
	 * <li> reruns when hot swap is applied
	 */
	public static class HidEvalHotSwapRerunException extends HidEvalJumpStatementException {
			private static final long serialVersionUID = 1L;
	  	/**
	  	 * Stateless shared instance thrown to abandon the current run so it can start again after
	  	 * a hot swap.
	  	 */
	  	public static final HidEvalHotSwapRerunException INSTANCE = new HidEvalHotSwapRerunException();
	  	
	  	private HidEvalHotSwapRerunException() {
	  		super();
	  	}
		}
	  
}
