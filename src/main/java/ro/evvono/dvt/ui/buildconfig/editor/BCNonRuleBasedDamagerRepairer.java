package ro.evvono.dvt.ui.buildconfig.editor;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.presentation.IPresentationDamager;
import org.eclipse.jface.text.presentation.IPresentationRepairer;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.swt.custom.StyleRange;

/**
 * Damager and repairer for a partition painted in one style (the string literals of a build file).
 * The style comes from the token's {@link TextAttribute} and can be replaced with
 * {@link #setToken(IToken)} when the highlight preferences change.
 */
public class BCNonRuleBasedDamagerRepairer implements IPresentationDamager, IPresentationRepairer {

	/**
	 * Null until setDocument; until then every damage is the whole partition.
	 */
	private IDocument fDocument;
	private IToken fToken;

	public BCNonRuleBasedDamagerRepairer(IToken token) {
		fToken = token;
	}

	public void setToken(IToken token) {
		fToken = token;
	}

	@Override
	public void setDocument(IDocument document) {
		fDocument = document;
	}

	@Override
	public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent event, boolean documentPartitioningChanged) {
		if (documentPartitioningChanged || fDocument == null) {
			return partition;
		}
		// From the start of the line of the change to the end of the line where the inserted text
		// ends, limited to the partition.
		try {
			int partitionEnd = partition.getOffset() + partition.getLength();
			// Starts at the start of the line of the change, but never before the partition.
			// Example: partition at 100, change at 120 on a line starting at 90, start 100.
			int start = Math.max(partition.getOffset(), fDocument.getLineOffset(fDocument.getLineOfOffset(event.getOffset())));
			int textLength = event.getText() == null ? 0 : event.getText().length();
			// Clamped to the document length so the line lookup gets a valid offset.
			int changeEnd = Math.min(event.getOffset() + textLength, fDocument.getLength());
			IRegion lastLine = fDocument.getLineInformationOfOffset(changeEnd);
			int end = Math.min(partitionEnd, lastLine.getOffset() + lastLine.getLength());
			// An empty or inverted range, such as a line ending before the partition starts,
			// repaints the whole partition instead.
			if (end <= start) {
				return partition;
			}
			return new Region(start, end - start);
		} catch (BadLocationException e) {
			return partition;
		}
	}

	@Override
	public void createPresentation(TextPresentation presentation, ITypedRegion damage) {
		Object data = fToken == null ? null : fToken.getData();
		// Without a TextAttribute the damaged range gets no style.
		if (!(data instanceof TextAttribute)) {
			return;
		}
		TextAttribute attr = (TextAttribute) data;
		// Only the BOLD and ITALIC bits go into the font style. Underline and strikeout are
		// separate TextAttribute bits, copied into their own fields below.
		StyleRange range = new StyleRange(damage.getOffset(), damage.getLength(), attr.getForeground(),
				attr.getBackground(), attr.getStyle() & (org.eclipse.swt.SWT.BOLD | org.eclipse.swt.SWT.ITALIC));
		range.underline = (attr.getStyle() & TextAttribute.UNDERLINE) != 0;
		range.strikeout = (attr.getStyle() & TextAttribute.STRIKETHROUGH) != 0;
		range.font = attr.getFont();
		presentation.addStyleRange(range);
	}
}
