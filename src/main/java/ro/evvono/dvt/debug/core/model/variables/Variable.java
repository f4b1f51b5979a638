package ro.evvono.dvt.debug.core.model.variables;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementEditor;
import org.eclipse.debug.ui.actions.IWatchExpressionFactoryAdapter;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.debug.core.model.DebugElement;
import ro.evvono.dvt.debug.core.model.DebugTarget;
import ro.evvono.dvt.debug.core.model.StackFrame;
import ro.evvono.dvt.debug.core.util.xml.XMLMessage;
import ro.evvono.dvt.debug.core.util.xml.XMLMessageConstants;
import ro.evvono.dvt.debug.core.util.xml.XMLMessageFactory;
import ro.evvono.dvt.debug.ui.model.variables.VariableEditor;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * A variable corresponding to the variables specific to the integrated debugger
 */
public class Variable extends DebugElement implements IVariable,
		IWatchExpressionFactoryAdapter {

	/**
	 * The <code>StackFrame</code> associated with this variable (if any)
	 */
	private StackFrame fStackFrame;

	/**
	 * The name of the variable
	 */
	private String fName;

	/**
	 * The path of the variable
	 */
	private String fPath;

	/**
	 * The full name of the variable's type
	 */
	private String fTypeName;

	/**
	 * The name of the type
	 */
	private String fTypeKind;

	/**
	 * The value of the variable
	 */
	private Value fValue;

	/**
	 * Constructor
	 * 
	 * @param stackFrame the parent stackframe
	 * @param name the variable's name
	 * @param path the variable's path
	 * @param typeName the name of the type of the variable
	 * @param typeKind the kind of the variable's type
	 * @param value the variable's value
	 * @param hasVariables flag specifying if the variable has variables
	 *        (if this is true and the children variables are not created when
	 *        debugger halted they will be lazy loaded)
	 */
	public Variable(StackFrame stackFrame, String name, String path,
			String typeName, String typeKind, String value,
			boolean hasVariables) {
		// The stack frame must not be null; its target becomes this variable's target.
		super((DebugTarget) stackFrame.getDebugTarget());
		fStackFrame = stackFrame;
		fName = name;
		fPath = path;
		fTypeName = typeName;
		fTypeKind = typeKind;
		// Each variable owns its own value, created from the raw value text with the type name as
		// its reference type.
		fValue = new Value(fTarget, this, value, typeName, hasVariables);
	}

	/**
	 * Override of the corresponding equals method.
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {

		if (obj instanceof Variable) {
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
		// Identity is name, path, type name and type kind joined by "@"; the value is not part of
		// it.
		return DVTStringUtil.appendString(fName, "@", fPath, "@", fTypeName,
				"@", fTypeKind).hashCode();
	}

	/**
	 * Get the ID of the thread
	 * 
	 * @return the threads's ID
	 */
	public int getThreadId() {
		return fStackFrame.getThread().getThreadId();
	}

	/**
	 * Get the stack frame
	 * 
	 * @return the stack frame
	 */
	public StackFrame getStackFrame() {
		return fStackFrame;
	}

	/**
	 * Get the level of the parent stack frame
	 * 
	 * @return the stack frame's level
	 */
	public int getStackLevel() {
		return fStackFrame.getStackLevel();
	}

	/**
	 * Get the variable's name
	 * 
	 * @see org.eclipse.debug.core.model.IVariable#getName()
	 */
	public String getName() {
		return fName;
	}

	/**
	 * Return the variable's path
	 * 
	 * @return the full path of the variable
	 */
	public String getPath() {
		return fPath;
	}

	/**
	 * Get the name of the reference type
	 * 
	 * @return the reference type's name
	 */
	public String getReferenceTypeName() {
		return fTypeName;
	}

	/**
	 * Get the <code>Value</code> object associated with the variable
	 * 
	 * @return the value of the variable (if any)
	 */
	public Value getExistingValue() {
		return fValue;
	}

	/**
	 * Get the <code>IValue</code> object associated with the variable
	 * 
	 * @see org.eclipse.debug.core.model.IVariable#getValue()
	 */
	public IValue getValue() {
		return fValue;
	}

	/**
	 * Set the value of the variable. Expression should be a string
	 * representation of the value.
	 * 
	 * @see org.eclipse.debug.core.model.IVariable#setValue(java.lang.String)
	 */
	public void setValue(String expression) throws DebugException {
		if (expression != null) {
			fValue.setValue(expression);
		} else {
			// Null is rejected with a DebugException rather than being passed on to the value.
			throwDebugException(IStatus.ERROR, "setValue: unexpected String.");
		}
	}

	/**
	 * Set the value of the variable.
	 * 
	 * @see org.eclipse.debug.core.model.IVariable#setValue(org.eclipse.debug.core.model.IValue)
	 */
	public void setValue(IValue value) throws DebugException {
		if (value instanceof Value) {
			// Only this model's Value type is accepted; any other IValue raises a DebugException.
			fValue = (Value) value;
		} else {
			throwDebugException(IStatus.ERROR, "setValue: unexpected IValue.");
		}
	}

	/**
	 * Verify a potential new value.
	 * 
	 * @see org.eclipse.debug.core.model.IVariable#verifyValue(java.lang.String)
	 */
	public boolean verifyValue(String expression) throws DebugException {

		if (expression != null) {
			// Validation is done by the debug target, which may already apply the change.
			return fTarget.tChangeValue(this, expression);
		}

		return false;
	}

	/**
	 * Verify a potential new value.
	 * 
	 * @see org.eclipse.debug.core.model.IVariable#verifyValue(org.eclipse.debug.core.model.IValue)
	 */
	public boolean verifyValue(IValue value) throws DebugException {
		return verifyValue(value.getValueString());
	}

	/**
	 * Modification of the value is supported.
	 * 
	 * @see org.eclipse.debug.core.model.IVariable#supportsValueModification()
	 */
	public boolean supportsValueModification() {
		return true;
	}

	/**
	 * Get whether the value of the variable has changed
	 * 
	 * @see org.eclipse.debug.core.model.IVariable#hasValueChanged()
	 */
	public boolean hasValueChanged() throws DebugException {

		return ((DebugTarget) this.getDebugTarget()).variableHasChanged(this);
	}

	/**
	 * Get the <code>XMLMessage</code> object with the variable's data
	 * 
	 * @return the variable's data
	 */
	public XMLMessage toXMLMessage() {
		// The order must match VARIABLE_ATTRIBUTES; a non-list variable sends -1 for both range
		// ends.
		String[] values = {
				getPath(),
				getTypeKind(),
				getTypeName(),
				String.valueOf(getStackFrame().getThread().getThreadId()),
				String.valueOf(getStackFrame().getStackLevel()),
				String.valueOf(getRangeStart()), String.valueOf(getRangeEnd()) };
		return XMLMessageFactory.getInstance().createMessage("variable",
				"",
				XMLMessageConstants.VARIABLE_ATTRIBUTES, values);
	}

	/**
	 * Return the variable's type kind
	 * 
	 * @return the type kind of the variable
	 */
	protected String getTypeKind() {
		return fTypeKind;
	}

	/**
	 * Return the variable's reference type name
	 * 
	 * @return the variable's reference type name
	 * @see org.eclipse.debug.core.model.IVariable#getReferenceTypeName()
	 */
	protected String getTypeName() {
		return fTypeName;
	}

	/**
	 * Get the associated image for the <code>IWorkbenchAdapter</code>
	 * 
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getImage()
	 */
	public Image getImage() {
		// A list partition such as "[0..99]" gets the partition icon ahead of any type-kind match.
		if (this instanceof ListVariable && fName.startsWith("["))
			return DVTImages.imageCache
					.getImage(DVTImages.DEBUG_ARRAY_PARTITION);
		if ("vtk_scalar".equals(fTypeKind)) {
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
		}
		if ("vtk_struct".equals(fTypeKind)) {
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT);
		}
		if ("vtk_unit".equals(fTypeKind)) {
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT);
		}
		if ("vtk_list".equals(fTypeKind)) {
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_LIST);
		}
		if ("vtk_port_simple_in".equals(fTypeKind)) {
			return DVTImages.imageCache.getImage(DVTImages.PORT_SIMPLE_IN);
		}
		if ("vtk_port_simple_out".equals(fTypeKind)) {
			return DVTImages.imageCache.getImage(DVTImages.PORT_SIMPLE_OUT);
		}
		if ("vtk_port_simple_inout".equals(fTypeKind)) {
			return DVTImages.imageCache.getImage(DVTImages.PORT_SIMPLE_INOUT);
		}
		if ("vtk_port_buffer_in".equals(fTypeKind)) {
			return DVTImages.imageCache.getImage(DVTImages.PORT_BUFFER_IN);
		}
		if ("vtk_port_buffer_out".equals(fTypeKind)) {
			return DVTImages.imageCache.getImage(DVTImages.PORT_BUFFER_OUT);
		}
		if ("vtk_port_event_in".equals(fTypeKind)) {
			return DVTImages.imageCache.getImage(DVTImages.PORT_EVENT_IN);
		}
		if ("vtk_port_event_out".equals(fTypeKind)) {
			return DVTImages.imageCache.getImage(DVTImages.PORT_EVENT_OUT);
		}
		if ("vtk_port_event_inout".equals(fTypeKind)) {
			return DVTImages.imageCache.getImage(DVTImages.PORT_EVENT_INOUT);
		}
		if ("vtk_port_method_in".equals(fTypeKind)) {
			return DVTImages.imageCache.getImage(DVTImages.PORT_METHOD_IN);
		}
		if ("vtk_port_method_out".equals(fTypeKind)) {
			return DVTImages.imageCache.getImage(DVTImages.PORT_METHOD_OUT);
		}

		if ("sv_class".equals(fTypeKind))
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CLASS);
		if ("sv_scalar".equals(fTypeKind))
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD);
		if ("sv_type_param".equals(fTypeKind))
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE_PARAM);
		if ("sv_param".equals(fTypeKind))
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PARAM);
		if ("sv_wire".equals(fTypeKind))
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_WIRE);
		if ("sv_interface".equals(fTypeKind))
			return DVTImages.imageCache
					.getImage(DVTImages.OUTLINE_INTERFACE_INSTANCE);
		if ("sv_module".equals(fTypeKind))
			return DVTImages.imageCache
					.getImage(DVTImages.OUTLINE_MODULE_INSTANCE);
		if ("sv_output_port".equals(fTypeKind))
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_OUTPUT_PORT);
		if ("sv_input_port".equals(fTypeKind))
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_INPUT_PORT);
		if ("sv_inout_port".equals(fTypeKind))
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_INOUT_PORT);
		if ("sv_event".equals(fTypeKind))
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_EVENT);
		// Enums share the type icon with vtk_scalar.
		if ("sv_enum".equals(fTypeKind))
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);

		// for sv arrays....
		if ("sv_array".equals(fTypeKind) || "sv_queue".equals(fTypeKind)
				|| "sv_assoc_array".equals(fTypeKind)
				|| "sv_dynamic_array".equals(fTypeKind)) {
			return DVTImages.imageCache.getImage(new DecorationOverlayIcon(
					DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD),
					DVTImages.OVR_ARRAY, IDecoration.BOTTOM_RIGHT));
		}

		// Unknown or null kinds fall back to the plain field icon.
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD);

	}

	/**
	 * Associate a certain editor to a variable
	 * 
	 * @see org.eclipse.core.runtime.PlatformObject#getAdapter(java.lang.Class)
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Object getAdapter(Class adapter) {

		if (IElementEditor.class.equals(adapter))
			return VariableEditor.getInstance();
		// The variable acts as its own watch factory, so watches use its path.
		if (IWatchExpressionFactoryAdapter.class.equals(adapter)) {
			return this;
		}

		return super.getAdapter(adapter);

	}

	/**
	 * @see org.eclipse.debug.ui.actions.IWatchExpressionFactoryAdapter#createWatchExpression(org.eclipse.debug.core.model.IVariable)
	 */
	public String createWatchExpression(IVariable variable)
			throws CoreException {
		// The full path is the watch text, whatever variable is passed in.
		return fPath;
	}

	/**
	 * Get the start index (if this variable represents a list variable)
	 * 
	 * @return the start index (or -1 if variable not a list variable)
	 */
	public int getRangeStart() {
		// Overridden by ListVariable; -1 tells the debugger the variable has no range.
		return -1;
	}

	/**
	 * Get the end index (if this variable represents a list variable)
	 * 
	 * @return the end index (or -1 if variable not a list variable)
	 */
	public int getRangeEnd() {
		return -1;
	}
}
