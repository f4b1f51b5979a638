/*
 * Moves the caret out of the enclosing bracket pair. Scanning forward it finds the next unmatched
 * closing bracket, and scanning backward the previous unmatched opening bracket. A
 * DVTCharacterScanner reads from the editor cursor, and a nesting count is kept for bracket
 * characters in the default partition.
 */
package ro.evvono.dvt.ui.editor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.ui.texteditor.ResourceAction;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;

public class JumpAroundBracketAction extends ResourceAction {

	private boolean fForward;

	private static final Set<Character> OPEN_BRACKS = new HashSet<Character>(Arrays.asList('(', '[', '{'));
	private static final Set<Character> CLOSE_BRACKS = new HashSet<Character>(Arrays.asList(')', ']', '}'));

	private Set<Character> fOpenBracket;
	private Set<Character> fClosedBracket;

	private DVTEditor fDVTEditor;

	public JumpAroundBracketAction(DVTEditor dvtEditor, ResourceBundle bundle, String prefix, boolean forward) {
		super(bundle, prefix);
		fForward = forward;
		fDVTEditor = dvtEditor;

		// Swapping the sets makes a backward scan count ')' as nesting and stop on an unmatched
		// '('.
		fOpenBracket = fForward ? OPEN_BRACKS : CLOSE_BRACKS;
		fClosedBracket = fForward ? CLOSE_BRACKS : OPEN_BRACKS;
	}

	@Override
	public void run() {
		IDocument doc = fDVTEditor.getDocument();
		String partitioning = DVTFileUtils.getInstance().getPartitioning((IDocumentExtension3) doc);
		int offset = fDVTEditor.getCursor();

		// Backward scans start one character before the cursor, so the character left of the caret
		// is read first.
		DVTCharacterScanner scanner = new DVTCharacterScanner(
		2000, doc, offset + (fForward ? 0 : -1), fForward);
		int numScans = 0;
		int bracksBalance = 0;

		int c = scanner.read();
		// numScans counts only characters that reach the bracket check. After 20000 of them, or at
		// EOF, the caret stays where it was.
		while (c != ICharacterScanner.EOF && numScans != 20000) {
			try {
				// skip characters outside the default partition (comments, strings)
				if (scanner.getOffset() != 0
						&& !"__dftl_partition_content_type".equals(((IDocumentExtension3) doc).getContentType(partitioning,
								scanner.getOffset() + (fForward ? 0 : -1), false))) {
					c = scanner.read();
					continue;
				}
			} catch (Exception e) {
				// If the partition lookup fails, the error is logged and the character is still
				// treated as code.
				DVTLogger.INSTANCE.logError(e);
			}
			numScans++;

			char cast_char = (char) c;
			// Example: scanning forward just after the first '(' of "(a(b)c)" reads a, then '('
			// (balance 1), b, ')' (balance 0), c, and finally ')' with balance 0, which moves the
			// caret there.
			if (fOpenBracket.contains(cast_char)) {
				bracksBalance++;
			}
			if (fClosedBracket.contains(cast_char)) {
				if (bracksBalance != 0) {
					bracksBalance--;
				} else {
					fDVTEditor.selectAndReveal(scanner.getOffset(), 0);
					return;
				}
			}
			c = scanner.read();
		}
	}

}
