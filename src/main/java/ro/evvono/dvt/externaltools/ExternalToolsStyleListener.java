/*
 * Computes the SWT style ranges of each console line by painting layers into a per-character
 * array. The console partitioner's stream styles go down first. The message styles of
 * ExternalToolsPosition entries in the hyperlink category go over them, and the other positions of
 * that category go on top as underlined links. Each layer is merged over what is already there, so
 * a link over a background-colored message keeps that background. The array is then folded into
 * runs of the same StyleRange object. The line background is left to the console, because message
 * backgrounds come through the style ranges.
 */
package ro.evvono.dvt.externaltools;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineBackgroundEvent;
import org.eclipse.swt.custom.LineBackgroundListener;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.console.IConsoleDocumentPartitioner;

import ro.evvono.dvt.builders.DVTMessageConsole;

/**
 * Paints a console that external tools write to: the stream colors of the console, then the
 * message styles that the builder patterns left as {@link ExternalToolsPosition}s, then the
 * hyperlinks, all kept in the console hyperlink category.
 */
public class ExternalToolsStyleListener implements LineStyleListener, LineBackgroundListener {

	/**
	 * The position category of the console hyperlinks; the pattern scan adds the message styles to
	 * it as well.
	 */
	public static final String HYPER_LINK_CATEGORY = DVTMessageConsole.HYPER_LINK_CATEGORY;

	private final IDocument fDocument;

	public ExternalToolsStyleListener(IDocument document) {
		fDocument = document;
	}

	@Override
	public void lineGetStyle(LineStyleEvent event) {
		if (fDocument == null || event.lineText == null || event.lineText.isEmpty()) {
			return;
		}
		int lineOffset = event.lineOffset;
		int lineLength = event.lineText.length();
		// One slot per character of the line, null meaning unstyled; paint stores shared
		// StyleRange objects here so that neighbors can be joined by identity at the end.
		StyleRange[] perChar = new StyleRange[lineLength];

		IDocumentPartitioner partitioner = fDocument.getDocumentPartitioner();
		if (partitioner instanceof IConsoleDocumentPartitioner) {
			StyleRange[] streamStyles = ((IConsoleDocumentPartitioner) partitioner).getStyleRanges(lineOffset, lineLength);
			if (streamStyles != null) {
				for (StyleRange range : streamStyles) {
					paint(perChar, lineOffset, range.start, range.length, range);
				}
			}
		}

		// The positions are read once and walked twice, so the message pass and the link pass use
		// the same array.
		Position[] positions = getPositions();
		// message styles first, hyperlinks over them
		for (Position position : positions) {
			if (position instanceof ExternalToolsPosition && !position.isDeleted() && position.overlapsWith(lineOffset, lineLength)) {
				ExternalToolsMessageStyle messageStyle = ((ExternalToolsPosition) position).getMessageStyle();
				if (messageStyle == null) {
					continue;
				}
				StyleRange range = new StyleRange();
				// A message style colors either the background or the foreground, never both; the
				// border takes the same color in both cases.
				if (messageStyle.isBackground()) {
					range.background = messageStyle.getColor();
				} else {
					range.foreground = messageStyle.getColor();
				}
				range.fontStyle = messageStyle.getFontStyle();
				range.borderStyle = messageStyle.getBorderStyle();
				range.borderColor = messageStyle.getColor();
				paint(perChar, lineOffset, position.getOffset(), position.getLength(), range);
			}
		}
		// Positions of the category that are not ExternalToolsPosition are painted as hyperlinks,
		// last, so their color and underline win over any message style.
		Color linkColor = JFaceResources.getColorRegistry().get(JFacePreferences.HYPERLINK_COLOR);
		for (Position position : positions) {
			if (!(position instanceof ExternalToolsPosition) && !position.isDeleted() && position.overlapsWith(lineOffset, lineLength)) {
				StyleRange range = new StyleRange();
				range.foreground = linkColor;
				range.underline = true;
				paint(perChar, lineOffset, position.getOffset(), position.getLength(), range);
			}
		}

		List<StyleRange> styles = new ArrayList<StyleRange>();
		int i = 0;
		// Each run is the slots holding the very same object (==). Example: slots [A, A, null, B]
		// on a line at offset 100 give A at 100 with length 2 and B at 103 with length 1. The
		// clone lets start and length be set without changing the shared object.
		while (i < lineLength) {
			StyleRange current = perChar[i];
			int start = i;
			while (i < lineLength && perChar[i] == current) {
				i++;
			}
			if (current != null) {
				StyleRange range = (StyleRange) current.clone();
				range.start = lineOffset + start;
				range.length = i - start;
				styles.add(range);
			}
		}
		// When no character was styled, event.styles is left as the widget set it.
		if (!styles.isEmpty()) {
			event.styles = styles.toArray(new StyleRange[styles.size()]);
		}
	}

	@Override
	public void lineGetBackground(LineBackgroundEvent event) {
		// backgrounds are set per message range in lineGetStyle; the line itself keeps the console's
		event.lineBackground = null;
	}

	/**
	 * Lays the given style over the characters of the line that the range covers.
	 */
	private static void paint(StyleRange[] perChar, int lineOffset, int offset, int length, StyleRange style) {
		// Clips the range to the line and turns it into perChar indexes. Example: for a line at
		// offset 100 with 20 characters, a range at 95 of length 10 gives from 0 and to 5. A range
		// wholly outside the line gives from >= to and paints nothing.
		int from = Math.max(offset, lineOffset) - lineOffset;
		int to = Math.min(offset + length, lineOffset + perChar.length) - lineOffset;
		StyleRange merged = null;
		StyleRange under = null;
		for (int i = from; i < to; i++) {
			// One merged object is made per run of equal underlying slots and then reused, so
			// characters that shared a style before still share one object after; the run joining
			// in lineGetStyle depends on that.
			if (merged == null || perChar[i] != under) {
				under = perChar[i];
				merged = merge(under, style);
			}
			perChar[i] = merged;
		}
	}

	/**
	 * Over wins only where it set something: non-null colors, a font style other than normal, a
	 * border style other than none (with its color), or underline on. Everything else comes from
	 * under. With nothing under, over itself is stored, not a copy.
	 */
	private static StyleRange merge(StyleRange under, StyleRange over) {
		if (under == null) {
			return over;
		}
		StyleRange result = (StyleRange) under.clone();
		if (over.foreground != null) {
			result.foreground = over.foreground;
		}
		if (over.background != null) {
			result.background = over.background;
		}
		if (over.fontStyle != SWT.NORMAL) {
			result.fontStyle = over.fontStyle;
		}
		if (over.borderStyle != SWT.NONE) {
			result.borderStyle = over.borderStyle;
			result.borderColor = over.borderColor;
		}
		if (over.underline) {
			result.underline = true;
		}
		return result;
	}

	private Position[] getPositions() {
		try {
			// Without the category there is nothing to paint and an empty array is returned; the
			// same happens when the read throws.
			if (fDocument.containsPositionCategory(HYPER_LINK_CATEGORY)) {
				return fDocument.getPositions(HYPER_LINK_CATEGORY);
			}
		} catch (BadPositionCategoryException e) {
			// the scan job removed the category meanwhile
		}
		return new Position[0];
	}
}
