package ro.evvono.dvt.debug.core.model.variables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.debug.core.model.DebugElement;
import ro.evvono.dvt.debug.core.model.DebugTarget;
import ro.evvono.dvt.debug.core.model.StackFrame;
import ro.evvono.dvt.debug.core.util.xml.XMLMessage;
import ro.evvono.dvt.debug.core.util.xml.XMLMessageConstants;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Class that represents the value of a variable.
 */
public class Value extends DebugElement implements IValue {

	/**
	 * Object used for synchronization purposes
	 */
	private final Object fSyncObject = new Object();
	/**
	 * The parent variable
	 */
	private Variable fParentVariable;
	/**
	 * The string value
	 */
	private String fValue;
	/**
	 * The full name of the reference type
	 */
	private String fRefTypeName;
	/**
	 * Whether the variable has variables
	 */
	private boolean fHasVariables;
	/**
	 * The array of variables (if any)
	 */
	private Variable[] fVariables;
	/**
	 * Whether the value is dirty
	 */
	private boolean fIsDirty;

	/**
	 * Constructor
	 * 
	 * @param target the <code>DebugTarget</code>
	 * @param variable the parent <code>IVariable</code>
	 * @param value the value as a <code>String</code> object
	 * @param referenceTypeName the reference type as <code>String</code> object
	 * @param hasVariables flag specifying if the value has children variables
	 *            (if this is true and the children variables are not created
	 *            when debugger halted they will be lazy loaded)
	 */
	public Value(DebugTarget target, Variable variable, String value,
			String referenceTypeName, boolean hasVariables) {
		// Starts dirty so the first getVariables call asks the target for children, unless
		// setVariables runs first.
		super(target);
		fParentVariable = variable;
		fIsDirty = true;
		fValue = value;
		fRefTypeName = referenceTypeName;
		fHasVariables = hasVariables;
	}

	/**
	 * Override of the corresponding equals method.
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {

		if (obj instanceof Value) {
			// Equality rests on hash codes, so two different values with colliding hashes compare
			// equal.
			if (this == obj || hashCode() == obj.hashCode()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Override of the corresponding hashCode method.
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Identity is value text, type and child flag joined by "@"; the parent variable is not
		// part of it.
		return DVTStringUtil.appendString(fValue, "@", fRefTypeName, "@",
				fHasVariables).hashCode();
	}

	/**
	 * Get this <code>IValue</code>'s parent <code>IVariable</code>
	 * 
	 * @return the parent variable
	 */
	public Variable getParentVariable() {
		return fParentVariable;
	}

	/**
	 * Get the name of the reference type
	 * 
	 * @return the name of the reference type
	 */
	public String getReferenceTypeName() {
		return fRefTypeName;
	}

	/**
	 * Get the string representation of this value
	 * 
	 * @see org.eclipse.debug.core.model.IValue#getValueString()
	 */
	public String getValueString() {
		return fValue;
	}

	/**
	 * Whether the value is allocated
	 * 
	 * @see org.eclipse.debug.core.model.IValue#isAllocated()
	 */
	public boolean isAllocated() {
		return true;
	}

	/**
	 * Whether this element has any variables
	 * 
	 * @see org.eclipse.debug.core.model.IValue#hasVariables()
	 */
	public boolean hasVariables() {
		return fHasVariables;
	}

	/**
	 * <p>
	 * Return the list of variables provided that the current variable has
	 * variables
	 * </p>
	 * <p>
	 * If no children variables were created when the debugger halted they will
	 * be fetched from the target
	 * </p>
	 * 
	 * @see org.eclipse.debug.core.model.IValue#getVariables()
	 */
	public Variable[] getVariables() throws DebugException {
		// Fetching and reading share one lock so a concurrent refresh cannot swap the array
		// mid-read.
		synchronized (fSyncObject) {
			if (fHasVariables && fIsDirty) {
				fetchFromTarget();
			}
			// Callers always get an array, never null, even when the fetch created nothing.
			return (fVariables == null) ? new Variable[0] : fVariables;
		}
	}

	/**
	 * Send a command to the debugger to get the children variables
	 * 
	 * @throws DebugException
	 */
	private void fetchFromTarget() throws DebugException {
		// A value without a parent variable has no path to request and keeps no children.
		if (fParentVariable != null) {
			XMLMessage xmlMessage = fTarget
					.reqCommGetVariable(fParentVariable);
			// The child flag stays as it is, so an empty answer still shows an expandable node.
			setVariablesFromXMLMessage(xmlMessage, false);
			fireChangeEvent(DebugEvent.CONTENT);
		}
	}

	/**
	 * Replace the children variables with the ones described by the message
	 * 
	 * @param xmlMessage
	 * @param updateHasChildren
	 */
	protected void setVariablesFromXMLMessage(XMLMessage xmlMessage,
			boolean updateHasChildren) {
		synchronized (fSyncObject) {
			// Cleared before parsing so the target is asked only once per halt, even if parsing
			// yields nothing.
			fIsDirty = false;
			fVariables = createVariablesFromXMLMessage(xmlMessage);
			if (updateHasChildren) {
				fHasVariables = (fVariables != null && fVariables.length > 0);
			}
		}

	}

	/**
	 * Get the stack frame of the parent variable
	 * 
	 * @return the stack frame
	 */
	public StackFrame getStackFrame() {
		return fParentVariable.getStackFrame();
	}

	/**
	 * Create the <code>IVariable</code> objects representing the children
	 * variables
	 * 
	 * @param xmlMessage an <code>XMLMessage<code> object containing all 
	 * 		the data about the variables
	 * 
	 * @return an array of <code>IVariable<code> objects
	 */
	protected Variable[] createVariablesFromXMLMessage(XMLMessage xmlMessage) {

		List<Variable> result = new ArrayList<Variable>();

		// Any non-zero status becomes a single error child instead of an exception.
		if (xmlMessage.getStatus() != XMLMessageConstants.OK_STATUS) {
			Variable var = VariableFactory.createErrorVariable(
					getStackFrame(), xmlMessage.getStatus());
			result.add(var);
		} else {
			List<XMLMessage> xmlVariables = xmlMessage.getChildren("variable");
			if (xmlVariables != null && !xmlVariables.isEmpty()) {
				for (int i = 0; i < xmlVariables.size(); i++) {
					Variable var = VariableFactory.createVariableFromXMLMessage(
							getStackFrame(), xmlVariables.get(i));
					// A dummy variable is replaced by its own already created children, flattening
					// one level.
					if (var instanceof DummyVariable) {
						List<Variable> tmp = Arrays.asList(var
								.getExistingValue().getExistingVariables());
						result.addAll(tmp);
					} else {
						result.add(var);
					}
				}
			}
		}

		if (result.isEmpty()) {
			// Null, not an empty array, marks no children; getVariables turns that into an empty
			// array.
			return null;
		} else {
			return result.toArray(new Variable[result.size()]);
		}
	}

	/**
	 * Set the array of variables (if any)
	 * 
	 * @param variables an array of <code>Variable</code> objects
	 */
	public void setVariables(Variable[] variables) {
		synchronized (fSyncObject) {
			fIsDirty = false;
			fVariables = variables;
			// Assigning children directly also sets the child flag, so an empty array makes the
			// node a leaf.
			fHasVariables = (variables != null && variables.length > 0);
		}
	}

	/**
	 * Get the array of variables (if any)
	 * 
	 * @return an array of <code>Variable</code> objects
	 */
	public Variable[] getExistingVariables() {
		synchronized (fSyncObject) {
			return fVariables;
		}
	}

	/**
	 * Set the value of the variable, then refresh it by asking the debugger to
	 * evaluate the parent variable's path
	 */
	public void setValue(String expression) throws DebugException {
		// The given text is shown only until the debugger answers; the re-read value replaces it.
		fValue = expression;
		fIsDirty = true;
		fHasVariables = false;

		XMLMessage xmlMessage = fTarget.reqCommGetExpression(
				fParentVariable.getPath(), getStackFrame());

		// Statuses 1 to 3 set a readable error text as the value and skip the data sync.
		if (xmlMessage.getStatus() == XMLMessageConstants.IO_ERROR) {
			fValue = "*** ERROR: I/O communication error.";
			return;
		}
		if (xmlMessage.getStatus() == XMLMessageConstants.DECODING_ERROR) {
			fValue = "*** ERROR: Message decoding error.";
			return;
		}
		if (xmlMessage.getStatus() == XMLMessageConstants.TIMEOUT_ERROR) {
			fValue = "*** ERROR: Connection timeout.";
			return;
		}

		// Get the variable
		xmlMessage = xmlMessage.getChild("variable");
		if (xmlMessage != null) {
			// A missing "has_children" attribute would make this throw.
			fHasVariables = xmlMessage.getAttributeValue("has_children").equals(
					"true");
			fValue = xmlMessage.getAttributeValue("value");
		}

		((DebugTarget) getDebugTarget()).syncData(false);
	}

	@Override
	public Image getImage() {
		return null;
	}
}
