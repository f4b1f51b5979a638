/*
 * Turns a Javadoc-style comment into display text, as HTML or plain text depending on a flag, with
 * any deprecation notice first, the description next and block tags gathered into titled sections
 * at the end. parse first swaps inline literal and code spans for numbered markers and keeps their
 * contents in per-call lists, so the escaping and block splitting done later do not see them.
 * replaceNumberedMarkers puts those contents back as the very last step. In between, one regex per
 * tag cuts the tag text out of the body in a fixed order, resolving links and see-references
 * through the given resolver, and buildJavadocFooter renders each non-empty group as a definition
 * list. All working state lives in locals of one call; the enum constant only holds constant
 * patterns and strings.
 */
package ro.evvono.dvt.comment.formatter;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

public enum JavadocCommentFormatter {
   /**
    * Single shared instance with no fields of its own, so the same object is reused for every
    * comment.
    */
   INSTANCE;

   private static final Pattern JAVADOC_AT_SEE_PATTERN = Pattern
         .compile("(?ms)((?:^|\\n)[ \\t]*@[sS][eE][eE][ \\t]+(((?!\\n\\s*@).)*))");
   private static final Pattern JAVADOC_AT_SINCE_PATTERN = Pattern
         .compile("(?ms)((?:^|\\n)[ \\t]*@[sS][iI][nN][cC][eE][ \\t]+(((?!\\n\\s*@).)*))");
   private static final Pattern JAVADOC_AT_VERSION_PATTERN = Pattern
         .compile("(?ms)((?:^|\\n)[ \\t]*@[vV][eE][rR][sS][iI][oO][nN][ \\t]+(((?!\\n\\s*@).)*))");
   private static final Pattern JAVADOC_AT_AUTHOR_PATTERN = Pattern
         .compile("(?ms)((?:^|\\n)[ \\t]*@[aA][uU][tT][hH][oO][rR][ \\t]+(((?!\\n\\s*@).)*))");
   /**
    * Group 2 is the link target up to the first closing brace or line break.
    */
   private static final Pattern JAVADOC_AT_LINK_PATTERN = Pattern.compile("(\\{@[lL][iI][nN][kK]\\s+([^\\n\\}]+)\\})");
   private static final Pattern JAVADOC_AT_LITERAL_PATTERN = Pattern.compile("(\\{@[lL][iI][tT][eE][rR][aA][lL](.*?)\\})");
   private static final Pattern JAVADOC_AT_CODE_PATTERN = Pattern.compile("(\\{@[cC][oO][dD][eE](.*?)\\})");
   private static final Pattern JAVADOC_AT_PARAM_PATTERN = Pattern
         .compile("(?ms)((?:^|\\n)[ \\t]*@[pP][aA][rR][aA][mM][ \\t]+(((?!\\n\\s*@).)*))");
   private static final Pattern JAVADOC_AT_RETURN_PATTERN = Pattern
         .compile("(?ms)((?:^|\\n)[ \\t]*@[rR][eE][tT][uU][rR][nN][ \\t]+(((?!\\n\\s*@).)*))");
   /**
    * Unlike the other block tags, deprecated takes only the rest of its own line as its text.
    */
   private static final Pattern JAVADOC_AT_DEPRECATED_PATTERN = Pattern
         .compile("(?m)((?:^|\\n)[ \\t]*@[dD][eE][pP][rR][eE][cC][aA][tT][eE][dD][ \\t]+([^\\n\\r]*))");

   /**
    * A saved span n is written as START, n, END, so the first literal becomes
    * "```LITERAL_START```0```LITERAL_END```"; replaceNumberedMarkers finds markers by scanning for
    * the triple backticks.
    */
   public static final String IGNORE_JAVADOC_LITERAL_START = "```" + "LITERAL_START" + "```";
   public static final String IGNORE_JAVADOC_LITERAL_END = "```" + "LITERAL_END" + "```";
   public static final String IGNORE_JAVADOC_CODE_START = "```" + "CODE_START" + "```";
   public static final String IGNORE_JAVADOC_CODE_END = "```" + "CODE_END" + "```";
   /**
    * Array which contains all Patterns used for javadoc-alike comments
    */
   public static final Pattern[] SPECIAL_TAGS = {JAVADOC_AT_AUTHOR_PATTERN, JAVADOC_AT_LINK_PATTERN,
         JAVADOC_AT_LITERAL_PATTERN, JAVADOC_AT_CODE_PATTERN, JAVADOC_AT_PARAM_PATTERN, JAVADOC_AT_RETURN_PATTERN,
         JAVADOC_AT_SEE_PATTERN, JAVADOC_AT_SINCE_PATTERN, JAVADOC_AT_VERSION_PATTERN, JAVADOC_AT_DEPRECATED_PATTERN};

   /**
    *
    * @param comment
    *           containing the javadoc like annotations to be processed
    * @param element
    *           used to construct links if needed
    * @param linker
    *           used to create hyper-links to IRfNamedElements
    * @param toHTML
    *           whether the result is formatted as HTML
    * @param editor
    *           the editor used when creating links
    * @param arguments
    *           names of the arguments whose {@code @param} entries are left out of the footer
    * @return the formatted comment
    */
   @SuppressWarnings("squid:S2589")
   public String parse(String comment, IRfNamedElement element, ICommentLinkResolver linker, boolean toHTML,
         ITextEditor editor, boolean specialImages, List<String> arguments) {

      // replaces delimiter lines with blank lines
      comment = DVTStringUtil.replaceAll(CommentConstants.DELIMITER_LINE_STRING, comment, "\n\n");
      comment = comment.concat("\n");

      // Tags are removed pattern by pattern and footer sections are appended in this order, so the
      // footer reads Arguments, Returns, Since, Version, See Also, Author(s); the link pattern
      // runs last and only edits the body in place.
      Pattern[] javadocPatterns = {JAVADOC_AT_PARAM_PATTERN, JAVADOC_AT_RETURN_PATTERN, JAVADOC_AT_SINCE_PATTERN,
            JAVADOC_AT_VERSION_PATTERN, JAVADOC_AT_SEE_PATTERN, JAVADOC_AT_AUTHOR_PATTERN, JAVADOC_AT_LINK_PATTERN};

      // This stringbuilder will hold the contents of the pattern footer.
      StringBuilder commentFooter = new StringBuilder();
      // This stringbuilder will hold the contents of the pattern header.
      StringBuilder commentHeader = new StringBuilder();

      // A marker's number is an index into one of these lists, so they must be kept until
      // replaceNumberedMarkers runs at the end.
      List<String> ignoreLiteralSyntax = new LinkedList<>();
      List<String> ignoreCodeSyntax = new LinkedList<>();

      // Holds the temporary content of the comment
      StringBuilder sb = new StringBuilder();
      int lastMatchIndex = 0;
      String temp = null;

      // Hook the special patterns for later replacements
      temp = applyJavadocLiteralPattern(comment, ignoreLiteralSyntax);
      // The apply methods return an empty string when nothing matched, so an empty result means
      // keep the comment as it is, not that it became empty.
      if (temp != null && !temp.isEmpty()) {
         comment = temp;
      }
      // Code spans are hooked after literals, so a literal inside a code span is already a marker
      // within the saved code text; replaceNumberedMarkers repeats its pass to restore such
      // nesting.
      temp = applyJavadocCodePattern(comment, ignoreCodeSyntax, toHTML);
      if (temp != null && !temp.isEmpty()) {
         comment = temp;
      }

      // For each tag, sb rebuilds the body: the text between matches is copied, and each consumed
      // tag is skipped by moving lastMatchIndex past group 1.
      for (Pattern pattern : javadocPatterns) {
         List<String> params = new LinkedList<>();
         Matcher matcher = pattern.matcher(comment);
         sb.setLength(0);
         lastMatchIndex = 0;
         while (matcher.find()) {
            if (matcher.groupCount() < 2) {
               continue;
            }
            String elemRegex = matcher.group(1);
            String elemText = matcher.group(2).trim();
            if (elemRegex == null || elemRegex.isEmpty()) {
               continue;
            }
            // Patterns are compared by their source text. A resolved link replaces the whole
            // {@link ...} in place; an unresolved one leaves lastMatchIndex alone, so the original
            // text is copied later. In both cases nothing goes to the footer.
            if (JAVADOC_AT_LINK_PATTERN.pattern().equals(pattern.pattern())) {
               String link = linker.linkCreatorJavaDoc(element, elemText, editor);
               if (link == null || link.isEmpty()) {
                  elemText = null;
               } else {
                  sb.append(comment.substring(lastMatchIndex, matcher.start(1)));
                  sb.append(link);
                  lastMatchIndex = matcher.end(1);
                  elemText = null;
               }
            } else if (JAVADOC_AT_SEE_PATTERN.pattern().equals(pattern.pattern())) {
               // For @see, a resolved reference replaces the entry text in the footer; otherwise
               // the raw text is listed.
               String link = linker.seeCreatorJavaDoc(element, elemText, editor, toHTML);
               if (link != null && !link.isEmpty()) {
                  elemText = link;
               }
            } else if (JAVADOC_AT_PARAM_PATTERN.pattern().equals(pattern.pattern())) {
               // The first word of an @param entry is taken as the argument name. With arguments
               // ["x"], "@param x the value" is cut from the body and kept out of the Arguments
               // section, while "@param y other" is listed.
               String[] text = DVTStringUtil.split(DVTStringUtil.MULTIPLE_WS, elemText);
               String argumentName = text[0];
               if (arguments.stream().anyMatch(argument -> argument.equals(argumentName))) {
                  sb.append(comment.substring(lastMatchIndex, matcher.start(1)));
                  lastMatchIndex = matcher.end(1);
                  continue;
               }
            }
            // Each remaining entry is queued for this tag's footer section and cut out of the
            // body.
            if (elemText != null) {
               params.add(elemText);
               sb.append(comment.substring(lastMatchIndex, matcher.start(1)));
               lastMatchIndex = matcher.end(1);
            }

         }
         // lastMatchIndex stays 0 when nothing was cut, for example with no match or only
         // unresolved links, and the comment is then left unchanged.
         if (lastMatchIndex > 0) {
            sb.append(comment.substring(lastMatchIndex));
            comment = sb.toString();
         }

         // All entries of one tag go into a single section; two @author lines give one "Authors:"
         // section holding two paragraphs.
         if (!params.isEmpty()) {
            // If the pattern is JAVADOC_AT_PARAM_PATTERN
            if (JAVADOC_AT_PARAM_PATTERN.pattern().equals(pattern.pattern())) {
               commentFooter = commentFooter.append(buildJavadocFooter(params, "Arguments:", toHTML));
            } else if (JAVADOC_AT_SEE_PATTERN.pattern().equals(pattern.pattern())) {
               commentFooter = commentFooter.append(buildJavadocFooter(params, "See Also:", toHTML).toString());
            } else if (JAVADOC_AT_SINCE_PATTERN.pattern().equals(pattern.pattern())) {
               commentFooter = commentFooter.append(buildJavadocFooter(params, "Since:", toHTML));
            } else if (JAVADOC_AT_VERSION_PATTERN.pattern().equals(pattern.pattern())) {
               commentFooter = commentFooter.append(buildJavadocFooter(params, "Version:", toHTML));
            } else if (JAVADOC_AT_RETURN_PATTERN.pattern().equals(pattern.pattern())) {
               commentFooter = commentFooter.append(buildJavadocFooter(params, "Returns:", toHTML));
            } else if (JAVADOC_AT_AUTHOR_PATTERN.pattern().equals(pattern.pattern())) {
               commentFooter = commentFooter.append(buildJavadocFooter(params,
                     new StringBuilder("Author").append(params.size() > 1 ? "s:" : ":").toString(), toHTML));
            }
         }
      }

      // Hook deprecated pattern
      temp = applyJavadocDeprecatedPattern(comment, commentHeader, toHTML);
      // An empty result means no @deprecated line was found; its text goes to the header instead
      // of the footer.
      if (temp != null && !temp.isEmpty()) {
         comment = temp;
      }

      // The saved spans are still markers at this point, so their contents are not passed through
      // the symbol replacement or block splitting.
      comment = comment.trim();
      comment = CommentUtils.getInstance().replaceHtmlTagSymbols(comment, toHTML);
      comment = CommentUtils.getInstance().splitTextIntoBlockElements(comment, toHTML);

      String commentHeaderString = CommentUtils.getInstance().replaceHtmlTagSymbols(
            CommentUtils.getInstance().wrapIntoParagraph(commentHeader.toString(), toHTML), toHTML);
      String commentFooterString = CommentUtils.getInstance().replaceHtmlTagSymbols(
            CommentUtils.getInstance().wrapIntoParagraph(commentFooter.toString(), toHTML), toHTML);
      // The header holding the deprecation notice goes before the body, and the footer goes after
      // it; each was wrapped in its own paragraph above.
      String result = commentHeaderString + comment
            + commentFooterString;
      result = CommentUtils.getInstance().replaceUnicodeCharacters(result);
      // Markers are restored after the unicode replacement, so the saved literal and code contents
      // appear exactly as stored.
      result = replaceNumberedMarkers(result, ignoreLiteralSyntax, ignoreCodeSyntax);
      return result;
   }

   /**
    *
    * @param comment
    * @param ignoreLiteralSyntax
    * @param ignoreCodeSyntax
    * @return the comment with the numbered markers replaced by the saved literal and code contents
    */
   @SuppressWarnings("squid:S3824")
   private static String replaceNumberedMarkers(String comment, List<String> ignoreLiteralSyntax,
         List<String> ignoreCodeSyntax) {
      StringBuilder tmp = new StringBuilder();
      boolean shouldReiterate = false;
      int firstStartIndex = -1;
      int secondStartIndex = -1;
      int secondTagIndex;
      int commentIndex = 0;
      // Without any triple backtick there can be no marker, and the text is returned without
      // copying.
      if (comment.indexOf("```", commentIndex) == -1) {
         return comment;
      }
      // Each step finds a pair of triple backticks and reads them, with the text between, as a
      // tag. For "```CODE_START```2```CODE_END```" the tag is "```CODE_START```", the number is
      // "2", and the whole marker is replaced by ignoreCodeSyntax.get(2).
      while ((firstStartIndex = comment.indexOf("```", commentIndex)) != -1) {
         secondStartIndex = comment.indexOf("```", firstStartIndex + "```".length());
         if (secondStartIndex == -1) {
            break;
         }
         String tag = comment.substring(firstStartIndex, secondStartIndex + "```".length());
         if (tag.equals(IGNORE_JAVADOC_LITERAL_START)) {
            secondTagIndex = comment.indexOf(IGNORE_JAVADOC_LITERAL_END, firstStartIndex + IGNORE_JAVADOC_LITERAL_START.length());
            if (secondTagIndex == 1) {
               continue;
            }
            // The text between the start and end markers must be digits; otherwise Integer.valueOf
            // throws NumberFormatException.
            String numberString = comment.substring(firstStartIndex + IGNORE_JAVADOC_LITERAL_START.length(), secondTagIndex);
            int number = Integer.valueOf(numberString).intValue();
            if (number > (ignoreLiteralSyntax.size() - 1)) {
               continue;
            }
            tmp.append(comment.subSequence(commentIndex, firstStartIndex));
            tmp.append(ignoreLiteralSyntax.get(number));
            commentIndex = secondTagIndex + IGNORE_JAVADOC_LITERAL_END.length();
            shouldReiterate = true;

         } else if (tag.equals(IGNORE_JAVADOC_CODE_START)) {
            secondTagIndex = comment.indexOf(IGNORE_JAVADOC_CODE_END, firstStartIndex + IGNORE_JAVADOC_CODE_START.length());
            if (secondTagIndex == 1) {
               continue;
            }
            String numberString = comment.substring(firstStartIndex + IGNORE_JAVADOC_CODE_START.length(), secondTagIndex);
            int number = Integer.valueOf(numberString).intValue();
            if (number > (ignoreCodeSyntax.size() - 1)) {
               continue;
            }
            tmp.append(comment.subSequence(commentIndex, firstStartIndex));
            tmp.append(ignoreCodeSyntax.get(number));
            commentIndex = secondTagIndex + IGNORE_JAVADOC_CODE_END.length();
            shouldReiterate = true;
         } else {
            // A backtick pair that is not a start marker is kept. Only one character is copied and
            // the scan resumes just after it, so a marker that begins inside such a pair is still
            // found.
            tmp.append(comment.substring(commentIndex, firstStartIndex + 1));
            commentIndex = firstStartIndex + 1;
         }
      }
      tmp.append(comment.subSequence(commentIndex, comment.length()));
      // A restored span can hold another marker, such as a literal saved inside a code span, so
      // the whole result is scanned again after any pass that replaced something.
      if (shouldReiterate) {
         return replaceNumberedMarkers(tmp.toString(), ignoreLiteralSyntax, ignoreCodeSyntax);
      }
      return tmp.toString();
   }

   /**
    *
    * @param comment
    * @param commentHeader
    * @param toHTML
    * @return the text without deprecated blocks
    */
   protected String applyJavadocDeprecatedPattern(String comment, StringBuilder commentHeader, boolean toHTML) {

      // Only the first @deprecated match is used. The caller's commentHeader is appended in place
      // with a bold "DEPRECATED:", a space and the tag text, and that line is removed from the
      // returned body.
      StringBuilder sb = new StringBuilder();
      int lastMatchIndex = 0;

      Matcher matcher = JAVADOC_AT_DEPRECATED_PATTERN.matcher(comment);
      if (matcher.find()) {
         String elemText = matcher.group(2);
         commentHeader = commentHeader
               .append(CommentUtils.getInstance().wrapIntoBold("DEPRECATED:", toHTML)
                     + " ");
         if (elemText != null) {
            sb.append(comment.substring(lastMatchIndex, matcher.start(0)));
            lastMatchIndex = matcher.end(0);
            commentHeader = commentHeader.append(elemText);
         }
      }
      // With no match, sb stays empty and the caller keeps its own comment.
      if (lastMatchIndex > 0) {
         sb.append(comment.substring(lastMatchIndex));
      }
      return sb.toString();
   }

   /**
    * Applies {@link #JAVADOC_AT_LITERAL_PATTERN} to given {@code comment}
    */
   @SuppressWarnings("squid:S3824")
   private static String applyJavadocLiteralPattern(String comment, List<String> ignoreLiteralSyntax) {
      // Each non-empty span is stored raw, leading space included, and replaced by a marker
      // numbered from 0 in match order. The counter equals the list index because parse passes a
      // new, empty list.
      StringBuilder sb = new StringBuilder();
      int lastMatchIndex = 0;
      int counter = 0;

      Matcher matcher = JAVADOC_AT_LITERAL_PATTERN.matcher(comment);
      while (matcher.find()) {
         if (matcher.groupCount() < 2) {
            continue;
         }
         String elemText = matcher.group(2);
         if (elemText == null || elemText.isEmpty()) {
            continue;
         }
         ignoreLiteralSyntax.add(elemText);
         sb.append(comment.substring(lastMatchIndex, matcher.start(1)));
         sb.append(IGNORE_JAVADOC_LITERAL_START).append(counter++).append(IGNORE_JAVADOC_LITERAL_END);
         lastMatchIndex = matcher.end(1);
      }
      // Returns an empty string when nothing was replaced, which parse treats as no change.
      if (lastMatchIndex > 0) {
         sb.append(comment.substring(lastMatchIndex));
      }
      return sb.toString();
   }

   /**
    * Applies {@link #JAVADOC_AT_CODE_PATTERN} to given {@code comment}
    */
   @SuppressWarnings("squid:S3824")
   private static String applyJavadocCodePattern(String comment, List<String> ignoreCodeSyntax, boolean toHTML) {
      // Works like applyJavadocLiteralPattern, but each span is stored already wrapped by
      // wrapIntoCode in the output format, so restoring it later only inserts the stored text.
      StringBuilder sb = new StringBuilder();
      int lastMatchIndex = 0;
      int counter = 0;
      Matcher matcher = JAVADOC_AT_CODE_PATTERN.matcher(comment);
      while (matcher.find()) {
         if (matcher.groupCount() < 2) {
            continue;
         }
         String elemText = matcher.group(2);
         if (elemText == null || elemText.isEmpty()) {
            continue;
         }
         ignoreCodeSyntax.add(CommentUtils.getInstance().wrapIntoCode(elemText, false, toHTML));
         sb.append(comment.substring(lastMatchIndex, matcher.start(1)));
         sb.append(IGNORE_JAVADOC_CODE_START).append(counter++).append(IGNORE_JAVADOC_CODE_END);
         lastMatchIndex = matcher.end(1);
      }
      if (lastMatchIndex > 0) {
         sb.append(comment.substring(lastMatchIndex));
      }
      return sb.toString();
   }

   /**
    *
    * @param params
    * @param sectionName
    * @param toHTML
    * @return javadoc footer ex: {@code <dl><dt>Author</dt><dd>...</dd></dl>}
    */
   private static StringBuilder buildJavadocFooter(List<String> params, String sectionName, boolean toHTML) {
      // Builds one definition list per tag type, with the section name as the term and every entry
      // as a paragraph inside a single description.
      StringBuilder commentFooter = new StringBuilder();
      StringBuilder sections = new StringBuilder();
      commentFooter.append(CommentUtils.getInstance().wrapIntoDefinitionName(sectionName, true, toHTML));
      for (String param : params) {
         sections.append(CommentUtils.getInstance().wrapIntoParagraph(param, toHTML));
      }
      commentFooter = commentFooter
            .append(CommentUtils.getInstance().wrapIntoDefinitionDescription(sections.toString(), toHTML));
      commentFooter = new StringBuilder(CommentUtils.getInstance().wrapIntoDefintionList(commentFooter.toString(), toHTML));
      return commentFooter;
   }
}
