package ro.evvono.dvt.externaltools.pattern;

/**
 * Describes a variable that builder patterns may use, for example <code>${file}</code>, and
 * resolves its value in a pattern context.
 */
public class PatternVariableResolver {

	/** The name of the variable, as written between <code>${</code> and <code>}</code>. */
	private final String fType;
	/** Human readable description of the variable. */
	private final String fDescription;

	public PatternVariableResolver(String type, String description) {
		fType = type;
		fDescription = description;
	}

	public String getType() {
		return fType;
	}

	public String getDescription() {
		return fDescription;
	}

	/**
	 * Returns the value the context holds for this variable, or <code>null</code>.
	 */
	protected String resolve(PatternContext context) {
		// The variable is looked up under its type name.
		return context.getVariable(getType());
	}

	/**
	 * Whether the resolved value is the only possible one.
	 */
	protected boolean isUnambiguous(PatternContext context) {
		// Never unambiguous unless a subclass overrides this.
		return false;
	}

}
