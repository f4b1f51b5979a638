/*
 * Infers whether a document is indented with tabs or spaces and, for spaces, the tab width, by
 * scanning its first 10000 lines. The leading whitespace of each non-blank line is compared with
 * the last reference line through spacesDiff. The resulting step sizes are tallied into a
 * histogram, which computeDetectedIndentation turns into a result. When directive prefixes are
 * given, lines inside or just after directives are tallied separately, and those tallies decide
 * only if no ordinary line showed a tab step or a step of two or more spaces. The singleton keeps
 * the line-classification state in fields that are reset at the start of each detectIndentation
 * call.
 */
package ro.evvono.dvt.ui.editor.formatter.detectindentation;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.utils.DVTDocumentUtilsCommon;

public enum DVTAutoIndentDetector {
    INSTANCE;

    /**
     * Candidate widths in tie-break order: on equal counts the earlier entry wins, so even widths
     * are preferred over odd ones.
     */
    private static final int[] ALLOWED_TAB_WIDTHS = new int[] { 2, 4, 6, 8, 3, 5, 7 };
    /**
     * Also the top histogram index; steps larger than this are not tallied.
     */
    private static final int MAX_ALLOWED_TAB_WIDTH = 8;
    private static final int MIN_ALLOWED_TAB_WIDTH = 2;

    /**
     * True while lines belong to a directive, including its continuation lines or unclosed
     * parentheses; pairContainsPreprocLine carries it from line to line.
     */
    private boolean preprocLine;
    private boolean insideMultilineDefine;
    /**
     * Running total of '(' minus ')' over directive lines; it may go negative.
     */
    private long nofUnmatchedParen;
    /**
     * Starts true only when directive prefixes are given; spacesDiff clears it once an ordinary
     * line shows a real indentation step.
     */
    private boolean indentBasedOnPreprocLines;

    /**
     * Detects the indentation (tab width and tabs vs. spaces) used in the first lines of the document.
     */
    public DetectedIndentation detectIndentation(IDocument document, IPreferenceStore preferenceStore,
            Set<String> allPreprocs) throws BadLocationException {

        // Without a preference store, the defaults are width 4 with tabs.
        int defaultTabWidth = preferenceStore == null ? 4 : preferenceStore.getInt("tabWidth");
        boolean defaultInsertSpaces = preferenceStore != null && preferenceStore.getBoolean("spacesForTabs");

        int linesCount = Math.min(document.getNumberOfLines(), 10000);

        int nofLinesIndentedWithTabs = 0;
        int nofLinesIndentedWithSpaces = 0;

        int nofPreprocLinesIndentedWithTabs = 0;
        int nofPreprocLinesIndentedWithSpaces = 0;

        String lastLine = "";
        int lastLineIndentationStop = 0;
        // Histograms are indexed by indentation step, 0 to 8; buckets 0 and 1 fill up but are
        // never candidates.
        int linesIndentation[] = new int[MAX_ALLOWED_TAB_WIDTH + 1];
        int preprocLinesIndentation[] = new int[MAX_ALLOWED_TAB_WIDTH + 1];

        preprocLine = false;
        insideMultilineDefine = false;
        nofUnmatchedParen = 0;
        if (allPreprocs == null) {
            indentBasedOnPreprocLines = false;
        } else {
            indentBasedOnPreprocLines = true;
        }

        String currentLine;
        for (int currentLineNumber = 0; currentLineNumber < linesCount; currentLineNumber++) {
            IRegion lineInformation = document.getLineInformation(currentLineNumber);
            currentLine = DVTDocumentUtilsCommon.getTextAtRegion(document, lineInformation);
            // Blank lines are skipped without becoming the reference line, which also guarantees
            // that pairContainsPreprocLine gets non-empty trimmed text.
            if (currentLine == null || currentLine.trim().length() == 0) {
                continue;
            }

            // Called for every non-blank line in order, before any skip, because it advances the
            // directive state.
            boolean pairContainsPreprocLine = pairContainsPreprocLine(currentLine, allPreprocs);

            int index = 0;
            int indentationStop = 0;
            int nofTabs = 0;
            int nofSpaces = 0;
            int currentLineLength = currentLine.length();
            // Since blank lines were skipped, a character that is neither tab nor space always
            // exists, and indentationStop ends as its index.
            for (index = 0; index < currentLineLength; index++) {
                char firstCharacter = currentLine.charAt(index);

                if (firstCharacter == '\t') {
                    nofTabs++;
                } else if (firstCharacter == ' ') {
                    nofSpaces++;
                } else {
                    indentationStop = index;
                    break;
                }
            }
            // Any leading tab marks the line as tab-indented, even if spaces also appear.
            if (nofTabs > 0) {
                if (pairContainsPreprocLine) {
                    nofPreprocLinesIndentedWithTabs++;
                } else {
                    nofLinesIndentedWithTabs++;
                }

            } else if (nofSpaces > 1) {
                if (pairContainsPreprocLine) {
                    nofPreprocLinesIndentedWithSpaces++;
                } else {
                    nofLinesIndentedWithSpaces++;
                }

            } // else -- 0 or 1 spaces: a line with a single space forms no signal to determine indentation.

            // Compares with the last reference line, which blank and alignment lines never
            // replace. The first line is compared with an empty line of stop 0, so its own leading
            // spaces become its step. Both calls get identical arguments and so yield the same
            // pair.
            int spacesDiff = spacesDiff(lastLine, lastLineIndentationStop, currentLine, indentationStop, !pairContainsPreprocLine).spacesDiff;

            boolean looksLikeAlignment = spacesDiff(lastLine, lastLineIndentationStop, currentLine, indentationStop, !pairContainsPreprocLine).looksLikeAlignment;
            // skip lines that look like space alignment, keeping the previous reference line
            if (looksLikeAlignment && (!defaultInsertSpaces || defaultTabWidth != spacesDiff)) {
                continue;
            }

            // Steps above 8 are dropped; spacesDiff never returns a negative value.
            if (spacesDiff <= MAX_ALLOWED_TAB_WIDTH) {
                if (pairContainsPreprocLine) {
                    preprocLinesIndentation[spacesDiff]++;
                } else {
                    linesIndentation[spacesDiff]++;
                }
            }

            lastLine = currentLine;
            lastLineIndentationStop = indentationStop;
        }

        // Directive tallies decide only if this flag survived the whole scan.
        if (indentBasedOnPreprocLines) {
            return computeDetectedIndentation(defaultInsertSpaces, nofPreprocLinesIndentedWithTabs, nofPreprocLinesIndentedWithSpaces, defaultTabWidth,
                    preprocLinesIndentation);
        } else {
            return computeDetectedIndentation(defaultInsertSpaces, nofLinesIndentedWithTabs, nofLinesIndentedWithSpaces, defaultTabWidth, linesIndentation);
        }
    }

    DetectedIndentation computeDetectedIndentation(boolean defaultInsertSpaces, int nofLinesIndentedWithTabs, int nofLinesIndentedWithSpaces,
            int defaultTabWidth, int[] linesIndentation) {

        boolean insertSpaces = defaultInsertSpaces;

        // A tie, including zero lines of each kind, keeps the default choice; for example, 5 tab
        // lines against 12 space lines give spaces.
        if (nofLinesIndentedWithTabs != nofLinesIndentedWithSpaces) {
            insertSpaces = nofLinesIndentedWithTabs < nofLinesIndentedWithSpaces;
        }

        int tabWidth = defaultTabWidth;
        if (insertSpaces) {

            // pick the allowed tab width seen most often
            int counted = 0;
            // Strictly greater means ties go to the earlier width, so counts of 3 at width 4 and 3
            // at width 2 pick 2. With no tallies the default width stays, and tab indentation
            // always keeps the default width.
            for (int possibleTabWidth : ALLOWED_TAB_WIDTHS) {
                int currentCount = linesIndentation[possibleTabWidth];
                if (currentCount > counted) {

                    counted = currentCount;
                    tabWidth = possibleTabWidth;
                }
            }
        }

        return new DetectedIndentation(tabWidth, insertSpaces);
    }

    /**
     * Computes the indentation difference between two consecutive non-empty lines.
     */
    private SpacesDiffResult spacesDiff(String prevLine, int prevLineIndentationStop, String currLine, int currLineIndentationStop, boolean nonPreprocLines) {
        SpacesDiffResult result = new SpacesDiffResult();
        result.spacesDiff = 0;
        result.looksLikeAlignment = false;

        int index = 0;
        // Skips the shared leading run of the two indentations, so only the differing tails are
        // compared.
        for (; index < prevLineIndentationStop && index < currLineIndentationStop; index++) {
            char prevLineCharacter = prevLine.charAt(index);
            char currLineCharacter = currLine.charAt(index);
            if (prevLineCharacter != currLineCharacter) {
                break;
            }
        }

        // compute the number of spaces and tabs in prevLine indentation
        int prevLineSpacesNofBeforeIndentationStop = 0;
        int prevLineTabsNofBeforeIndentationStop = 0;
        // A tail holds only tabs and spaces, so every non-space counts as a tab.
        for (int i = index; i < prevLineIndentationStop; i++) {
            char previousLineChar = prevLine.charAt(i);
            if (previousLineChar == ' ') {
                prevLineSpacesNofBeforeIndentationStop++;
            } else {
                prevLineTabsNofBeforeIndentationStop++;
            }
        }

        // compute the number of spaces and tabs in currLine
        int currLineSpacesNofBeforeIndentationStop = 0;
        int currLineTabsNofBeforeIndentationStop = 0;
        for (int i = index; i < currLineIndentationStop; i++) {
            char currLineCharacter = currLine.charAt(i);
            if (currLineCharacter == ' ') {
                currLineSpacesNofBeforeIndentationStop++;
            } else {
                currLineTabsNofBeforeIndentationStop++;
            }
        }

        // the prevLine mixes spaces with tabs;
        if (prevLineSpacesNofBeforeIndentationStop > 0 && prevLineTabsNofBeforeIndentationStop > 0) {
            return result; // should already be 0
        }

        // the currLine mixes spaces with tabs
        if (currLineSpacesNofBeforeIndentationStop > 0 && currLineTabsNofBeforeIndentationStop > 0) {
            return result; // should already be 0
        }

        int tabsDifferenceBetweenPrevAndCurrLines = Math.abs(prevLineTabsNofBeforeIndentationStop - currLineTabsNofBeforeIndentationStop);
        int spacesDifferenceBetweenPrevAndCurrLines = Math.abs(prevLineSpacesNofBeforeIndentationStop - currLineSpacesNofBeforeIndentationStop);

        // With the same tab count, the step is the space difference. Alignment is flagged when the
        // offset given by the current line's space count hits a non-space in the current line and
        // falls just after a space in the previous line, and the previous line ends with a comma.
        // For example, previous 'foo(aa, bb,' and current eight spaces then 'cc)' give step 8,
        // flagged as alignment.
        if (tabsDifferenceBetweenPrevAndCurrLines == 0) {
            result.spacesDiff = spacesDifferenceBetweenPrevAndCurrLines;
            if (spacesDifferenceBetweenPrevAndCurrLines > 0 && currLineSpacesNofBeforeIndentationStop - 1 >= 0 && (currLineSpacesNofBeforeIndentationStop
                    - 1) < prevLine.length() && currLineSpacesNofBeforeIndentationStop < currLine.length()
                    && currLine.charAt(currLineSpacesNofBeforeIndentationStop) != ' ' && prevLine.charAt(currLineSpacesNofBeforeIndentationStop - 1) == ' '
                    && prevLine.charAt(prevLine.length() - 1) == ',') {
                result.looksLikeAlignment = true;
            }

            // A step of two or more spaces on an ordinary line means ordinary lines carry
            // indentation, so the directive tallies are abandoned.
            if (spacesDifferenceBetweenPrevAndCurrLines >= 2 && nonPreprocLines) {
                indentBasedOnPreprocLines = false;
            }

            return result;
        } else if (nonPreprocLines) {
            indentBasedOnPreprocLines = false;
        }

        // Tabs differ here, so the divisor is nonzero and the step is spaces per tab. One tab
        // against four spaces gives 4, two tabs against six spaces gives 3, and one tab against
        // two tabs gives 0. Uneven ratios give 0.
        if (spacesDifferenceBetweenPrevAndCurrLines % tabsDifferenceBetweenPrevAndCurrLines == 0) {
            result.spacesDiff = spacesDifferenceBetweenPrevAndCurrLines / tabsDifferenceBetweenPrevAndCurrLines;
            return result;
        }

        return result; // should already be 0
    }

    /**
     * Holds the step size and the alignment flag for one line pair.
     */
    private class SpacesDiffResult {
        int spacesDiff;
        boolean looksLikeAlignment;
    }

    /**
     * Result object envelope for autodetection.
     */
    public class DetectedIndentation {
        private int tabWidth;
        private boolean insertSpaces;

        public DetectedIndentation(int tabWidth, boolean insertSpaces) {
            this.tabWidth = tabWidth;
            this.insertSpaces = insertSpaces;
        }

        public int getTabWidth() {
            return tabWidth;
        }

        public boolean getInsertSpaces() {
            return insertSpaces;
        }
    }

    /**
     * Classifies a line for the pair it forms with the previous reference line, reading and
     * updating the directive state. A backtick line counts as a directive if it begins with a
     * listed prefix or leaves parentheses unbalanced. Otherwise it returns whatever preprocLine
     * already held, because this branch never clears it.
     */
    private boolean pairContainsPreprocLine(String currentLineText, Set<String> allPreprocs) {
        if (allPreprocs == null) {
            return false;
        }

        String trimmedCurrentLineText = currentLineText.trim();
        // Cannot fail on an empty string, because blank lines never reach here.
        if (trimmedCurrentLineText.charAt(0) == '`') {

            if (lineStartsWithPreproc(trimmedCurrentLineText, allPreprocs)) {
                preprocLine = true;
            }

            // A `define ending in a backslash continues on the following lines.
            if (trimmedCurrentLineText.startsWith("`define") && trimmedCurrentLineText.endsWith("\\")) {
                insideMultilineDefine = true;
            }

            updateNofUnmatchedParen(trimmedCurrentLineText);

            if (nofUnmatchedParen != 0) {
                preprocLine = true;
            }

            return preprocLine;

        } else if (preprocLine) {
            // Continuation lines of a multi-line define are directive lines; the first one without
            // a trailing backslash ends the define.
            if (insideMultilineDefine) {
                if (!trimmedCurrentLineText.endsWith("\\")) {
                    insideMultilineDefine = false;
                }
                updateNofUnmatchedParen(trimmedCurrentLineText);
                return true;
            } else {
                // The first ordinary line after a closed directive still returns true, because its
                // pair includes the directive line. It also clears the state, so later lines count
                // as ordinary.
                if (nofUnmatchedParen == 0) {
                    preprocLine = false;
                } else {
                    // Open parentheses from the directive keep the following lines inside it until
                    // they balance.
                    updateNofUnmatchedParen(trimmedCurrentLineText);
                }
            }

            return true;

        } else {
            return false;
        }
    }

    /**
     * A prefix test, so an entry also matches any longer word that starts with it.
     */
    private boolean lineStartsWithPreproc(String currentLineText, Set<String> allPreprocs) {
        Iterator<String> iterator = allPreprocs.iterator();
        while (iterator.hasNext()) {
            String preproc = iterator.next();
            if (currentLineText.startsWith(preproc)) {
                return true;
            }
        }

        return false;
    }

    private void updateNofUnmatchedParen(String currentLineText) {
        long nofOpenParen = currentLineText.chars().filter(ch -> ch == '(').count();
        long nofCloseParen = currentLineText.chars().filter(ch -> ch == ')').count();

        // Can go negative when a line closes more than it opens; any nonzero value, negative
        // included, keeps lines classed as directive.
        nofUnmatchedParen += nofOpenParen - nofCloseParen;
    }

}
