package ro.evvono.dvt.model.preproc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.preproc.DiffAlgorithmUtils.NonEmptyContentWrapper;
import ro.evvono.dvt.model.preproc.Diff_Match_Patch.Diff;
import ro.evvono.dvt.model.preproc.Diff_Match_Patch.LinesToCharsResult;
import ro.evvono.dvt.model.preproc.Diff_Match_Patch.Operation;
import ro.evvono.dvt.model.preproc.PreprocDiffManager.PreprocMacro;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Implements the computation of the incremental or full diff between two documents, based on the line mode of the
 * <code>Diff_Match_Patch</code> algorithm.
 * <p>
 * The document lines are encoded as characters, the encoded strings are compared and the resulting diffs are decoded
 * back to lines.
 * <p>
 * For the incremental diff, the diffs between the previous and the current content of the P document are converted to
 * diff regions of the previous content, each with the number of characters by which it is shifted. A DELETE followed
 * by an INSERT is merged into a single region.
 * <p>
 * For the full diff, the diffs are computed between the non-empty content of the P document and of the G document. The
 * non-empty line indexes are mapped back to the document lines to compute the offsets of the P and G regions. A DELETE
 * followed by an INSERT is merged into a single region.
 */
public enum GoogleDiffAlgorithm implements IDiffAlgorithm {
	INSTANCE;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<DiffRegion> computeIncrementalDiff(PreprocDiffWrapper preprocDiffWrapper,
			IProgressMonitor monitor) throws BadLocationException {
		// Regions are expressed in offsets of the previous P content; offset advances only over
		// EQUAL and DELETE text, which both exist in that content.
		List<DiffRegion> regions = new ArrayList<>();

		// The string content of the old document version
		String pPrevDocumentContent = preprocDiffWrapper.getPPrevDocument().get();
		// The string content of the new document version
		String pDocumentContent = preprocDiffWrapper.getPDocument().get();
		List<Diff> diffs = computeDifferences(pPrevDocumentContent, pDocumentContent);
		int offset = 0;
		Operation prevOp = null;
		String prevDeletedText = null;
		for (Diff diff : diffs) {
			Operation op = diff.operation;
			int textLength = diff.text.length();

			if (op == Operation.EQUAL) {
				// Unchanged text only advances the offset in the old document
				offset += textLength;
				prevOp = op;
				continue;
			} else if (op == Operation.DELETE) {
				// The endOffset is computed from the text which needs to be deleted
				int oldEndOffset = computeDiffEndOffset(offset, diff.text);
				DiffRegion diffRegion = new DiffRegion(offset, oldEndOffset, -textLength);
				regions.add(diffRegion);

				offset += textLength;
				prevOp = op;
				prevDeletedText = diff.text;
				continue;
			} else { // op == Operation.INSERT
				// A DELETE directly followed by an INSERT is a replacement; its shift adds the
				// two, so deleting 5 and inserting 3 characters gives -2.
				if (prevOp == Operation.DELETE) {
					// Merge the insertion into the preceding deletion region; the start offset skips the common prefix
					// of the deleted and the inserted text
					DiffRegion prevRegion = regions.get(regions.size() - 1);
					regions.remove(regions.size() - 1);
					// Skipping the common prefix moves the start past unchanged leading
					// characters; deleting "abc\n" and inserting "abd\n" at 20 starts the region
					// at 22.
					int oldStartOffset = prevRegion.getOldStartOffset() +
							computeCommonPrefixLength(prevDeletedText, diff.text);
					int shiftNoOfChars = prevRegion.getShiftNoOfChars() + textLength;
					// The offset is not advanced because the inserted text is not part of the old document
					DiffRegion diffRegion = new DiffRegion(oldStartOffset, prevRegion.getOldEndOffset(), shiftNoOfChars);
					regions.add(diffRegion);
					prevOp = op;
				} else {
					// A standalone insertion has an empty old region at the current offset and a
					// positive shift equal to the inserted length.
					DiffRegion diffRegion = new DiffRegion(offset, offset, textLength);
					regions.add(diffRegion);
					prevOp = op;
				}
			}
		}
		return regions;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<PreprocMacro> computeFullDiff(PreprocDiffWrapper preprocDiffWrapper,
			IProgressMonitor monitor) throws BadLocationException {
		// The full diff ignores empty lines, so blank-line differences between P and G produce no
		// regions.
		List<PreprocMacro> regions = new ArrayList<>();
		IDocument pDocument = preprocDiffWrapper.getPDocument();
		IDocument gDocument = preprocDiffWrapper.getGDocument();

		// A wrapper containing the non-empty string content of the P document, along with the map having the non-empty
		// line number as key and the line index of the document as value
		NonEmptyContentWrapper pNonEmptyContentWrapper = DiffAlgorithmUtils
				.computeNonEmptyStringContent(pDocument.get());
		// A wrapper containing the non-empty string content of the G document, along with the map having the non-empty
		// line number as key and the line index of the document as value
		NonEmptyContentWrapper gNonEmptyContentWrapper = DiffAlgorithmUtils
				.computeNonEmptyStringContent(gDocument.get());

		// The differences between the non-empty contents of the P document and the G document
		List<Diff> diffs = computeDifferences(pNonEmptyContentWrapper.getContent(), gNonEmptyContentWrapper.getContent());
		// The line separator used for counting the lines of the diff text
		String lineSeparator = DVTStringUtil.LINE_SEPARATOR;
		// Indexes of the current non-empty lines of the P file and of the G file
		int pNonEmptyLineIndex = 0;
		int gNonEmptyLineIndex = 0;
		Operation prevOp = null;
		for (Diff diff : diffs) {
			Operation op = diff.operation;
			// split drops trailing empty strings, so a text of whole lines gives exactly its line
			// count; the separator must match the one used to build the non-empty content.
			List<String> diffTextLines = Arrays.asList(diff.text.split(lineSeparator));
			int noDiffLines = diffTextLines.size();

			if (op == Operation.EQUAL) {
				// Skip the lines of the difference in both files, so the indexes point to the first line of the next
				// diff
				pNonEmptyLineIndex += noDiffLines;
				gNonEmptyLineIndex += noDiffLines;
				prevOp = op;
				continue;
			}
			// At this point, the index of the first line of each file will be the first line of the diff
			int pStartOffset = computeStartOffset(pDocument, pNonEmptyContentWrapper.getIndexMap(), pNonEmptyLineIndex,
					pNonEmptyContentWrapper.getNumberOfLines());
			// An insertion into P is an empty P region at the start of the current P line.
			int pEndOffset = pStartOffset;
			int gStartOffset = computeStartOffset(gDocument, gNonEmptyContentWrapper.getIndexMap(), gNonEmptyLineIndex,
					gNonEmptyContentWrapper.getNumberOfLines());
			if (op == Operation.DELETE) {
				// The end offset of the P region is computed based on the number of lines of the difference
				pEndOffset = computeEndOffset(pDocument, pNonEmptyContentWrapper.getIndexMap(), pNonEmptyLineIndex,
						pNonEmptyContentWrapper.getNumberOfLines(), noDiffLines);
				// The replacement string is empty because the current difference deletes the P region; the region is
				// merged into the next difference if that one is an insertion
				PreprocMacro pRegion = new PreprocMacro(pStartOffset, pEndOffset, "",
						gStartOffset, gStartOffset);
				regions.add(pRegion);
				prevOp = op;
				// Only the P index advances for a deletion, since the deleted lines are absent
				// from G.
				pNonEmptyLineIndex += noDiffLines;
				continue;
			} else { // op == Operation.INSERT
				// The merged region keeps the P span of the deletion and takes the G span and
				// content of the insertion, so one region describes the whole replacement.
				if (prevOp == Operation.DELETE) {
					// Replace the preceding deletion region with a region covering both the deletion and the insertion
					PreprocMacro prevRegion = regions.get(regions.size() - 1);
					regions.remove(regions.size() - 1);
					// Retrieve the start offset and end offset of the preceding difference
					pStartOffset = prevRegion.getPStartOffset();
					pEndOffset = prevRegion.getPEndOffset();
				}

			}

			// Compute the end offset for the G file
			int gEndOffset = computeEndOffset(gDocument, gNonEmptyContentWrapper.getIndexMap(), gNonEmptyLineIndex,
					gNonEmptyContentWrapper.getNumberOfLines(), noDiffLines);
			// Compute the string content for the G file
			String gReplacement = gDocument.get(gStartOffset, gEndOffset - gStartOffset);
			// At this point, the start offset and end offset are computed for both the P region and the G region
			PreprocMacro pRegion = new PreprocMacro(pStartOffset, pEndOffset, gReplacement,
					gStartOffset, gEndOffset);
			regions.add(pRegion);
			prevOp = op;
			// Only the G index advances for an insertion, since the inserted lines are absent from
			// P.
			gNonEmptyLineIndex += noDiffLines;
		}
		return regions;
	}

	/**
	 * Compute the line differences between two texts.
	 * 
	 * @param text1
	 *            The old text.
	 * @param text2
	 *            The new text.
	 * @return The list of Diff objects.
	 */
	private List<Diff> computeDifferences(String text1, String text2) {
		Diff_Match_Patch patch = new Diff_Match_Patch();

		// Each distinct line is encoded as one character, so the character diff yields whole-line
		// diffs, which are decoded back into the line text afterwards.
		LinesToCharsResult processedData = patch.diff_linesToChars(text1, text2);
		String processedText1 = processedData.chars1;
		String processedText2 = processedData.chars2;
		List<String> lineArray = processedData.lineArray;
		List<Diff> diffs = patch.diff_main(processedText1, processedText2, false);
		patch.diff_charsToLines(diffs, lineArray);
		return diffs;
	}

	/**
	 * Compute the start offset of the region.
	 * 
	 * @param document
	 *            The document in which the regions are considered.
	 * @param indexMap
	 *            The map between the index of the non-empty line of the document and the index related to the file
	 *            lines.
	 * @param nonEmptyLineIndex
	 *            The index of the non-empty line related to the file in which the difference starts.
	 * @param numberOfNonEmptyLines
	 *            The number of non-empty lines of the document.
	 * @return The start offset of the region, or the document length if the index is past the last non-empty line.
	 * @throws BadLocationException
	 *             If the line index exceeds the number of lines of the document.
	 */
	private int computeStartOffset(IDocument document, HashMap<Integer, Integer> indexMap, int nonEmptyLineIndex,
			int numberOfNonEmptyLines) throws BadLocationException {
		// An index past the last non-empty line means the diff starts at the end of the document,
		// as for text appended after all content.
		if (nonEmptyLineIndex >= numberOfNonEmptyLines) {
			return document.getLength();
		}
		return document.getLineOffset(indexMap.get(nonEmptyLineIndex));
	}

	/**
	 * Compute the end offset of the region.
	 * 
	 * @param document
	 *            The document in which the regions are considered.
	 * @param indexMap
	 *            The map between the index of the non-empty line of the document and the index related to the file
	 *            lines.
	 * @param nonEmptyLineIndex
	 *            The index of the non-empty line related to the file in which the difference starts.
	 * @param numberOfNonEmptyLines
	 *            The number of non-empty lines of the document.
	 * @param noDiffLines
	 *            The number of lines of the diff text.
	 * @return The end offset of the region, or the document length if the region reaches the end of the document.
	 * @throws BadLocationException
	 *             If the line index exceeds the number of lines of the document.
	 */
	private int computeEndOffset(IDocument document, HashMap<Integer, Integer> indexMap, int nonEmptyLineIndex,
			int numberOfNonEmptyLines, int noDiffLines) throws BadLocationException {
		// A range running past the last non-empty line is clamped to the document length instead
		// of looking up a missing map entry.
		if (nonEmptyLineIndex + noDiffLines > numberOfNonEmptyLines) {
			return document.getLength();
		}
		int matchingEndLineIndex = indexMap.get(nonEmptyLineIndex + noDiffLines - 1);
		// The last document line has no following line offset, so its end is the document length.
		if (matchingEndLineIndex == (document.getNumberOfLines() - 1)) {
			return document.getLength();
		}
		// One less than the next line's offset is the last character before that line, which is
		// the end of the previous line's delimiter.
		return (document.getLineOffset(matchingEndLineIndex + 1) - 1);
	}

	/**
	 * Compute the length of the common prefix between two strings.
	 * 
	 * @param text1
	 *            The first string.
	 * @param text2
	 *            The second string.
	 * @return The length of the common prefix between the two strings, or 0 if either string is null.
	 */
	private int computeCommonPrefixLength(String text1, String text2) {
		if (text1 != null && text2 != null) {
			int minLength = Math.min(text1.length(), text2.length());
			int similarChars = 0;

			for (int i = 0; i < minLength; i++) {
				if (text1.charAt(i) == text2.charAt(i)) {
					similarChars++;
				} else {
					break;
				}
			}
			return similarChars;
		}
		return 0;
	}

	/**
	 * Compute the end offset of a diff region from its start offset and its text. A trailing line delimiter of the text
	 * is not included in the region.
	 * 
	 * @param startOffset
	 *            The startOffset of the diff region.
	 * @param text
	 *            The text corresponding to the diff region.
	 * @return The endOffset of the associated diff region.
	 */
	private int computeDiffEndOffset(int startOffset, String text) {
		int endOffset = startOffset + text.length();
		// "\r\n" is checked first so a Windows line ending removes both characters instead of only
		// "\n".
		if (text.endsWith("\r\n")) {
			return endOffset - 2;
		} else if (text.endsWith("\r") || text.endsWith("\n")) {
			return endOffset - 1;
		}
		return endOffset;
	}
}
