package ro.evvono.dvt.externaltools.pattern;

/**
 * Base class for simple (non-parametrized) pattern variables.
 */
public class SimplePatternVariableResolver extends PatternVariableResolver {

	private String fEvaluationString;
	
	/**
	 * Constructor for SimplePatternVariableResolver.
	 *
	 * @param type and name of the variable
	 * @param description human readable description of the variable
	 */
	protected SimplePatternVariableResolver(String type, String description) {
		super(type, description);
	}

	/**
	 * Sets the <code>fEvaluationString</code> member variable.
	 */
	public final void setEvaluationString(String evaluationString) {
		fEvaluationString= evaluationString;
	}

	@Override
	protected String resolve(PatternContext context) {
		// Null until setEvaluationString is called.
		return fEvaluationString;
	}

	@Override
	protected boolean isUnambiguous(PatternContext context) {
		// Reported as unambiguous for every context.
		return true;
	}
}
