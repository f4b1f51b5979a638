/*
 * Base tooltip provider whose splitLine wraps tooltip text so that no line is longer than
 * LINE_LIMIT characters, while keeping existing line breaks. Null text gives an empty string.
 */
package ro.evvono.dvt.ui.editor.breadcrumb;

import org.eclipse.jface.viewers.LabelProvider;

import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Tooltip provider for breadcrumb item
 * 
 * */
public abstract class BCToolTipProvider extends LabelProvider {
	private static final int LINE_LIMIT = 100;

	@Override
	public abstract String getText(Object element);

	/**
	 * Splitter method that splits the long lines into lines whose length is at most the limit defined before ({@code LINE_LIMIT}).
	 */
	public String splitLine(String text) {
		if (text == null) {
			return "";
		}

		// Each piece is wrapped and followed by a separator, except the last one, so the result
		// has no trailing separator.
		String[] lines = text.split(DVTStringUtil.NEW_LINE.pattern());
		StringBuilder tooltipSb = new StringBuilder();
		for (int i = 0; i < lines.length - 1; i++) {
			appendLine(tooltipSb, lines[i]);
			tooltipSb.append(DVTStringUtil.LINE_SEPARATOR);
		}
		appendLine(tooltipSb, lines[lines.length - 1]);

		return tooltipSb.toString();
	}

	private void appendLine(StringBuilder tooltipSb, String line) {
		// Lines of up to 100 characters are copied unchanged.
		if (line.length() <= LINE_LIMIT) {
			tooltipSb.append(line);
		} else {
			appendSplitLine(tooltipSb, line);
		}
	}

	private void appendSplitLine(StringBuilder tooltipSb, String line) {
		StringBuilder tooltipLineSb = new StringBuilder();
		int i = 0;
		// For a 250-character line this emits 0 to 100, 100 to 200, and then the remaining 50; for
		// exactly 200 the loop runs once, and the final 100 characters get no trailing separator.
		while (i + LINE_LIMIT < line.length()) {
			tooltipLineSb.append(line.substring(i, i + LINE_LIMIT));
			tooltipLineSb.append(DVTStringUtil.LINE_SEPARATOR);
			i = i + LINE_LIMIT;
		}
		tooltipLineSb.append(line.substring(i, line.length()));
		tooltipSb.append(tooltipLineSb.toString());
	}
}
