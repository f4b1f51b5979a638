/*
 * Wraps the result of a watch expression evaluation as a debug value whose children are built from
 * the XML reply, and flags it as an error when the value text starts with "DVT ERROR:". When the
 * reply holds exactly one top-level variable, getValue and getExistingVariables both look through
 * that single wrapper to its value and its children. hasVariables still checks the top level
 * itself.
 */
package ro.evvono.dvt.debug.core.model.variables;

import java.text.MessageFormat;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IWatchExpressionResult;

import ro.evvono.dvt.debug.core.model.DebugTarget;
import ro.evvono.dvt.debug.core.model.StackFrame;
import ro.evvono.dvt.debug.core.util.xml.XMLMessage;

/**
 * The result of evaluating a watch expression
 */
public class WatchExpressionResult extends Value implements IWatchExpressionResult {
	/**
	 * Every result returns this same single message, so callers get identical text whatever made
	 * the evaluation fail.
	 */
	private static final String[] fErrorMessages = new String[] { MessageFormat.format("*** ERROR: Unable to evaluate {0}.", new Object[] { "expression" } ) };
	private boolean fHasErrors;
	private StackFrame fStackFrame;
		
	public WatchExpressionResult(StackFrame frame, XMLMessage result, String val) {
		super((DebugTarget)frame.getDebugTarget(), null, val, "", false);
		// A null value text counts as no error.
		fHasErrors = (val != null && val.startsWith("DVT ERROR:") ? true : false);
		fStackFrame = frame;			
		setVariablesFromXMLMessage(result, true);
	}

	@Override
	public Variable[] getExistingVariables() {
		// With one top-level variable, the view shows that variable's children instead of the
		// wrapper. With zero or several, the list is returned unchanged.
		Variable[] vars = super.getExistingVariables();
		if( vars != null && vars.length == 1 ) {
			return ((Value)vars[0].getValue()).getExistingVariables();				
		}
		return vars;
	}
	
	@Override
	public boolean hasVariables() {		
		Variable[] vars = super.getExistingVariables();
		if( vars != null && vars.length > 0) return true;
		return false;
	}

	public boolean hasErrors() {
		return fHasErrors;
	}

	public String[] getErrorMessages() {		
		return fErrorMessages;
	}

	public DebugException getException() {
		return null;
	}

	public String getExpressionText() {
		return null;
	}

	@Override
	public IValue getValue() {
		// With three top-level variables the result itself is the value. With one, callers get
		// that variable's value directly.
		Variable[] vars = super.getExistingVariables();
		if( vars != null && vars.length == 1 ) {
			return vars[0].getValue();
		}
		return this;
	}
		
	@Override
	public StackFrame getStackFrame() {
		return fStackFrame;
	}
	
}
