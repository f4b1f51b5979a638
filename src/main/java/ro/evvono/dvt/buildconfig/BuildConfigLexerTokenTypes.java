/*
 * Integer codes for the token kinds the build config lexer produces. Code 2 is not assigned, and
 * each constant names one kind of token, from comments and whitespace to strings and directives.
 */
package ro.evvono.dvt.buildconfig;

public interface BuildConfigLexerTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int COMMENT = 4;
	int VOCAB = 5;
	int OTHERS = 6;
	int WS_NEWLINE = 7;
	int SL_COMMENT = 8;
	int ML_COMMENT = 9;
	int FORMATTED_NUMBER = 10;
	int NUMBER_BASE = 11;
	int NUMBER_FORMAT = 12;
	int NUMBER_FORMAT_DIGIT = 13;
	int WS = 14;
	int NEWLINE = 15;
	int ESCAPED_NEWLINE = 16;
	int STRING_DOUBLE_QUOTES = 17;
	int STRING_DOUBLE_QUOTES_REMOVE_QUOTES = 18;
	int STRING_DOUBLE_QUOTES_KEEP_QUOTES = 19;
	int ESCAPED_STRING_DOUBLE_QUOTES = 20;
	int STRING_SINGLE_QUOTES = 21;
	int ESCAPED_SINGLE_QUOTES = 22;
	int DIRECTIVE = 23;
}
