package ro.evvono.dvt.externaltools.pattern;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.TextUtilities;

/**
 * A variable of a parsed pattern: its type, its name, its candidate values (the first is the
 * default) and the offsets of its occurrences.
 */
public class PatternVariable {
	
	/** The variable type id. */
	private final String fType;
	/** The variable name. */
	private final String fName;
	/** Offset relative to the buffer start. */
	private int[] fOffsets;
	/** Is the default value unambiguous? */
	private boolean fIsUnambiguous;
	/** The possible values of the variable. The first one is the default value. */
	private String[] fValues;

	/**
	 * Creates a variable.
	 *
	 * @param type
	 *        the variable type (must not be <code>null</code>).
	 * @param defaultValue
	 *        the default value (may be <code>null</code>).
	 * @param offsets
	 *        the variable offsets (may not be <code>null</code>).
	 */
	public PatternVariable(String type, String defaultValue, int[] offsets) {
		// The second argument is the default value; the name is set to the type.
		this(type, new String[] { defaultValue }, offsets);
	}

	/**
	 * Creates a variable.
	 *
	 * @param type
	 *        the variable type (must not be <code>null</code>).
	 * @param name
	 *        the variable name (must not be <code>null</code>).
	 * @param defaultValue
	 *        the default value (may be <code>null</code>).
	 * @param offsets
	 *        the variable offsets (may not be <code>null</code>).
	 */
	public PatternVariable(String type, String name, String defaultValue, int[] offsets) {
		this(type, name, new String[] { defaultValue }, offsets);
	}

	/**
	 * Creates a variable.
	 *
	 * @param type
	 *        the variable type (must not be <code>null</code>).
	 * @param values
	 *        the variable values (must contain at least one element).
	 * @param offsets
	 *        the variable offsets (may not be <code>null</code>).
	 */
	public PatternVariable(String type, String[] values, int[] offsets) {
		this(type, type, values, offsets);
	}

	/**
	 * Creates a variable.
	 *
	 * @param type
	 *        the variable type (must not be <code>null</code>).
	 * @param name
	 *        the variable name (must not be <code>null</code>).
	 * @param values
	 *        the variable values (must contain at least one element).
	 * @param offsets
	 *        the variable offsets (may not be <code>null</code>).
	 */
	public PatternVariable(String type, String name, String[] values, int[] offsets) {
		Assert.isNotNull(type);
		Assert.isNotNull(name);
		fType= type;
		fName= name;
		setValues(values);
		setOffsets(offsets);
		// A new variable is ambiguous until setUnambiguous(true) is called.
		setUnambiguous(false);
	}

	/**
	 * Returns the variable type.
	 *
	 * @return the variable type
	 */
	public String getType() {
		return fType;
	}

	/**
	 * Returns the variable name.
	 *
	 * @return the variable name
	 */
	public String getName() {
		return fName;
	}

	/**
	 * Returns the default value.
	 *
	 * @return the default value
	 */
	public String getDefaultValue() {
		// setValues guarantees at least one element. That element may be null, and then getLength
		// throws NullPointerException.
		return getValues()[0];
	}

	/**
	 * Returns the variable value list.
	 *
	 * @return the variable value list
	 */
	public String[] getValues() {
		return fValues;
	}

	/**
	 * Returns the length of the default value of the variable.
	 *
	 * @return the length or the value of the variable
	 */
	public int getLength() {
		return getDefaultValue().length();
	}

	/**
	 * Sets the offsets of the variable.
	 *
	 * @param offsets the offsets of the variable
	 */
	public void setOffsets(int[] offsets) {
		fOffsets= TextUtilities.copy(offsets);
	}

	/**
	 * Returns an array of offsets at which this variable occurs within the context's
	 * buffer.
	 *
	 * @return array of offsets for all variable occurrences
	 */
	public int[] getOffsets() {
		// Returns the stored array itself, so changes made by the caller alter this variable.
		return fOffsets;
	}

	/**
	 * Sets the value of the variable.
	 *
	 * @param value sets the new value of the variable
	 */
	public final void setValue(String value) {
		// Replaces all alternative values with the single one given.
		setValues(new String[] { value });
	}

	/**
	 * Sets the values of the variable.
	 *
	 * @param values sets the possible values of the variable; <code>value</code>
	 *        must contain at least one element
	 */
	public void setValues(String[] values) {
		// An empty array fails the assertion; a null one throws NullPointerException.
		Assert.isTrue(values.length > 0);
		fValues= TextUtilities.copy(values);
	}

	/**
	 * Sets the unambiguous status of the variable.
	 *
	 * @param unambiguous the unambiguous status of the variable
	 */
	public void setUnambiguous(boolean unambiguous) {
		fIsUnambiguous= unambiguous;
	}

	/**
	 * Returns the unambiguous status of the variable.
	 *
	 * @return the unambiguous status of the variable
	 */
	public boolean isUnambiguous() {
		return fIsUnambiguous;
	}

	@Override
	public String toString() {
		StringBuilder buffer= new StringBuilder();
		buffer.append("[");
		buffer.append(fName);
		buffer.append(", ");
		buffer.append(fType);
		buffer.append("]");
		return buffer.toString();
	}
}
