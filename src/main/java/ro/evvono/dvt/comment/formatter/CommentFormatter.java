/*
 * Turns a raw element comment into tooltip HTML or Markdown. The comment is first split into
 * segments at @WAVEDROM_START/@WAVEDROM_END and @DVT_DIAGRAM_START/@DVT_DIAGRAM_END tags. Diagram
 * segments are rendered while splitting. Only TEXT segments are then cleaned, enhanced and
 * converted by DVTComment. The public overloads differ in whether HTML is forced, whether diagrams
 * are embedded, and whether segments are joined into a pair of the trimmed text and the format's
 * preference name. The enum singleton keeps no mutable state, so calls don't depend on one
 * another.
 */
package ro.evvono.dvt.comment.formatter;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import javax.script.ScriptException;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.diagrams.wavedrom.WaveDromManager;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.DVTStringUtil;

public enum CommentFormatter {
	INSTANCE;

	private static final Pattern WAVEDROM_FORMAT_PATTERN = Pattern.compile("(?m)^\\s*([/]{2,}|[-]{2,}|[*]*)");
	private static final String FAILED_IMAGE_HTML = "<img src='file://failed_to_generate_custom_diagram'/>";
	// remove '*' characters from multi line comments that look like:
	// * comment line 1
	// * comment line 2
	// **comment line 3
	private static final Pattern MULTI_LINE_COMMENT_STARS = Pattern.compile("(^([ \\t]*\\*)\\**)( +|$)");

	public DVTPair<String, String> format(String comment, IRfNamedElement element, ITextEditor activeEditor) {
		ICommentLinkResolver linkResolver = CommentLinkResolverContributor.get(element.getLanguageKind());
		// The format is detected on a star-stripped copy of the whole comment, before any
		// truncation, so cutting the comment below cannot change which format is chosen.
		DVTComment.CommentFormat format = CommentUtils.getInstance().getCommentFormat(cleanComment(comment, false));
		int tooltipMaxSizePreference = CommentUtils.getTooltipMaxSizePreference();
		//add footer
		String limitSizeFooter = "";
		// A preference of zero or less turns the size limit off. With a limit of 1000, a
		// 1500-character comment keeps its first 1000 characters and gets the limit footer.
		if (tooltipMaxSizePreference > 0) {
			if (comment.length() > tooltipMaxSizePreference) {
				comment = comment.substring(0, tooltipMaxSizePreference);
				limitSizeFooter = CommentUtils.getLimitSizeFooterText(tooltipMaxSizePreference);
			}
		}
		// Diagrams are not embedded here, and the HTML-or-Markdown choice comes from the global
		// preference.
		List<CommentWrapper> segments = format(comment, element, activeEditor, linkResolver, format, CommentUtils.useHtml(), false, Collections.emptyList(), true);
		StringBuilder result = new StringBuilder();
		for (CommentWrapper segment : segments) {
			result.append(segment.getContent());
		}
		// The footer is appended before trimming, so trimComment sees it as part of the text.
		return DVTPair.of(CommentUtils.getInstance().trimComment(result.append(limitSizeFooter).toString()), format.getPreferenceName());
	}
	
	/**
	 * Unlike the first overload, the caller supplies the format, HTML is always produced, diagrams
	 * are embedded and no size limit or footer applies.
	 */
	public DVTPair<String, String> format(String comment, DVTComment.CommentFormat format, IRfNamedElement element, 
    		ITextEditor activeEditor) {
        ICommentLinkResolver linkResolver = CommentLinkResolverContributor.get(element.getLanguageKind());
        List<CommentWrapper> segments = format(comment, element, activeEditor, linkResolver, format, true, true, Collections.emptyList(), true);
        StringBuilder result = new StringBuilder();
        for(CommentWrapper segment : segments) {
            result.append(segment.getContent());
        }
        return DVTPair.of(CommentUtils.getInstance().trimComment(result.toString()), format.getPreferenceName());
    }

	// clean comment might not be neccesary when using html since 
	// the comment content will be the same nomatter the method
	public List<CommentWrapper> format(String comment, IRfNamedElement element,
			ICommentLinkResolver linkResolver, DVTComment.CommentFormat format, boolean useHTML,
			List<String> functionArguments) {
		boolean cleanComment = true;
		// These two formats skip the star-stripping and special-character cleanup, so their text
		// reaches the converter as given.
		if (DVTComment.CommentFormat.OLD_VERBATIM.equals(format)
				|| DVTComment.CommentFormat.RST.equals(format)) {
			cleanComment = false;
		}
		// No editor is available on this path, so null is passed through to the converters.
		return format(comment, element, null, linkResolver, format, useHTML, true, functionArguments, cleanComment);
	}

	/** 
	 * 
	 * @param comment comment to be formatted
	 * @param element element used to create scope for possible recursive comment formatting (@GENERATE_IMAGE...)
	 * @param cleanComment adds a preprocessing step to the comment to remove comment delimeters or 
	 * other markdown specific text which might interfere with the enhancements(text modifications) 
	 * we're adding after this method.
	 */
	private List<CommentWrapper> format(String comment, IRfNamedElement element, ITextEditor editor, ICommentLinkResolver linkResolver, 
			DVTComment.CommentFormat format, boolean useHTML, boolean embedDiagrams, List<String> functionArguments, boolean cleanComment) {
		// The project is null when the element or its project is null; it is only handed on to the
		// converters.
		IProject project = getProject(element);
		List<CommentWrapper> commentSegments = splitComment(comment, element, embedDiagrams);
		for (CommentWrapper segment : commentSegments) {
			// Diagram segments already hold their final markup from splitComment and are kept
			// unchanged.
			if (!CommentWrapper.CommentElement.TEXT.equals(segment.getType())) {
				continue;
			}
			String content = segment.getContent();
			if (cleanComment) {
				// Backticks are turned into the unicode entity only when producing Markdown for a
				// comment whose format is not MARKDOWN.
				content = cleanComment(content, !useHTML && (format != DVTComment.CommentFormat.MARKDOWN));
			}			
			// The raw content is captured after cleaning but before enhancement and conversion.
			segment.setRawContent(content);
			// enhance comment
			content = CommentUtils.enhanceComment(element, content);

			// comment might be already translated to html
			content = useHTML
					? DVTComment.toHTML(content, format, project, linkResolver, element, editor, embedDiagrams, functionArguments)
					: DVTComment.toMarkdown(content, format, project, linkResolver, element, editor, embedDiagrams, functionArguments);
			
			// The converted text replaces the segment content in place, so the returned list is
			// the same one built by splitComment.
			segment.setContent(content);
		}
		return commentSegments;
	}

	/**
	 * Divide comment in parts by wavedrom and custom diagram, so that the text
	 * parts can be transformed separately from the diagrams.
	 * 
	 * @param element     element used to create scope for possible recursive
	 *                    comment formatting (@GENERATE_IMAGE...)
	 */
	private List<CommentWrapper> splitComment(String comment, IRfNamedElement element, boolean specialDiagram) {
		List<CommentWrapper> result = new LinkedList<>();
		int start = 0;
		// Waveform-file references are expanded first, so tags they bring in are found by the scan
		// below.
		comment = WaveDromManager.getInstance().getCommentWithExtractedWaveformFile(comment);
		try {
			int index;
			// The next tag is the earlier of the two start tags, or -1 when neither occurs.
			int wIdx = comment.indexOf("@WAVEDROM_START", start);
			int dIdx = comment.indexOf("@DVT_DIAGRAM_START", start);
			if (wIdx != -1 && dIdx != -1) {
				index = Math.min(wIdx, dIdx);
			} else {
				index = wIdx != -1 ? wIdx : dIdx;
			}
			while (index != -1) {
				// Text before the tag becomes its own segment, possibly an empty one. For example,
				// "a @WAVEDROM_START x @WAVEDROM_END b" yields TEXT "a ", a WAVEDROM segment built
				// from " x ", and TEXT " b".
				result.add(computeTextComment(comment.substring(start, index)));
				boolean isWave = comment.startsWith("@WAVEDROM_START", index) ? true : false;
				String startTag = isWave ? "@WAVEDROM_START" : "@DVT_DIAGRAM_START";
				String endTag = isWave ? "@WAVEDROM_END" : "@DVT_DIAGRAM_END";
				int endTagIndex = comment.indexOf(endTag, index + startTag.length());
				// Without a matching end tag, everything from the start tag onward, tag included,
				// is kept as plain text and the scan ends.
				if (endTagIndex != -1) {
					if (isWave) {
						result.add(computeWavedromComment(comment, specialDiagram, endTagIndex, index));
					} else {
						// custom diagram
						result.add(computeCustomDiagramComment(comment, element, !specialDiagram, endTagIndex, index));
					}
					start = endTagIndex + endTag.length();
				} else {
					result.add(computeTextComment(comment.substring(index)));
					start = comment.length();
				}
				wIdx = comment.indexOf("@WAVEDROM_START", start);
				dIdx = comment.indexOf("@DVT_DIAGRAM_START", start);

				if (wIdx != -1 && dIdx != -1) {
					index = Math.min(wIdx, dIdx);
				} else {
					index = wIdx != -1 ? wIdx : dIdx;
				}
			}
			// The trailing text is always added, even when empty, so the list ends with a TEXT
			// segment.
			result.add(computeTextComment(comment.substring(start)));
			return result;
		} catch (NoSuchMethodException | ScriptException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return result;
	}

	private CommentWrapper computeTextComment(String comment) {
		return new CommentWrapper(CommentWrapper.CommentElement.TEXT, comment);
	}

	/**
	 * Here index is the end-tag position and start the start-tag position; the body lies between
	 * the end of the start tag and the end tag.
	 */
	private CommentWrapper computeWavedromComment(String comment, boolean specialDiagram, int index, int start)
			throws NoSuchMethodException, ScriptException {
		String wavedromRaw = comment.substring(start + "@WAVEDROM_START".length(), index);
		// remove leading '//', '--' and '*' comment characters
		String wavedrom = DVTStringUtil.replaceAll(WAVEDROM_FORMAT_PATTERN, wavedromRaw, "");
		String svg = CommentUtils.getInstance().getWavedromDiv(wavedrom, specialDiagram);
		return new CommentWrapper(CommentWrapper.CommentElement.WAVEDROM, svg);
	}

	private CommentWrapper computeCustomDiagramComment(String comment, IRfNamedElement element, boolean wrapIntoImg,
			int index, int start) {
		String customDiagramDesription = comment.substring(start + "@DVT_DIAGRAM_START".length(), index);
		String diagramPath = CommentUtils.getCustomDiagramOutputPath(element, customDiagramDesription, wrapIntoImg);
		StringBuilder result = new StringBuilder();
		// On failure, the returned text carries the extra information and is shown after a
		// placeholder image.
		if (diagramPath.startsWith(CommentConstants.FAILURE_TAG)) {
		    // failed, has extra info
			result.append(FAILED_IMAGE_HTML).append(" ");
		}
		result.append(diagramPath);
		return new CommentWrapper(CommentWrapper.CommentElement.CUSTOM_DIAGRAM, result.toString());
	}

	private String cleanComment(String comment, boolean convertBackticksToUnicode) {
	    // case: a codefence markdown comment may have '*' before each line of the comment, except the line with ```
	    // it breaks the markdown
	    final String[] commentParts;
        // Single-line comments skip star stripping and only get the special-character cleanup.
        if(comment.contains("\n") || comment.contains("\r")) {
            commentParts = DVTStringUtil.split(DVTStringUtil.NEW_LINE, comment);
            StringBuilder newComment = new StringBuilder();
            for(int i = 0; i < commentParts.length; i++) {
                // Leading whitespace and stars are replaced by the spaces that follow them, so " *
                // text" becomes " text". A line such as "*x", with no space after the star, is
                // left as is.
                commentParts[i] = DVTStringUtil.replaceAll(MULTI_LINE_COMMENT_STARS, commentParts[i], "$3");
                // Lines holding only whitespace become empty, and lines are rejoined with "\n" and
                // no trailing newline.
                newComment.append(commentParts[i].trim().isEmpty() ? "" : commentParts[i]);
                newComment.append(i < (commentParts.length - 1) ? "\n" : "");
            }
            comment = newComment.toString();
        }
		comment = CommentUtils.getInstance().cleanUpSpecialCharacters(comment, convertBackticksToUnicode);
		return comment;
	}

	private IProject getProject(IRfNamedElement element) {
		if (element == null) {
			return null;
		}
		IRfSingleLangProject rfProject = element.getRfProject();
		if (rfProject == null) {
			return null;
		}
		return rfProject.getProject();
	}
}
