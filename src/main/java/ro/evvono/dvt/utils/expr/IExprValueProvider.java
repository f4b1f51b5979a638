package ro.evvono.dvt.utils.expr;

/**
 * Interface used by the expression lexer/parser
 * so that it can get information about defines.
 */
public interface IExprValueProvider {

	/**
	 * Backs defined(name) checks.
	 */
	public boolean isDefined(String name);

	/**
	 * Returns the text of a define's value.
	 */
	public String getValue(final String name);
}
