/*
 * Finds hyperlink targets in comments, for link text written after an @link or @see tag. Starting
 * at the caret, parseComment scans left to collect the text and confirm the tag, then scans right
 * to finish the text. It splits off an optional package before "::" and breaks the rest into
 * segments. detectHyperlinksHelper first resolves against package candidates when a package was
 * found. Otherwise it falls back to candidates near the comment, keeping the package as the first
 * segment. Subclasses supply the comment test, candidate lookups and per-candidate resolution,
 * which is bounded by a deadline.
 */
package ro.evvono.dvt.ui.editor.hyperlink;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;

import ro.evvono.dvt.comment.formatter.CommentConstants;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StrLenComparator;

public abstract class DVTCommentHyperlinkDetector implements IHyperlinkDetector {

    private static final List<String> AT_PRAGMAS = Arrays.asList("@link", "@see");
    private static final int AT_PRAGMAS_MAX_LEN = AT_PRAGMAS.stream().max(StrLenComparator.INSTANCE).get().length();
    /**
     * Per-lookup budget: the deadline passed to the resolvers is the current time plus 500 ms, or
     * plus Integer.MAX_VALUE when timeouts are ignored.
     */
    private static final long TIMEOUT_MILLIS = TestHelper.isIgnoringTimeouts() ? Integer.MAX_VALUE : 500;
    /**
     * Characters accepted in link text besides Java identifier characters, so qualified forms with
     * "::", "#", "." and argument lists stay in one piece.
     */
    private static final String EXTRA_LINK_CHARACTERS = ":.()#<>,";

    /**
     * Left null by the project-only constructor, which makes the viewer-based detectHyperlinks
     * return null.
     */
    private DVTEditor fEditor;	 /** may be null */

    private IRfSingleLangProject fRfProject;

    public DVTCommentHyperlinkDetector(DVTEditor editor, IRfSingleLangProject project) {
        fEditor = editor;
        fRfProject = project;
    }

    public DVTCommentHyperlinkDetector(IRfSingleLangProject project) {
        fRfProject = project;
    }

    protected static class ParseCommentResult {
        private String packName;
        private String[] types;
        private IRegion region;

        ParseCommentResult(String packName, String[] types, IRegion region) {
            this.packName = packName;
            this.types = types;
            this.region = region;
        }

        public String getPackageName() {
            return packName;
        }

        public String[] getTypes() {
            return types;
        }

        public IRegion getRegion() {
            return region;
        }

        /**
         * Puts the package in front of the segments, e.g. package "p" with types {"c","f"} gives
         * {"p","c","f"}. This is used by the relative lookup, so a package that did not resolve
         * absolutely is still tried as an ordinary segment.
         */
        public String[] getAllTypes() {
            if (packName != null)
                return (String[]) ArrayUtils.add(types, 0, packName);

            return types;
        }
    }

    /**
     * Unlike the viewer variant, this skips the project, editor and comment-partition checks and
     * parses straight from the region offset.
     */
    public IHyperlink[] detectHyperlinks(IDocument doc, IRegion region) {
        if (region == null) {
            return null;
        } else {
            return detectHyperlinksHelper(region.getOffset(), doc);
        }
    }

    @Override
    public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region,
                                         boolean canShowMultipleHyperlinks) {
        // Detection runs only when a project and an editor are present and the offset lies inside
        // a comment partition.
        if (fRfProject == null)
            return null;

        if (region == null || fEditor == null)
            return null;

        int offset = region.getOffset();
        if (offset < 0)
            return null;

        IDocument document = textViewer.getDocument();
        if (document == null)
            return null;

        if (!isInCommentPartition(document, offset)) {
            return null;
        }

        return detectHyperlinksHelper(offset, document);
    }

    /**
     * Returns null when no tag-prefixed link text is found. The absolute lookup runs only when a
     * package was parsed, and its null result falls through to the relative lookup. Any exception
     * is logged and yields null.
     */
    private IHyperlink[] detectHyperlinksHelper(int offset,
            IDocument document) {
        ParseCommentResult parsedComment = parseComment(document, offset);

        // If not a "@link", "@see" link return
        if (parsedComment == null
                || parsedComment.getTypes() == null
                || parsedComment.getTypes().length == 0) {
            return null;
        }

        try {
            IHyperlink[] accurateHyperlinks = null;
            if (parsedComment.getPackageName() != null) {
                accurateHyperlinks = getAbsolutePathHyperlink(parsedComment, document);
            }
            if (accurateHyperlinks != null) {
                return accurateHyperlinks;
            }

            Collection<IRfNamedElement> candidates = getInitialCandidates(document, parsedComment.getRegion().getOffset());
            return getRelativePathHyperlinks(candidates,  parsedComment, document);

        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
    }

    protected ParseCommentResult parseComment(IDocument document,
            int anchor) {
        String packName = null;
        DVTStringBuilder buffer = new DVTStringBuilder();

        try {
            boolean isAbsolutePath = false;

            int offset = anchor;
            char c;
            char p = '\uffff';

            /*
             * Scan first string before the caret
             */
            DVTCharacterScanner scanner = new DVTCharacterScanner(200, document, offset, false);
            // This first character decides whether the caret position itself joins the backward
            // scan.
            c = (char) scanner.read();

            /*
             * If the caret is over a word or a valid separator character, consider it
             */
            if (Character.isJavaIdentifierPart(c) || EXTRA_LINK_CHARACTERS.indexOf(c) != -1)
                scanner.unread();

            // Backward scan: characters are prepended, so the buffer ends up in document order. A
            // space directly left of "#" is dropped, so "Foo #bar" collects as "Foo#bar". Two
            // adjacent colons mark the text as absolute.
            while (scanner.getOffset() >= 0) {

                p = c;
                c = (char) scanner.read();

                if (c == ' ' && p == '#') {
                    /*
                     * Ignore whitespace between a '#' and its identifier.
                     */
                }  else if (c == ',' && p == ' ') {
                    buffer.prepend(c);
                }
                else if (Character.isJavaIdentifierPart(c) || EXTRA_LINK_CHARACTERS.indexOf(c) != -1) {
                    if (c == ':' && p == ':')
                        isAbsolutePath = true;

                    buffer.prepend(c);
                } else {
                    /*
                     * Unread last character because it isn't a valid identifier char
                     */
                    scanner.unread();
                    break;
                }
            }

            // The scanner offset after the backward scan marks where the link text begins and is
            // later used as the region start.
            int start = scanner.getOffset();

            boolean foundLink = false;
            /**
             * StringBuilder which saves the last characters read before the link target
             */
            DVTStringBuilder matchInclude = new DVTStringBuilder();

            // Keeps reading left across spaces and tabs on the same line. A newline or any other
            // non-letter other than '@' ends the search without a tag.
            while (scanner.getOffset() >= 0) {
                c = (char) scanner.read();

                if (Character.isWhitespace(c) && c != '\n') {
                    // Skip whitespace on the same line
                } else if (Character.isAlphabetic(c) || c == '@') {

                    matchInclude.prepend(c);

                    // The window keeps the leftmost five characters read so far. For "@link" read
                    // backwards it grows k, nk, ink, link, @link, and then matches.
                    if (matchInclude.length() > AT_PRAGMAS_MAX_LEN) {
                        matchInclude.deleteLastChar();
                    }

                    if (AT_PRAGMAS.contains(matchInclude.toString())) {
                        foundLink	= true;
                        break;
                    }

                } else {
                    break;
                }
            }

            /**
             * If the comment does not contain any links like @link or @see
             */
            if (!foundLink)
                return null;

            offset = anchor;

            final int length = document.getLength();
            p = '\uffff';

            /*
             * Scan word on the right of the caret
             */
            scanner = new DVTCharacterScanner(200, document, offset, true);
            c = (char) scanner.read();

            /*
             * If the caret is not over a valid character, step back.
             */
            if (!Character.isJavaIdentifierPart(c) && EXTRA_LINK_CHARACTERS.indexOf(c) == -1)
                scanner.unread();

            // Forward scan. For example, from the caret on A in "{@link A, B}", the comma is
            // appended, the following space is skipped and B is appended, giving "A,B". The
            // closing brace then stops the scan.
            while (scanner.getOffset() < length) {

                p = c;
                c = (char) scanner.read();

                if (c == ' ' && Character.isJavaIdentifierPart(p) && buffer.getLastChar() == ',') {
                    /*
                     * Ignore whitespace after ','
                     */
                }
                else if (p == ' ' && c == '#') {
                    buffer.append(c);
                }
                else if (p == ',' && c == ' ') {
                    // Skip the space following a ','
                } else if (Character.isJavaIdentifierPart(c) || EXTRA_LINK_CHARACTERS.indexOf(c) != -1) {
                    /*
                     * Do not append the character at the anchor, it was already added
                     */
                    if (c == ':' && p == ':')
                        isAbsolutePath = true;

                    // The backward pass already collected the character at the anchor, so
                    // appending it here would double it.
                    if (scanner.getOffset() != anchor)
                        buffer.append(c);
                } else {
                    break;
                }
            }

            int end = scanner.getOffset();

            IRegion resultRegion;
            // The region spans both scans' end offsets and has zero length when the offsets
            // coincide.
            if (start == end) {
                resultRegion = new Region(start, 0);
            } else {
                resultRegion = new Region(start, end - start - 1);
            }

            String types = buffer.toString();

            // "pkg::cls" gives package "pkg" and types "cls". A prefix containing '.', as in
            // "a.b::c", leaves the package null and the whole text as types. A leading "::" leaves
            // it unsplit as well.
            if (isAbsolutePath) {
                int indexOfPackageDelimiter = types.indexOf("::");

                if (indexOfPackageDelimiter > 0) {
                    packName = types.substring(0, indexOfPackageDelimiter);

                    if (packName.isEmpty() || packName.contains(".")) {
                        packName = null;
                    } else {
                        types = types.substring(indexOfPackageDelimiter + 2);
                    }
                }
            }

            /*
             * Check if has unpermitted characters which are specific to that type of
             * Comment component
             */
            if (CommentUtils.getInstance().containsUnpermittedPatterns(types)) {
                return null;
            }

            String[] relativePathTypes = DVTStringUtil.split(CommentConstants.LINK_SPLIT_PATTERN, types);

            // When splitting yields nothing, the unsplit text becomes the single segment.
            if (relativePathTypes.length == 0) {
                relativePathTypes	= new String[1];
                relativePathTypes[0] = types;

                return new ParseCommentResult(packName, relativePathTypes, resultRegion);
            }

            return new ParseCommentResult(packName, CommentUtils.getInstance().cleanArray(relativePathTypes), resultRegion);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
    }

    public IRfSingleLangProject getProject() {
        return fRfProject;
    }

    public DVTEditor getEditor() {
        return fEditor;
    }

    /**
     * Resolves the segments, without the package, against the subclass's package candidates. It
     * returns null when there are no candidates or no hyperlinks, so the caller can fall back to
     * the relative lookup.
     */
    public IHyperlink[] getAbsolutePathHyperlink(ParseCommentResult parsedComment,
            IDocument document) throws HyperlinkTimeoutException {

        String[] types = parsedComment.getTypes();
        List<IRfNamedElement> packageCandidates = getPackageCandidates(parsedComment);

        if (packageCandidates == null) {
            return null;
        }

        List<IHyperlink> actionHyperlinks = solveHyperlinkForAllCandidates(
                                                packageCandidates,
                                                types,
                                                parsedComment.getRegion(),
                                                document,
                                                System.currentTimeMillis() + TIMEOUT_MILLIS);

        if (actionHyperlinks.isEmpty()) {
            return null;
        }

        return actionHyperlinks.toArray(new IHyperlink[actionHyperlinks.size()]);
    }

    /**
     * @param candidates
     *            a collection of all candidates which will be used in the search to find the hyperlinks
     * @param parsedComment
     *            the Result object who contains the splited comment and the package name
     * @param document
     *            document containing the comment
     * @return Any possible hyperlinks
     * @throws HyperlinkTimeoutException
     */
    public IHyperlink[] getRelativePathHyperlinks(Collection<IRfNamedElement> candidates,
            ParseCommentResult parsedComment,  IDocument document) throws HyperlinkTimeoutException {
        // Unlike the absolute lookup, the segments passed here include the package as the first
        // entry.
        if (candidates == null) {
            return null;
        }

        String[] types = parsedComment.getAllTypes();
        List<IHyperlink> actionHyperlinks = solveHyperlinkForAllCandidates(
                                                candidates,
                                                types,
                                                parsedComment.getRegion(),
                                                document,
                                                System.currentTimeMillis() + TIMEOUT_MILLIS);

        if (actionHyperlinks.isEmpty()) {
            return null;
        }

        return actionHyperlinks.toArray(new IHyperlink[actionHyperlinks.size()]);
    }

    /**
     * Gate for the viewer-based detection: offsets outside a comment yield no hyperlinks.
     */
    protected abstract boolean isInCommentPartition(IDocument document, int offset);

    /**
     * Called with the start offset of the parsed link region. A null result makes the relative
     * lookup return null.
     */
    protected abstract Collection<IRfNamedElement> getInitialCandidates(IDocument document,
            int commentOffset)
            throws BadLocationException;

    /**
     * Returning null makes the absolute lookup give up, so detection falls back to the relative
     * lookup.
     */
    protected abstract List<IRfNamedElement> getPackageCandidates(ParseCommentResult parsedComment);

    /**
     * The timeout is an absolute deadline in System.currentTimeMillis terms, not a duration. An
     * empty list is turned into a null result by the callers.
     */
    protected abstract List<IHyperlink> solveHyperlinkForAllCandidates(Collection<IRfNamedElement> candidates,
            String[] types, IRegion region, IDocument document, long timeout)
            throws HyperlinkTimeoutException;

}
