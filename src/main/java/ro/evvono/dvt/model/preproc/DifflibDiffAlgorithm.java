/*
 * Builds line-based diffs of preprocessed documents with the java-diff-utils Myers linear-space
 * algorithm. The incremental diff compares the previous P document with the current one and turns
 * each delta into a DiffRegion holding the old P offsets and the change in size in characters. The
 * full diff compares the non-empty lines of P against those of G, maps each delta back to document
 * offsets through DiffAlgorithmUtils, and records the G text as the replacement of a PreprocMacro.
 * Both methods log any exception and return an empty list; the full diff also returns an empty
 * list once the monitor is cancelled.
 */
package ro.evvono.dvt.model.preproc;

import com.github.difflib.DiffUtils;
import com.github.difflib.algorithm.myers.MyersDiffWithLinearSpace;
import com.github.difflib.patch.AbstractDelta;
import com.github.difflib.patch.DeleteDelta;
import com.github.difflib.patch.InsertDelta;
import com.github.difflib.patch.Patch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;

import ro.evvono.dvt.model.preproc.DiffAlgorithmUtils.DiffPosition;
import ro.evvono.dvt.model.preproc.DiffAlgorithmUtils.NonEmptyContentWrapper;
import ro.evvono.dvt.model.preproc.PreprocDiffManager.PreprocMacro;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Diff algorithm implementation that uses the java-diff-utils diff algorithm
 */
public enum DifflibDiffAlgorithm implements IDiffAlgorithm {

    INSTANCE; // singleton class

    @Override
    public List<DiffRegion> computeIncrementalDiff(PreprocDiffWrapper preprocDiffWrapper, IProgressMonitor monitor)
            throws BadLocationException {
        try {
            final String lineSeparator = DVTStringUtil.LINE_SEPARATOR;
            List<DiffRegion> regions = new ArrayList<DiffRegion>(); //the returned result

            //difflib diffs lists of lines, split String by line
            int prevDocNoOfLines = preprocDiffWrapper.getPPrevDocument().getNumberOfLines();
            // A limit of -1 keeps trailing empty strings, so text ending in a separator still
            // yields a final empty line and line positions line up with the document's lines.
            List<String> pDocumentLines = Arrays.asList(preprocDiffWrapper.getPDocument().get()
                    .split(lineSeparator, -1));
            List<String> pPrevDocumentLines = Arrays.asList(preprocDiffWrapper.getPPrevDocument().get()
                    .split(lineSeparator, -1));
            // The previous document is the source and the current one the target, so source
            // positions are old lines and target positions are new lines.
            Patch<String> p = DiffUtils.diff(pPrevDocumentLines, pDocumentLines, new MyersDiffWithLinearSpace()); // do the diff

            List<AbstractDelta<String>> deltas = p.getDeltas();
            if (deltas.isEmpty()) {
                return Collections.emptyList();
            }

            for (AbstractDelta<String> delta : deltas) {
                //first get the oldStart and oldEnd of the region (in the previous P)
                int leftStartLine = delta.getSource().getPosition();
                int leftLengthInLines = delta.getSource().size();
                if (leftStartLine >= prevDocNoOfLines) {
                    leftStartLine = prevDocNoOfLines - 1;
                }

                // No index map is passed because these line lists keep empty lines, so line
                // indices already match the documents.
                DiffPosition leftPosition = DiffAlgorithmUtils.computeDiffPosition(leftStartLine, leftLengthInLines,
                        preprocDiffWrapper.getPPrevDocument(), null);
                int leftStartOffset = leftPosition.getStartOffset();
                // The end offset is the last character before the next line's start; the region
                // recorded below stores one less than this, unless the region is empty.
                int leftEndOffset = leftPosition.getEndOffset();

                //now get the right region (in the current P)
                int rightStartLine = delta.getTarget().getPosition();
                int rightLengthInLines = delta.getTarget().size();
                DiffPosition rightPosition = DiffAlgorithmUtils.computeDiffPosition(rightStartLine, rightLengthInLines,
                        preprocDiffWrapper.getPDocument(), null);
                int rightStartOffset = rightPosition.getStartOffset();
                int rightEndOffset = rightPosition.getEndOffset();

                //now compute the shift from the old diff region to the new one
                int shiftNoOfChars = DiffAlgorithmUtils.computeShift(leftStartOffset, leftEndOffset, rightStartOffset,
                        rightEndOffset);
                //add region
                regions.add(new DiffRegion(leftStartOffset, leftEndOffset == leftStartOffset ? leftStartOffset :
                    leftEndOffset - 1,
                        shiftNoOfChars));
            }

            return regions;
        } catch (Exception e) {
            // Any failure, including a bad document location, is logged and reported as no regions
            // instead of being thrown to the caller.
            DVTLogger.INSTANCE.logError(e);
            return Collections.emptyList();
        }

    }

    @Override
    public List<PreprocMacro> computeFullDiff(PreprocDiffWrapper preprocDiffWrapper,
            IProgressMonitor monitor) throws BadLocationException {
        try {
            List<PreprocMacro> regions = new ArrayList<PreprocMacro>(); //the returned result

            //difflib diffs lists of lines, split String by line
            NonEmptyContentWrapper pNonEmptyContentWrapper = DiffAlgorithmUtils.computeNonEmptyContentLines(preprocDiffWrapper.getPDocument()
                    .get());
            // Empty lines are dropped before diffing so that blank lines that differ between P and
            // G do not become regions; the index maps translate non-empty line indices back to
            // document lines.
            List<String> pNonEmptyLines = pNonEmptyContentWrapper.getContentLines();
            int pNumberOfNonEmptyLines = pNonEmptyContentWrapper.getNumberOfLines();

            NonEmptyContentWrapper gNonEmptyContentWrapper = DiffAlgorithmUtils.computeNonEmptyContentLines(preprocDiffWrapper.getGDocument()
                    .get());
            List<String> gNonEmptyLines = gNonEmptyContentWrapper.getContentLines();
            int gNumberOfNonEmptyLines = gNonEmptyContentWrapper.getNumberOfLines();

            // Checked before the diff and again for each delta, so a cancelled job returns no
            // partial list.
            if (monitor.isCanceled()) {
                return Collections.emptyList();
            }

            // P is the source and G the target, so source positions locate the macro in P and
            // target positions locate its expansion in G.
            Patch<String> p = DiffUtils.diff(pNonEmptyLines, gNonEmptyLines, new MyersDiffWithLinearSpace());

            List<AbstractDelta<String>> deltas = p.getDeltas();
            if (deltas.isEmpty()) {
                return Collections.emptyList();
            }

            AbstractDelta<String> prevDelta = null;
            for (AbstractDelta<String> delta : deltas) {

                //first get the RIGHT(changed) region from G document
                int rightStartNonEmptyLine = delta.getTarget().getPosition();
                if (rightStartNonEmptyLine >= gNumberOfNonEmptyLines) {
                    rightStartNonEmptyLine = gNumberOfNonEmptyLines - 1;
                }
                int rightLengthInLines = delta.getTarget().size();
                DiffPosition rightPosition = DiffAlgorithmUtils.computeDiffPosition(rightStartNonEmptyLine,
                        rightLengthInLines,
                        preprocDiffWrapper.getGDocument(), gNonEmptyContentWrapper.getIndexMap());
                int rightStartOffset = rightPosition.getStartOffset();
                int rightEndOffset = rightPosition.getEndOffset();
                // The length is end minus start, so the character at rightEndOffset is excluded,
                // and an empty target such as a pure deletion gives an empty replacement.
                String gReplacement = preprocDiffWrapper.getGDocument()
                        .get(rightStartOffset, rightEndOffset - rightStartOffset);

                if (gReplacement == null) {
                    continue;
                }

                if (monitor.isCanceled()) {
                    return Collections.emptyList();
                }

                //then get the LEFT(source) region
                int leftStartNonEmptyLine = delta.getSource().getPosition();
                if (leftStartNonEmptyLine >= pNumberOfNonEmptyLines) {
                    leftStartNonEmptyLine = pNumberOfNonEmptyLines - 1;
                }
                int leftLengthInLines = delta.getSource().size();
                DiffPosition leftPosition = DiffAlgorithmUtils.computeDiffPosition(leftStartNonEmptyLine,
                        leftLengthInLines,
                        preprocDiffWrapper.getPDocument(), pNonEmptyContentWrapper.getIndexMap());
                int leftStartOffset = leftPosition.getStartOffset();
                int leftEndOffset = leftPosition.getEndOffset();

                if ((delta instanceof DeleteDelta) && (prevDelta != null) && ((prevDelta instanceof InsertDelta))) {
                    // special case here: an InsertDelta followed by a DeleteDelta at the same P offset
                    // => are part of the same preproc region
                    PreprocMacro prevMacro = regions.get(regions.size() - 1);
                    // Only when both deltas start at the same P offset is the earlier region
                    // dropped; the merged macro keeps the insertion's replacement text but takes
                    // this delta's P and G offsets.
                    if (prevMacro.getPStartOffset() == leftStartOffset) {
                        gReplacement = prevMacro.getReplacement();
                        regions.remove(regions.size() - 1);
                    }
                }

                // Create the PreprocMacro region and add it
                PreprocMacro pRegion = new PreprocMacro(leftStartOffset, leftEndOffset,
                        gReplacement, rightStartOffset, rightEndOffset);

                regions.add(pRegion);
                // Set only for deltas that produced a region, so the merge check above looks at
                // the last delta that was added.
                prevDelta = delta;
            }
            return regions;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return Collections.emptyList();
        }
    }

}
