package ro.evvono.dvt.utils.expr;

import antlr.RecognitionException;

/**
 * Utility class used by the {@link ExprParser}/{@link ExprLexer}
 * for external communication.
 */
 public class ExprUtil {

	private IExprValueProvider fValueProvider;
	private RecognitionException fError;

	public ExprUtil(IExprValueProvider fileHandler) {
		fValueProvider = fileHandler;
	}

	// called from ExprParser
	public String isDefined(final String name) {
		// The provider must be non-null, otherwise any defined() check throws.
		boolean isDefined = fValueProvider.isDefined(name);

		// The parser receives the result as the text "1" or "0", not as a boolean.
		return isDefined ? "1" : "0";
	}

	// called from ExprParser
	public String getValue(final String name) {
		String value = fValueProvider.getValue(name);

		return value;
	}

	// called from ExprLexer
	public void setError(RecognitionException ex) {
		// Only the first error is kept, and later errors are ignored.
		if(fError == null)
			fError = ex;
	}
	
	// what error was set (if any)
	public RecognitionException getError() {
		return fError;
	}

}
