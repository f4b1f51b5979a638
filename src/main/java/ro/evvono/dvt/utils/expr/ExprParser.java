/*
 * Evaluates integer expressions by recursive descent over a token stream, computing each value
 * while parsing instead of building a tree. evaluate() calls expression() and then requires EOF.
 * expression() descends a fixed precedence chain: lor, land, bor, bxor, band, equal, prec, shift,
 * plus_minus, mul_div, double_star, expression_primary and primary. Each level returns its int to
 * the level above. Every decision looks two tokens ahead through LA(1) and LA(2). Value actions
 * run only while inputState.guessing() is 0. Syntax errors go to util through reportError, then
 * recover skips input to a follow set, so a bad expression still returns a value.
 */
package ro.evvono.dvt.utils.expr;

import antlr.LLkParser;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

import ro.evvono.dvt.utils.DVTStringUtil;

public class ExprParser extends Parser       implements ExprParserTokenTypes
 {

  /**
   * Receives every syntax error that reportError forwards; nothing in this class assigns it, so it
   * must be set before parsing.
   */
  protected ExprUtil util;
  
  // Report an error
  public void reportError(RecognitionException ex) {
    // Errors are recorded rather than thrown, so the calling rule goes on to recover() and parsing
    // continues; if util is still null this line throws NullPointerException.
    util.setError(ex);
  }

  /**
   * Swallows exceptions from value actions such as division by zero, so the statement that failed
   * leaves result unchanged and evaluation carries on.
   */
  public void userExceptionHandler(Exception ex) {
	  ex.printStackTrace();
  }

 

/**
 * k is the lookahead depth; the public constructors pass 2 because every decision below reads
 * LA(1) and LA(2). Assigning tokenNames lets error messages name tokens from _tokenNames.
 */
protected ExprParser(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
}

public ExprParser(TokenBuffer tokenBuf) {
  this(tokenBuf,2);
}

protected ExprParser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public ExprParser(TokenStream lexer) {
  this(lexer,2);
}

/**
 * Builds a parser over input state that another parser may share, with the same lookahead of 2.
 */
public ExprParser(ParserSharedInputState state) {
  super(state,2);
  tokenNames = _tokenNames;
}

	/**
	 * Parses the innermost operand: a NUMBER with an optional leading + or -, or a parenthesised
	 * full expression. A sign is accepted only directly before a NUMBER, so "-(5)" fails at the
	 * match for NUMBER and goes through error recovery.
	 */
	public final int  primary() throws RecognitionException, TokenStreamException {
		int result;
		
		result = 0;
		Parser.UserMark userMark=null;
		Runnable finalRunnable=null;
		
		Token  n1 = null;
		Token  m = null;
		Token  n2 = null;
		
		try {      // for error handling
			// Any other first token reaches the default and throws NoViableAltException, which the
			// catch below handles.
			switch ( LA(1)) {
			case PLUS:
			case MINUS:
			{
				{
					switch ( LA(1)) {
					case PLUS:
					{
						match(10);
						break;
					}
					case MINUS:
					{
						m = LT(1);
						match(12);
						break;
					}
					default:
					{
						throw getNoViableAltException(LT(1), getFilename());
					}
					}
				}
				// m stays null for a leading + and holds the token for -, so "-12" parses 12 and
				// then negates it to -12.
				n2 = LT(1);
				match(34);
				if ( inputState.guessing()==0 ) {
					try {
						// If the conversion throws, the handler prints it and result keeps 0.
						result=DVTStringUtil.parseInt(n2.getText(),0); result=(m==null)?result:-result;
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case LPAREN:
			{
				// The parenthesised part goes back up to expression(), so any operator, including
				// ?:, may appear inside.
				match(29);
				result=expression();
				match(30);
				break;
			}
			case NUMBER:
			{
				n1 = LT(1);
				match(34);
				if ( inputState.guessing()==0 ) {
					try {
						result=DVTStringUtil.parseInt(n1.getText(),0);
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			// The same pattern ends every rule. When not guessing, the error is reported and
			// recover() consumes tokens until one in the given set, and the method returns
			// whatever result held, often 0. While guessing, the exception is rethrown so the
			// speculative parse fails as a whole.
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(userMark);
			if (finalRunnable != null) {finalRunnable.run();}
		}
		return result;
	}
	
	/**
	 * Top of the precedence chain. It parses a logical-or expression and, if "?" follows, hands
	 * the value to expression_cond as the condition.
	 */
	public final int  expression() throws RecognitionException, TokenStreamException {
		int result;
		
		result = 0;
		Parser.UserMark userMark=null;
		Runnable finalRunnable=null;
		
		try {      // for error handling
			result=expression_lor();
			{
				// "?" must be followed by a token in _tokenSet_1 to start a conditional. Otherwise
				// the two lookahead tokens must fit the follow sets, and the empty branch returns
				// the plain value; any other pair is a syntax error.
				if ((LA(1)==31) && (_tokenSet_1.member(LA(2)))) {
					match(31);
					result=expression_cond(result);
				}
				else if ((_tokenSet_2.member(LA(1))) && (_tokenSet_3.member(LA(2)))) {
				}
				else {
					throw getNoViableAltException(LT(1), getFilename());
				}
				
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,_tokenSet_2);
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(userMark);
			if (finalRunnable != null) {finalRunnable.run();}
		}
		return result;
	}
	
	/**
	 * Handles prefix ++, -- and ! as well as a postfix ++ or -- after an operand. temp starts at 1
	 * and result at 0, so a speculative parse returns 0.
	 */
	public final int  expression_primary() throws RecognitionException, TokenStreamException {
		int result;
		
		result = 0;
		Parser.UserMark userMark=null;
		Runnable finalRunnable=null;
		int temp=1, opi=0;
		
		try {      // for error handling
			switch ( LA(1)) {
			case PLUS:
			case MINUS:
			case LPAREN:
			case NUMBER:
			{
				temp=primary();
				{
					// The token after the operand is only checked. Every listed follower just
					// copies temp into result, and an unlisted one such as a second NUMBER is a
					// syntax error.
					switch ( LA(1)) {
					case PLUS:
					case MINUS:
					case BAND:
					case BXOR:
					case LT:
					case GT:
					case LE:
					case GE:
					case DOUBLE_STAR:
					case BXNOR:
					{
						if ( inputState.guessing()==0 ) {
							try {
								result=temp;
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
						break;
					}
					case STAR:
					case DIV:
					case MOD:
					{
						if ( inputState.guessing()==0 ) {
							try {
								result=temp;
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
						break;
					}
					case BOR:
					{
						if ( inputState.guessing()==0 ) {
							try {
								result=temp;
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
						break;
					}
					case LAND:
					{
						if ( inputState.guessing()==0 ) {
							try {
								result=temp;
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
						break;
					}
					case LOR:
					{
						if ( inputState.guessing()==0 ) {
							try {
								result=temp;
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
						break;
					}
					case COLON:
					case QUESTION:
					{
						if ( inputState.guessing()==0 ) {
							try {
								result=temp;
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
						break;
					}
					case EOF:
					case EQUAL:
					case NOT_EQUAL:
					{
						if ( inputState.guessing()==0 ) {
							try {
								result=temp;
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
						break;
					}
					case RPAREN:
					{
						if ( inputState.guessing()==0 ) {
							try {
								result=temp;
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
						break;
					}
					case SR:
					case SL:
					{
						if ( inputState.guessing()==0 ) {
							try {
								result=temp;
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
						break;
					}
					case PLUS_PLUS:
					case MINUS_MINUS:
					{
						// Postfix form, for example "5++" returns 6 and "5--" returns 4. The value
						// is not stored anywhere, only returned.
						opi=inc_or_dec();
						if ( inputState.guessing()==0 ) {
							try {
								result=opi>0?++temp:--temp;
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
						break;
					}
					default:
					{
						throw getNoViableAltException(LT(1), getFilename());
					}
					}
				}
				break;
			}
			case PLUS_PLUS:
			case MINUS_MINUS:
			{
				// For the prefix form the operand is a whole expression() rather than a single
				// primary, so "++4+1" evaluates 4+1 first and returns 6.
				opi=inc_or_dec();
				temp=expression();
				if ( inputState.guessing()==0 ) {
					try {
						result=opi>0?++temp:--temp;
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case LNOT:
			{
				// Like prefix ++, ! applies to the full expression() that follows: "!0" gives 1,
				// "!7" gives 0, and "!0+1" gives !(1), which is 0.
				match(20);
				temp=expression();
				if ( inputState.guessing()==0 ) {
					try {
						result=temp==0?1:0;
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,_tokenSet_2);
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(userMark);
			if (finalRunnable != null) {finalRunnable.run();}
		}
		return result;
	}
	
	/**
	 * Returns 1 for ++ and -1 for --. The callers test only the sign, so after a recovered error
	 * the 0 it returns selects decrement.
	 */
	public final int  inc_or_dec() throws RecognitionException, TokenStreamException {
		int result;
		
		result = 0;
		Parser.UserMark userMark=null;
		Runnable finalRunnable=null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case PLUS_PLUS:
			{
				match(11);
				if ( inputState.guessing()==0 ) {
					try {
						result=1;
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case MINUS_MINUS:
			{
				match(13);
				if ( inputState.guessing()==0 ) {
					try {
						result=-1;
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,_tokenSet_3);
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(userMark);
			if (finalRunnable != null) {finalRunnable.run();}
		}
		return result;
	}
	
	/**
	 * Exponentiation. It recurses on its right side, so it is right-associative: 2**3**2 is 2**9,
	 * which is 512.
	 */
	public final int  expression_double_star() throws RecognitionException, TokenStreamException {
		int result;
		
		result = 0;
		Parser.UserMark userMark=null;
		Runnable finalRunnable=null;
		int temp=1;
		
		try {      // for error handling
			result=expression_primary();
			{
				if ((LA(1)==35) && (_tokenSet_1.member(LA(2)))) {
					match(35);
					temp=expression_double_star();
					if ( inputState.guessing()==0 ) {
						try {
							// Math.pow works on doubles, and the cast truncates toward zero and
							// saturates at the int limits. So 2**-1 gives 0 and 2**31 gives
							// Integer.MAX_VALUE.
							result=(int)Math.pow(result,temp);
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
				}
				else if ((_tokenSet_2.member(LA(1))) && (_tokenSet_3.member(LA(2)))) {
				}
				else {
					throw getNoViableAltException(LT(1), getFilename());
				}
				
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,_tokenSet_2);
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(userMark);
			if (finalRunnable != null) {finalRunnable.run();}
		}
		return result;
	}
	
	/**
	 * Multiplicative level. It loops rather than recursing, so it is left-associative: 100/10/5
	 * gives (100/10)/5, which is 2.
	 */
	public final int  expression_mul_div() throws RecognitionException, TokenStreamException {
		int result;
		
		result = 0;
		Parser.UserMark userMark=null;
		Runnable finalRunnable=null;
		int temp=1; int op=0;
		
		try {      // for error handling
			result=expression_double_star();
			{
				// Token types 7 to 9 are "*", "/" and "%" in _tokenNames. op is reset to 0 each
				// round, and STAR keeps that 0.
				while ((LA(1)>=7 && LA(1)<=9) && (_tokenSet_1.member(LA(2)))) {
					op=0;
					{
						switch ( LA(1)) {
						case STAR:
						{
							match(7);
							break;
						}
						case DIV:
						{
							match(8);
							if ( inputState.guessing()==0 ) {
								try {
									op=1;
								} catch (Exception ex) {
									userExceptionHandler(ex);
								}
							}
							break;
						}
						case MOD:
						{
							match(9);
							if ( inputState.guessing()==0 ) {
								try {
									op=2;
								} catch (Exception ex) {
									userExceptionHandler(ex);
								}
							}
							break;
						}
						default:
						{
							throw getNoViableAltException(LT(1), getFilename());
						}
						}
					}
					temp=expression_double_star();
					if ( inputState.guessing()==0 ) {
						try {
							// Java int arithmetic, so -7/2 gives -3 and -7%2 gives -1. For "8/0"
							// the ArithmeticException is swallowed, result keeps 8, and the loop
							// goes on.
							result=(op==0)?result*temp:(op==1)?result/temp:result%temp;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
				}
				// After the last operator the two lookahead tokens must fit the follow sets, or
				// the rule reports a syntax error.
				if ((_tokenSet_2.member(LA(1))) && (_tokenSet_3.member(LA(2)))) {
				}
				else {
					throw getNoViableAltException(LT(1), getFilename());
				}
				
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,_tokenSet_2);
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(userMark);
			if (finalRunnable != null) {finalRunnable.run();}
		}
		return result;
	}
	
	/**
	 * Additive level, also a left-associative loop, built on expression_mul_div. So 10-3-2 gives
	 * 5, and 2+3*4 gives 14.
	 */
	public final int  expression_plus_minus() throws RecognitionException, TokenStreamException {
		int result;
		
		result = 0;
		Parser.UserMark userMark=null;
		Runnable finalRunnable=null;
		int temp=1; int op=0;
		
		try {      // for error handling
			result=expression_mul_div();
			{
				while ((LA(1)==10 || LA(1)==12) && (_tokenSet_1.member(LA(2)))) {
					op=0;
					{
						switch ( LA(1)) {
						case PLUS:
						{
							match(10);
							break;
						}
						case MINUS:
						{
							match(12);
							if ( inputState.guessing()==0 ) {
								try {
									op=1;
								} catch (Exception ex) {
									userExceptionHandler(ex);
								}
							}
							break;
						}
						default:
						{
							throw getNoViableAltException(LT(1), getFilename());
						}
						}
					}
					temp=expression_mul_div();
					if ( inputState.guessing()==0 ) {
						try {
							// int addition wraps on overflow, so Integer.MAX_VALUE+1 gives
							// Integer.MIN_VALUE.
							result=(op==0)?result+temp:result-temp;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
				}
				if ((_tokenSet_2.member(LA(1))) && (_tokenSet_3.member(LA(2)))) {
				}
				else {
					throw getNoViableAltException(LT(1), getFilename());
				}
				
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,_tokenSet_2);
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(userMark);
			if (finalRunnable != null) {finalRunnable.run();}
		}
		return result;
	}
	
	/**
	 * Shift level. It loops over expression_plus_minus, so it is left-associative, and it binds
	 * looser than + and -: 1<<2+1 shifts by 3 and gives 8.
	 */
	public final int  expression_shift() throws RecognitionException, TokenStreamException {
		int result;
		
		result = 0;
		Parser.UserMark userMark=null;
		Runnable finalRunnable=null;
		int temp=1; int op=0;
		
		try {      // for error handling
			result=expression_plus_minus();
			{
				// Token types 14 and 15 are ">>" and "<<" in the table; op starts at 0 each round
				// and SL keeps it.
				while ((LA(1)==14 || LA(1)==15) && (_tokenSet_1.member(LA(2)))) {
					op=0;
					{
						switch ( LA(1)) {
						case SR:
						{
							match(14);
							if ( inputState.guessing()==0 ) {
								try {
									op=1;
								} catch (Exception ex) {
									userExceptionHandler(ex);
								}
							}
							break;
						}
						case SL:
						{
							match(15);
							break;
						}
						default:
						{
							throw getNoViableAltException(LT(1), getFilename());
						}
						}
					}
					temp=expression_plus_minus();
					if ( inputState.guessing()==0 ) {
						try {
							// The shift is computed through Math.pow on doubles and then cast back
							// to int, so results past the int range saturate instead of wrapping.
							// For example, "1<<40" yields Integer.MAX_VALUE, not 0. Here op 1 goes
							// with SR, which the table names ">>" and which divides; SL, named
							// "<<", multiplies.
							result=(int)((op==0)?result*Math.pow(2,temp):result/Math.pow(2,temp));
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
				}
				if ((_tokenSet_2.member(LA(1))) && (_tokenSet_3.member(LA(2)))) {
				}
				else {
					throw getNoViableAltException(LT(1), getFilename());
				}
				
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,_tokenSet_2);
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(userMark);
			if (finalRunnable != null) {finalRunnable.run();}
		}
		return result;
	}
	
	/**
	 * Relational level. It recurses on its right, so 1<2<3 evaluates 2<3 first as 1, then 1<1,
	 * giving 0.
	 */
	public final int  expression_prec() throws RecognitionException, TokenStreamException {
		int result;
		
		result = 0;
		Parser.UserMark userMark=null;
		Runnable finalRunnable=null;
		int temp=1; int op=0;
		
		try {      // for error handling
			result=expression_shift();
			{
				// Token types 25 to 28 are the four comparison tokens. The switch sets op only for
				// LE, GT and GE, so LT keeps the initial 0.
				if ((LA(1)>=25 && LA(1)<=28) && (_tokenSet_1.member(LA(2)))) {
					{
						switch ( LA(1)) {
						case LE:
						{
							match(27);
							if ( inputState.guessing()==0 ) {
								try {
									op=1;
								} catch (Exception ex) {
									userExceptionHandler(ex);
								}
							}
							break;
						}
						case GT:
						{
							match(26);
							if ( inputState.guessing()==0 ) {
								try {
									op=2;
								} catch (Exception ex) {
									userExceptionHandler(ex);
								}
							}
							break;
						}
						case GE:
						{
							match(28);
							if ( inputState.guessing()==0 ) {
								try {
									op=3;
								} catch (Exception ex) {
									userExceptionHandler(ex);
								}
							}
							break;
						}
						case LT:
						{
							match(25);
							break;
						}
						default:
						{
							throw getNoViableAltException(LT(1), getFilename());
						}
						}
					}
					temp=expression_prec();
					if ( inputState.guessing()==0 ) {
						try {
							// op 0 through 3 select <, <=, > and >=, tied to LT, LE, GT and
							// GE respectively. The comparison is normalised to 1 or 0.
							boolean isTrue=(op==0)?result < temp:(op==1)?result <= temp:(op==2)?result > temp:result >= temp;result=isTrue?1:0;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
				}
				else if ((_tokenSet_2.member(LA(1))) && (_tokenSet_3.member(LA(2)))) {
				}
				else {
					throw getNoViableAltException(LT(1), getFilename());
				}
				
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,_tokenSet_2);
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(userMark);
			if (finalRunnable != null) {finalRunnable.run();}
		}
		return result;
	}
	
	/**
	 * Equality level, right-recursive like the relational one, built on expression_prec, so 1<2==1
	 * evaluates to 1.
	 */
	public final int  expression_equal() throws RecognitionException, TokenStreamException {
		int result;
		
		result = 0;
		Parser.UserMark userMark=null;
		Runnable finalRunnable=null;
		int temp=1; int op=0;
		
		try {      // for error handling
			result=expression_prec();
			{
				if ((LA(1)==23 || LA(1)==24) && (_tokenSet_1.member(LA(2)))) {
					{
						switch ( LA(1)) {
						case NOT_EQUAL:
						{
							match(24);
							if ( inputState.guessing()==0 ) {
								try {
									op=1;
								} catch (Exception ex) {
									userExceptionHandler(ex);
								}
							}
							break;
						}
						case EQUAL:
						{
							match(23);
							break;
						}
						default:
						{
							throw getNoViableAltException(LT(1), getFilename());
						}
						}
					}
					temp=expression_equal();
					if ( inputState.guessing()==0 ) {
						try {
							// EQUAL keeps op 0 and NOT_EQUAL sets 1. Equal operands yield 1-op and
							// unequal ones yield op, so 3==3 gives 1, 3!=4 gives 1 and 3!=3 gives
							// 0.
							result=(result==temp)?(1-op):op;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
				}
				else if ((_tokenSet_2.member(LA(1))) && (_tokenSet_3.member(LA(2)))) {
				}
				else {
					throw getNoViableAltException(LT(1), getFilename());
				}
				
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,_tokenSet_2);
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(userMark);
			if (finalRunnable != null) {finalRunnable.run();}
		}
		return result;
	}
	
	/**
	 * Bitwise AND over equality results, recursing on its right side.
	 */
	public final int  expression_band() throws RecognitionException, TokenStreamException {
		int result;
		
		result = 0;
		Parser.UserMark userMark=null;
		Runnable finalRunnable=null;
		int temp=1;
		
		try {      // for error handling
			result=expression_equal();
			{
				if ((LA(1)==16) && (_tokenSet_1.member(LA(2)))) {
					match(16);
					temp=expression_band();
					if ( inputState.guessing()==0 ) {
						try {
							// For example, 6&3 gives 2.
							result&=temp;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
				}
				else if ((_tokenSet_2.member(LA(1))) && (_tokenSet_3.member(LA(2)))) {
				}
				else {
					throw getNoViableAltException(LT(1), getFilename());
				}
				
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,_tokenSet_2);
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(userMark);
			if (finalRunnable != null) {finalRunnable.run();}
		}
		return result;
	}
	
	/**
	 * Bitwise XOR or BXNOR level above expression_band, recursing on its right side.
	 */
	public final int  expression_bxor() throws RecognitionException, TokenStreamException {
		int result;
		
		result = 0;
		Parser.UserMark userMark=null;
		Runnable finalRunnable=null;
		int temp=1; int op=0;
		
		try {      // for error handling
			result=expression_band();
			{
				// Token types 18 and 36 are "^" and BXNOR. op stays 0 for "^", so 6^3 gives 5.
				if ((LA(1)==18 || LA(1)==36) && (_tokenSet_1.member(LA(2)))) {
					{
						switch ( LA(1)) {
						case BXOR:
						{
							match(18);
							break;
						}
						case BXNOR:
						{
							match(36);
							if ( inputState.guessing()==0 ) {
								try {
									op=1;
								} catch (Exception ex) {
									userExceptionHandler(ex);
								}
							}
							break;
						}
						default:
						{
							throw getNoViableAltException(LT(1), getFilename());
						}
						}
					}
					temp=expression_bxor();
					if ( inputState.guessing()==0 ) {
						try {
							// BXNOR applies XOR with the complement of the right operand. For
							// example, 5 op 3 gives 5 ^ ~3 = -7.
							result=(op==0)?result^temp:result^(~temp);
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
				}
				else if ((_tokenSet_2.member(LA(1))) && (_tokenSet_3.member(LA(2)))) {
				}
				else {
					throw getNoViableAltException(LT(1), getFilename());
				}
				
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,_tokenSet_2);
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(userMark);
			if (finalRunnable != null) {finalRunnable.run();}
		}
		return result;
	}
	
	/**
	 * Bitwise OR over XOR results, recursing right. For example, 4|1 gives 5.
	 */
	public final int  expression_bor() throws RecognitionException, TokenStreamException {
		int result;
		
		result = 0;
		Parser.UserMark userMark=null;
		Runnable finalRunnable=null;
		int temp=1;
		
		try {      // for error handling
			result=expression_bxor();
			{
				if ((LA(1)==17) && (_tokenSet_1.member(LA(2)))) {
					match(17);
					temp=expression_bor();
					if ( inputState.guessing()==0 ) {
						try {
							result|=temp;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
				}
				else if ((_tokenSet_2.member(LA(1))) && (_tokenSet_3.member(LA(2)))) {
				}
				else {
					throw getNoViableAltException(LT(1), getFilename());
				}
				
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,_tokenSet_2);
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(userMark);
			if (finalRunnable != null) {finalRunnable.run();}
		}
		return result;
	}
	
	/**
	 * Logical AND over bitwise OR results, recursing right. Both sides are always parsed and
	 * evaluated; there is no short-circuit.
	 */
	public final int  expression_land() throws RecognitionException, TokenStreamException {
		int result;
		
		result = 0;
		Parser.UserMark userMark=null;
		Runnable finalRunnable=null;
		int temp=1;
		
		try {      // for error handling
			result=expression_bor();
			{
				if ((LA(1)==21) && (_tokenSet_1.member(LA(2)))) {
					match(21);
					temp=expression_land();
					if ( inputState.guessing()==0 ) {
						try {
							// The result is normalised: 2&&3 gives 1 and 2&&0 gives 0.
							result=(result!=0 && temp!=0)?1:0;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
				}
				else if ((_tokenSet_2.member(LA(1))) && (_tokenSet_3.member(LA(2)))) {
				}
				else {
					throw getNoViableAltException(LT(1), getFilename());
				}
				
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,_tokenSet_2);
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(userMark);
			if (finalRunnable != null) {finalRunnable.run();}
		}
		return result;
	}
	
	/**
	 * Logical OR, the lowest binary level, recursing right over expression_land. Both sides are
	 * always evaluated.
	 */
	public final int  expression_lor() throws RecognitionException, TokenStreamException {
		int result;
		
		result = 0;
		Parser.UserMark userMark=null;
		Runnable finalRunnable=null;
		int temp=1;
		
		try {      // for error handling
			result=expression_land();
			{
				if ((LA(1)==22) && (_tokenSet_1.member(LA(2)))) {
					match(22);
					temp=expression_lor();
					if ( inputState.guessing()==0 ) {
						try {
							// The operands are combined bitwise, so the value is nonzero exactly
							// when either side is nonzero.
							result|=temp;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
				}
				else if ((_tokenSet_2.member(LA(1))) && (_tokenSet_3.member(LA(2)))) {
				}
				else {
					throw getNoViableAltException(LT(1), getFilename());
				}
				
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,_tokenSet_2);
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(userMark);
			if (finalRunnable != null) {finalRunnable.run();}
		}
		return result;
	}
	
	// Parses the "a : b" part of a conditional; val is the already evaluated condition
	public final int  expression_cond(
		int val
	) throws RecognitionException, TokenStreamException {
		int result;
		
		result = 0;
		Parser.UserMark userMark=null;
		Runnable finalRunnable=null;
		int temp=1;
		
		try {      // for error handling
			// Both branches are full expressions, so nested conditionals such as a?b?c:d:e parse.
			// The ":" must follow the first branch, and both branches are evaluated before one is
			// chosen.
			result=expression();
			match(6);
			temp=expression();
			if ( inputState.guessing()==0 ) {
				try {
					// Any nonzero condition picks the first branch: 0?5:7 gives 7, and -1?5:7
					// gives 5.
					result=(val!=0)?result:temp;
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,_tokenSet_2);
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(userMark);
			if (finalRunnable != null) {finalRunnable.run();}
		}
		return result;
	}
	
	/**
	 * Entry point. It evaluates one expression and then requires the end of input, so trailing
	 * tokens are a syntax error reported through util.
	 */
	public final int  evaluate() throws RecognitionException, TokenStreamException {
		int result;
		
		result = 0;
		Parser.UserMark userMark=null;
		Runnable finalRunnable=null;
		
		try {      // for error handling
			result=expression();
			// Token type 1 is EOF. The value in result is already set when this match fails, so it
			// is still returned after recovery.
			match(1);
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,_tokenSet_4);
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(userMark);
			if (finalRunnable != null) {finalRunnable.run();}
		}
		return result;
	}
	
	
	/**
	 * Indexed by token type: match(n) and the case labels above use these positions. Constructors
	 * install the array as tokenNames for error messages.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"VOCAB",
		"WS",
		":",
		"*",
		"/",
		"%",
		"+",
		"++",
		"-",
		"--",
		">>",
		"<<",
		"&",
		"|",
		"^",
		"~",
		"!",
		"&&",
		"||",
		"==",
		"!=",
		"<",
		">",
		"<=",
		">=",
		"(",
		")",
		"?",
		"ID",
		"INTERNAL_ID",
		"NUMBER",
		"DOUBLE_STAR",
		"BXNOR"
	};
	
	/**
	 * Each set is an antlr BitSet over token types, with bit n of word n/64 marking type n. Only
	 * word 0 is filled, which covers every type in _tokenNames.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = new long[2];
		data[0]=106835738562L;
		return data;
	}
	/**
	 * _tokenSet_0 is the recovery set used only by primary; the other rules recover with
	 * _tokenSet_2, _tokenSet_3 or _tokenSet_4.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = new long[2];
		data[0]=17717804032L;
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = new long[2];
		data[0]=106835728322L;
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	private static final long[] mk_tokenSet_3() {
		long[] data = new long[2];
		data[0]=124553527234L;
		return data;
	}
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	private static final long[] mk_tokenSet_4() {
		long[] data = new long[2];
		data[0]=2L;
		return data;
	}
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
	
	}
