package ro.evvono.dvt.specador.templates;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

import ro.evvono.dvt.comment.formatter.CommentFormatter;
import ro.evvono.dvt.comment.formatter.CommentWrapper;
import ro.evvono.dvt.comment.formatter.DVTComment.CommentFormat;
import ro.evvono.dvt.comment.formatter.ICommentLinkResolver;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.templates.SpecadorCommentWrapper.CommentOutputType;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.parser.Comment;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.wizards.specador.SpecadorManager;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

public interface IFreeMarkerWrapper {

	/**
	 * Captures a run of leading line-comment or star prefixes at the start of each line, since
	 * (?m) makes ^ match after every newline.
	 */
	Pattern				WAVEDROM_FORMAT_PATTERN			= Pattern.compile("(?m)^\\s*([/]{2,}|[-]{2,}|[*]*)");

	Pattern				MULTI_LINE_COMMENT_STAR			= Pattern.compile("(?m)^\\s*\\*");

	// It must appear bounded by no other _
	Pattern				UNDERSCORE_PATTERN				= Pattern.compile("(?<!\\W|_|^)_(?!\\W|_|$)");

	// It can only appear inside words
	Pattern				COMA_PATTERN					= Pattern.compile("(?<!\\W),(?!\\W)");

	// It can only appear inside words
	Pattern				ASIGN_PATTERN					= Pattern.compile("(?<!\\W)=(?!\\W)");

	// Removes all unprintable UTF characters (bit assignments, etc)
	Pattern				REMOVE_UNPRINTABLE_CHARACTERS	= Pattern.compile("[\\uFFF0-\\uFFFF]");

	// Pattern to find block of codes between <pre><code> and </code></pre> in html docs
	Pattern				CODE_BLOCK_FOR_HTML				= Pattern
			.compile("(?s)(<pre><code>)((?:(?!<\\/code><\\/pre>).)*)(<\\/code><\\/pre>)((?:(?!<pre><code>).)*)");

	// Pattern to find block of codes between ``` and ``` in pdf docs
	Pattern				CODE_BLOCK_FOR_PDF				= Pattern
			.compile("(?s)(```)((?:(?!```).)*)(```)((?:(?!```).)*)");

	/**
	 * Group 2 holds the text of an HTML h1 and group 3 the text of a markdown "# " heading. The ^
	 * has no (?m), so "# " counts only at the very start of the input, and .* stops at the first
	 * newline.
	 */
	Pattern				TITLE_PATTERN					= Pattern.compile("(<h1>(.*)</h1>|^# (.*))");

	/**
	 * @return the model of the project containing the wrapped element
	 */
	SpecadorModel getModel();

	/**
	 * @return the element that is wrapped in a free marker interface
	 */
	IRfNamedElement getNamedElement();

	/**
	 * @return the name of this wrapper
	 */
	default String getName() {
		return getNamedElement().getName();
	}

	/**
	 * 
	 * @return the name that is used in the markdown header of this element
	 */
	default String getMarkdownHeaderName() {
		// This name is also the key that getComment uses to look up external markdown, so adding
		// or removing the kind prefix changes which section gets picked up.
		if (LanguageContributor.get(getNamedElement().getLanguageKind()).isValidForTemplate(getNamedElement())) {
			return getKind() + " " + getName();
		}
		return getName();
	}

	/**
	 * 
	 * @return the name that is formated for generating the text.
	 */
	default String getFormatedName() {
		return formatSpecialCharacters(getName());
	}

	/**
	 * The offset on the current line
	 * 
	 * @return the offset of the declaration of the element. This is an approximation, not always the exact offset
	 */
	default int getOffset() {
		return getNamedElement().getOffset();
	}

	/**
	 * 
	 * @return the declaration line on which the element was declared
	 */
	default String getDeclarationLine() {
		if (getNamedElement() != null && getNamedElement().getDeclaration() != null) {
			return String.valueOf(getNamedElement().getDeclaration().getStartLine()).replace(",", "");
		}

		return "-1";
	}

	/**
	 * 
	 * @return the line where the comment is located. This is computed since we need to have some specific comment for
	 *         each element
	 */
	default String getCommentLine() {
		// This relies on getDeclarationLine always giving a parseable integer. With no
		// declaration, "-1" becomes "-2".
		return String.valueOf(Integer.parseInt(getDeclarationLine()) - 1);
	}

	/**
	 * 
	 * @return the name of the file where this element was declared
	 */
	default String getDeclarationLocation() {
		if (getNamedElement().getDeclaration() != null && getNamedElement().getDeclaration().getDefFile() != null) {
			// This assumes the def file is always an IRfScopeElement; any other type fails the
			// cast.
			return ((IRfScopeElement) getNamedElement().getDeclaration().getDefFile()).getName();
		}

		return "";
	}

	/**
	 * @return the name of the library containing this wrapper
	 */
	default String getLibraryName() {
		return "";
	}

	/**
	 * @return the kind for this wrapper (e.g. module, interface, register class...)
	 */
	String getKind();

	/**
	 * 
	 * @return the full name that is used for providing the user with useful information. This will be different for
	 *         nested classes and methods from classes
	 */
	default String getFullName() {
		return LanguageContributor.get(getNamedElement().getLanguageKind()).getFullNameLabel(getNamedElement());
	}

	/**
	 * @return the ID used for this element
	 */
	default String getID() {
		return SpecadorConstants.getMessage(SpecadorConstants.elementID, getKind(), getFullName());
	}

	/**
	 * 
	 * @return the initial value of this wrapper. By default this returns an empty string.
	 */
	default String getInitialValue() {
		return "";
	}

	/**
	 * @return the comment block associated to this element
	 */
	CommentBlock getCommentBlock();

	/**
	 * @return the class used for resolving links inside comments
	 */
	ICommentLinkResolver getLinker();


	/**
	 * Method to be implemented by all Model elements. It should return the processed comment to be exported into the
	 * Documentation.
	 * 
	 * @return the comment extracted for this element
	 */
	default List<SpecadorCommentWrapper> getComment() {
		// Non-blank external markdown replaces the source comment completely, and it is treated as
		// an above comment with no start line.
		String extractedComment = SpecadorExternalMarkdownHandler.INSTANCE.getComment(getMarkdownHeaderName());

		if (!extractedComment.isBlank()) {
			return getComment(new CommentBlock(null, extractedComment, false));
		}

		return getComment(getCommentBlock());
	}

	/**
	 * @return the cleared above comment, without the newlines, starting and ending characters
	 */
	default String getClearedAboveComment() {
		CommentBlock commentBlock = getCommentBlock();

		if (commentBlock == null) {
			return null;
		}

		if (commentBlock.getRawUntrimmedAboveComment() == null) {
			return null;
		}

		return clearComment(commentBlock.getRawUntrimmedAboveComment(), commentBlock.getAboveCommentStyle());
	}

	/**
	 * @return the cleared inline comment, without the newlines, starting and ending characters
	 */
	default String getClearedInlineComment() {
		CommentBlock commentBlock = getCommentBlock();

		if (commentBlock == null) {
			return null;
		}

		if (commentBlock.getRawUntrimmedInlineComment() == null) {
			return null;
		}

		return clearComment(commentBlock.getRawUntrimmedInlineComment(), commentBlock.getInlineCommentStyle());
	}

	/**
	 * 
	 * This is used to generate the actual comment for a specific element.
	 * 
	 * @return the comment for a specific comment block
	 * */
	default List<SpecadorCommentWrapper> getComment(CommentBlock commentBlock) {
		if (commentBlock == null) {
			return Collections.emptyList();
		}

		StringBuilder comment = new StringBuilder();
		// Consider only inline comment or above comment. Only one
		// will take place!
		String inlineComment = commentBlock.getRawUntrimmedInlineComment();
		// When a non-blank inline comment exists, the above comment is ignored. Its lines are then
		// taken from the declaration line, not from the comment.
		if (inlineComment != null && !inlineComment.isBlank()) {
			comment.append(clearComment(inlineComment, commentBlock.getInlineCommentStyle()));
			return splitComment(comment).stream().filter(cw -> !cw.getContent().trim().isEmpty())
					.collect(Collectors.toList());
		}
		String aboveComment = commentBlock.getRawUntrimmedAboveComment();
		if (aboveComment != null && !aboveComment.isBlank()) {
			comment.append(clearComment(aboveComment, commentBlock.getAboveCommentStyle()));

			// Also send the line of the above comment
			return splitComment(comment, String.valueOf(commentBlock.getAboveCommentStartLine())).stream()
					.filter(cw -> !cw.getContent().trim().isEmpty()).collect(Collectors.toList());
		}

		return Collections.emptyList();
	}


	/**
	 * Returns the comment without the starting and ending tag
	 * 
	 * @param comment the comment string
	 * @param commentStyle the style of the comment
	 * @return the comment from the model hasComment string without comment characters
	 */
	default String clearComment(String comment, Comment.CommentStyle commentStyle) {
		if (commentStyle == Comment.CommentStyle.ML_KIND || commentStyle == Comment.CommentStyle.ML2_KIND) {
			// Block comments lose one leading "*" (and its indentation) per line before any tag or
			// filter is applied.
			comment = DVTStringUtil.replaceAll(MULTI_LINE_COMMENT_STAR, comment, "");
		}

		// Replace everything before the start of the the comment filters
		String commentFiltersStartTag = getModel().getCommentFiltersStartTag();
		// The start tag is cut first, so the end tag is searched only after it. For "x START a END
		// y" the result is " a ". If only the end tag is present, the text before it is kept.
		if (!commentFiltersStartTag.isEmpty() && comment.contains(commentFiltersStartTag)) {
			comment = comment.substring(comment.indexOf(commentFiltersStartTag) + commentFiltersStartTag.length());
		}

		// Replace everything after the end of the the comment filters
		String commentFiltersEndTag = getModel().getCommentFiltersEndTag();
		if (!commentFiltersEndTag.isEmpty() && comment.contains(commentFiltersEndTag)) {
			comment = comment.substring(0, comment.indexOf(commentFiltersEndTag));
		}

		return filterComment(comment);
	}

	/**
	 * Filters a comment depending on the filtering strategies specified in the model
	 * 
	 * @param comment the comment to filter
	 * @return the filtered comment
	 */
	default String filterComment(String comment) {
		if (comment.isEmpty()) {
			return comment;
		}

		SpecadorModel model = getModel();

		// With no filters configured, the comment passes through unchanged under either strategy.
		if (model.getCommentFilters().isEmpty()) {
			return comment;
		}

		if (SpecadorModel.CommentFilterStrategy.LINE.equals(model.getFilterStrategy())) {
			ArrayList<String> splitComment = new ArrayList<>(Arrays.asList(DVTStringUtil.NEW_LINE.split(comment)));

			SPLIT_COMMENT: for (Iterator<String> iterator = splitComment.iterator(); iterator.hasNext();) {
				// Only the comment line is lowercased, never the filter, so a filter containing
				// uppercase letters can never match.
				String commentLine = iterator.next().toLowerCase();

				// Empty lines are always kept, to preserve paragraph breaks.
				if (commentLine.isEmpty()) {
					continue;
				}

				for (String filter : model.getCommentFilters()) {
					if (commentLine.contains(filter)) {
						iterator.remove();
						continue SPLIT_COMMENT;
					}
				}
			}

			// Lines are rejoined with "\n" whatever separator the input used.
			return String.join("\n", splitComment);
		}

		// Under any strategy other than LINE, a single filter hit drops the whole comment, giving
		// "".
		String commentLowerCase = comment.toLowerCase();

		for (String filter : model.getCommentFilters()) {
			if (commentLowerCase.contains(filter)) {
				return "";
			}
		}

		return comment;
	}

	/**
	 * @param comment the comment to be split
	 * @return a list of comment wrappers generated from a string builder
	 */
	default List<SpecadorCommentWrapper> splitComment(StringBuilder comment) {
		return splitComment(comment, getDeclarationLine());
	}

	/**
	 * @param comment the comment to be split
	 * @param startLine the line from which this comment starts
	 * @return a list of comment wrappers generated from a string builder
	 */
	default List<SpecadorCommentWrapper> splitComment(StringBuilder comment, String startLine) {
		SpecadorModel model = getModel();
		// Determine the appropriate content formatter only once for an element and if the instruction is then to
		// autodetect any format
		CommentFormat format = contentFormatter(comment.toString(), model);

		List<CommentWrapper> segments = CommentFormatter.INSTANCE.format(comment.toString(), getNamedElement(),
				getLinker(),
				format != null && !CommentFormat.RST.equals(format) ? format : CommentFormat.OLD_VERBATIM,
				!model.isForPDF(), getFunctionArguments());

		// The counter advances only on WAVEDROM segments, so one element's diagrams get distinct
		// files: wavedrom1, wavedrom2 and so on.
		int counter = 1;
		List<SpecadorCommentWrapper> result = new LinkedList<>();
		for (CommentWrapper segment : segments) {
			switch (segment.getType()) {
			case TEXT:
				if (format == null || format.equals(CommentFormat.OLD_VERBATIM)) {
					// Just output the comment without any formatting
					result.add(new SpecadorCommentWrapper(CommentOutputType.NONE,
							removeInvalidCharacters(segment.getContent()), CommentFormat.OLD_VERBATIM,
							segment.getRawContent(), startLine));
					break;
				}

				// Do formatting depending on the comment type and target
				if (segments.indexOf(segment) == 0 && format.equals(CommentFormat.MARKDOWN) && model.isForPDF()) {
					result.addAll(getCommentTitle(segment.getContent()));
				} else if (format.equals(CommentFormat.RST)) {
					String content = DVTStringUtil.unindentLinesToLevel(segment.getContent(),
							System.lineSeparator());
					result.add(new SpecadorCommentWrapper(CommentOutputType.RST, content,
							CommentFormat.RST, segment.getRawContent(), startLine));
				} else if (format.equals(CommentFormat.NATURAL_DOCS)) {
					result.addAll(codeBlocksComment(segment.getContent(), model.isForPDF()));
				} else {
					// The text is beautified when exporting to PDF
					result.add(new SpecadorCommentWrapper(CommentOutputType.TEXT,
							model.isForPDF() ? beautifyPdfComment(segment.getContent()) : segment.getContent(),
							format, segment.getRawContent(), startLine));
				}
				break;

			case WAVEDROM:
				File wavedromFile = generateWavedrom(segment.getContent(), counter);
				// Diagrams live under getFullPath(), so the relative path starts with "diagrams".
				// Each backslash is doubled, so "diagrams\w1.svg" becomes "diagrams\\w1.svg".
				Path relativePath = Paths.get(getFullPath()).relativize(Paths.get(wavedromFile.getAbsolutePath()));
				result.add(new SpecadorCommentWrapper(CommentOutputType.WAVEDROM,
						relativePath.toString().replace("\\", "\\\\"), startLine));
				counter++;
				break;

			case CUSTOM_DIAGRAM:
				result.add(generateCustomDiagram(segment.getContent()));
				break;
			}
		}

		return result;
	}

	/**
	 * Generates the wavedrom svg image from the content
	 * 
	 * @param svg the content for the svg generation using the wavedrom javascript
	 * @param counter the counter used to generate the file, start from 1
	 * 
	 * @return the file of the wavedrom
	 */
	default File generateWavedrom(String svg, int counter) {
		// The diagrams folder is created on demand. An existing folder is reused and its files are
		// overwritten by name.
		File location = new File(getModel().getLocation(), "source/diagrams");
		location.mkdirs();

		File wavedromFile = new File(location, SpecadorConstants.getMessage(
				SpecadorConstants.diagramFileName, "wavedrom" + counter, getName()));
		try {
			// If the write fails, the error is logged and the file is still returned, so the
			// output can refer to a missing or stale file.
			FileUtils.write(wavedromFile, svg);
		} catch (IOException e) {
			SpecadorManager.INSTANCE.logError(getModel().getProject(), e);
		}

		return wavedromFile;
	}

	/**
	 * Generates the path for a custom diagram
	 * 
	 * @param diagramPath the comment for the custom diagram segment
	 * 
	 * @return the comment wrapper referring to the custom diagram, or a text wrapper if the diagram does not exist
	 */
	default SpecadorCommentWrapper generateCustomDiagram(String diagramPath) {
		File diagramLocation = new File(diagramPath);
		// A path that does not exist is output as plain text of the path itself, not as a diagram.
		if (!diagramLocation.exists()) {
			return new SpecadorCommentWrapper(CommentOutputType.TEXT, diagramPath, CommentFormat.OLD_VERBATIM,
					getDeclarationLine());
		}

		Path relativePath = Paths.get(getFullPath()).relativize(Paths.get(diagramLocation.getAbsolutePath()));
		// Unlike the other wrappers, which use the caller's start line, this one is tagged with
		// the comment line, that is the declaration line minus one.
		return new SpecadorCommentWrapper(CommentOutputType.CUSTOM_DIAGRAM,
				relativePath.toString().replace("\\", "\\\\"), getCommentLine());
	}

	/**
	 * If this is a function, it should return the list of arguments of that function
	 * 
	 * @return the list of arguments if this is a function
	 */
	default List<String> getFunctionArguments() {
		return Collections.emptyList();
	}

	/**
	 * @param comment the comment to be split
	 * @param model the model of the specador
	 * @return the content formatter to be used
	 */
	default CommentFormat contentFormatter(String comment, SpecadorModel model) {
		CommentFormat format = model.getDocFormattingType();
		// Returning null here is how splitComment tells "verbatim configured" apart from a real
		// format. AUTO is resolved from the comment text.
		if (format.equals(CommentFormat.OLD_VERBATIM)) {
			return null;
		}

		if (!format.equals(CommentFormat.AUTO)) {
			return format;
		}

		return CommentUtils.getInstance().autodetectContentFormatter(comment);
	}

	/**
	 * @param comment the comment that will be exported to pdf from which we need the title
	 * @return a list of @see {@link SpecadorCommentWrapper} containing the title comment wrapper with markdown title
	 *         and the rest of the comment
	 */
	default List<SpecadorCommentWrapper> getCommentTitle(String comment) {
		List<SpecadorCommentWrapper> result = new LinkedList<>();

		// The match runs on the trimmed text, and replaceFirst also returns trimmed text. The
		// heading is removed and the rest is beautified as normal text.
		Matcher match = TITLE_PATTERN.matcher(comment.trim());
		if (match.find()) {
			result.add(new SpecadorCommentWrapper(CommentOutputType.TITLE,
					match.group(2) == null ? match.group(3) : match.group(2), CommentFormat.MARKDOWN,
					getDeclarationLine()));
			comment = match.replaceFirst("");
		}
		result.add(new SpecadorCommentWrapper(CommentOutputType.TEXT, beautifyPdfComment(comment),
				CommentFormat.MARKDOWN, getDeclarationLine()));

		return result;
	}

	/**
	 * @param comment the comment that will be exported for pegdown (used for Natural Docs) to pdf or html
	 * @param isForPDF true if the comment needs to be exported for PDF, otherwise it needs to be exported for HTML
	 * @return a list of @see {@link SpecadorCommentWrapper} containing the code block and the rest of the comment
	 */
	default List<SpecadorCommentWrapper> codeBlocksComment(String comment, boolean isForPDF) {
		Pattern codeBlockPattern = isForPDF ? CODE_BLOCK_FOR_PDF : CODE_BLOCK_FOR_HTML;
		Matcher matcher = codeBlockPattern.matcher(comment);

		List<SpecadorCommentWrapper> result = new LinkedList<>();
		int lastMatchIndex = 0;

		while (matcher.find()) {
			// Group 2 is the code and group 4 is the text up to the next opening marker or the
			// end. Because matcher.end() includes group 4, the next find starts at the next code
			// block.
			String code = matcher.group(2);
			String next = matcher.group(4);

			// A block with empty code is skipped without moving lastMatchIndex, so its markers and
			// trailing text end up in the next prefix or the final remainder.
			if (code != null && !code.isEmpty()) {
				String prefix = comment.substring(lastMatchIndex, matcher.start(1));
				result.add(new SpecadorCommentWrapper(CommentOutputType.TEXT,
						isForPDF ? beautifyPdfComment(prefix) : prefix, CommentFormat.NATURAL_DOCS,
						getDeclarationLine()));
				result.add(new SpecadorCommentWrapper(CommentOutputType.CODE_BLOCK, code, getDeclarationLine()));

				lastMatchIndex = matcher.end();

				// Trailing text is emitted here because lastMatchIndex has already moved past it.
				// Blank wrappers produced at the end are later dropped by getComment's blank
				// filter.
				if ((next != null && !next.trim().isEmpty()) || lastMatchIndex == comment.length()) {
					result.add(new SpecadorCommentWrapper(CommentOutputType.TEXT,
							isForPDF ? beautifyPdfComment(next) : next, CommentFormat.NATURAL_DOCS,
							getDeclarationLine()));
				}
			}
		}

		// After the last block this remainder is usually empty, since group 4 runs to the end.
		// With no blocks at all, it is the whole comment.
		result.add(new SpecadorCommentWrapper(CommentOutputType.TEXT,
				isForPDF ? beautifyPdfComment(comment.substring(lastMatchIndex)) : comment.substring(lastMatchIndex),
				CommentFormat.NATURAL_DOCS, getDeclarationLine()));

		return result;
	}

	/**
	 * Removes an invalid character from a string. Invalid characters are characters that cannot be represented by the
	 * default font used by LaTeX.
	 * 
	 * @param comment the comment string from where we remove the invalid characters
	 * @return a string with the invalid characters removed
	 */
	default String removeInvalidCharacters(String comment) {
		return DVTStringUtil.replaceAll(REMOVE_UNPRINTABLE_CHARACTERS, comment, "");
	}

	/**
	 * Formats a comment for export into PDF
	 * 
	 * @param comment the comment that needs to be exported to pdf
	 * @return the comment formated for pdf
	 */
	default String beautifyPdfComment(String comment) {
		// Only underscores between two non-underscore word characters are touched: "a_b" changes,
		// while "_a", "a_" and "a__b" do not.
		comment = DVTStringUtil.replaceAll(UNDERSCORE_PATTERN, comment, "\\\\_");
		// Spaces are added only where nothing but word characters surround the sign: "a,b" becomes
		// "a, b" and "x=1" becomes "x = 1". Text that is already spaced is left alone.
		comment = DVTStringUtil.replaceAll(COMA_PATTERN, comment, ", ");
		comment = DVTStringUtil.replaceAll(ASIGN_PATTERN, comment, " = ");
		// Every "#" is removed, including markdown heading markers, which is why getCommentTitle
		// takes the title out first.
		comment = comment.replace("&lt;", "<").replace("&gt;", ">").replace("#", "");

		comment = removeInvalidCharacters(comment);

		return comment;
	}

	/**
	 * @param file used to read the code
	 * @return the associated content for an xml-style file reference for the markdown documentation
	 */
	String createFileReferenceContent(File file);

	/**
	 * @param file the file that is being read for export
	 * @return the content of the file, or an empty string if the file does not exist or cannot be read
	 */
	default String readSourceCodeFileForExporting(File file) {
		StringBuilder result = new StringBuilder();

		if (!file.exists()) {
			return result.toString();
		}

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			int c;
			// The file is read with FileReader's default charset. A read error returns "",
			// discarding anything read so far.
			while ((c = reader.read()) != -1) {
				result.append((char) c);
			}
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
			return "";
		} finally {
			DVTUtilsCommon.INSTANCE.closeClosable(reader);
		}

		return result.toString();
	}

	/**
	 * Method used to get the name to where this is saved for the documentation
	 * 
	 * @return the name under which we save this element in the documentation
	 */
	default String getDocumentationName() {
		return getName();
	}

	/**
	 * This method returns the path where for a specific file to where we have to refer to in case we have a link to a
	 * different file.
	 * 
	 * @param codeLocation the location of the model this is contained in
	 * 
	 * @return the path to the file where this current declaration was saved
	 */
	default String getDocumentationLocation(File codeLocation) {
		String documentationPath = SpecadorConstants.getMessage(SpecadorConstants.documentationLocation,
				getFullPath(), getDocumentationName());
		return codeLocation.toPath().relativize(Paths.get(documentationPath)).toString();
	}

	/**
	 * Method used to add the links in the comments.
	 * 
	 * @param segments the list of arguments that combined represent a string
	 * @param insertions the place where we must insert the links
	 * @param codeLocation the location from where we make a link
	 */
	default void addLinks(List<String> segments, List<String> insertions, File codeLocation) {
		addLinks(segments, insertions, codeLocation, null);
	}

	/**
	 * Method used to add the links in the comments.
	 * 
	 * @param segments the list of arguments that combined represent a string
	 * @param insertions the place where we must insert the links
	 * @param codeLocation the location from where we make a link
	 * @param file the file where this current element is defined
	 */
	default void addLinks(List<String> segments, List<String> insertions, File codeLocation, IRfFileDef file) {
		// No inner elements to link by default
	}

	/**
	 * Method used to add the links to code in the comments for every element in a specified list.
	 * 
	 * @param segments the list of arguments that combined represent a string
	 * @param insertions the place where we must insert the links
	 * @param elements the list where to search for the items found in the comment
	 * @param codeLocation the location from where we make a link
	 */
	default void addLinksToPage(List<String> segments, List<String> insertions,
			List<? extends IFreeMarkerWrapper> elements, File codeLocation) {
		addLinksToPage(segments, insertions, elements, codeLocation, null);
	}

	/**
	 * Method used to add the links to code in the comments for every element in a specified list.
	 * 
	 * @param segments the list of arguments that combined represent a string
	 * @param insertions the place where we must insert the links
	 * @param elements The list of elements where to search
	 * @param codeLocation the location from where we make a link
	 * @param file the file where this current element is defined
	 */
	default void addLinksToPage(List<String> segments, List<String> insertions,
			List<? extends IFreeMarkerWrapper> elements, File codeLocation, IRfFileDef file) {
		for (IFreeMarkerWrapper element : elements) {

			// If the element should be filtered skip it
			if (LanguageContributor.get(element.getNamedElement().getLanguageKind())
					.shouldFilter(element.getNamedElement())) {
				continue;
			}

			int currentLength = 0;
			int startOffset = element.getOffset();

			// A negative offset inserts no link, but the nested addLinks below still runs.
			for (String segment : startOffset < 0 ? Collections.<String> emptyList() : segments) {
				// The strict ">" splits at a segment boundary inside the earlier segment. For
				// ["abc","def"], offset 3 gives "abc" and "", while offset 4 gives "abc", "d",
				// "ef" with the link at index 1. An offset past the end inserts nothing.
				if ((startOffset - currentLength) > segment.length()) {
					currentLength += segment.length();
				} else {
					int index = segments.indexOf(segment);
					// The list is changed while the for-each is running, so the break right after
					// must stay or the iterator throws.
					segments.remove(index);
					segments.add(index, segment.substring(0, startOffset - currentLength));
					segments.add(index + 1, segment.substring(startOffset - currentLength));
					// Adding one insertion at the split index keeps insertions in step with the
					// one new segment boundary.
					insertions.add(index,
							SpecadorConstants.getMessage(SpecadorConstants.linkToCode,
									element.getDocumentationLocation(codeLocation)));
					break;
				}
			}

			if (file == null) {
				element.addLinks(segments, insertions, codeLocation);
			} else {
				element.addLinks(segments, insertions, codeLocation, file);
			}
		}
	}

	/**
	 * @return the file where the current element is declared
	 */
	default IRfFileDef getFileDef() {
		if (getNamedElement() == null) {
			return null;
		}

		if (getNamedElement().getDeclaration() == null) {
			return null;
		}

		return getNamedElement().getDeclaration().getDefFile();
	}

	/**
	 * Method used to add the links to API in the comments for every element in a specified list.
	 * 
	 * @param segments the list of arguments that combined represent a string
	 * @param insertions the place where we must insert the links
	 * @param elements the list where to search for the items found in the comment
	 * @param codeLocation the location from where we make a link
	 */
	default void addLinksToAPI(List<String> segments, List<String> insertions,
			List<? extends IFreeMarkerWrapper> elements, File codeLocation) {
		addLinksToAPI(segments, insertions, elements, codeLocation, null);
	}

	/**
	 * Method used to add the links to API in the comments for every element in a specified list.
	 * 
	 * @param segments the list of arguments that combined represent a string
	 * @param insertions the place where we must insert the links
	 * @param elements the list where to search for the items found in the comment
	 * @param codeLocation the location from where we make a link
	 * @param file the file where this current element is defined
	 */
	default void addLinksToAPI(List<String> segments, List<String> insertions,
			List<? extends IFreeMarkerWrapper> elements, File codeLocation, IRfFileDef file) {
		for (IFreeMarkerWrapper element : elements) {

			// Only the API variant restricts elements to the given file. A null file keeps them
			// all.
			if (file != null && !file.equals(element.getFileDef())) {
				continue;
			}
			// If the element should be filtered skip it
			if (LanguageContributor.get(element.getNamedElement().getLanguageKind())
					.shouldFilter(element.getNamedElement())) {
				continue;
			}

			int currentLength = 0;
			int startOffset = element.getOffset();
			if (startOffset < 0) {
				continue;
			}

			for (String segment : segments) {
				if ((startOffset - currentLength) > segment.length()) {
					currentLength += segment.length();
				} else {
					int index = segments.indexOf(segment);
					segments.remove(index);
					segments.add(index, segment.substring(0, startOffset - currentLength));
					segments.add(index + 1, segment.substring(startOffset - currentLength));
					insertions.add(index,
							SpecadorConstants.getMessage(SpecadorConstants.linkToCodeWithAnchor,
									getDocumentationLocation(codeLocation), element.getID()));
					break;
				}
			}
		}
	}

	/**
	 * @param str the string to be formated
	 * @return the string with the formated characters so that we can easily convert to latex. For example, <code>$</code>
	 *         characters must be replaced with <code>\$</code>
	 */
	default String formatSpecialCharacters(String str) {
		if (!getModel().isForPDF()) {
			// For HTML only "_" and "*" are escaped.
			return str.replace("_", "\\_").replace("*", "\\*");
		}

		// The backslash is escaped first so the backslashes added by later replaces are not
		// doubled again: "a_b" becomes "a\_b", not "a\\_b".
		return str.replace("\\", "\\\\").replace("_", "\\_").replace("*", "\\*").replace("`", "\\`")
				.replace("^", "\\^")
				.replace("$", "\\$").replace("&", "\\&").replace("%", "\\%").replace("#", "\\#").replace("{", "\\{")
				.replace("}", "\\}").replace("~", "\\~");
	}

	/**
	 * @return <code>true</code> if this element has associated code and the model is also exporting it.
	 */
	default boolean hasCode() {
		if (getModel().getExportSourceCode() && !getNamedElement().hasNoDefs(false)) {
			return true;
		}

		return false;
	}

	/**
	 * @return the language kind for this element. This is to be used when we need to attach prefix to the element
	 */
	String getLanguageKind();

	/**
	 * @return the path where the source of this current model resides
	 */
	default String getFullPath() {
		// The path always ends with a separator, and the diagram paths above are relativized
		// against it.
		return getModel().getLocation() + File.separator + "source"
				+ File.separator;
	}

}
