package ro.evvono.dvt.ui.editor.hover;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Drawable;
import org.eclipse.swt.graphics.GC;

/**
 * Presents hover texts written in simple HTML: the tags are dropped, &lt;b&gt;, &lt;strong&gt;,
 * &lt;i&gt;, &lt;em&gt; and &lt;code&gt; become styles, &lt;br&gt;, &lt;p&gt; and block tags
 * become line breaks, &lt;li&gt; a bullet, and entities are decoded. Lines are wrapped at blanks
 * to the width given, and the text can be cut to the height given.
 */
public class HTMLTextPresenter implements DefaultInformationControl.IInformationPresenter, DefaultInformationControl.IInformationPresenterExtension {

	private static final String ELLIPSIS = "..."; //$NON-NLS-1$

	private final boolean fEnforceUpperLineLimit;

	/**
	 * @param enforceUpperLineLimit whether lines that do not fit the maximum height are dropped
	 */
	public HTMLTextPresenter(boolean enforceUpperLineLimit) {
		fEnforceUpperLineLimit = enforceUpperLineLimit;
	}

	public HTMLTextPresenter() {
		this(true);
	}

	@Override
	@SuppressWarnings("deprecation")
	public String updatePresentation(org.eclipse.swt.widgets.Display display, String hoverInfo, TextPresentation presentation, int maxWidth,
			int maxHeight) {
		// A Display is a Drawable, so the deprecated variant simply calls the other one.
		return updatePresentation((Drawable) display, hoverInfo, presentation, maxWidth, maxHeight);
	}

	@Override
	public String updatePresentation(Drawable drawable, String hoverInfo, TextPresentation presentation, int maxWidth, int maxHeight) {
		if (hoverInfo == null) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		toText(hoverInfo, text, presentation);
		// only trailing blanks are dropped, so the style offsets stay valid
		String result = text.toString().stripTrailing();
		// A GC is made only when a limit is given. It is disposed in finally because it holds a
		// native resource.
		if (drawable != null && (maxWidth > 0 || maxHeight > 0)) {
			GC gc = new GC(drawable);
			try {
				if (maxWidth > 0) {
					result = wrap(result, gc, maxWidth);
				}
				if (fEnforceUpperLineLimit && maxHeight > 0) {
					// The line count is the height divided by the font's line height, at least 1.
					// For example, 100 pixels at 15 per line gives 6 lines.
					int maxLines = Math.max(1, maxHeight / Math.max(1, gc.getFontMetrics().getHeight()));
					result = cutLines(result, maxLines);
				}
			} finally {
				gc.dispose();
			}
		}
		if (presentation != null) {
			// styles past the end of a cut text are clipped
			presentation.setResultWindow(new Region(0, result.length()));
		}
		return result;
	}

	/**
	 * Converts the HTML to plain text, adding the styles of the tags to the presentation.
	 */
	static void toText(String html, StringBuilder text, TextPresentation presentation) {
		Deque<int[]> openStyles = new ArrayDeque<>();
		int i = 0;
		while (i < html.length()) {
			char c = html.charAt(i);
			if (c == '<') {
				// A '<' with no later '>' is kept as text, together with everything after it.
				int end = html.indexOf('>', i);
				if (end < 0) {
					text.append(html, i, html.length());
					break;
				}
				// Tag names are compared in lower case, so <B> and <b> act the same.
				String tag = html.substring(i + 1, end).trim().toLowerCase(Locale.ROOT);
				boolean closing = tag.startsWith("/"); //$NON-NLS-1$
				// The name is the tag up to the first blank or '/', without a leading '/'. For
				// example, "/b" gives b and "br/" gives br.
				String name = tag.replaceFirst("^/", "").split("[\\s/]", 2)[0]; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				handleTag(name, closing, text, presentation, openStyles);
				i = end + 1;
			} else if (c == '&') {
				int end = html.indexOf(';', i);
				// An entity is read only when its ';' lies within 8 characters of the '&', as in
				// "&amp;", where the distance is 4. Otherwise, or when decoding fails, the '&' is
				// kept as a plain character.
				String entity = end > i && end - i <= 8 ? html.substring(i + 1, end) : null;
				String decoded = entity != null ? decode(entity) : null;
				if (decoded != null) {
					text.append(decoded);
					i = end + 1;
				} else {
					text.append(c);
					i++;
				}
			} else if (c == '\r' || c == '\n' || c == '\t') {
				// HTML line breaks come from tags; source line ends are blanks
				appendBlank(text);
				i++;
			} else if (c == ' ') {
				appendBlank(text);
				i++;
			} else {
				text.append(c);
				i++;
			}
		}
	}

	private static void appendBlank(StringBuilder text) {
		// Blanks collapse: none is added at the start, after a blank, or after a line end.
		if (text.length() > 0 && text.charAt(text.length() - 1) != ' ' && text.charAt(text.length() - 1) != '\n') {
			text.append(' ');
		}
	}

	private static void handleTag(String name, boolean closing, StringBuilder text, TextPresentation presentation, Deque<int[]> openStyles) {
		int style = styleOf(name);
		if (style >= 0) {
			if (!closing) {
				// Styles nest like a stack. A closing style tag ends the most recently opened
				// style, whatever its name, and a close with nothing open is ignored.
				openStyles.push(new int[] { text.length(), style });
			} else if (!openStyles.isEmpty()) {
				int[] open = openStyles.pop();
				// A style that encloses no text adds no range.
				if (presentation != null && text.length() > open[0]) {
					StyleRange range = new StyleRange(open[0], text.length() - open[0], null, null, open[1] == SWT.NORMAL ? SWT.NORMAL : open[1]);
					presentation.mergeStyleRange(range);
				}
			}
			return;
		}
		switch (name) {
		case "br": //$NON-NLS-1$
			text.append('\n');
			break;
		case "p": //$NON-NLS-1$
		case "div": //$NON-NLS-1$
		case "pre": //$NON-NLS-1$
		case "ul": //$NON-NLS-1$
		case "ol": //$NON-NLS-1$
		case "dl": //$NON-NLS-1$
		case "dd": //$NON-NLS-1$
		case "dt": //$NON-NLS-1$
		case "h1": //$NON-NLS-1$
		case "h2": //$NON-NLS-1$
		case "h3": //$NON-NLS-1$
		case "h4": //$NON-NLS-1$
		case "h5": //$NON-NLS-1$
		case "tr": //$NON-NLS-1$
		case "hr": //$NON-NLS-1$
			newLine(text);
			break;
		case "li": //$NON-NLS-1$
			newLine(text);
			// Both the opening and the closing li break the line, but only the opening one adds
			// the bullet.
			if (!closing) {
				text.append("\u2022 "); //$NON-NLS-1$
			}
			break;
		default:
			break;
		}
	}

	private static void newLine(StringBuilder text) {
		// A trailing blank is removed before a line end. At most one line end is added, so
		// consecutive block tags give no empty lines.
		if (text.length() > 0 && text.charAt(text.length() - 1) == ' ') {
			text.setLength(text.length() - 1);
		}
		if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
			text.append('\n');
		}
	}

	/**
	 * @return the SWT font style of a styling tag, or -1 for other tags
	 */
	private static int styleOf(String name) {
		switch (name) {
		case "b": //$NON-NLS-1$
		case "strong": //$NON-NLS-1$
			return SWT.BOLD;
		case "i": //$NON-NLS-1$
		case "em": //$NON-NLS-1$
			return SWT.ITALIC;
		case "code": //$NON-NLS-1$
		case "tt": //$NON-NLS-1$
			return SWT.NORMAL;
		default:
			return -1;
		}
	}

	private static String decode(String entity) {
		switch (entity) {
		case "lt": //$NON-NLS-1$
			return "<"; //$NON-NLS-1$
		case "gt": //$NON-NLS-1$
			return ">"; //$NON-NLS-1$
		case "amp": //$NON-NLS-1$
			return "&"; //$NON-NLS-1$
		case "quot": //$NON-NLS-1$
			return "\""; //$NON-NLS-1$
		case "apos": //$NON-NLS-1$
			return "'"; //$NON-NLS-1$
		case "nbsp": //$NON-NLS-1$
			return "\u00a0"; //$NON-NLS-1$
		default:
			if (entity.startsWith("#")) { //$NON-NLS-1$
				try {
					// Numeric references may be decimal or hex, e.g. #65 and #x41 both give 'A'. A
					// bad number or code point throws an IllegalArgumentException, which gives
					// null.
					int code = entity.startsWith("#x") || entity.startsWith("#X") ? Integer.parseInt(entity.substring(2), 16) //$NON-NLS-1$ //$NON-NLS-2$
							: Integer.parseInt(entity.substring(1));
					return new String(Character.toChars(code));
				} catch (IllegalArgumentException e) {
					return null;
				}
			}
			return null;
		}
	}

	/**
	 * Breaks the lines longer than the width at their last blank that fits; a blank becomes a line
	 * end, so the offsets of the styles stay valid.
	 */
	private static String wrap(String text, GC gc, int maxWidth) {
		char[] chars = text.toCharArray();
		int lineStart = 0;
		int lastBlank = -1;
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == '\n') {
				lineStart = i + 1;
				lastBlank = -1;
				continue;
			}
			if (chars[i] == ' ') {
				lastBlank = i;
			}
			// A blank at the start of a line cannot break it. The text measured runs from the line
			// start through the current character. The blank is replaced in place, so the length
			// and the style offsets do not change.
			if (lastBlank > lineStart && gc.textExtent(new String(chars, lineStart, i - lineStart + 1)).x > maxWidth) {
				chars[lastBlank] = '\n';
				lineStart = lastBlank + 1;
				lastBlank = -1;
			}
		}
		return new String(chars);
	}

	private static String cutLines(String text, int maxLines) {
		int index = -1;
		for (int line = 0; line < maxLines; line++) {
			index = text.indexOf('\n', index + 1);
			if (index < 0) {
				return text;
			}
		}
		// Keeps maxLines lines and adds the ellipsis as one more line. For example, maxLines 2 on
		// "a\nb\nc" gives "a\nb\n...". Text with no more than maxLines lines is returned
		// unchanged.
		return text.substring(0, index) + '\n' + ELLIPSIS;
	}
}
