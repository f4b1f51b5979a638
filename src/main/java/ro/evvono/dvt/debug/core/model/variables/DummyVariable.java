package ro.evvono.dvt.debug.core.model.variables;

import ro.evvono.dvt.debug.core.model.StackFrame;

/**
 * Dummy variable. This variable is used having the representation of a variable
 * that works like an array, but it has a different kind in the simulator.
 */
public class DummyVariable extends Variable {

	/**
	 * Constructor
	 * 
	 * @param stackFrame
	 * @param name
	 * @param path
	 * @param typeName
	 * @param typeKind
	 * @param value
	 * @param hasChildren
	 */
	public DummyVariable(StackFrame stackFrame, String name, String path,
			String typeName, String typeKind, String value,
			boolean hasChildren) {
		// The children of a dummy variable are spliced directly into its parent's child list, so
		// the dummy itself never shows as a node.
		super(stackFrame, name, path, typeName, typeKind, value, hasChildren);
	}

	/**
	 * Get the type (kind) of the variable.
	 * 
	 * @return The <code>String</code> text
	 */
	@Override
	protected String getTypeKind() {
		// This fixed kind replaces the one passed in, so toXMLMessage sends it to the simulator.
		return "dummy_var";
	}
}
