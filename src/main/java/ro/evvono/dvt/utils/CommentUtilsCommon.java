package ro.evvono.dvt.utils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptException;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.comment.formatter.CommentConstants;
import ro.evvono.dvt.comment.formatter.DVTComment;
import ro.evvono.dvt.comment.formatter.JavadocCommentFormatter;
import ro.evvono.dvt.comment.formatter.MarkdownCommentFormatter;
import ro.evvono.dvt.comment.formatter.NaturalDocsCommentFormatter;
import ro.evvono.dvt.diagrams.wavedrom.Wavedrom;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Utility class used for formatting computed comments
 *
 */
public abstract class CommentUtilsCommon {
    
    public static final String HEADING_TITLE = "heading_title"; //$NON-NLS-1$
    public static final String HEADING_CONTENT = "heading_content"; //$NON-NLS-1$
    public static final String TOPIC_TITLE = "topic_title"; //$NON-NLS-1$
    public static final String TOPIC_CONTENT = "topic_content"; //$NON-NLS-1$

    /**
     * Two trailing spaces before the newline are a Markdown hard line break.
     */
    protected static final String MARKDOWN_NEWLINE = "  \n"; //$NON-NLS-1$

    /**
     * Blank lines before the closing tags of these elements are dropped by skipNextLines.
     */
    private final Set<String> SPECIAL_HTML_TAGS =
            new HashSet<>(Arrays.asList("div", "li", "dd", "dt")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    /**
     * Matched as prefixes after '<', so "p" also matches "<pre" or "<param".
     */
    private final Set<String> SPACE_DELIMITED_HTML_TAGS =
            new HashSet<>(Arrays.asList("code", "dt", "dd", "div", "ol", "pre", "p", "section", "table"));

    /**
     * Skip next lines if they are empty and if the next element is a closed special tag
     *
     * @param index - current line index
     * @param lines - lines to be iterated
     * @return number of skipped lines
     */
    protected int skipNextLines(int index, String[] lines) {
        // Counts the empty lines from index. The count is returned only if the first non-empty
        // line starts with a closing special tag, otherwise 0. ["", "", "</li>"] from 0 gives 2.
        // ["", "x"] gives 0.
        int nrOfLinesSkipped = 0;
        for (; lines[index].isEmpty() && index < lines.length; index++) {
            nrOfLinesSkipped++;
        }
        if (index < lines.length && startsWithClosedSpecialHtmlTag(lines[index])) {
            return nrOfLinesSkipped;
        }
        return 0;
    }

    /**
     * Check if the provided text starts with a closed special tag
     *
     * @param text line to be searched
     * @return true if the search text starts with a closed special html tag, false otherwise
     */
    protected boolean startsWithClosedSpecialHtmlTag(String text) {
        for (String tag : SPECIAL_HTML_TAGS) {
            if (text.startsWith("</" + tag + ">")) { //$NON-NLS-1$ //$NON-NLS-2$
                return true;
            }
        }
        return false;
    }

    /**
     * @param content the text from which the format will be extracted
     * @return {@link DVTComment.CommentFormat} representing the format of the comment, mainly the used markup
     */
    public DVTComment.CommentFormat getCommentFormat(String content) {
        DVTComment.CommentFormat tooltipFormat = getTooltipFormatterPreference();
        // The old-tooltip setting overrides whatever format preference is configured.
        if (shouldUseOldTooltip()) {
            return DVTComment.CommentFormat.OLD_VERBATIM;
        }
        if (tooltipFormat == DVTComment.CommentFormat.AUTO) {
            return autodetectContentFormatter(content);
        }
        return tooltipFormat;
    }

    public abstract boolean shouldUseOldTooltip();

    public abstract DVTComment.CommentFormat getTooltipFormatterPreference();

    /**
     * Check if the provided text starts with a space delimited tag type
     *
     * @param text line to be searched
     * @return true if the search text starts with a space delimited tag, false otherwise
     */
    protected boolean startsWithSpaceDelimitedHtmlTag(String text) {
        final String startTag = "<"; //$NON-NLS-1$
        if (!text.startsWith(startTag)) {
            return false;
        }

        // "<div class='x'>" leaves "div class='x'>", which matches "div". A lone "<" leaves an
        // empty string and is not a tag.
        text = text.substring(startTag.length());
        if (text == null || text.isEmpty()) {
            return false;
        }

        for (String tag : SPACE_DELIMITED_HTML_TAGS) {
            if (text.startsWith(tag)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches the leading run of blank characters. Each line's indentation is replaced by a single
     * space.
     */
    private static final Pattern START_OF_THE_LINE_WHITE_SPACES = Pattern.compile("^[ \\t\\v\\f]*"); //$NON-NLS-1$
    /**
     * These markers mean the text already contains a code block. wrapIntoPre and wrapIntoCode then
     * return it without adding fences.
     */
    private static final String IGNORE_NATURAL_DOCS_PRE = "```HTML_IGNORE_PRE_MARK```"; //$NON-NLS-1$
    private static final String IGNORE_NATURAL_DOCS_CODE = "```HTML_IGNORE_CODE_MARK```"; //$NON-NLS-1$

    private String removeWhiteSpacesFromStartOfTheLine(String text) {
        return DVTStringUtil.replaceAll(START_OF_THE_LINE_WHITE_SPACES, text, " "); //$NON-NLS-1$
    }

    /**
     * Consecutive non-empty lines form a section, and a blank line closes it. Sections collect
     * into one paragraph until two blank lines or a block-level tag follow.
     */
    public String splitTextIntoBlockElements(String text) {
        return splitTextIntoBlockElements(text, false);
    }

    public String splitTextIntoBlockElements(String text, boolean toHTML) {
        StringBuilder result = new StringBuilder();
        StringBuilder paragraph = new StringBuilder();
        StringBuilder section = new StringBuilder();
        // String.split drops trailing empty strings, so the last element holds content whenever
        // the text has any character other than '\n'.
        String[] lines = text.split("\n"); //$NON-NLS-1$
        int i = 0;
        // Stops one line early because the body reads lines[i + 1]. The last line is handled after
        // the loop.
        while (i < lines.length - 1) {
            String currentLine = lines[i];

            if (!currentLine.isEmpty()) { //current line is not empty
                // A separator space is added only when the section already has text and the line
                // is whitespace-only or not indented.
                if (section.length() > 0 && (currentLine.trim().isEmpty() || !currentLine.startsWith(" "))) { //$NON-NLS-1$
                    section.append(" "); //$NON-NLS-1$
                }
                section.append(removeWhiteSpacesFromStartOfTheLine(currentLine));
                section.append("\n"); //$NON-NLS-1$
                i++;
                continue;
            }

            //current line is empty
            if (section.length() == 0) {
                i++;
                continue;
            }
            // Blank lines directly before a closing div, li, dd or dt are skipped without closing
            // the section, so the element's content stays in one block. Example: ["x", "",
            // "</li>"] at i=1 skips 1 line.
            int skipLines = skipNextLines(i, lines);
            if (skipLines > 0) { //there are "closed special html tags" on the next lines (lines[i + skipLines] is not empty)
                i += skipLines;
                continue;
            }

            paragraph.append(
                    toHTML ? wrapIntoParagraph(section.toString(), toHTML) : wrapIntoSection(section.toString()));
            section.setLength(0);

            String nextLine = lines[i + 1];
            // A single blank line keeps the next section in the same paragraph. An empty next line
            // or one starting a space-delimited tag ends the paragraph.
            if (nextLine.isEmpty() || startsWithSpaceDelimitedHtmlTag(nextLine)) {
                result.append(wrapIntoParagraph(paragraph.toString(), toHTML));
                paragraph.setLength(0);
            }
            i++;
        }
        // Repeats the loop body for the final line, which the loop never visits.
        String lastLine = lines[lines.length - 1];
        if (!lastLine.isEmpty()) {
            if (section.length() > 0 && (lastLine.trim().isEmpty() || !lastLine.startsWith(" "))) { //$NON-NLS-1$
                section.append(" "); //$NON-NLS-1$
            }
            section.append(removeWhiteSpacesFromStartOfTheLine(lastLine));
            section.append("\n"); //$NON-NLS-1$
        }
        if (section.length() > 0) {
            paragraph
                    .append(toHTML ? wrapIntoParagraph(section.toString(), toHTML) : wrapIntoSection(section.toString()));
            result.append(wrapIntoParagraph(paragraph.toString(), toHTML));
        }

        return result.toString();
    }

    public String wrapIntoSection(String text) {
        if (text.isEmpty()) {
            return text;
        }
        return new StringBuilder(MARKDOWN_NEWLINE).append(text).append(MARKDOWN_NEWLINE).toString();
    }

    public String wrapIntoParagraph(String text) {
        return wrapIntoParagraph(text, false);
    }

    public String wrapIntoParagraph(String text, boolean toHTML) {
        if (text.isEmpty()) {
            return text;
        }

        if (toHTML) {
            // The blank lines after the opening tag and before the closing tag end the HTML block
            // in Markdown, so the text between them is still parsed as Markdown.
            return new StringBuilder("<p>\n\n").append(text).append("\n\n").append("</p>").toString(); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return new StringBuilder(MARKDOWN_NEWLINE).append(text).append(MARKDOWN_NEWLINE).toString();
    }

    public String wrapIntoDefintionList(String text, boolean toHTML) {
        if (text.isEmpty()) {
            return text;
        }

        // Markdown has no definition list, so the text is returned as is.
        if (!toHTML) {
            return text;
        }
        return (new StringBuilder("<dl>")).append(text).append("</dl>").toString(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public String wrapIntoDefinitionName(String text, boolean beginWithNL, boolean toHTML) {
        if (text.trim().isEmpty()) {
            return text;
        }

        if (toHTML) {
            return new StringBuilder("<dt class='def_name_wrapper'>\n\n")
                    .append(text.trim())
                    .append("\n\n")
                    .append("</dt>")
                    .toString(); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (beginWithNL) {
            return new StringBuilder(MARKDOWN_NEWLINE)
                    .append("**") //$NON-NLS-1$
                    .append(removeInnerStars(text.trim()))
                    .append("**") //$NON-NLS-1$
                    .append(MARKDOWN_NEWLINE)
                    .toString();
        }
        return new StringBuilder(" ") //$NON-NLS-1$
                .append("**") //$NON-NLS-1$
                .append(removeInnerStars(text.trim()))
                .append("**") //$NON-NLS-1$
                .append(MARKDOWN_NEWLINE)
                .toString();
    }

    public String wrapIntoDefinitionDescription(String text, boolean toHTML) {
        // The HTML dd is emitted even for blank text. Only the Markdown branch skips it.
        if (toHTML) {
            return new StringBuilder("<dd class='def_description_wrapper'>\n\n").append(text.trim()).append("\n\n")
                    .append("</dd>").toString(); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (text.trim().isEmpty()) {
            return text;
        }
        return new StringBuilder(MARKDOWN_NEWLINE).append(text.trim()).append(MARKDOWN_NEWLINE).toString();
    }

    public String wrapIntoBold(String text) {
        return wrapIntoBold(text, false);
    }

    public String wrapIntoBold(String text, boolean toHTML) {
        if (text.isEmpty()) {
            return text;
        }

        if (toHTML) {
            return new StringBuilder("<b class='bold_wrapper'>").append(text).append("</b>").toString(); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Markdown emphasis cannot sit next to inner whitespace, so the text is trimmed. The outer
        // spaces keep the markers apart from neighbouring words.
        return new StringBuilder(" **").append(text.trim()).append("** ").toString(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public String wrapIntoItalic(String text) {
        if (text.isEmpty()) {
            return text;
        }
        return new StringBuilder(" *").append(text.trim()).append("* ").toString(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public String wrapIntoItalicBold(String text) {
        if (text.isEmpty()) {
            return text;
        }
        return new StringBuilder(" ___").append(text.trim()).append("___ ").toString(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public String wrapIntoUnderline(String text, boolean toHTML) {
        if (text.isEmpty()) {
            return text;
        }

        if (!toHTML) {
            // Markdown has no underline, so only the trimmed text is kept.
            return text.trim(); // don't put underline
        }
        return new StringBuilder("<u class='underline_wrapper'>").append(text).append("</u>").toString(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public String replaceUnicodeCharacters(String text) {
        text = DVTStringUtil.replaceAll(CommentConstants.LT_PATTERN, text, "<"); //$NON-NLS-1$
        text = DVTStringUtil.replaceAll(CommentConstants.GT_PATTERN, text, ">"); //$NON-NLS-1$
        text = DVTStringUtil.replaceAll(CommentConstants.BACKTICK_UNICODE_PATTERN, text, "`"); //$NON-NLS-1$
        return text;
    }

    /**
     * The comment already has inner code block
     *
     * @param text text to be checked
     * @return TRUE if the text has inner code block, FALSE otherwise
     */
    private boolean hasInnerCodeBlock(String text) {
        if (text.contains(IGNORE_NATURAL_DOCS_CODE) || text.contains(IGNORE_NATURAL_DOCS_PRE)) {
            return true; //already has inner code block
        }
        return false;
    }

    public String wrapIntoPre(String text, boolean toHTML) {

        if (text.isEmpty()) {
            return text;
        }
        if (toHTML) {
            return new StringBuilder("\n<pre class='pre_section'>").append(text).append("</pre>\n").toString(); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // The marker check applies only to Markdown. HTML output is always wrapped in pre.
        if (hasInnerCodeBlock(text)) {
            return text; // already has inner code block
        }
        String result = new StringBuilder("\n```\n").append(replaceUnicodeCharacters(text)).toString(); //$NON-NLS-1$
        // The closing fence must start on its own line. "a" and "a\n" both give "\n```\na\n```\n".
        if (text.charAt(text.length() - 1) != '\n') {
            result = new StringBuilder(result).append("\n").toString(); //$NON-NLS-1$
        }
        result = new StringBuilder(result).append("```\n").toString(); //$NON-NLS-1$

        return result;
    }

    public String wrapIntoListItem(String text, boolean toHTML) {
        if (text.isEmpty()) {
            return text;
        }

        if (toHTML) {
            return new StringBuilder("<li class='list_wrapper'>\n\n")
                    .append(text)
                    .append("\n")
                    .append("</li>")
                    .toString(); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return new StringBuilder(MARKDOWN_NEWLINE).append("+ ").append(text).append(MARKDOWN_NEWLINE).toString(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public String wrapIntoUnorderedList(String text, boolean toHTML) {
        if (text.isEmpty()) {
            return text;
        }

        if (toHTML) {
            return new StringBuilder("<ul class='unordered_list_wrapper'>\n\n").append(text).append("\n")
                    .append("</ul>").toString(); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return new StringBuilder(MARKDOWN_NEWLINE).append(text).append(MARKDOWN_NEWLINE).toString();
    }

    /**
     * Removes all the '*' characters from the text so that they
     * will not interfere with the markdown bold/italic markers
     *
     * @param text text from which the apparitions need to be removed
     * @return text without markdown interfering characters
     */
    protected String removeInnerStars(String text) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '*') {
                result.append(c);
            }
        }
        return result.toString();
    }

    public String wrapIntoDiv(String text, String typeOfDiv, boolean toHTML) {
        if (text.isEmpty() || typeOfDiv.isEmpty()) {
            return text;
        }
        if (toHTML) {
            return new StringBuilder("<div class='") //$NON-NLS-1$
                    .append(typeOfDiv)
                    .append("'>") //$NON-NLS-1$
                    .append("\n\n")
                    .append(text)
                    .append("\n\n")
                    .append("</div>\n") //$NON-NLS-1$
                    .toString();
        }
        if (HEADING_TITLE.equals(typeOfDiv) || TOPIC_TITLE.equals(typeOfDiv)) {
            // Titles render as bold italic with inner stars removed, e.g. "***Title***".
            return new StringBuilder(MARKDOWN_NEWLINE)
                    .append("***") //$NON-NLS-1$
                    .append(removeInnerStars(text).trim())
                    .append("***") //$NON-NLS-1$
                    .append(MARKDOWN_NEWLINE)
                    .toString();
        }
        if (HEADING_CONTENT.equals(typeOfDiv) || TOPIC_CONTENT.equals(typeOfDiv)) {
            return new StringBuilder(MARKDOWN_NEWLINE).append(text).append(MARKDOWN_NEWLINE).toString();
        }
        return new StringBuilder(MARKDOWN_NEWLINE).append(text).append(MARKDOWN_NEWLINE).toString();
    }

    public String wrapIntoImg(String src, String altName, boolean isWavedrom) {
        // Without a source or alt text no image markup is produced and src is returned.
        if (src.isEmpty() || altName.isEmpty()) {
            return src;
        }

        String contentSrc = src;
        if (isWavedrom) {
            contentSrc = getImagePath(src);
        }

        return new StringBuilder(MARKDOWN_NEWLINE)
                .append(MARKDOWN_NEWLINE)
                .append("![").append(altName).append("]") //$NON-NLS-1$ //$NON-NLS-2$
                .append("(").append(contentSrc).append(")") //$NON-NLS-1$ //$NON-NLS-2$
                .append(MARKDOWN_NEWLINE)
                .append(MARKDOWN_NEWLINE)
                .toString();
    }

    protected abstract String getImagePath(String contentFile);

    public String wrapIntoA(String path, String text, boolean toHTML) {
        if (path.isEmpty() || text.isEmpty()) {
            return text;
        }

        if (toHTML) {
            return new StringBuilder("<a class='a_wrapper' href=\"").append(path).append("\">").append(text) //$NON-NLS-1$ //$NON-NLS-2$
                    .append("</a>").toString(); //$NON-NLS-1$
        }

        return new StringBuilder("[").append(text).append("]") //$NON-NLS-1$ //$NON-NLS-2$
                .append("(").append(path).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public String wrapIntoMail(String mail, String text) {
        if (mail.isEmpty() || text.isEmpty()) {
            return text;
        }

        return new StringBuilder("[").append(text).append("]") //$NON-NLS-1$ //$NON-NLS-2$
                .append("(mailto:").append(mail).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public String wrapIntoCode(String text, boolean surroundWithNewLines, boolean toHTML) {
        if (text.isEmpty()) {
            return text;
        }
        String processedText = toHTML ? text : replaceUnicodeCharacters(text);
        // The marker check uses the raw text and returns before the HTML branch, so such text gets
        // no code tag even in HTML mode.
        if (hasInnerCodeBlock(text)) {
            return processedText;  // already has inner code block
        }
        if (toHTML) {
            return new StringBuilder("<code>").append(processedText.trim()).append("</code>").toString(); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (surroundWithNewLines) {
            return new StringBuilder(MARKDOWN_NEWLINE)
                    .append("```") //$NON-NLS-1$
                    .append(MARKDOWN_NEWLINE)
                    .append(processedText.trim())
                    .append(MARKDOWN_NEWLINE)
                    .append("```") //$NON-NLS-1$
                    .append(MARKDOWN_NEWLINE)
                    .toString();
        } else {
            return new StringBuilder(" ```") //$NON-NLS-1$
                    .append(processedText.trim())
                    .append("``` ") //$NON-NLS-1$
                    .toString();
        }
    }

    public String getHorizontalLine(boolean toHTML) {
        if (toHTML) {
            return "<hr class='horizontal_line'>"; //$NON-NLS-1$
        }

        // Three stars between hard breaks form a Markdown thematic break.
        return "  \n***  \n"; //$NON-NLS-1$
    }

    /**
     * @param sizeLimit the number of chars from the trimmed comment in the tooltip hover
     * @return the footer text shown in the tooltip when the comment was trimmed
     */
    public static String getLimitSizeFooterText(int sizeLimit) {
        return new StringBuilder("...<br><b>Comment was trimmed because it exceeds the ").append(sizeLimit) //$NON-NLS-1$
                .append(" characters threshold.<br>") //$NON-NLS-1$
                .append("You can change the threshold value from <a href=\"") //$NON-NLS-1$
                .append("ro.evvono.dvt.EditorsPreferencePage").append("?openPreferenceDialog") //$NON-NLS-1$ //$NON-NLS-2$
                .append("\">Editors Preference Page</a>.") //$NON-NLS-1$
                .toString();
    }

    /**
     * Used when the format is set to AUTO, and it tries to detect the comment type
     *
     * @param comment text to be analysed
     * @return - newly assigned processing type
     */
    public DVTComment.CommentFormat autodetectContentFormatter(String comment) {
        // First match wins: a Markdown code block, then Javadoc tags, then NaturalDocs tags or
        // syntax.
        if (MarkdownCommentFormatter.INSTANCE.hasCodeBlock(comment)) {
            return DVTComment.CommentFormat.MARKDOWN;
        }
        if (hasAtLeastOneSpecialTag(comment, JavadocCommentFormatter.SPECIAL_TAGS)) {
            return DVTComment.CommentFormat.JAVADOC;
        }
        if (hasAtLeastOneSpecialTag(comment, NaturalDocsCommentFormatter.SPECIAL_TAGS)
                || NaturalDocsCommentFormatter.INSTANCE.isValid(comment)) {
            return DVTComment.CommentFormat.NATURAL_DOCS;
        }

        // When DVT_DISABLE_MARKDOWN is unset the fallback is Markdown. When it is set to any
        // value, the fallback is NaturalDocs.
        if (System.getenv("DVT_DISABLE_MARKDOWN") == null && !"true".equals(System.getenv("DVT_DISABLE_MARKDOWN"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            return DVTComment.CommentFormat.MARKDOWN;
        } else {
            return DVTComment.CommentFormat.NATURAL_DOCS;
        }
    }

    private boolean hasAtLeastOneSpecialTag(String comment, Pattern[] specialTags) {
        // A null tag array counts as no match. The first pattern found anywhere in the comment
        // ends the search.
        if (specialTags == null) {
            return false;
        }

        Matcher matcher = null;
        for (Pattern pattern : specialTags) {
            matcher = pattern.matcher(comment);
            if (matcher.find()) {
                return true;
            }
        }

        return false;
    }

    public String getBitfieldDiagramDiv(final String elementContent) {
        return new StringBuilder("<div class=\"bitfield\">").append(elementContent).append("</div>").toString(); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    public static String getCustomDiagramOutputPath(final IRfNamedElement element, String diagramDescriptionText) {
        return getCustomDiagramOutputPath(element, diagramDescriptionText, false);
    }

    public static String getCustomDiagramOutputPath(final IRfNamedElement element, final String diagramDescriptionText,
                                                    boolean wrapIntoImg) {
        try {

            if (element == null) {
                return "[FAILURE] Could not determine the identifier!"; //$NON-NLS-1$
            }
            String filePath = element.getDeclaration().getParserPath().toString();

            String workingDirectory = DVTUtilsCommon.INSTANCE.getProject(element).getLocation().toOSString();

            File currentFile = new File(filePath);
            if (!currentFile.exists()) {
                return "[FAILURE] Source file of the diagram description does not exist!"; //$NON-NLS-1$
            }

            // Parsing starts from the trimmed text, so leading whitespace creates no empty value.
            Map<String, String> pragmaDiagramVariables = parsePragmaDiagramVariables(diagramDescriptionText.trim());

            if (pragmaDiagramVariables == null || pragmaDiagramVariables.isEmpty()) {
                return "[FAILURE] Could not parse the pragma variables!"; //$NON-NLS-1$
            }
            
            String programPath = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(pragmaDiagramVariables.get("@program")); //$NON-NLS-1$
            // A missing or empty program path ends here with a failure message.
            if (programPath == null || programPath.isEmpty()) {
                return "[FAILURE] Program path was not specified!"; //$NON-NLS-1$
            }
            // Only a leading '~' is expanded, e.g. "~/bin/gen" becomes "<user.home>/bin/gen".
            programPath = programPath.replaceFirst("^~", System.getProperty("user.home")); //$NON-NLS-1$ //$NON-NLS-2$
            // Relative program paths resolve against the directory of the source file, not the
            // working directory passed to executeProgram.
            if (new File(programPath).isAbsolute() == false) {
                //consider programPath as a relative path to current file location
                programPath = (currentFile.getParentFile().getAbsolutePath() + File.separator + programPath);
            }

            if (!Files.isExecutable(Paths.get(programPath))) {
                return new StringBuilder("[FAILURE] Program ").append(programPath) //$NON-NLS-1$
                        .append(" is not an executable!").toString(); //$NON-NLS-1$
            }

            // by default, replace macros and parameters...
            boolean replaceParameterAndMacros = true;
            if (pragmaDiagramVariables.containsKey("@replace_params")) { //$NON-NLS-1$
                replaceParameterAndMacros = Boolean.valueOf(pragmaDiagramVariables.get("@replace_params")); //$NON-NLS-1$
            }
            // An explicit @input_file takes precedence. Inline @input text is used only without it
            // and is written to a temp file.
            File inputFile = pragmaDiagramVariables.containsKey("@input_file") ? new File( //$NON-NLS-1$
                    pragmaDiagramVariables.get("@input_file").replaceFirst("^~", System.getProperty("user.home"))) //$NON-NLS-1$ //$NON-NLS-2$
                    : null;
            if (inputFile == null) {
                String input = pragmaDiagramVariables.get("@input"); //$NON-NLS-1$
                if (input == null) {
                    return "[FAILURE] No input provided!"; //$NON-NLS-1$
                }
                inputFile = Files.createTempFile("dvt_diagram_description_input_", null).toFile(); //$NON-NLS-1$
                FileUtils.writeStringToFile(inputFile,
                        replaceParameterAndMacros ? enhanceComment(element, input) : input);
            }
            // Temp files are already absolute, so only a user-given relative @input_file is
            // resolved against the source file's directory.
            if (inputFile.isAbsolute()) {
                //use inputFile as it is
            } else {
                //get path relative to current file
                inputFile = new File(currentFile.getParentFile().getAbsolutePath() + File.separator
                        + inputFile.getPath());
            }

            File outputFile = pragmaDiagramVariables.containsKey("@output_file") ? new File( //$NON-NLS-1$
                    pragmaDiagramVariables.get("@output_file").replaceFirst("^~", System.getProperty("user.home"))) //$NON-NLS-1$ //$NON-NLS-2$
                    : null;
            if (outputFile == null) {
                outputFile = new File(System.getProperty("java.io.tmpdir") + File.separator //$NON-NLS-1$
                        + "dvt_diagram_description_output_" + System.currentTimeMillis() + ".tmp"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            // A relative @output_file resolves against the source directory, the same way the
            // input does.
            if (outputFile.isAbsolute()) {
                //use outputFile as it is
            } else {
                //get path relative to current file
                outputFile = new File(currentFile.getParentFile().getAbsolutePath() + File.separator
                        + pragmaDiagramVariables.get("@output_file")); //$NON-NLS-1$
            }

            // The default name ends in ".svg" and is used only on the no-img path below. That path
            // discards any output location computed above.
            String fileName = pragmaDiagramVariables.containsKey("@output_file") //$NON-NLS-1$
                    ? pragmaDiagramVariables.get("@output_file") //$NON-NLS-1$
                    : "dvt_diagram_description_output_" + System.currentTimeMillis() + ".svg"; //$NON-NLS-1$ //$NON-NLS-2$
            if (!wrapIntoImg) {
                //Ex: <output location>/diagrams/actualFilePath.svg
                outputFile = new File(LanguageContributor.get(element.getLanguageKind()).getOutputLocation(),
                        new StringBuilder("diagrams") //$NON-NLS-1$
                                .append(File.separator)
                                .append(fileName)
                                .toString());
            }
            // Creates the target directory so the program can write into a fresh location.
            outputFile.getParentFile().mkdirs();

            File parametersFile = null;
            IRfSingleLangProject rfProject = element.getRfProject();
            Map<String, String> paramsMap = rfProject.getPreprocessingParamsForDiagrams(element, currentFile.getAbsolutePath(), element.getLine());
            // The parameters file holds one "key=value" line per entry. It is created, and passed
            // as the fourth argument, only when parameters exist.
            if (!paramsMap.isEmpty()) {
                parametersFile = Files.createTempFile("dvt_diagram_description_params_", null).toFile(); //$NON-NLS-1$
                Map.Entry<String, String> entry;
                StringBuilder sb = new StringBuilder();
                for (Iterator<Map.Entry<String, String>> iterator = paramsMap.entrySet().iterator(); iterator.hasNext();) {
                    entry = iterator.next();
                    sb.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');

                }
                FileUtils.writeStringToFile(parametersFile, sb.toString());
            }

            // The program must accept: input path, output path, optional parameters file, then the
            // @args words split on whitespace.
            List<String> command = new ArrayList<String>();
            command.add(programPath);
            command.add(inputFile.getAbsolutePath());
            command.add(outputFile.getAbsolutePath());
            if (parametersFile != null) {
                command.add(parametersFile.getAbsolutePath());
            }
            if (pragmaDiagramVariables.containsKey("@args")) { //$NON-NLS-1$
                command.addAll(Arrays.asList(pragmaDiagramVariables.get("@args").split(DVTStringUtil.MULTIPLE_WS.toString()))); //$NON-NLS-1$
            }
            String processOutput = DVTUtilsCommon.INSTANCE.executeProgram(command, workingDirectory, 5000);

            // Success is judged only by the output file existing. On failure the program output
            // has newlines turned into <br>, followed by the full command.
            if (!outputFile.exists()) {
                return new StringBuilder(
                        "[FAILURE] Diagram output file could not be generated! Program output:<br>") //$NON-NLS-1$
                                .append(DVTStringUtil.replaceAll(DVTStringUtil.NEW_LINE, processOutput, "<br>")) //$NON-NLS-1$
                                .append("[PROGRAM CALL]:").append(DVTStringUtil.join(command, " ")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
            }

            // Only inputs under java.io.tmpdir are deleted, and only at JVM exit. User-supplied
            // input files are kept.
            if (inputFile.getAbsolutePath().contains(System.getProperty("java.io.tmpdir"))) { //$NON-NLS-1$
                inputFile.deleteOnExit();
            }

            if (parametersFile != null) {
                parametersFile.deleteOnExit();
            }

            // Without img wrapping the file stays under the output location and the caller
            // receives its path.
            if (!wrapIntoImg) {
                return outputFile.getAbsolutePath();
            }

            // Temp outputs live until JVM exit, so the returned img source stays valid for the
            // session.
            if (outputFile.getAbsolutePath().contains(System.getProperty("java.io.tmpdir"))) { //$NON-NLS-1$
                outputFile.deleteOnExit();
            }

            // Doubled single quotes give literal apostrophes in MessageFormat. {1} goes through
            // NumberFormat, so the timestamp carries locale grouping, e.g. 1234567 becomes
            // "1,234,567" in an English locale. It only has to differ between calls so a reused
            // path is reloaded.
            return MessageFormat.format("<br><img src=''file://{0}?t={1}''/><br>", outputFile.getAbsolutePath(), //$NON-NLS-1$
                    System.currentTimeMillis());
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return diagramDescriptionText;
        }
    }

    private static Map<String, String> parsePragmaDiagramVariables(String pragmaDiagramDescription) {
        HashSet<String> availablePragmas = new HashSet<>();
        availablePragmas.add("@program"); //$NON-NLS-1$
        availablePragmas.add("@input_file"); //$NON-NLS-1$
        availablePragmas.add("@output_file"); //$NON-NLS-1$
        availablePragmas.add("@input"); //$NON-NLS-1$
        availablePragmas.add("@args"); //$NON-NLS-1$
        availablePragmas.add("@replace_params"); //$NON-NLS-1$

        Map<String, String> result = new HashMap<>();
        StringBuilder data = new StringBuilder();
        StringBuilder possiblePragma = new StringBuilder();
        boolean pragmaMode = false;
        String currentPragma = ""; //$NON-NLS-1$
        for (int i = 0; i < pragmaDiagramDescription.length(); i++) {
            switch (pragmaDiagramDescription.charAt(i)) {
                case '\n':
                case ' ':
                    if (availablePragmas.contains(possiblePragma.toString().trim())) {
                        if (!currentPragma.isEmpty()) {
                            result.put(currentPragma, data.toString().trim());
                            data.setLength(0);
                        }
                        currentPragma = possiblePragma.toString();
                    } else {
                        data.append(possiblePragma.toString());
                    }
                    data.append(pragmaDiagramDescription.charAt(i));
                    possiblePragma.setLength(0);
                    pragmaMode = false;
                    break;
                case '@':
                    pragmaMode = true;
                    // fall through: the '@' is part of the pragma name
                default:
                    if (pragmaMode) {
                        possiblePragma.append(pragmaDiagramDescription.charAt(i));
                    } else {
                        data.append(pragmaDiagramDescription.charAt(i));
                    }
                    break;
            }
        }
        // Final flush: a name at the very end, with no space after it, is appended to the previous
        // value. Text seen before any known name is stored under the key "".
        result.put(currentPragma, data.append(possiblePragma.toString()).toString().trim());
        return result;
    }

    /**
     * Cleans up the array of strings: an empty element that does not follow another
     * discarded empty element and is neither the first nor the last one is dropped,
     * " #" is replaced by "#" and a trailing "()" is removed from each kept element
     *
     * @param linkPath - the split array to be cleaned
     * @return - the newly created array with no redundant elements
     */
    public String[] cleanArray(String[] linkPath) {

        // Empty input returns the same array. Kept elements are also written back into linkPath,
        // so the caller's array is modified. ["a", "", "", "b()"] gives ["a", "", "b"].
        List<String> newArray = new ArrayList<String>();
        if (linkPath.length == 0) {
            return linkPath;
        }
        boolean prevIsEmpty = false;
        for (int i = 0; i < linkPath.length; i++) {
            if (linkPath[i].isEmpty() && !prevIsEmpty && i != 0 && i != linkPath.length - 1) { // discard empty elements in the array
                prevIsEmpty = true;
                continue;
            }

            linkPath[i] = linkPath[i].replace(" #", "#"); //$NON-NLS-1$ //$NON-NLS-2$
            newArray.add(linkPath[i].endsWith("()") ? linkPath[i].substring(0, linkPath[i].length() - 2) : linkPath[i]); //$NON-NLS-1$
            prevIsEmpty = false;
        }

        return newArray.toArray(new String[newArray.size()]);
    }

    public boolean containsUnpermittedPatterns(String text) {
        if (text.isEmpty() || text.length() == 1) {
            return false;
        }
        for (String pattern : CommentConstants.UNPERMITTED_LINK_SPLIT_PATTERN) {
            if (text.contains(pattern)) {
                return true;
            }
        }
        return false;
    }

    /**
     * \b stops matches inside words. Plurals need their own patterns because "bfms" has no
     * boundary after "bfm". "dut's" becomes "DUT's".
     */
    private static final Pattern BEAUTIFY_PATTERN_BFM = Pattern.compile("\\b[bB][fF][mM]\\b"); //$NON-NLS-1$
    private static final Pattern BEAUTIFY_PATTERN_TCM = Pattern.compile("\\b[tT][cC][mM]\\b"); //$NON-NLS-1$
    private static final Pattern BEAUTIFY_PATTERN_DUT = Pattern.compile("\\b[dD][uU][tT]\\b"); //$NON-NLS-1$
    private static final Pattern BEAUTIFY_PATTERN_EVC = Pattern.compile("\\b[eE][vV][cC]\\b"); //$NON-NLS-1$
    private static final Pattern BEAUTIFY_PATTERN_BFMS = Pattern.compile("\\b[bB][fF][mM][sS]\\b"); //$NON-NLS-1$
    private static final Pattern BEAUTIFY_PATTERN_TCMS = Pattern.compile("\\b[tT][cC][mM][sS]\\b"); //$NON-NLS-1$
    private static final Pattern BEAUTIFY_PATTERN_DUTS = Pattern.compile("\\b[dD][uU][tT][sS]\\b"); //$NON-NLS-1$
    private static final Pattern BEAUTIFY_PATTERN_EVCS = Pattern.compile("\\b[eE][vV][cC][sS]\\b"); //$NON-NLS-1$
    /**
     * A lone '@' between whitespace is rewritten, e.g. "clk @ posedge" becomes "clk at posedge".
     */
    private static final Pattern BEAUTIFY_PATTERN_AT = Pattern.compile("\\s@\\s"); //$NON-NLS-1$

    /**
     * The comment is beautified:<br>
     * <li>capitalize the first letter of the sentence if the element name is not part of the comment</li>
     * <li>beautify BFM, TCM, DUT, eVC, BFMS, TCMS, DUTS, eVCS placed in the command with wrong capitalization in the first place</li>
     *
     * @param element element to be improved
     * @param comment comment to be improved
     * @return enhanced comment
     */
    public static String enhanceComment(IRfNamedElement element, String comment) {
        if (comment.isEmpty()) {
            return comment;
        }
        String elementName = (element == null) ? "" /*empty element name*/: element.getName(); //$NON-NLS-1$
        if (elementName == null || elementName.isEmpty()) {
            comment = new StringBuilder(comment.substring(0, 1).toUpperCase()).append(comment.substring(1)).toString();
        } else {
            // Capitalises the first character unless the comment starts with the element name,
            // compared case-insensitively. Example: element "foo" keeps "foo is ..." but turns
            // "the foo" into "The foo".
            if (!comment.regionMatches(/*ignoreCase*/true, 0, elementName, 0, elementName.length())) {
                comment = new StringBuilder(comment.substring(0, 1).toUpperCase())
                        .append(comment.substring(1))
                        .toString();
            } //if the comment is starting with the element name do nothing here
        }

        Map<String, String> paramsMap = new HashMap<>();
        // Parameter substitution happens only for design elements.
        if (element instanceof IRfDesignElement) {
            IRfSingleLangProject rfProject = element.getRfProject();
            paramsMap.putAll(
                    rfProject.getPreprocessingParamsForDiagrams(element, element.getDeclaration().getParserPath().toString(), element.getLine())
            );
        }

        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            // Keys are placed into the regex unquoted, so regex metacharacters in a key take
            // effect. A key preceded by a backslash is not replaced. The next line then drops the
            // backslash. With {"WIDTH"="8"}, "WIDTH bits, \WIDTH" becomes "8 bits, WIDTH". Keep
            // this order, or the unescaped key would be replaced too.
            comment = comment.replaceAll(new StringBuilder("((?<!\\\\)").append(entry.getKey()).append(")").toString(), //$NON-NLS-1$ //$NON-NLS-2$
                    Matcher.quoteReplacement(entry.getValue()));
            comment = comment.replaceAll(new StringBuilder("\\\\").append(entry.getKey()).toString(), entry.getKey()); //$NON-NLS-1$
        }

        comment = DVTStringUtil.replaceAll(BEAUTIFY_PATTERN_BFM, comment, "BFM"); //$NON-NLS-1$
        comment = DVTStringUtil.replaceAll(BEAUTIFY_PATTERN_TCM, comment, "TCM"); //$NON-NLS-1$
        comment = DVTStringUtil.replaceAll(BEAUTIFY_PATTERN_DUT, comment, "DUT"); //$NON-NLS-1$
        comment = DVTStringUtil.replaceAll(BEAUTIFY_PATTERN_EVC, comment, "eVC"); //$NON-NLS-1$

        comment = DVTStringUtil.replaceAll(BEAUTIFY_PATTERN_BFMS, comment, "BFMs"); //$NON-NLS-1$
        comment = DVTStringUtil.replaceAll(BEAUTIFY_PATTERN_TCMS, comment, "TCMs"); //$NON-NLS-1$
        comment = DVTStringUtil.replaceAll(BEAUTIFY_PATTERN_DUTS, comment, "DUTs"); //$NON-NLS-1$
        comment = DVTStringUtil.replaceAll(BEAUTIFY_PATTERN_EVCS, comment, "eVCs"); //$NON-NLS-1$

        comment = DVTStringUtil.replaceAll(BEAUTIFY_PATTERN_AT, comment, " at "); //$NON-NLS-1$
        return comment;
    }

    /**
     * Removes all the line breaks from the beginning and end of the provided comment.
     *
     * @param content comment whose unnecessary newlines need to be removed
     * @return comment content without newlines
     */
    public String trimComment(String content) {
        // getLineBreak must be non-empty and getLineBreakLength must equal its length, or the
        // loops do not terminate or cut the wrong characters.
        String lineBreak = getLineBreak();
        int brLength = getLineBreakLength();
        while (content.startsWith(lineBreak)) {
            content = content.substring(brLength);
        }
        while (content.endsWith(lineBreak)) {
            content = content.substring(0, content.length() - brLength);
        }

        return content;
    }

    /**
     * Order matters: <bi> is expanded first, so the produced <b> and <i> survive the escaping that
     * follows. "</bi>" becomes "</b></i>".
     */
    private static final Pattern NON_STANDARD_BI_HTML_TAG = Pattern.compile("<(/)?bi>"); //$NON-NLS-1$
    /**
     * A '<' not starting <b>, <i>, <br> or <BR> (or their closing forms) becomes "&lt;". "a < b"
     * becomes "a &lt; b"; "<Br>" is escaped because mixed case is not listed.
     */
    private static final Pattern NON_STANDARD_BR_LT_HTML_TAG = Pattern.compile("<(?!/?([bBiI]|br|BR)>)"); //$NON-NLS-1$
    private static final Pattern NON_STANDARD_BR_GT_HTML_TAG = Pattern.compile("(?<!</?([bBiI]|br|BR))>"); //$NON-NLS-1$

    /**
     * Replaces the non-standard &lt;bi&gt; tag with &lt;b&gt;&lt;i&gt; and escapes the '&lt;' and '&gt;'
     * characters that are not part of the &lt;b&gt;, &lt;i&gt; or &lt;br&gt; tags.
     */
    public String cleanUpSpecialCharacters(String comment, boolean convertBackticksToUnicode) {
        comment = DVTStringUtil.replaceAll(NON_STANDARD_BI_HTML_TAG, comment, "<$1b><$1i>"); //$NON-NLS-1$
        comment = DVTStringUtil.replaceAll(NON_STANDARD_BR_LT_HTML_TAG, comment, "&lt;"); //$NON-NLS-1$
        comment = DVTStringUtil.replaceAll(NON_STANDARD_BR_GT_HTML_TAG, comment, "&gt;"); //$NON-NLS-1$
        return comment;
    }

    /**
     * Normalizes the known HTML tags from the comment by removing the whitespace inside them
     *
     * @param comment the provided comment
     * @return the provided comment with the known HTML tags normalized
     */
    public String replaceHtmlTagSymbols(String comment, boolean toHTML) {
        if (comment.trim().isEmpty()) {
            return comment;
        }
        // Only tags whose name is in HTML_TAGS are rewritten. Text between rewritten tags,
        // including other tags, is copied unchanged via lastMatchIndex.
        Matcher matcher = CommentConstants.HTML_TAG_PATTERN.matcher(comment);
        int lastMatchIndex = 0;
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            String tagName = matcher.group(3).trim();
            if (CommentConstants.HTML_TAGS.contains(tagName)) {
                sb.append(comment.substring(lastMatchIndex, matcher.start())); // from last match to '<'
                sb.append(new StringBuilder("<").append(matcher.group(2).trim()).append(tagName).append(">").toString()); //$NON-NLS-1$ //$NON-NLS-2$ // <tag1 > -> <tag1> or </tag1 > -> </tag1>
                lastMatchIndex = matcher.end();
            }
        }
        sb.append(comment.substring(lastMatchIndex)); // to the end of the string
        return sb.toString();
    }

    /**
     * Determine the directory of the file in which the namedElement is declared
     *
     * @param namedElement the element whose location is computed
     * @return directory containing the element's source file. null if no directory is found
     */
    public String getElementLocation(IRfNamedElement namedElement) {
        // Lookup order: the element's own declaration file, then, for fields, the declaration of
        // the associated type, otherwise the macro parser path.
        IRfDefElement declaration = namedElement.getDeclaration();
        if (declaration != null && declaration.getDefFile() != null) {
            return (new Path(declaration.getDefFile().getParserPath().getCanonicalPath())).toFile().getParentFile()
                    .getAbsolutePath();
        }

        if (namedElement instanceof IRfFieldElement) {
            IRfNamedElement associatedType = ((IRfFieldElement) namedElement).getAssociatedType();
            if (associatedType != null && associatedType.getDeclaration() != null
                    && associatedType.getDeclaration().getDefFile() != null) {
                return (new Path(associatedType.getDeclaration().getDefFile().getParserPath().getCanonicalPath()))
                        .toFile().getParentFile().getAbsolutePath();
            }
        } else {
            if (namedElement.getMacroParserPath() != null) {
                return (new Path(namedElement.getMacroParserPath().getCanonicalPath())).toFile().getParentFile()
                        .getAbsolutePath();
            }
        }

        return null;
    }

    public String getWavedromDiv(String wavedrom, boolean generateSVGForSpecador)
            throws NoSuchMethodException, ScriptException {

        if (generateSVGForSpecador) {
            return Wavedrom.getInstance().generateSVGForSpecador(wavedrom);
        }
        return Wavedrom.getInstance().generateSVG(wavedrom);
    }

    protected abstract String getLineBreak();

    protected abstract int getLineBreakLength();
    
    /**
     * @return the new line string
     */
    public abstract String getNewLine();
}
