/*
 * Callbacks a lexer uses to report problems with their source and line, and to register comments
 * with their line counts.
 */
package ro.evvono.dvt.buildconfig;

import ro.evvono.dvt.model.problems.DVTProblem;

public interface IBuildConfigLexerListener {
	public DVTProblem reportProblem(int id, String msg, String source, int line);
	public void registerComment(String commentText, int nLines);
}
