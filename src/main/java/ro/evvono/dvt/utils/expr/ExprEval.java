package ro.evvono.dvt.utils.expr;

import antlr.RecognitionException;
import antlr.TokenStreamException;

import java.io.BufferedReader;
import java.io.CharArrayReader;

import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Evaluates expressions like those used in preprocessor conditionals:
 * e.g. "2 + 2 == 4", "A > 3", "defined(A) && B < 4"
 */
public class ExprEval {

	/**
	 * Evaluates the given expression. Returns null if it could
	 * not be evaluated (e.g. syntax error).
	 */
	public static Integer evaluate(String expr, IExprValueProvider valueProvider) {
		// Syntax and token-stream errors are folded into a null result, so callers cannot tell a
		// bad expression from a missing value provider answer.
		try {
			return evaluate(expr, null, valueProvider);
		} catch (RecognitionException | TokenStreamException ex) {
			return null;
		}
	}


	/**
	 * Evaluates the given expression. Throws exceptions if the expression
	 * isn't valid.
	 */
	public static int evaluate(String expr, String fileName, IExprValueProvider valueProvider) 
		throws RecognitionException, TokenStreamException {
		
		// Leading and trailing whitespace is trimmed before lexing. A null expr throws
		// NullPointerException here rather than returning null.
		char[] charvals = expr.trim().toCharArray();
		BufferedReader bin = new BufferedReader(new CharArrayReader(charvals));
		ExprLexer lexer = new ExprLexer(bin, false);
		ExprLexerStack stack = new ExprLexerStack(lexer);
		ExprUtil util = new ExprUtil(valueProvider);
		// The lexer and the parser share one ExprUtil, so an error recorded by the lexer is the
		// one rethrown below.
		lexer.stack = stack;
		lexer.util = util;
		lexer.setFilename(fileName);
		ExprParser parser = new ExprParser(stack);
		parser.util = util;

		// The reader is closed only when evaluation returns normally. If the parser throws,
		// closing is skipped and the exception propagates.
		int result = parser.evaluate();
		DVTUtilsCommon.INSTANCE.closeClosable(bin);

		// rethrow the first recognition error recorded during evaluation, if any
		RecognitionException error = util.getError();
		// A lexer error takes precedence over the parsed result. The result is discarded even
		// though parsing finished.
		if(error != null)
			throw error;

		return result;
	}

}
