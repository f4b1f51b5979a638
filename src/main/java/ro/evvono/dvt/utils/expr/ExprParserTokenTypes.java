/*
 * Token codes the expression parser matches; codes 1 through 34 repeat ExprLexerTokenTypes
 * exactly, so lexer tokens compare directly.
 */
package ro.evvono.dvt.utils.expr;

public interface ExprParserTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int VOCAB = 4;
	int WS = 5;
	int COLON = 6;
	int STAR = 7;
	int DIV = 8;
	int MOD = 9;
	int PLUS = 10;
	int PLUS_PLUS = 11;
	int MINUS = 12;
	int MINUS_MINUS = 13;
	int SR = 14;
	int SL = 15;
	int BAND = 16;
	int BOR = 17;
	int BXOR = 18;
	int BNOT = 19;
	int LNOT = 20;
	int LAND = 21;
	int LOR = 22;
	int EQUAL = 23;
	int NOT_EQUAL = 24;
	int LT = 25;
	int GT = 26;
	int LE = 27;
	int GE = 28;
	int LPAREN = 29;
	int RPAREN = 30;
	int QUESTION = 31;
	int ID = 32;
	int INTERNAL_ID = 33;
	int NUMBER = 34;
	/**
	 * Codes 35 and 36 have no counterpart in ExprLexerTokenTypes.
	 */
	int DOUBLE_STAR = 35;
	int BXNOR = 36;
}
