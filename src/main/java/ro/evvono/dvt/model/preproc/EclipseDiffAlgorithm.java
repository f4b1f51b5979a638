package ro.evvono.dvt.model.preproc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.compare.internal.DocLineComparator;
import org.eclipse.compare.rangedifferencer.RangeDifference;
import org.eclipse.compare.rangedifferencer.RangeDifferencer;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;

import ro.evvono.dvt.model.preproc.DiffAlgorithmUtils.DiffPosition;
import ro.evvono.dvt.model.preproc.PreprocDiffManager.PreprocMacro;

/**
 * Implements the computation of the incremental and full diff between two documents, based on the line differencer of
 * Eclipse Compare.
 * <p>
 * The line ranges returned by the differencer are converted to start and end offsets in the compared documents. For the
 * incremental diff, the shift of each region is computed from the lengths of the old and the new region.
 */
public enum EclipseDiffAlgorithm implements IDiffAlgorithm {
	INSTANCE;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<DiffRegion> computeIncrementalDiff(PreprocDiffWrapper preprocDiffWrapper,
			IProgressMonitor monitor) throws BadLocationException {
		// Comparators are built without a range and without ignoring whitespace, so every line of
		// both documents takes part in the comparison, including changes only in spacing.
		DocLineComparator leftComparator = new DocLineComparator(preprocDiffWrapper.getPPrevDocument(), null, false);
		DocLineComparator rightComparator = new DocLineComparator(preprocDiffWrapper.getPDocument(), null, false);
		List<DiffRegion> regionAssociation = new ArrayList<>();

		// Compute the line differences between the old and the new document
		RangeDifference[] compareDifferences = RangeDifferencer.findDifferences(
				monitor, null, leftComparator, rightComparator);
		// Each difference comes back in left-document order, so the regions are added in ascending
		// order of their old start offsets.
		int noOfDiffs = compareDifferences.length;

		if (noOfDiffs == 0) {
			return Collections.emptyList();
		}

		for (int i = 0; i < noOfDiffs; i++) {
			// Cancellation drops every region collected so far and returns an empty list, so the
			// caller never sees a partial diff.
			if (monitor.isCanceled()) {
				return Collections.emptyList();
			}

			RangeDifference diffRegion = compareDifferences[i];
			if (diffRegion != null) {
				// Compute the start offset and the end offset for the old document region
				int leftStartLine = diffRegion.leftStart();
				int leftLengthInLines = diffRegion.leftLength();
				DiffPosition leftPosition = DiffAlgorithmUtils.computeDiffPosition(leftStartLine, leftLengthInLines,
						preprocDiffWrapper.getPPrevDocument(), null);
				int leftStartOffset = leftPosition.getStartOffset();
				int leftEndOffset = leftPosition.getEndOffset();

				// Compute the start offset and the end offset for the new document region
				int rightStartLine = diffRegion.rightStart();
				int rightLengthInLines = diffRegion.rightLength();
				DiffPosition rightPosition = DiffAlgorithmUtils.computeDiffPosition(rightStartLine, rightLengthInLines,
						preprocDiffWrapper.getPDocument(), null);
				int rightStartOffset = rightPosition.getStartOffset();
				int rightEndOffset = rightPosition.getEndOffset();

				// Compute the relative shift for the diff region
				int shiftNoOfChars = DiffAlgorithmUtils.computeShift(
						leftStartOffset, leftEndOffset, rightStartOffset, rightEndOffset);
				// Store the old document region; a non-empty region gets an inclusive end offset
				regionAssociation.add(new DiffRegion(leftStartOffset, (leftEndOffset == leftStartOffset)
						? leftStartOffset : (leftEndOffset - 1), shiftNoOfChars));
			}
		}
		return regionAssociation;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<PreprocMacro> computeFullDiff(PreprocDiffWrapper preprocDiffWrapper,
			IProgressMonitor monitor) throws BadLocationException {
		// Here the P document is the left side and the G document the right side, so left offsets
		// are P offsets and right offsets are G offsets.
		DocLineComparator leftComparator = new DocLineComparator(preprocDiffWrapper.getPDocument(), null, false);
		DocLineComparator rightComparator = new DocLineComparator(preprocDiffWrapper.getGDocument(), null, false);
		List<PreprocMacro> regionAssociation = new ArrayList<>();

		// This check runs before the differencer, so a monitor cancelled in advance skips the
		// whole line comparison.
		if (monitor.isCanceled()) {
			return Collections.emptyList();
		}
		// Compute the line differences between the P document and the G document
		RangeDifference[] compareDifferences = RangeDifferencer.findDifferences(
				monitor, null, leftComparator, rightComparator);
		int noOfDiffs = compareDifferences.length;

		if (noOfDiffs == 0) {
			return Collections.emptyList();
		}

		for (int i = 0; i < noOfDiffs; i++) {
			if (monitor.isCanceled()) {
				return Collections.emptyList();
			}

			RangeDifference diffRegion = compareDifferences[i];
			if (diffRegion != null) {
				// Compute the start offset and the end offset for the G document region
				int rightStartLine = diffRegion.rightStart();
				int rightLengthInLines = diffRegion.rightLength();
				DiffPosition rightPosition = DiffAlgorithmUtils.computeDiffPosition(rightStartLine, rightLengthInLines,
						preprocDiffWrapper.getGDocument(), null);
				int rightStartOffset = rightPosition.getStartOffset();
				int rightEndOffset = rightPosition.getEndOffset();
				// Retrieve the string content of the G document region
				String gReplacement = preprocDiffWrapper.getGDocument().get(rightStartOffset,
						(rightEndOffset - rightStartOffset + 1));

				if (gReplacement != null) {
					// Cancellation is checked again between reading the G content and computing
					// the P offsets, and drops all collected regions.
					if (monitor.isCanceled()) {
						return Collections.emptyList();
					}

					// Compute the start offset and the end offset for the P document region
					int leftStartLine = diffRegion.leftStart();
					int leftLengthInLines = diffRegion.leftLength();
					DiffPosition leftPosition = DiffAlgorithmUtils.computeDiffPosition(leftStartLine, leftLengthInLines,
							preprocDiffWrapper.getPDocument(), null);
					int leftStartOffset = leftPosition.getStartOffset();
					int leftEndOffset = leftPosition.getEndOffset();

					// An empty P region can give an end before its start; clamping keeps the
					// region at a single offset so the macro never has a negative span.
					if (leftEndOffset < leftStartOffset) {
						leftEndOffset = leftStartOffset;
					}

					// The P document region is mapped to the content of the G document region
					PreprocMacro pRegion = new PreprocMacro(leftStartOffset, leftEndOffset,
							gReplacement, rightStartOffset, rightEndOffset);
					regionAssociation.add(pRegion);
				}
			}
		}
		return regionAssociation;
	}

}
