package ro.evvono.dvt.model.preproc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Class that contains common functionality for the existing diff algorithms.
 */
class DiffAlgorithmUtils {

    /**
     * Wrapper class over two ints, representing the start and end offsets of a particular region in a document.
     */
    static class DiffPosition {
        /**
         * The end offset is inclusive, the last char of the region, as computeDiffPosition sets
         * it.
         */
        private int startOffset, endOffset;

        public DiffPosition(int startOffset, int endOffset) {
            this.startOffset = startOffset;
            this.endOffset = endOffset;
        }

        public int getStartOffset() {
            return startOffset;
        }

        public int getEndOffset() {
            return endOffset;
        }
    }

    /**
     * Wrapper class over 3 fields that is commonly needed by the diff algorithms.
     */
    protected static class NonEmptyContentWrapper {
        private String content; // the content of the document, excluding empty lines

        private List<String> contentLines; // the content of the document, divided into lines, excluding empty

        private HashMap<Integer, Integer> indexMap; // dictates the mapping between line indexes from the content
                                                    // without empty lines to those from the original document
        private int numberOfLines; // how many non-empty lines the document contents have

        /**
         * Constructs a new object
         * 
         * @param content
         * @param indexMap
         * @param numberOfLines
         */
        public NonEmptyContentWrapper(String content, HashMap<Integer, Integer> indexMap, final int numberOfLines) {
            this.content = content;
            this.indexMap = indexMap;
            this.numberOfLines = numberOfLines;
        }

        /**
         * Constructs a new object
         * 
         * @param contentLines
         * @param indexMap
         * @param numberOfLines
         */
        public NonEmptyContentWrapper(List<String> contentLines, HashMap<Integer, Integer> indexMap,
                final int numberOfLines) {
            this.contentLines = contentLines;
            this.indexMap = indexMap;
            this.numberOfLines = numberOfLines;
        }

        public String getContent() {
            return content;
        }

        public List<String> getContentLines() {
            return contentLines;
        }

        public HashMap<Integer, Integer> getIndexMap() {
            return indexMap;
        }

        public int getNumberOfLines() {
            return numberOfLines;
        }

    }

    /**
     * Computes a shift in characters of the region that starts at the given leftStartOffset to match the size of the
     * region that starts at rightStartOffset
     * 
     * @param leftStartOffset
     * @param leftEndOffset
     * @param rightStartOffset
     * @param rightEndOffset
     * @return the difference between the sizes of the two regions, caused by the modified parts
     */
    protected static int computeShift(int leftStartOffset, int leftEndOffset, int rightStartOffset, int rightEndOffset) {

        // Equal bounds short-cut to 0. Otherwise the result is the right size minus the left size.
        // Example: left 10..20 and right 10..25 give 15 - 10 = +5.
        if ((leftStartOffset == rightStartOffset) && (leftEndOffset == rightEndOffset)) {
            // identical regions
            return 0; // no shift
        }

        int rightRegionSize = rightEndOffset - rightStartOffset;
        return rightRegionSize - leftEndOffset + leftStartOffset;
    }

    /**
     * Computes the position of a given region
     * 
     * @param startLine is the line at which the region starts
     * @param noLines is the number of lines that the region has
     * @param document is the document that contains the lines of the region
     * @param nonEmptyIndexMap maps the indices of the non-empty lines to the indices of the lines from the document.
     *            This is needed because the diff algorithms work on the content without empty lines. If
     *            <code>null</code>, no mapping will take place.
     * @return an object that contains the two offsets of the region
     * @throws BadLocationException
     */
    protected static DiffPosition computeDiffPosition(int startLine, int noLines, IDocument document,
            Map<Integer, Integer> nonEmptyIndexMap) throws BadLocationException {
        final int documentLength = document.getLength();
        final int documentNoOfLines = document.getNumberOfLines();

        // Without a map this is the line after the region's last line.
        int endLine = startLine + noLines; // first end position
        if (nonEmptyIndexMap != null) { // document had empty lines
            // map the non-empty line indexes back to document lines
            int endNonEmptyLine = startLine + noLines;
            // A startLine that is not a key (it equals the number of non-empty lines) maps to the
            // line after the last non-empty line; with no non-empty lines (callers pass -1) it maps
            // to line 0.
            startLine = nonEmptyIndexMap.containsKey(startLine) ? nonEmptyIndexMap.get(startLine)
                    : (startLine <= 0 ? 0 : nonEmptyIndexMap.get(startLine - 1) + 1);
            // an empty region has no last line to map
            endLine = noLines == 0 ? startLine : nonEmptyIndexMap.get(endNonEmptyLine - 1) + 1;

        }

        // The region starts at the beginning of its first line.
        int startOffset = startLine >= documentNoOfLines ? documentLength : document.getLineOffset(startLine);
        int endOffset;
        if (noLines == 0) {
            // empty region
            endOffset = startOffset;
        } else {
            // A region reaching the last line ends at the document's last char. Otherwise it ends
            // one char before the next line starts, which is its own line delimiter.
            if (endLine >= documentNoOfLines) {
                endOffset = documentLength - 1;
            } else {
                endOffset = document.getLineOffset(endLine) - 1;
            }
        }

        return new DiffPosition(startOffset, endOffset);

    }

    /**
     * Computes the document content, excluding original empty lines
     * 
     * @param documentContent is the content to be broken down
     * @return
     * 		 <ul>
     * 			<li> the document's content without empty lines, joined with line separators
     *          <li> a map that contains the index mapping between non-empty lines and document lines
     *          <li> the count of non-empty lines in the document
     *      </ul>
     */
    protected static NonEmptyContentWrapper computeNonEmptyStringContent(String documentContent) {
        // split document into lines (omit empty lines)
        final String lineSeparator = DVTStringUtil.LINE_SEPARATOR;
        // Limit -1 keeps trailing empty strings, so the map indices match all of the document's
        // lines.
        List<String> documentLines = Arrays.asList(DVTStringUtil.split(DVTStringUtil.NEW_LINE, documentContent, -1));
        final int documentNoOfLines = documentLines.size();

        int nonEmptyIndex = 0;
        StringBuilder nonEmptyContentStringBuilder = new StringBuilder();
        HashMap<Integer, Integer> indexMap = new HashMap<Integer, Integer>();
        for (int i = 0; i < documentNoOfLines; i++) {
            String line = documentLines.get(i);
            // add line to builder(ignoring empty lines)
            if (!"".equals(line.trim())) { // line is not empty
                if (nonEmptyContentStringBuilder.length() != 0) {
                    nonEmptyContentStringBuilder.append(lineSeparator);
                }
                nonEmptyContentStringBuilder.append(line);
                // put index in the map
                indexMap.put(nonEmptyIndex, i);
                nonEmptyIndex++;
            }
        }
        // A separator is always added at the end, even with no non-empty lines, so the result is
        // never empty.
        nonEmptyContentStringBuilder.append(lineSeparator);

        return new NonEmptyContentWrapper(nonEmptyContentStringBuilder.toString(), indexMap, nonEmptyIndex);
    }
    
    /**
     * Computes the lines of the given documentContent, excluding original empty lines
     * 
     * @param documentContent is the content to be broken down
     * @return
     * 		 <ul>
     * 			<li> the document's non-empty lines
     *          <li> a map that contains the index mapping between non-empty lines and document lines
     *          <li> the count of non-empty lines in the document
     *      </ul>
     */
    protected static NonEmptyContentWrapper computeNonEmptyContentLines(String documentContent) {
        // split document into lines (omit empty lines)
        List<String> documentLines = Arrays.asList(DVTStringUtil.split(DVTStringUtil.NEW_LINE, documentContent, -1));
        final int documentNoOfLines = documentLines.size();

        int nonEmptyIndex = 0;
        List<String> nonEmptyLines = new ArrayList<String>();
        HashMap<Integer, Integer> indexMap = new HashMap<Integer, Integer>();
        for (int i = 0; i < documentNoOfLines; i++) {
            String line = documentLines.get(i);
            // add line to list (ignoring empty lines)
            if (!"".equals(line.trim())) { // line is not empty
                nonEmptyLines.add(line);
                // put index in the map
                indexMap.put(nonEmptyIndex, i);
                nonEmptyIndex++;
            }
        }

        return new NonEmptyContentWrapper(nonEmptyLines, indexMap, nonEmptyIndex);
    }

    /**
     * Computes the offset of the end of the line
     * 
     * @param document is the document in which the line is located
     * @param line is the line whose ending offset will be computed
     * @return the offset just after the last char from the given line, excluding the line delimiter
     * @throws BadLocationException
     */
    protected static int computeLineEndingOffset(IDocument document, int line) throws BadLocationException {
        // Example: a line at offset 10, length 6 including a 1-char delimiter, ends at 15. On the
        // last line the delimiter is null and counts as 0.
        int lineOffset = document.getLineOffset(line);
        int lineLength = document.getLineLength(line);
        int lineDelimiterLength = 0;
        String lineDelimiter = document.getLineDelimiter(line);
        if (lineDelimiter != null) {
            lineDelimiterLength = lineDelimiter.length();
        }
        return lineOffset + lineLength - lineDelimiterLength;
    }
}
