/*
 * Checks that HTMLTextPresenter.toText turns HTML into plain text and records the bold and italic
 * tags as SWT style ranges in a TextPresentation.
 */
package ro.evvono.dvt.ui.editor.hover;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Iterator;

import org.eclipse.jface.text.TextPresentation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.junit.jupiter.api.Test;

class HTMLTextPresenterTest {

	@Test
	void tagsBecomeStylesAndLineBreaksAndEntitiesAreDecoded() {
		TextPresentation presentation = new TextPresentation();
		StringBuilder text = new StringBuilder();
		HTMLTextPresenter.toText("<b>Error</b>: a &lt; b\n   and  c<br><ul><li>first</li><li><i>second</i></li></ul>", text, presentation);

		// The newline and runs of blanks collapse to one space, <br> and each list item end a
		// line, each <li> starts with a bullet, and &lt; becomes <.
		assertEquals("Error: a < b and c\n\u2022 first\n\u2022 second\n", text.toString());
		Iterator<StyleRange> ranges = presentation.getAllStyleRangeIterator();
		StyleRange bold = ranges.next();
		// The bold range covers "Error", five characters from offset 0.
		assertEquals(0, bold.start);
		assertEquals(5, bold.length);
		assertEquals(SWT.BOLD, bold.fontStyle);
		StyleRange italic = ranges.next();
		// The italic range is located by its text, since its offset depends on the lines and
		// bullets before it.
		assertEquals("second", text.substring(italic.start, italic.start + italic.length));
		assertEquals(SWT.ITALIC, italic.fontStyle);
	}
}
