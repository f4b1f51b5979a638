package ro.evvono.dvt.externaltools.pattern;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;

import ro.evvono.dvt.externaltools.ExternalToolsPattern;

/**
 * A pattern context is used to evaluate pattern variables in the context of the
 * context type.
 */
public abstract class PatternContext {

	/** The context type */
	private final PatternContextType fContextType;
	/** The variables of the evaluation */
	private final Map<String, String> fVariables= new HashMap<String, String>();
	/** The read-only flag */
	private boolean fReadOnly;

	/**
	 * Creates a pattern context of the context type id. The created context
	 * is read-only by default.
	 *
	 * @param contextType the associated context type
	 */
	protected PatternContext(PatternContextType contextType) {
		
		fContextType= contextType;
		// Contexts start read-only; setReadOnly(false) must be called to change this.
		fReadOnly= true;
	}

	/**
	 * Returns the context type.
	 *
	 * @return context the context type
	 */
	public PatternContextType getContextType() {
		
		return fContextType;
	}

	/**
	 * Sets the read-only flag of the context.
	 *
	 * @param readOnly <code>true</code> is set by default
	 */
	public void setReadOnly(boolean readOnly) {
		
		fReadOnly= readOnly;
	}

	/**
	 * Returns the read-only flag of the context.
	 *
	 * @return the read-only flag
	 */
	public boolean isReadOnly() {
		
		return fReadOnly;
	}

	/**
	 * Sets the value of a variable in this context.
	 *
	 * @param name the name of the variable
	 * @param value the new value of the variable
	 */
	public void setVariable(String name, String value) {
		
		// A second call with the same name replaces the earlier value; the HashMap also accepts
		// null names and values.
		fVariables.put(name, value);
	}

	/**
	 * Returns the value of a variable.
	 *
	 * @param name the name of the variable
	 * @return the current value of the variable
	 */
	public String getVariable(String name) {
		
		// Returns null both for a name that was never set and for one set to null.
		return fVariables.get(name);
	}

	/**
	 * Evaluates the pattern.
	 *
	 * @param pattern the pattern to be evaluated
	 * @return a pattern buffer containing the evaluated pattern
	 */
	public abstract PatternBuffer evaluate(ExternalToolsPattern pattern)
			throws BadLocationException, PatternException;

	/**
	 * Returns <code>true</code> if the pattern can be evaluated,
	 * returns <code>false</code> otherwise.
	 *
	 * @param pattern the pattern to be evaluated
	 * @return <code>true</code> if the pattern can be evaluated
	 */
	public abstract boolean canEvaluate(ExternalToolsPattern pattern);
}
