/*
 * Tests the build-config lexer on in-memory text named "top.build". Each lexer reports comments
 * and problems to a listener that writes them into lists owned by the test. Tokens are read until
 * EOF and checked for text, type, line, offset, length and file name. The tests also cover line
 * continuation, keeping string quotes, the flag set after an unterminated string, and the
 * marked-text buffer.
 */
package ro.evvono.dvt.buildconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import antlr.Token;
import ro.evvono.dvt.model.problems.DVTProblem;

class BuildConfigLexerTest {

	private final List<String> comments = new ArrayList<>();
	private final List<String> problems = new ArrayList<>();

	/**
	 * One listener per lexer; reportProblem returns null, which the lexer is expected to accept.
	 */
	private BuildConfigLexer lexer(String text) {
		BuildConfigLexer lexer = new BuildConfigLexer(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
		lexer.setFilename("top.build");
		lexer.setParser(new IBuildConfigLexerListener() {
			@Override
			public DVTProblem reportProblem(int id, String msg, String source, int line) {
				problems.add(source + ":" + line + ":" + msg);
				return null;
			}

			@Override
			public void registerComment(String commentText, int line) {
				comments.add(line + ":" + commentText);
			}
		});
		return lexer;
	}

	private static List<BuildConfigToken> tokens(BuildConfigLexer lexer) throws Exception {
		List<BuildConfigToken> result = new ArrayList<>();
		BuildConfigToken token;
		// Every token is cast to BuildConfigToken, which carries the file name, offset and length.
		while ((token = (BuildConfigToken) lexer.nextToken()).getType() != Token.EOF_TYPE) {
			result.add(token);
		}
		return result;
	}

	@Test
	void splitsDirectivesFilesAndComments() throws Exception {
		String text = "# comment one\n" + "-f files.f // trailing\n" + "+incdir+./inc\n" + "/* multi\nline */ top.sv \"a b.sv\""
				+ " +define+MSG=\\\"hi\\\" +define+W=8'hFF\n" + "### AUTOCONFIG warning: x\n";
		List<BuildConfigToken> tokens = tokens(lexer(text));
		List<String> texts = new ArrayList<>();
		tokens.forEach(t -> texts.add(t.getText()));
		// Quotes around "a b.sv" are stripped, escaped quotes in a define become plain quotes, and
		// the "### AUTOCONFIG" line is returned as a token, unlike other comments.
		assertEquals(List.of("-f", "files.f", "+incdir+./inc", "top.sv", "a b.sv", "+define+MSG=\"hi\"",
				"+define+W=8'hFF", "### AUTOCONFIG warning: x"), texts);
		assertEquals(BuildConfigLexerTokenTypes.COMMENT, tokens.get(7).getType());
		assertEquals(List.of("1:# comment one", "2:// trailing", "4:/* multi\nline */"), comments);

		BuildConfigToken f = tokens.get(0);
		assertEquals(2, f.getLine());
		// The offset is zero-based: "# comment one\n" takes 13 characters plus the newline, so
		// "-f" starts at 14.
		assertEquals(14, f.getOffset());
		assertEquals(2, f.getLength());
		assertEquals("top.build", f.getFilename());
		BuildConfigToken quoted = tokens.get(4);
		assertEquals(5, quoted.getLine());
		// The length covers the quotes even though the token text has none.
		assertEquals("\"a b.sv\"".length(), quoted.getLength());
		assertEquals(text.indexOf("\"a b.sv\""), quoted.getOffset());
	}

	@Test
	void continuedLinesAndKeptQuotes() throws Exception {
		// A backslash before the newline continues the line, so "-top" and the quoted name are the
		// only two tokens.
		BuildConfigLexer lexer = lexer("-top \\\n  \"t op\"\n");
		lexer.setKeepStringDoubleQuotes(true);
		List<BuildConfigToken> tokens = tokens(lexer);
		assertEquals(2, tokens.size());
		assertEquals("\"t op\"", tokens.get(1).getText());
		assertEquals(2, tokens.get(1).getLine());
	}

	@Test
	void unterminatedStringIsReportedAndFlagged() throws Exception {
		BuildConfigLexer lexer = lexer("ok.sv\n\"bad.sv\n");
		assertEquals("ok.sv", lexer.nextToken().getText());
		// The flag is still clear after a good token.
		assertFalse(lexer.getContinueParsingException());
		lexer.nextToken();
		assertTrue(lexer.getContinueParsingException());
		assertEquals(List.of("top.build:2:Unterminated string"), problems);
		assertEquals(Token.EOF_TYPE, lexer.nextToken().getType());
		// The next call reaches EOF and clears the flag.
		assertFalse(lexer.getContinueParsingException());
	}

	@Test
	void markedTextIsTheSectionAfterTheMark() throws Exception {
		BuildConfigLexer lexer = lexer("+dvt_init_auto a.sv\n+incdir+x\n+dvt_init\nb.sv");
		assertEquals("+dvt_init_auto", lexer.nextToken().getText());
		// The mark is taken right after the first token, so the marked text begins at the space
		// that follows it.
		int mark = lexer.mark();
		lexer.nextToken();
		lexer.nextToken();
		assertEquals("+dvt_init", lexer.nextToken().getText());
		// The marked text runs to the end of "+dvt_init" and keeps the newlines and the skipped
		// tokens.
		assertEquals(" a.sv\n+incdir+x\n+dvt_init", lexer.getInputBuffer().getMarkedChars());
		lexer.getInputBuffer().release(mark);
		assertEquals("b.sv", lexer.nextToken().getText());
		// Lexing goes on after release, and the buffer is no longer marked.
		assertFalse(lexer.getInputBuffer().isMarked());
	}
}
