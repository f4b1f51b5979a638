/*
 * Represents one suspended interpreter scope as an Eclipse debug stack frame. Run-control calls
 * such as resume, step, suspend and terminate go to the owning thread. Drop-to-frame works only
 * when that thread is an IntrpDebugThread. Variables come from the scope's own evaluator merged
 * with the evaluators held in stackValues, and the IIntrpEvaluator turns them into IVariable
 * objects. The result is then matched against the previous one so that matching IntrpVariable
 * instances are reused. Equality depends on the debug element plus the parser path.
 */
package ro.evvono.dvt.debug.core.intrp.model;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IDropToFrame;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.DVTXVariableInfo;
import ro.evvono.dvt.interpreter.DVTXVariableType;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XFrameBlockEvalScope;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.DVTStringUtil;

public class IntrpStackFrame extends IntrpDebugElement implements IStackFrame,IDropToFrame,IIntrpLabelProvider {
	
	private IThread thread;
	private XEvalScope xEvalScope;

	/**
	 * Both start at the scope's line number, and getLineNumber reports currLine. Neither is
	 * changed inside this class.
	 */
	public int currLine, prevLine;
	private ParserPath parserPath;
	/**
	 * Starts equal to the path given at creation, and setParserPath(null) restores it.
	 */
	private ParserPath initialParserPath;

	private IIntrpEvaluator evaluator;
	private IHidEvaluator xValue;
	/**
	 * Holds the result of the previous getVariables call so computeVariables can reuse matching
	 * entries. It is null until the first call.
	 */
	private IVariable[] variables;
	private String additionalInfo;

	private boolean isInitVariablesFrame;
	/**
	 * Extra evaluators whose variables are merged into this frame. getVariables, hasVariables and
	 * getVariable walk them from tail to head. Nothing is added to the deque inside this class.
	 */
	public ArrayDeque<IHidEvaluator> stackValues;

	public IHidObject currStatement;
	
	private boolean isFirstStackFrame;
	public boolean isSkippedStatement;

	private TreePath treePath;
	
	/**
	 * Reads the line number, evaluator, additional info and init-variables flag from the scope.
	 * The flag is true only for an XFrameBlockEvalScope that reports it, and false for any other
	 * scope type.
	 */
	public static IntrpStackFrame create(IDebugTarget target, IThread thread, XEvalScope xEvalScope, ParserPath parserPath, IIntrpEvaluator evaluator, boolean isFirstStackFrame) {
		int lineNumber = xEvalScope.getLineNumber();
		IHidEvaluator xValue = xEvalScope.getEvaluator();
		String additionalInfo = xEvalScope.getAdditionalInfo();
		boolean isInitVariablesFrame = xEvalScope instanceof XFrameBlockEvalScope ? ((XFrameBlockEvalScope)xEvalScope).isInitVariablesFrame() : false;

		return new IntrpStackFrame(target, thread, xEvalScope, lineNumber, parserPath, xValue, additionalInfo, isInitVariablesFrame, evaluator, isFirstStackFrame);
	}
	
	private IntrpStackFrame(IDebugTarget target, IThread thread, XEvalScope xEvalScope, int lineNumber, ParserPath parserPath, IHidEvaluator xValue, String additionalInfo, boolean isInitVariablesFrame, IIntrpEvaluator evaluator, boolean isFirstStackFrame) {
		super(target);
		this.thread = thread;
		this.xEvalScope = xEvalScope;
		this.prevLine = lineNumber;
		this.currLine = lineNumber;
		this.parserPath = parserPath;
		this.initialParserPath = parserPath;
		this.xValue = xValue;
		this.additionalInfo = additionalInfo;
		this.isInitVariablesFrame = isInitVariablesFrame;
		this.evaluator = evaluator;
		this.isFirstStackFrame = isFirstStackFrame;
		this.stackValues = new ArrayDeque<IHidEvaluator>();
	}
	
	/**
	 * Sets the parser path of this frame.
	 * If setParserPath method is called with a null parser path, 
	 * the parserPath field will be set to the initialParserPath.
	 * @param parserPath
	 */
	public void setParserPath(ParserPath parserPath) {
		if(parserPath == null) {
			this.parserPath = initialParserPath; 
		} else {
			this.parserPath = parserPath;
		}
	}

	public void setInitialParserPath(ParserPath initialParserPath) {
		this.initialParserPath = initialParserPath;
	}

	public String getModelIdentifier() {
		return getDebugTarget().getModelIdentifier();
	}

	public boolean canResume() {
		return thread.canResume();
	}

	public boolean canSuspend() {
		return thread.canSuspend();
	}

	public boolean isSuspended() {
		return thread.isSuspended();
	}

	public void resume() throws DebugException {
		thread.resume();
	}

	public void suspend() throws DebugException {
		thread.suspend();
	}

	public boolean canStepInto() {
		return thread.canStepInto();
	}

	public boolean canStepOver() {
		return thread.canStepOver();
	}

	public boolean canStepReturn() {
		return thread.canStepReturn();
	}

	/**
	 * Returns false for any thread that is not an IntrpDebugThread. For such a thread dropToFrame
	 * also does nothing.
	 */
	public boolean canDropToFrame() {
		if(!(thread instanceof IntrpDebugThread)) {
			return false;
		}
		return ((IntrpDebugThread)thread).canDropToFrame();
	}

	public boolean isStepping() {
		return thread.isStepping();
	}

	public void stepInto() throws DebugException {
		thread.stepInto();
	}

	public void stepOver() throws DebugException {
		thread.stepOver();
	}

	public void stepReturn() throws DebugException {
		thread.stepReturn();
	}

	public void dropToFrame() throws DebugException {
		if(!(thread instanceof IntrpDebugThread)) {
			return;
		}
		((IntrpDebugThread)thread).dropToFrame(this);
	}

	public boolean canTerminate() {
		return thread.canTerminate();
	}

	public boolean isTerminated() {
		return thread.isTerminated();
	}

	public void terminate() throws DebugException {
		thread.terminate();
	}

	/**
	 * Fires only the terminate event for this element, without terminating the thread as terminate
	 * does.
	 */
	public void localTerminate() {
		fireTerminateEvent();
	}

	public String getName() {
		IRfNamedElement namedElement = xValue.getNamedElement();
		return namedElement.getName();
	}

	public IThread getThread() {
		return thread;
	}

	public XEvalScope getXEvalScope() {
		return xEvalScope;
	}

	public IVariable[] getVariables() { 
		// Keys are ordered by variable type first and by name within a type. A put with the same
		// type and name as an existing key therefore replaces its value. A null key compares equal
		// to any key.
		TreeMap<DVTXVariableInfo, IELParamValue> variables = new TreeMap<>((o1, o2) ->{
			if(o1 == null || o2 == null) {
				return 0;
			}
			DVTXVariableType o1Type = o1.getVariableType();
			DVTXVariableType o2Type = o2.getVariableType();
			if(o1Type == o2Type) {
				return o1.getVariableName().compareTo(o2.getVariableName());
			} else {
				return o1Type.compareTo(o2Type);
			}
		});
		// The frame's own evaluator goes in first, so any stack value with a matching key
		// overrides it.
		Map<DVTXVariableInfo, IELParamValue> myVariables = xValue.debuggerGetVariables(isFirstStackFrame);
		if(myVariables != null) {
			variables.putAll(myVariables);
		}

		if(!stackValues.isEmpty()) {
			// Walks from tail to head, so the head-most evaluator is put last and wins on
			// duplicate keys. Nulls and the frame's own evaluator are skipped so the latter is not
			// merged twice. Example: if xValue and two stack entries all define a variable of the
			// same type and name, the value from the head entry is kept.
			Iterator<IHidEvaluator> iter = stackValues.descendingIterator();

			while(iter.hasNext()) {
				IHidEvaluator next = iter.next();
				if(next == null ||
						next == xValue) {
					continue;
				} 
				Map<DVTXVariableInfo, IELParamValue> nextVariables = next.debuggerGetVariables(isFirstStackFrame);
				if(nextVariables != null) {
					variables.putAll(nextVariables);
				}
			}

		} 

		IVariable[] newVariables = evaluator.getVariables(xValue,variables);
		// The cache is replaced only after matching, so the next call compares against the array
		// returned this time.
		this.variables = computeVariables(newVariables);
		return this.variables;
	}


	/**
	 * We need to see which variables have new value,compare current getVariables to last one.
	 * Must pay attention and identify each object because if we pick wrong one that variable will not be marked as changed.
	 * @param newVariables
	 * @return
	 */
	private IVariable[] computeVariables(IVariable[] newVariables) {
		// With no earlier result, or an empty new one, the new array is returned as it is and no
		// instance is reused.
		if(variables == null || variables.length == 0 || newVariables.length == 0) {
			return newVariables;
		} else {
			int oldVariablesIterator = 0,newVariablesIterator = 0;
			IVariable oldVariable,newVariable;
			IVariable[] updatedVariables = new IVariable[newVariables.length];

			// Walks both arrays in one pass, and the old index advances only on a match, so
			// entries are matched in positional order. Example: old [a,b,c] and new [a,c]. a
			// matches old[0] and the old instance is reused. c is then compared with old[1]=b,
			// fails, and the new c is used.
			while( newVariablesIterator < newVariables.length) {

				newVariable = newVariables[newVariablesIterator];

				if(oldVariablesIterator < variables.length &&
						variables[oldVariablesIterator].equals(newVariable)) {

					//same variable
					oldVariable =  variables[oldVariablesIterator++];
					updatedVariables[newVariablesIterator++] = oldVariable;

					// The reused instance keeps its identity but takes the changed flag of the
					// freshly built variable.
					if(oldVariable instanceof IntrpVariable &&
							newVariable instanceof IntrpVariable) {
						((IntrpVariable)updatedVariables[newVariablesIterator-1]).setValueChanged(((IntrpVariable)newVariable).hasValueChanged());
					}

				} else {
					updatedVariables[newVariablesIterator++] = newVariable;
				}
			}
			return updatedVariables;
		}
	}

	
	private int variablesCompare(String variableName1,String variableName2) {
		if (variableName1.startsWith("[repeat index @") &&
				variableName2.startsWith("[repeat index @")) {
			return Integer.parseInt(variableName1.substring("[repeat index @" .length(), variableName1.length()-1)) -
					Integer.parseInt(variableName2.substring("[repeat index @" .length(), variableName2.length()-1));
		} else if (variableName2.startsWith("[repeat index @")) {
			return 1;
		} else if (variableName1.startsWith("[repeat index @")) {
			return -1;
		} else {
			return variableName1.compareTo(variableName2);
		}
	}
	/**
	 * Mirrors getVariables without building anything. It returns true as soon as the own evaluator
	 * or any non-null stack value returns a non-empty map.
	 */
	public boolean hasVariables() {
		Map<DVTXVariableInfo, IELParamValue> variables = xValue.debuggerGetVariables(isFirstStackFrame); 

		if(variables != null &&
				!variables.isEmpty()) {
			return true;
		}

		if(!stackValues.isEmpty()) {
			Iterator<IHidEvaluator> iter = stackValues.descendingIterator();

			while(iter.hasNext()) {

				IHidEvaluator next = iter.next();
				if(next == null) {
					continue;
				}

				Map<DVTXVariableInfo, IELParamValue> nextVariables = next.debuggerGetVariables(isFirstStackFrame);
				if(nextVariables != null &&
						!nextVariables.isEmpty()) {

					return true;
				}
			}

			return false;

		}

		return false;
	}

	/**
	 * Get an IVariable from debug frame for tooltip
	 * @param name -the value to be shown
	 * @param namedElementAndScope
	 * @param indexElementMap
	 * @return
	 */

	public IVariable getVariable(String name,IRfNamedElementAndScope namedElementAndScope, Map<String, IRfNamedElementAndScope> indexElementMap) {
		
		// A null scope yields no tooltip variable.
		if(namedElementAndScope == null) {
			return null;
		}
		
		IRfNamedElement element = namedElementAndScope.getIRfNamedElement();
		//get parameter from all design,tasks,functions
		IELParamValue value = null;

		// When stackValues has entries, they are searched from tail to head and the first non-null
		// value wins. The frame's own evaluator is searched only when the deque is empty.
		if(!stackValues.isEmpty()) {
			Iterator<IHidEvaluator> iter = stackValues.descendingIterator();

			while(iter.hasNext()) {
				IHidEvaluator next = iter.next();
				if(next == null) {
					continue;
				} 
				
				if(DVTDebugTooltipUtil.isHierarchicalVariable(namedElementAndScope)) {
					value = DVTDebugTooltipUtil.getHierarchicalVariableValue(name,
							namedElementAndScope,
							next, 
							this.evaluator, 
							indexElementMap);
				} else {
					value = DVTDebugTooltipUtil.debuggerGetVariable(next, name, element, this.evaluator, indexElementMap);
				}


				if(value != null) {
					break;
				}

			}

		} else {
			if(DVTDebugTooltipUtil.isHierarchicalVariable(namedElementAndScope)) {
				value = DVTDebugTooltipUtil.getHierarchicalVariableValue(name,
								namedElementAndScope,
								xValue, 
								this.evaluator, 
								indexElementMap);
			} else {
				value = DVTDebugTooltipUtil.debuggerGetVariable(xValue, name, element, this.evaluator, indexElementMap);
			}
		}

		if(value == null) {
			return null;
		}

		// A plain number with no element and no enum wrapper is rebuilt with the resolved element
		// attached. Enum values and numbers already tied to an element are left as they are.
		if(element != null &&
				value instanceof ELParamValues.ParamValueNumber &&
				value.getElement() == null &&
				value.getEnumTypeWrapper() == null) { //not enum
			value = ELParamValues.ParamValueNumber.of(value.getDVTNumber(), element, null);
		} 
		
		// The result is built with NO_TYPE, so IntrpVariable.getImage adds neither the static nor
		// the parent decoration.
		return this.evaluator.getVariable(xValue, name, value, DVTXVariableType.NO_TYPE);
	}


	public int getLineNumber() throws DebugException {
		return currLine;
	}

	/**
	 * In the Eclipse debug API, -1 means no character range is known, so only the line number
	 * locates the frame.
	 */
	public int getCharStart() throws DebugException {
		return -1;
	}

	public int getCharEnd() throws DebugException {
		return -1;
	}

	/**
	 * Register groups are not supported, and hasRegisterGroups returns false to match.
	 */
	public IRegisterGroup[] getRegisterGroups() throws DebugException {
		return null;
	}

	public boolean hasRegisterGroups() throws DebugException {
		return false;
	}


	@Override
	public Image getImage() {
		return evaluator.getImage(xValue);
	}

	@Override
	public String getText() {
		return evaluator.getText(xValue,additionalInfo);
	}

	public IRfNamedElement getRfElement() {
		return xValue.getNamedElement();
	}


	public ParserPath getParserPath() {
		return this.parserPath;
	}


	public boolean isInitVariablesFrame() {
		return this.isInitVariablesFrame;
	}

	/**
	 * Joins the label text, the current line and the parser path, using "[N/A]" when no path is
	 * set.
	 */
	public String getSignature() {
		String text = getText();
		String path = parserPath == null ? "[N/A]" : parserPath.toString();

		return DVTStringUtil.appendString(text, " at line ", currLine, " in ",path);
	}

	public TreePath getTreePath() {
		return treePath;
	}


	public void setTreePath(TreePath treePath) {
		this.treePath = treePath;
	}

	@Override
	public int hashCode() {
		// A null parser path hashes to 0, so every frame without a path gets hash code 0.
		return super.hashCode() * Objects.hashCode(parserPath);
	}
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof IntrpStackFrame)) {
			return false;
		}
		
		ParserPath otherPath = ((IntrpStackFrame)obj).parserPath;
		// Two frames are equal when their debug element parts are equal and their parser paths are
		// the same object, both null, or have equal path fields.
		if(super.equals(obj) &&
				(this.parserPath == otherPath || (this.parserPath != null && otherPath != null &&
				this.parserPath.path.equals(otherPath.path)))) {
			return true;
		} else {
			return false;
		}
	}
}
