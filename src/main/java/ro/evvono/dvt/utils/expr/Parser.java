package ro.evvono.dvt.utils.expr;

import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;

/**
 * Base of {@link ExprParser}: the members its generated code uses beyond the ANTLR 2.7.7
 * runtime. {@link #inputState} gives the guessing level as a method (it hides the field of the
 * same name of the ANTLR parser, and reads that one); user marks are not used, so
 * {@link #userRelease(UserMark)} has nothing to release.
 */
public abstract class Parser extends LLkParser {

	/**
	 * A position marked by user code in a rule; released when the rule ends.
	 */
	public static final class UserMark {
		/**
		 * Only this class can make a mark, and it makes none.
		 */
		private UserMark() {
		}
	}

	/**
	 * View of the shared input state of the ANTLR parser.
	 */
	protected final class InputStateView {
		/**
		 * @return 0 when not guessing (actions run), above 0 inside syntactic predicates
		 */
		public int guessing() {
			// Parser.super reads the ANTLR field that the inputState field below hides.
			return Parser.super.inputState.guessing;
		}
	}

	/**
	 * Named like the ANTLR field so the generated code's inputState.guessing() calls reach this
	 * view.
	 */
	protected final InputStateView inputState = new InputStateView();

	protected Parser(TokenBuffer tokenBuf, int k) {
		super(tokenBuf, k);
	}

	protected Parser(TokenStream lexer, int k) {
		super(lexer, k);
	}

	protected Parser(ParserSharedInputState state, int k) {
		super(state, k);
	}

	protected void userRelease(UserMark mark) {
		// no user marks are taken
	}

	protected NoViableAltException getNoViableAltException(Token token, String fileName) {
		return new NoViableAltException(token, fileName);
	}
}
