package ro.evvono.dvt.comment.formatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Handles conversion of Natural Docs syntax elements to HTML syntax elements.
 */
public enum NaturalDocsCommentFormatter {
    INSTANCE;

    /** Special Natural Docs syntax elements ignored in parsing, but subsequently replaced in the output stream */
    public static final String IGNORE_NATURAL_DOCS_PRE = "```HTML_IGNORE_PRE_MARK```";
    public static final String IGNORE_NATURAL_DOCS_CODE = "```HTML_IGNORE_CODE_MARK```";

    /** Definition list syntax */
    public static final Pattern NATURALDOCS_DEFINITION_LIST = Pattern.compile(
            "(^[\\+\\-\\* ]*((?:[^\\-\\+\\n\\*])*" + "[^\\t\\v\\f ]+[\\t\\f ]+)\\-([\\t\\v\\f ]"
                    + ".*\\n(?:(?:[^\\n](?![\\t\\v\\f ]\\-[\\t\\v\\f ]))+\\n)*))",
            Pattern.MULTILINE);

    /**
     * Heading syntax
     */
    public static final Pattern NATURALDOCS_HEADING = Pattern
            .compile("(?:\\n[ \\t]*\\n)(([^:\\n\\|]*[^:\\n\\| ]+[^:\\n\\|]*):[ \\t]*" + "(\\n[ \\t]*\\n?"
                    + "(?:[\\p{Alnum}<>\\-o\\+\\*\\_].*)" + "(?:\\n.*\\p{Alnum}.*)*))",
                    Pattern.MULTILINE);

    /** A matcher for links to code elements */
    protected static final Pattern NATURALDOCS_LINK_PATTERN = Pattern.compile("(?m)(&lt;((?:(?!&gt;|&lt;).)+)&gt;)");

    protected static final Pattern NATURALDOCS_ITALLIC_FONT_PATTERN = Pattern
            .compile("(?m)(?:^| |\\W|_)(~((?:(?!~).)+)~)(?=$| |\\W|_)");

    protected static final Pattern NATURALDOCS_BOLD_FONT_PATTERN = Pattern
            .compile("(?m)(?:^| |\\W|_)(\\*((?:(?!\\*).)+)\\*)(?=$| |\\W|_)");

    protected static final Pattern NATURALDOCS_ITALLIC_BOLD_FONT_PATTERN = Pattern
            .compile("(?m)(?:^| |\\W|_)((~\\*|\\*~)((?:(?!~).)+)(~\\*|\\*~))(?=$| |\\W|_)");

    protected static final Pattern NATURALDOCS_UNDERLINE_FONT_PATTERN = Pattern
            .compile("(?m)(?:^| |\\W|_)(_((?:.)+?)_)(?=$| |\\W|_)");

    protected static final Pattern NATURALDOCS_BULLET_LIST = Pattern
            .compile("(?s)(?m)(^[ \\t]*[\\-o\\+\\*][ \\t]+(?:.(?!\\n\\s*\\n\\s*|" + "^[ \\t]*[\\-o\\+\\*][^ \\t]+))*.)",
                    Pattern.MULTILINE);

    protected static final Pattern NATURALDOCS_BULLET_LIST_LINE = Pattern.compile(
            "(?s)(?m)(^[ \\t]*[\\-o\\+\\*][ \\t]+" + "((?:.(?!(\\n\\s*\\n\\s*|^[ \\t]*[\\-o\\+\\*][ \\t]*)))*.))");

    /** Code snippet in Natural Docs comment, between "(start code)" and "(end)", with leading whitespace */
    protected static final Pattern NATURALDOCS_START_CODE = Pattern
            .compile("(?m)[ \\t]*(\\(start\\s+code\\)\\n*((?:(.|\\n)(?!\\(end\\)))*(.|\\n))(\\s\\(end\\)))",
                    Pattern.MULTILINE);

    /** See expression in Natural Docs comment (used for importing images in the explanation of the code elements) */
    protected static final Pattern NATURALDOCS_IMAGE = Pattern.compile("(?m)(\\(see[ \\t]+((.*?)\\.[A-Za-z0-9]+)[ \\t]*\\))");

    /** Topic line syntax */
    protected static final Pattern NATURALDOCS_TOPIC_LINE = Pattern
            .compile("(^|^\\n|\\n[ \\t]*\\n)(([^\\n\\|:\\-\\+]+):([^\\S\\r\\n]+.+))");

    /** A pattern for lines that begin with ':', '>', '&gt;' or '|'. Used for example to import code of block-like elements. */
    protected static final Pattern NATURALDOCS_HTML_PRE_PATTERN = Pattern
            .compile("(?m)^[\\t ]*(:|>|&gt;|\\|).+(?:\\n[\\t ]*(:|>|&gt;|\\|).*)*");

    /**
     * Special patterns that use processed text rather than the original to identify parts of the documentation that are
     * to be 'ignored' This because of the order of processing - code tags (sections to be ignored in parsing) are
     * processed before other tags
     */
    public static final Pattern[] SPECIAL_TAGS = { NATURALDOCS_START_CODE};

    /**
     * All possible Natural Docs syntax elements supported by DVT
     */
    private static final Pattern[] NATURALDOCS_TAGS = { NATURALDOCS_DEFINITION_LIST, NATURALDOCS_HEADING,
            NATURALDOCS_IMAGE, NATURALDOCS_LINK_PATTERN, NATURALDOCS_TOPIC_LINE};

    /** Markdown reference-style link, text between square brackets */
    private static final Pattern MARKDOWN_REFERENCE_STYLE_LINK = Pattern.compile("\\[.*\\]");

    /**
     * Answers if the raw comment provided by the parameter has natural docs syntax tags or not
     * 
     * @param comment
     *            which will be tested if it has natural docs syntax tags
     * @return true if the comment contains natural docs syntax tags, otherwise false
     */
    public boolean isValid(final String comment) {
        // Mirrors the first steps of parse: delimiter lines become blank lines and angle brackets
        // are escaped. This lets the link pattern, which looks for &lt;...&gt;, match here exactly
        // as it would during parsing.
        String tmp = comment;
        tmp = DVTStringUtil.replaceAll(CommentConstants.DELIMITER_LINE_STRING, tmp, "\n\n");
        tmp = tmp.replace("<", "&lt;").replace(">", "&gt;");
        Matcher matcher = null;
        for (Pattern naturalDocPattern : NATURALDOCS_TAGS) {
            // The two leading newlines let the heading and topic patterns, which need a preceding
            // blank line, match text on the very first line of the comment.
            matcher = naturalDocPattern.matcher("\n\n" + tmp);
            while (matcher.find()) {
                // special case for NaturalDocs Link Pattern, avoid html tags
                if (naturalDocPattern.pattern().equals(NATURALDOCS_LINK_PATTERN.pattern())) {
                    if (matcher.groupCount() >= 2) {
                        String tag = matcher.group(2);
                        if (CommentConstants.HTML_TAGS.contains(tag)) {
                            continue;
                        }
                    }
                }
                // A "topic: content" match whose title is bracketed, as in "[ref]: url", is a
                // Markdown reference-style link. It does not count as Natural Docs syntax.
                if(naturalDocPattern.pattern().equals(NATURALDOCS_TOPIC_LINE.pattern())){
                    // special case for NaturalDocs Topic Pattern, avoid markdown reference-style links
                    if (matcher.groupCount() >= 4) {
                        String topic = matcher.group(3);
                        if(DVTStringUtil.matches(MARKDOWN_REFERENCE_STYLE_LINK, topic.trim())){
                            continue;
                        }
                    }
                }
                // The first qualifying match of any pattern is enough; later patterns are not
                // tried.
                return true;
            }
        }
        return false;
    }
    /**
     * Converts the Natural Docs syntax of the raw comment, then passes the result through the Markdown formatter.
     */
    public String parse(String comment, final IRfNamedElement element, final IProject project,
            final ICommentLinkResolver linker, final boolean toHTML, final ITextEditor editor,
            final boolean specialImages) {
        // Escaping must come first, because the link pattern only recognises &lt;...&gt;. Literal
        // "<" and ">" also start ">"-quoted pre lines, so NATURALDOCS_HTML_PRE_PATTERN accepts
        // both forms.
        comment = comment.replace("<", "&lt;").replace(">", "&gt;");
        comment = DVTStringUtil.replaceAll(CommentConstants.DELIMITER_LINE_STRING, comment, "\n\n");
        // The padding newlines let line-anchored patterns match at the first and last line. The
        // padding is stripped again by trimText.
        comment = "\n".concat(comment).concat("\n");
        List<String> ignoredPreSyntax = new ArrayList<String>();
        List<String> ignoredCodeSyntax = new ArrayList<String>();
        String temp = null;
        // Pre blocks and code blocks are cut out before any inline pattern runs. Their text is
        // held in the two lists and left untouched until replaceMarkers puts it back. Every apply*
        // helper returns an empty string when it replaced nothing, so the caller keeps the
        // previous text in that case.
        temp = applyNaturalDocsPrePattern(comment, ignoredPreSyntax, toHTML);
        if ((temp != null) && (!temp.isEmpty())) {
            comment = temp;
        }
        temp = applyNaturalDocsCodePattern(comment, ignoredCodeSyntax, toHTML);
        if ((temp != null) && (!temp.isEmpty())) {
            comment = temp;
        }
        /* '#' signs are escaped during processing and restored at the end */
        comment = comment.replace("#", "&num;");
        /* Underline font present in Natural Docs comment */
        temp = applyNaturalDocsUnderlinePattern(comment, toHTML);
        if ((temp != null) && (!temp.isEmpty())) {
            comment = temp;
        }
        /* Italic-bold font present in Natural Docs comment */
        temp = applyNaturalDocsItalicBoldPattern(comment);
        if ((temp != null) && (!temp.isEmpty())) {
            comment = temp;
        }
        /* Bold font present in Natural Docs comment */
        temp = applyNaturalDocsBoldPattern(comment);
        if ((temp != null) && (!temp.isEmpty())) {
            comment = temp;
        }
        /* Italic font present in Natural Docs comment */
        temp = applyNaturalDocsItalicPattern(comment);
        if ((temp != null) && (!temp.isEmpty())) {
            comment = temp;
        }
        /* Comment link present in Natural Docs comment */
        temp = applyNaturalDocsLinkPattern(comment, element, linker, editor);
        if ((temp != null) && (!temp.isEmpty())) {
            comment = temp;
        }
        // Every occurrence of the word, anywhere in the text, is wrapped in bold.
        if (comment.contains("DEPRECATED")) {
            comment = comment.replace("DEPRECATED", CommentUtils.getInstance().wrapIntoBold("DEPRECATED"));
        }
        /* Extract headings */
        temp = applyNaturalDocsHeadingPattern(comment, toHTML);
        if ((temp != null) && (!temp.isEmpty())) {
            comment = temp;
        }
        /* Extract topic lines (topic: content) */
        temp = applyNaturalDocsTopicPattern(comment, toHTML);
        if ((temp != null) && (!temp.isEmpty())) {
            comment = temp;
        }
        /* Extract definition list (term - definition) */
        temp = applyNaturalDocsDefinitionListPattern(comment, toHTML);
        if ((temp != null) && (!temp.isEmpty())) {
            comment = temp;
        }
        /* Extract bullet list items */
        temp = applyNaturalDocsBulletListPattern(comment, toHTML);
        if ((temp != null) && (!temp.isEmpty())) {
            comment = temp;
        }
        /* Extract images */
        temp = applyNaturalDocsImagePattern(comment, element, project, specialImages);
        if ((temp != null) && (!temp.isEmpty())) {
            comment = temp;
        }
        comment = CommentUtils.getInstance().replaceHtmlTagSymbols(comment, toHTML);
        comment = trimText(comment);
        comment = CommentUtils.getInstance().splitTextIntoBlockElements(comment);
        // Markers are restored only after splitTextIntoBlockElements, so the pre and code blocks
        // are not split. They are restored before Markdown parsing, so Markdown does see their
        // text.
        comment = replaceMarkers(comment, ignoredCodeSyntax, IGNORE_NATURAL_DOCS_CODE, ignoredPreSyntax, IGNORE_NATURAL_DOCS_PRE);
        comment = MarkdownCommentFormatter.INSTANCE.parse(comment, toHTML, element, linker, editor, specialImages);
        // Undoes the escaping applied before the inline patterns, after Markdown has run, so that
        // '#' in the comment is never read as a Markdown heading.
        comment = comment.replace("&num;", "#");
        return comment;

    }

    /**
     * Applies formatting for block pre tag syntax. <code>pattern</code> {@link #NATURALDOCS_HTML_PRE_PATTERN}
     * if the raw text matches the pattern, than block is saved for later processing in a list of extracted syntax
     * elements block
     * 
     * @param comment
     *            - raw comment text
     * @param ignoredSyntax
     *            a list of extracted syntax elements
     * @return formatted text for block pre tag
     */
    private String applyNaturalDocsPrePattern(final String comment, final List<String> ignoredSyntax,
            final boolean toHTML) {
        StringBuilder sb = new StringBuilder();
        int lastMatchIndex = 0;
        Matcher matcher = NATURALDOCS_HTML_PRE_PATTERN.matcher(comment);
        while (matcher.find()) {
            String matchedText = matcher.group(0);
            if ((matchedText != null) && (!matchedText.isEmpty())) {
                // The leading ':', '>', '&gt;' or '|' marker and any whitespace before it are
                // stripped from every line of the block.
                String tmp = matchedText.replaceAll("(?m)^\\s*(:|>|&gt;|\\|)", "");
                // A block made only of markers is left in place as ordinary text and does not
                // consume a list entry.
                if (tmp.trim().isEmpty()) {
                    continue;
                }
                ignoredSyntax.add(CommentUtils.getInstance().wrapIntoPre(tmp, toHTML));
                sb.append(comment.substring(lastMatchIndex, matcher.start()));
                sb.append(IGNORE_NATURAL_DOCS_PRE);
                lastMatchIndex = matcher.end();
                // The newline that ends the block is dropped, so the marker does not leave an
                // extra empty line.
                if (comment.startsWith("\n", matcher.end())) {
                    lastMatchIndex += "\n".length();
                }
            }
        }
        // Stays 0 when nothing was replaced, in which case an empty string is returned and parse
        // keeps its input.
        if (lastMatchIndex > 0) {
            sb.append(comment.substring(lastMatchIndex));
        }
        return sb.toString();
    }

    /**
     * Applies formatting for block pre tag syntax for code blocks. <code>pattern</code>
     * {@link #NATURALDOCS_START_CODE} if the raw text matches the pattern, then block is saved for later processing in
     * a list of extracted syntax elements block
     * 
     * @param comment
     *            - raw comment text
     * @param ignoredSyntax
     *            a list of extracted syntax elements
     * @return a string with formatted text for code block pre tag
     */
    private String applyNaturalDocsCodePattern(final String comment, final List<String> ignoredSyntax,
            final boolean toHTML) {
        StringBuilder sb = new StringBuilder();
        int lastMatchIndex = 0;
        Matcher matcher = NATURALDOCS_START_CODE.matcher(comment);
        while (matcher.find()) {
            if (matcher.groupCount() < 2) {
                continue;
            }
            String code = matcher.group(2);
            if ((code != null) && (!code.isEmpty())) {
                String elemText = CommentUtils.getInstance().wrapIntoPre(code, toHTML);
                ignoredSyntax.add(elemText);
                // The replacement starts at group 1, so the indentation before "(start code)"
                // stays in the text. The match end includes "(end)", so both delimiters disappear.
                sb.append(comment.substring(lastMatchIndex, matcher.start(1)));
                sb.append(IGNORE_NATURAL_DOCS_CODE);
                lastMatchIndex = matcher.end();
            }
        }
        if (lastMatchIndex > 0) {
            sb.append(comment.substring(lastMatchIndex));
        }
        return sb.toString();
    }

    /**
     * Applies formatting for link syntax. <code>pattern</code> {@link #NATURALDOCS_LINK_PATTERN} if the
     * raw text matches the pattern, the link resolver is asked to create a link for the selected text; if a link is
     * returned, it replaces the matched text
     * 
     * @param comment
     *            - raw comment text
     * @param element
     *            element for which the comment is parsed
     * @return formatted string links
     */
    private String applyNaturalDocsLinkPattern(final String comment, final IRfNamedElement element,
            final ICommentLinkResolver linker, final ITextEditor editor) {
        StringBuilder sb = new StringBuilder();
        int lastMatchIndex = 0;
        Matcher matcher = NATURALDOCS_LINK_PATTERN.matcher(comment);
        while (matcher.find()) {
            if (matcher.groupCount() < 2) {
                continue;
            }
            String elemText = matcher.group(2);
            if ((elemText != null) && (!elemText.isEmpty())) {
                // A link the resolver cannot build (null or empty) leaves the "&lt;name&gt;" text
                // exactly as written.
                String link = linker.linkCreatorNaturalDocs(element, elemText, editor);
                if ((link == null) || (link.isEmpty())) {
                    continue;
                }
                sb.append(comment.substring(lastMatchIndex, matcher.start(1)));
                sb.append(link);
                lastMatchIndex = matcher.end();
            }
        }
        if (lastMatchIndex > 0) {
            sb.append(comment.substring(lastMatchIndex));
        }
        return sb.toString();
    }
    /**
     * Applies formatting for italic font syntax. <code>pattern</code>
     * {@link #NATURALDOCS_ITALLIC_FONT_PATTERN} if the raw text matches the pattern, the matched text is replaced by
     * its italic form
     * 
     * @param comment
     *            - raw comment text
     * @return formatted string for italic font
     */
    private String applyNaturalDocsItalicPattern(final String comment) {
        StringBuilder sb = new StringBuilder();
        int lastMatchIndex = 0;
        Matcher matcher = NATURALDOCS_ITALLIC_FONT_PATTERN.matcher(comment);
        while (matcher.find()) {
            if (matcher.groupCount() < 2) {
                continue;
            }
            String elemText = matcher.group(2);
            if ((elemText != null) && (!elemText.isEmpty())) {
                elemText = CommentUtils.getInstance().wrapIntoItalic(elemText);
                // Group 1 starts after the boundary character that the pattern consumes before
                // "~". Copying up to start(1) keeps that character.
                sb.append(comment.substring(lastMatchIndex, matcher.start(1)));
                sb.append(elemText);
                // Resumes at end(1), not end(), so text right after the closing marker is copied
                // as-is. The trailing boundary is only a lookahead.
                lastMatchIndex = matcher.end(1);
            }
        }
        if (lastMatchIndex > 0) {
            sb.append(comment.substring(lastMatchIndex));
        }
        return sb.toString();
    }

    /**
     * Applies formatting for italic bold font syntax. <code>pattern</code>
     * {@link #NATURALDOCS_ITALLIC_BOLD_FONT_PATTERN} if the raw text matches the pattern, the matched text is replaced
     * by its italic bold form
     * 
     * @param comment
     *            - raw comment text
     * @return formatted string for italic bold font
     */
    protected String applyNaturalDocsItalicBoldPattern(final String comment) {
        StringBuilder sb = new StringBuilder();
        int lastMatchIndex = 0;
        Matcher matcher = NATURALDOCS_ITALLIC_BOLD_FONT_PATTERN.matcher(comment);
        while (matcher.find()) {
            if (matcher.groupCount() < 4) {
                continue;
            }
            // Group 3 is the text between the opening and closing pairs; "~*x*~" and "*~x~*" are
            // both accepted, and the pairs need not mirror each other.
            String elemText = matcher.group(3);
            if ((elemText != null) && (!elemText.isEmpty())) {
                elemText = CommentUtils.getInstance().wrapIntoItalicBold(elemText);
                sb.append(comment.substring(lastMatchIndex, matcher.start(1)));
                sb.append(elemText);
                lastMatchIndex = matcher.end(1);
            }
        }
        if (lastMatchIndex > 0) {
            sb.append(comment.substring(lastMatchIndex));
        }
        return sb.toString();
    }
    /**
     * Applies formatting for bold font syntax. <code>pattern</code> {@link #NATURALDOCS_BOLD_FONT_PATTERN}
     * if the raw text matches the pattern, the matched text is replaced by its bold form
     * 
     * @param comment
     *            - raw comment text
     * @return a string with formatted bold font
     */
    private String applyNaturalDocsBoldPattern(final String comment) {
        StringBuilder sb = new StringBuilder();
        int lastMatchIndex = 0;
        Matcher matcher = NATURALDOCS_BOLD_FONT_PATTERN.matcher(comment);
        while (matcher.find()) {
            if (matcher.groupCount() < 2) {
                continue;
            }
            String elemText = matcher.group(2);
            if ((elemText != null) && (!elemText.isEmpty())) {
                elemText = CommentUtils.getInstance().wrapIntoBold(elemText);
                sb.append(comment.substring(lastMatchIndex, matcher.start(1)));
                sb.append(elemText);
                lastMatchIndex = matcher.end(1);
            }
        }
        if (lastMatchIndex > 0) {
            sb.append(comment.substring(lastMatchIndex));
        }
        return sb.toString();
    }

    /**
     * Applies formatting for underline font syntax. <code>pattern</code>
     * {@link #NATURALDOCS_UNDERLINE_FONT_PATTERN} if the raw text matches the pattern, the matched text is replaced by
     * its underlined form
     * 
     * @param comment
     *            - raw comment text
     * @return a string with formatted underline font
     */
    private String applyNaturalDocsUnderlinePattern(final String comment, final boolean toHTML) {
        StringBuilder sb = new StringBuilder();
        int lastMatchIndex = 0;
        Matcher matcher = NATURALDOCS_UNDERLINE_FONT_PATTERN.matcher(comment);
        while (matcher.find()) {
            if (matcher.groupCount() < 2) {
                continue;
            }
            String elemText = matcher.group(2);
            if ((elemText != null) && (!elemText.isEmpty())) {
                elemText = CommentUtils.getInstance().wrapIntoUnderline(elemText, toHTML);
                sb.append(comment.substring(lastMatchIndex, matcher.start(1)));
                sb.append(elemText);
                lastMatchIndex = matcher.end(1);
            }
        }
        if (lastMatchIndex > 0) {
            sb.append(comment.substring(lastMatchIndex));
        }
        return sb.toString();
    }

    /**
     * Applies formatting for heading syntax. <code>pattern</code> {@link #NATURALDOCS_HEADING} if the raw
     * text matches the pattern, the heading title is wrapped and followed by the heading content
     * 
     * @param comment
     *            - raw comment text
     * @return a string with formatted headings
     */
    private String applyNaturalDocsHeadingPattern(final String comment, final boolean toHTML) {
        StringBuilder sb = new StringBuilder();
        int lastMatchIndex = 0;
        // two leading newlines let a heading on the first line match; match offsets are shifted back by 2
        String tempComment = "\n\n" + comment;
        Matcher matcher = NATURALDOCS_HEADING.matcher(tempComment);
        while (matcher.find()) {
            if (matcher.groupCount() < 3) {
                continue;
            }
            String heading = matcher.group(2);
            String headingContent = matcher.group(3);
            if ((heading != null) && (headingContent != null) && (!heading.isEmpty()) && (!headingContent.isEmpty())) {
                heading = CommentUtils.getInstance().wrapIntoDiv(heading.trim(), "heading_title", toHTML);
                headingContent = headingContent.trim();
                matcher.group(0);
                // Match offsets refer to tempComment, which is two characters longer. Subtracting
                // 2 maps them back onto comment. For example, a match at offset 2 in tempComment
                // starts at offset 0 in comment.
                sb.append(comment.substring(lastMatchIndex, matcher.start(1) - 2));
                // The title is wrapped in a div and the content follows it trimmed, with no
                // separator; the colon and blank line between them are dropped.
                sb.append(heading + headingContent);
                lastMatchIndex = matcher.end(1) - 2;
            }
        }
        if (lastMatchIndex > 0) {
            sb.append(comment.substring(lastMatchIndex));
        }
        return sb.toString();
    }

    /**
     * Applies formatting for topic line syntax. <code>pattern</code> {@link #NATURALDOCS_TOPIC_LINE} if the
     * raw text matches the pattern, the topic title and content are wrapped separately
     * 
     * @param comment
     *            - raw comment text
     * @return a string with formatted topic string
     */
    private String applyNaturalDocsTopicPattern(final String comment, final boolean toHTML) {
        StringBuilder sb = new StringBuilder();
        int lastMatchIndex = 0;
        Matcher matcher = NATURALDOCS_TOPIC_LINE.matcher(comment);
        while (matcher.find()) {
            if (matcher.groupCount() < 4) {
                continue;
            }
            String wholeMatch = matcher.group(0);
            if ((wholeMatch == null) || (wholeMatch.isEmpty())) {
                continue;
            }
            String topic = matcher.group(3);
            String name = matcher.group(4);
            if ((topic != null) && (!topic.trim().isEmpty()) && (name != null) && (!name.trim().isEmpty())) {
                StringBuilder tmp = new StringBuilder();
                tmp.append(CommentUtils.getInstance().wrapIntoDiv(topic.trim(), "topic_title", toHTML));
                tmp.append(CommentUtils.getInstance().wrapIntoDiv(name.trim(), "topic_content", toHTML));
                // Copying up to start(2) keeps the blank-line prefix captured in group 1, so the
                // topic stays separated from the text before it.
                sb.append(comment.substring(lastMatchIndex, matcher.start(2)));
                sb.append(tmp);
                lastMatchIndex = matcher.end();
            }
        }
        if (lastMatchIndex > 0) {
            sb.append(comment.substring(lastMatchIndex));
        }
        return sb.toString();
    }

    /**
     * Applies formatting for bullet list syntax. <code>pattern</code> {@link #NATURALDOCS_BULLET_LIST} if
     * the raw text matches the pattern, each bullet line becomes a list item of an unordered list
     * 
     * @param comment
     *            - raw comment text
     * @return a string with formatted bullet list
     */
    private String applyNaturalDocsBulletListPattern(final String comment, final boolean toHTML) {
        StringBuilder sb = new StringBuilder();
        int lastMatchIndex = 0;
        Matcher matcher = NATURALDOCS_BULLET_LIST.matcher(comment);
        while (matcher.find()) {
            if (matcher.groupCount() < 1) {
                continue;
            }
            String bulletBlock = matcher.group(1);
            if ((bulletBlock == null) || (bulletBlock.isEmpty())) {
                continue;
            }
            // The whole list block is split again into items, each trimmed and wrapped as a list
            // item. The block is replaced only when at least one item has content.
            Matcher lineMatcher = NATURALDOCS_BULLET_LIST_LINE.matcher(bulletBlock);
            StringBuilder newText = new StringBuilder();
            while (lineMatcher.find()) {
                if (lineMatcher.groupCount() < 2) {
                    continue;
                }
                String bulletContent = lineMatcher.group(2);
                if ((bulletContent != null) && (!bulletContent.isEmpty())) {
                    newText.append(CommentUtils.getInstance().wrapIntoListItem(bulletContent.trim(), toHTML));
                }
            }
            if (newText.length() > 0) {
                sb.append(comment.substring(lastMatchIndex, matcher.start(1)));
                // A newline is appended after the list, and the next one in the input is skipped
                // at 557, so the total line count stays the same.
                sb.append(CommentUtils.getInstance().wrapIntoUnorderedList(newText.toString(), toHTML) + "\n");
                lastMatchIndex = matcher.end();
                if (comment.startsWith("\n", matcher.end())) {
                    lastMatchIndex += "\n".length();
                }
            }
        }
        if (lastMatchIndex > 0) {
            sb.append(comment.substring(lastMatchIndex));
        }
        return sb.toString();
    }

    /**
     * Applies formatting for definition list syntax. <code>pattern</code>
     * {@link #NATURALDOCS_DEFINITION_LIST} if the raw text matches the pattern, the term and its definition are wrapped
     * into a definition list
     * 
     * @param comment
     *            - raw comment text
     * @return a string with formatted definition list
     */
    private String applyNaturalDocsDefinitionListPattern(final String comment, final boolean toHTML) {
        StringBuilder sb = new StringBuilder();
        int lastMatchIndex = 0;
        Matcher matcher = NATURALDOCS_DEFINITION_LIST.matcher(comment);
        boolean start = true;
        while (matcher.find()) {
            if (matcher.groupCount() < 3) {
                continue;
            }
            String elemName = matcher.group(2);
            String elemDefinition = matcher.group(3);
            if ((elemName == null) || (elemDefinition == null) || (elemName.isEmpty()) || (elemDefinition.isEmpty())) {
                continue;
            }
            elemName = CommentUtils.getInstance().wrapIntoDefinitionName(elemName, true, toHTML);
            elemDefinition = CommentUtils.getInstance().wrapIntoDefinitionDescription(elemDefinition, toHTML);
            StringBuilder tmp = new StringBuilder();
            tmp.append(elemName).append(elemDefinition);
            // Text before the first definition is copied verbatim. Gaps between later definitions
            // are trimmed, so consecutive entries sit directly next to each other.
            if (start) {
                sb.append(comment.substring(lastMatchIndex, matcher.start()));
                start = false;
            } else {
                sb.append(comment.substring(lastMatchIndex, matcher.start()).trim());
            }
            lastMatchIndex = matcher.end();
            sb.append(CommentUtils.getInstance().wrapIntoDefintionList(
                    CommentUtils.getInstance().wrapIntoDiv(tmp.toString(), "def_list_wrapper", toHTML), toHTML));
        }
        if (lastMatchIndex > 0) {
            sb.append(comment.substring(lastMatchIndex));
        }
        return sb.toString();
    }

    /**
     * Applies formatting for image syntax. <code>pattern</code> {@link #NATURALDOCS_IMAGE} if the raw text
     * matches the pattern, group 2 holds the name of the image, which is searched for as an absolute path, in the
     * Natural Docs image locations, in the documentation resource locations and in the directory of the element. If the
     * image is found, the matched text is replaced by an image referencing it
     * 
     * @param comment
     *            - raw comment text
     * @param element
     *            - element for which the comment is parsed
     * @return a string with formatted image
     */
    private String applyNaturalDocsImagePattern(String comment, Object element, IProject project, boolean specialImages) {
        StringBuilder sb = new StringBuilder();
        int lastMatchIndex = 0;
        Matcher matcher = NATURALDOCS_IMAGE.matcher(comment);
        // Returning an empty string here makes parse keep the comment unchanged, so image syntax
        // stays as raw text when the element is not an IRfNamedElement.
        IRfNamedElement namedElement = element instanceof IRfNamedElement ? (IRfNamedElement) element : null;
        if (namedElement == null) {
            return "";
        }
        String elementLocationDirectoryPath = CommentUtils.getInstance().getElementLocation(namedElement);
        while (matcher.find()) {
            if (matcher.groupCount() < 3) {
                continue;
            }
            String fullName = matcher.group(2);
            String fileName = matcher.group(3);
            if ((fullName != null) && (fileName != null) && (!fullName.isEmpty()) && (!fileName.isEmpty())) {
                String fullPath = "";
                File imageFile = new File(fullName);
                // A relative name is never treated as absolute. It is looked up under the
                // configured locations below instead.
                if (imageFile.isAbsolute() && imageFile.exists()) {
                    fullPath = imageFile.getAbsolutePath();
                }
                if ((fullPath == null) || (fullPath.isEmpty())) {
                    for (String location : BuildConfigManager.getNaturalDocsImagesLocations(project)) {
                        imageFile = new File(location + File.separator + fullName);
                        if (imageFile.exists()) {
                            fullPath = imageFile.getAbsolutePath();
                            break;
                        }
                    }
                    // This loop runs even when the image locations already found a file; a hit
                    // here replaces that path.
                    for (String location : BuildConfigManager.getDocumentationResourceLocations(project)) {
                        imageFile = new File(location + File.separator + fullName);
                        if (imageFile.exists()) {
                            fullPath = imageFile.getAbsolutePath();
                            break;
                        }
                    }
                }
                // The directory of the element's own file is the last place searched.
                if ((fullPath == null) || (fullPath.isEmpty())) {
                    imageFile = new File(elementLocationDirectoryPath + File.separator + fullName);
                    if (imageFile.exists()) {
                        fullPath = imageFile.getAbsolutePath();
                    }
                }
                if (fullPath != null && !fullPath.isEmpty()) {
                    // The shown name drops any directory part: "img/a.png" becomes "a.png".
                    fileName = new File(fileName).getName();
                    sb.append(comment.substring(lastMatchIndex, matcher.start(1)));
                    sb.append(CommentUtils.getInstance().wrapIntoImg(fullPath, fileName, !specialImages));
                    lastMatchIndex = matcher.end();
                }
            }
        }
        if (lastMatchIndex > 0) {
            sb.append(comment.substring(lastMatchIndex));
        }
        return sb.toString();
    }

    /**
     * Removes newlines from the beginning and the end of the text
     * 
     * @param comment
     *            the text to trim
     * @return the text without leading and trailing newlines
     */
    private String trimText(final String comment) {
        int startIndex = 0;
        // For an empty string endIndex is -1; the loop never runs and substring(0, 0) returns "".
        // A one-character string is returned unchanged.
        int endIndex = comment.length() - 1;
        boolean stop;
        if (startIndex == endIndex) {
            return comment;
        }
        // Newlines are trimmed from both ends at once, until neither end is a newline or the two
        // indices meet. For example, "\n\nab\n" becomes "ab".
        while (startIndex < endIndex) {
            stop = true;
            if (comment.charAt(startIndex) == '\n') {
                startIndex++;
                stop = false;
            }
            if (comment.charAt(endIndex) == '\n') {
                endIndex--;
                stop = false;
            }
            if (stop) {
                break;
            }
        }
        // The indices meet on a newline only when the text was all newlines, so an empty string is
        // returned.
        if ((startIndex == endIndex) && (comment.charAt(startIndex) == '\n')) {
            return "";
        }
        return comment.substring(startIndex, endIndex + 1);
    }

    /**
     * Replaces the markers of both kinds in the order they appear in the text. Each occurrence
     * takes the next unused entry of its own list, so the lists must hold entries in the same
     * order the markers were inserted.
     */
    private String replaceMarkers(final String comment, final List<String> markersList1, final String marker1,
            final List<String> markersList2, final String marker2) {
        StringBuilder tmp = new StringBuilder();
        int commentIndex = 0;
        int startMarkerIndex1 = -1;
        int startMarkerIndex2 = -1;
        int listIndex1 = 0;
        int listIndex2 = 0;
        startMarkerIndex1 = comment.indexOf(marker1, commentIndex);
        startMarkerIndex2 = comment.indexOf(marker2, commentIndex);
        if ((startMarkerIndex1 == -1) && (startMarkerIndex2 == -1)) {
            return comment;
        }
        while ((startMarkerIndex1 != -1) || (startMarkerIndex2 != -1)) {
            // A marker1 is taken when entries remain in its list and it comes no later than the
            // next marker2, or when no marker2 remains.
            if ((listIndex1 <= markersList1.size() - 1)
                    && ((startMarkerIndex1 > -1) && (startMarkerIndex1 <= startMarkerIndex2) || (startMarkerIndex2 == -1))) {
                tmp.append(getSubsequence(comment, commentIndex, startMarkerIndex1));
                tmp.append(markersList1.get(listIndex1++));
                commentIndex = startMarkerIndex1 + marker1.length();
                startMarkerIndex1 = comment.indexOf(marker1, commentIndex);
            } else if ((listIndex2 <= markersList2.size() - 1)
                    && ((startMarkerIndex2 > -1) && (startMarkerIndex2 <= startMarkerIndex1) || (startMarkerIndex1 == -1))) {
                tmp.append(getSubsequence(comment, commentIndex, startMarkerIndex2));
                tmp.append(markersList2.get(listIndex2++));
                commentIndex = startMarkerIndex2 + marker2.length();
                startMarkerIndex2 = comment.indexOf(marker2, commentIndex);
            }
        }
        tmp.append(comment.subSequence(commentIndex, comment.length()));
        // Any marker2 occurrences still left are filled from markersList2, continuing from the
        // first entry not yet used.
        return replaceMarker(tmp.toString(), markersList2, marker2, listIndex2).toString();
    }

    /**
     * Each occurrence of the marker takes the next list entry starting at listIndex. The list must
     * therefore hold at least as many remaining entries as there are occurrences.
     */
    private StringBuilder replaceMarker(final String comment, final List<String> markersList, final String marker, int listIndex) {
        StringBuilder tmp = new StringBuilder();
        int commentIndex = 0;
        int startMarkerIndex = -1;
        while ((startMarkerIndex = comment.indexOf(marker, commentIndex)) != -1) {
            tmp.append(comment.subSequence(commentIndex, startMarkerIndex));
            tmp.append(markersList.get(listIndex++));
            commentIndex = startMarkerIndex + marker.length();
        }
        tmp.append(comment.subSequence(commentIndex, comment.length()));
        return tmp;
    }

    /**
     * Return a char sequence between commentIndex and startMarkerIndex
     * 
     * @param comment
     *            the string to take a subsequence from
     * @param commentIndex
     *            first indext
     * @param startMarkerIndex
     *            last index
     * @return a char sequence
     */
    protected CharSequence getSubsequence(final String comment, int commentIndex, int startMarkerIndex) {
        return comment.subSequence(commentIndex, startMarkerIndex);
    }

}
