/*
 * Exposes an assertion to templates: whether it is concurrent, its names, expression and kind.
 */
package ro.evvono.dvt.specador.templates;

public interface IAssertWrapper extends IFreeMarkerWrapper {
	public boolean isConcurrentAssertion();
	public String getCompleteAssertionName();
	public String getAssertionName();
	public String getAssertionExpression();
	public String getAssertionKind(boolean lowercase);
}
