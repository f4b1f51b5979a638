/*
 * Repairs syntax colouring for build-configuration partitions while keeping each repair narrow.
 * getDamageRegion widens an edit to the whole lines it touches, clipped to the edited partition,
 * and returns the whole partition when partitioning changed, the computed region is empty, or an
 * exception is thrown. createPresentation clips the partition to the visible area, drops folding
 * positions starting there, then lets the base scanner-driven repairer colour it.
 */
package ro.evvono.dvt.ui.buildconfig.editor;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.TypedRegion;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.ITokenScanner;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;

public class BCReconciler extends DefaultDamagerRepairer {

	ITextViewer fTextViewer;

	public BCReconciler(ITokenScanner scanner, ITextViewer textViewer) {
		super(scanner);
		fTextViewer = textViewer;
	}

	@Override
	public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent e, boolean documentPartitioningChanged) {
		// the damage region spans the whole lines touched by the change,
		// limited to the partition

		try {
			int pl = partition.getOffset();
			int pr = pl + partition.getLength();

			if (documentPartitioningChanged) {
				return partition;
			}

			int len = (e.getText() == null ? 0 : e.getText().length());
			int removed = e.getLength();
			int offset = e.getOffset();

			if (len < 0 && removed < 0) {
				return partition;
			}

			// A removal starts one character earlier so the line before the edit point is also
			// damaged; deleting at offset 40 starts at 39, which is then snapped to its line's
			// start.
			int ln = Math.max(removed > 0 ? offset - 1 : offset, pl);

			// first do a line up
			int l = fDocument.getLineOfOffset(ln);
			ln = fDocument.getLineOffset(l);

			// The right edge is the end of the inserted text, moved to the end of its line
			// including the delimiter, then clipped to the partition end.
			int rn = Math.min(offset + len, pr);
			// then one line down
			l = fDocument.getLineOfOffset(rn);
			rn = fDocument.getLineOffset(l) + fDocument.getLineLength(l);

			// limit the results to the boundaries of the partition
			rn = Math.min(rn, pr);
			ln = Math.max(ln, pl);

			// An empty or inverted range falls back to repairing the whole partition.
			if (rn <= ln) {
				return partition;
			}

			IRegion r = new TypedRegion(ln, rn - ln, partition.getType());

			return r;

		} catch (Exception x) {
			DVTLogger.INSTANCE.logError(x);
		}
		return partition;
	}

	/**
	 * @see org.eclipse.jface.text.presentation.IPresentationRepairer#createPresentation(org.eclipse
	 *      .jface.text.TextPresentation, org.eclipse.jface.text.ITypedRegion)
	 */
	public void createPresentation(TextPresentation aPresentation, ITypedRegion aPartition) {
		// A null result means the full partition is repaired.
		ITypedRegion limitedRegion = Utils.limitTypedRegionToVisibleArea(aPartition, fTextViewer);
		if (limitedRegion != null) {
			aPartition = limitedRegion;
		}
		// clean the folding positions in the repaired range
		removeDelimiters("__dvt_folding_position", aPartition.getOffset(), aPartition.getOffset() + aPartition.getLength());

		super.createPresentation(aPresentation, aPartition);
	}

	protected void removeDelimiters(String category, int limitOffset, int endOffset) {
		try {
			if (!fDocument.containsPositionCategory(category)) {
				return;
			}

			Position[] pos = fDocument.getPositions(category);
			for (int i = pos.length - 1; i >= 0; i--) {
				Position p = pos[i];
				int offset = p.getOffset();

				// Only positions whose start lies in [limitOffset, endOffset) are removed; one
				// starting earlier but reaching into the range is kept.
				if (offset >= limitOffset) {
					if (offset < endOffset) {
						fDocument.removePosition(category, p);
					}
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

}
