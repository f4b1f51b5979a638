/*
 * Feeds the expression parser tokens from the ExprLexer on top of a stack; ExprEval starts it with
 * one lexer and links that lexer back to it.
 */
package ro.evvono.dvt.utils.expr;

import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import java.util.ArrayDeque;
import java.util.Deque;

public final class ExprLexerStack implements TokenStream {

	private Deque<ExprLexer> fLexersStack;

	protected ExprLexerStack(ExprLexer firstLexer) {
		fLexersStack = new ArrayDeque<ExprLexer>();
		push(firstLexer);
	}

	public final Token nextToken() throws TokenStreamException {
		// An empty stack yields a fresh EOF token instead of failing, and nextToken never pops the
		// top lexer itself.
		if (fLexersStack == null || fLexersStack.isEmpty())
			return new Token(1); // EOF = 1 - same in both Lexers files

		ExprLexer topLexer = fLexersStack.peek();
		Token nextToken = topLexer.nextToken();

		return nextToken;
	}

	public void push(ExprLexer lexer) {
		fLexersStack.push(lexer);
	}

	public void pop() {
		fLexersStack.pop();
	}
}
