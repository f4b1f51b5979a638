/*
 * Renders a paragraph and a warning admonition and checks the HTML of both.
 */
package ro.evvono.dvt.comment.formatter;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Markdown comments render to HTML through the marked script in the "rhino" engine. */
class MarkdownCommentFormatterTest {

	@Test
	void rendersMarkdownAndAdmonitionsToHtml() {
		// The engine must start before parse is called.
		assertTrue(MarkdownCommentFormatter.initEngine());
		// The admonition has the kind "warning", the quoted title "Reset", and a body indented
		// four spaces.
		String html = MarkdownCommentFormatter.INSTANCE.parse("A *fifo*\n\n!!! warning \"Reset\"\n    Hold `rst` low\n", true,
				null, null, null, false);
		assertTrue(html.contains("<p>A <em>fifo</em></p>"), html);
		assertTrue(html.contains("<div class=\"admonition warning\"><p class=\"admonition-title\">Reset</p><p>Hold <code>rst</code> low</p>"), html);
	}

}
