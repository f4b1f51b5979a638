/*
 * Turns raw comment text into HTML or Markdown by sending it to the Markdown, Javadoc or Natural
 * Docs formatter that matches the chosen format. Each public entry point funnels into one private
 * dispatcher, fixing only the HTML-or-Markdown flag and filling in defaults. The nested enum maps
 * stored preference strings to formats and back, and falls back to verbatim for unknown text.
 */
package ro.evvono.dvt.comment.formatter;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;

public enum DVTComment {

	INSTANCE;

	/**
	 * Short form: there is no project, linker, element or editor, so all are null, and special
	 * images are off.
	 */
	public static String toHTML(
			String comment,
			CommentFormat format) {
		return format(comment,
				format,
				true,
				false,
				null,
				null,
				null,
				null);
	}

	public static String toHTML(
			String comment,
			CommentFormat format,
			IProject project,
			ICommentLinkResolver linker,
			IRfNamedElement element,
			ITextEditor editor,
			boolean specialImages) {
		return format(comment, format, true, specialImages, project, linker, element, editor);
	}

	public static String toHTML(
			String comment,
			CommentFormat format,
			IProject project,
			ICommentLinkResolver linker,
			IRfNamedElement element,
			ITextEditor editor,
			boolean specialImages,
			List<String> functionsArguments) {
		return format(comment, format, true, specialImages, project, linker, element, editor, functionsArguments);
	}

	/**
	 * Same as the matching toHTML overload but passes false, so the formatters produce Markdown.
	 */
	public static String toMarkdown(
			String comment,
			CommentFormat format) {
		return format(comment,
				format,
				false,
				false,
				null,
				null,
				null,
				null);
	}

	public static String toMarkdown(
			String comment,
			CommentFormat format,
			IProject project,
			ICommentLinkResolver linker,
			IRfNamedElement element,
			ITextEditor editor,
			boolean specialImages) {
		return format(comment, format, false, specialImages, project, linker, element, editor);
	}

	public static String toMarkdown(
			String comment,
			CommentFormat format,
			IProject project,
			ICommentLinkResolver linker,
			IRfNamedElement element,
			ITextEditor editor,
			boolean specialImages,
			List<String> functionsArguments) {
		return format(comment, format, false, specialImages, project, linker, element, editor, functionsArguments);
	}

	private static String format(
			String comment,
			CommentFormat format,
			boolean toHTML,
			boolean specialImages,
			IProject project,
			ICommentLinkResolver linker,
			IRfNamedElement element,
			ITextEditor editor) {
		// Callers without function arguments get an empty list, so the Javadoc formatter never
		// receives null here.
		return format(comment, format, toHTML, specialImages, project, linker, element, editor, Collections.emptyList());
	}

	/**
	 * The input is replaced only when a formatter returns normally, so a failed or skipped format
	 * yields the text it was given.
	 */
	private static String format(
			String comment,
			CommentFormat format,
			boolean toHTML,
			boolean specialImages,
			IProject project,
			ICommentLinkResolver linker,
			IRfNamedElement element,
			ITextEditor editor,
			List<String> functionsArguments) {
		try {
			// A null format throws NullPointerException here; the catch below logs it and the
			// input comes back unchanged.
			switch (format) {
			case MARKDOWN:
				comment = MarkdownCommentFormatter.INSTANCE.parse(
						comment,
						toHTML,
						element,
						linker,
						editor,
						specialImages);
				break;
			case JAVADOC:
				comment = JavadocCommentFormatter.INSTANCE.parse(
						comment,
						element,
						linker,
						toHTML,
						editor,
						specialImages,
						functionsArguments);
				break;
			case NATURAL_DOCS:
				comment = NaturalDocsCommentFormatter.INSTANCE.parse(
						comment,
						element,
						project,
						linker,
						toHTML,
						editor,
						specialImages);
				break;
			// RST, AUTO and OLD_VERBATIM have no formatter, so their text passes through
			// untouched.
			default:
				break;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return comment;
	}

	public enum CommentFormat {

		MARKDOWN("Markdown", "markdown", "Markdown"),
		JAVADOC("JavaDoc", "javadoc", "Javadoc"),
		RST("reStructuredText", "rst", "reStructuredText"),
		NATURAL_DOCS("NaturalDocs", "naturaldocs", "Natural Docs"),
		AUTO("Automatically Detect", "auto", "Autodetect"),
		OLD_VERBATIM("None", "noformat", "Verbatim");

		private final String name;
		private final String specadorXMLPreferenceName;
		private final String dvtPreference;

		private CommentFormat(
				String name,
				String specadorText,
				String dvtPreference) {
			this.name = name;
			this.specadorXMLPreferenceName = specadorText;
			this.dvtPreference = dvtPreference;
		}

		/**
		 * Matches the lowercase XML name ignoring case, e.g. "JAVADOC" gives JAVADOC; null or
		 * unknown text gives OLD_VERBATIM.
		 */
		public static CommentFormat parse(String value) {
			for (CommentFormat e : values()) {
				if (e.specadorXMLPreferenceName.equalsIgnoreCase(value)) {
					return e;
				}
			}
			return CommentFormat.OLD_VERBATIM;
		}

		public String toNiceTitleCase() {
			return name;
		}

		public String getSpecadorXMLPreferenceName() {
			return specadorXMLPreferenceName;
		}

		public String getPreferenceName() {
			return dvtPreference;
		}

		/**
		 * Matches the display preference ignoring case, e.g. "natural docs" gives NATURAL_DOCS.
		 * Since all six preference strings differ, parsing a format's toString returns that same
		 * format.
		 */
		public static CommentFormat parseDVTPreference(String preference) {
			for (CommentFormat e : values()) {
				if (e.dvtPreference.equalsIgnoreCase(preference)) {
					return e;
				}
			}
			return CommentFormat.OLD_VERBATIM;
		}

		/**
		 * Returns the preference string rather than the constant name, so the value shown or
		 * stored is what parseDVTPreference reads back.
		 */
		@Override
		public String toString() {
			return dvtPreference;
		}
	}

}
