/*
 * The constructor creates the StyledText, spans it across the parent's grid columns, and on every
 * change runs validate and passes the status to the validator. validate splits the text into lines
 * and stops at the first line that validateLine rejects, prefixing the message with that line's
 * 1-based number. A ContentProposalAdapter bound to Ctrl+Space works through LineContentAdapter,
 * which gives the proposal provider only the caret's line and maps positions in that line back to
 * offsets in the whole text.
 */
package ro.evvono.dvt.diagrams.filters;

import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The text where the user writes diagram filters, one a line, such as
 * "show ports matching clk.*" or "color signals matching data using red".<br>
 * Every change is checked and the first faulty line is reported through the validator; Ctrl+Space
 * proposes keywords for the line under the cursor.
 */
public class DDiagramFiltersTextInput {

	private static final String PLUGIN_ID = "ro.evvono.dvt";

	public final StyledText filterText;

	private final IDiagramFiltersValidator validator;

	public DDiagramFiltersTextInput(IDiagramFiltersValidator validator, Composite parent, int style) {
		this.validator = validator;
		filterText = new StyledText(parent, style);
		// Under a GridLayout the text spans every column, so it takes a full row; any other layout
		// gets a span of 1.
		int columns = parent.getLayout() instanceof GridLayout ? ((GridLayout) parent.getLayout()).numColumns : 1;
		filterText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, columns, 1));
		filterText.setToolTipText(validator.getTooltipText());
		filterText.addModifyListener(e -> validator.updateStatus(validate(filterText.getText())));

		ContentProposalAdapter proposalAdapter = new ContentProposalAdapter(filterText, new LineContentAdapter(),
				validator.getContentProposalProvider(), KeyStroke.getInstance(SWT.CTRL, ' '), null);
		// PROPOSAL_INSERT makes the adapter call insertControlContents at the caret instead of
		// replacing the line.
		proposalAdapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_INSERT);
	}

	/**
	 * @return OK when every line is a valid filter, a comment (#) or empty; otherwise an error for
	 *         the first faulty line
	 */
	IStatus validate(String text) {
		// Splits on \r\n, \n or \r; the -1 limit keeps trailing empty strings, so a final newline
		// adds an empty line, which passes.
		String[] lines = text.split("\\r?\\n|\\r", -1);
		for (int i = 0; i < lines.length; i++) {
			String error = validateLine(lines[i]);
			if (error != null) {
				return new Status(IStatus.ERROR, PLUGIN_ID, "Line " + (i + 1) + ": " + error);
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * @return the problem of the line, or null when it is fine
	 */
	private String validateLine(String rawLine) {
		String line = rawLine.trim();
		if (line.isEmpty() || line.startsWith("#")) {
			return null;
		}
		String lower = line.toLowerCase(Locale.ENGLISH);
		// The verb is matched as a prefix only, so "showports matching x" is read as verb "show"
		// with kinds "ports".
		String verb = lower.startsWith("show") ? "show"
				: lower.startsWith("hide") ? "hide" : lower.startsWith("color") ? "color" : null;
		if (verb == null) {
			return IDiagramFiltersValidator.MISSING_SHOW_OR_COLOR;
		}
		int matching = lower.indexOf("matching");
		// This also catches a missing "matching" (-1); "show matching x" passes here because 5 >=
		// 4, and then fails as empty kinds.
		if (matching < verb.length()) {
			return IDiagramFiltersValidator.MISSING_MATCHING;
		}
		// Kinds are lowercased before they are looked up in getKindNames, and empty entries such
		// as the gap in "ports,,signals" are skipped.
		String kindsText = lower.substring(verb.length(), matching).trim();
		if (kindsText.isEmpty()) {
			return IDiagramFiltersValidator.EMPTY_ELEMENT_KINDS;
		}
		for (String kind : kindsText.split(",")) {
			String trimmedKind = kind.trim();
			if (!trimmedKind.isEmpty() && !validator.getKindNames().contains(trimmedKind)) {
				return IDiagramFiltersValidator.INVALID_KIND_TEMPLATE + trimmedKind;
			}
		}
		// Only color looks for "using", and only after "matching"; in a show line a "using" stays
		// in the expression, where its whitespace rejects it.
		int using = "color".equals(verb) ? lower.indexOf("using", matching) : -1;
		// The expression is cut from the original line, not the lowercased one, so the pattern
		// keeps its case.
		String expression = line.substring(matching + "matching".length(), using >= 0 ? using : line.length()).trim();
		if (expression.isEmpty()) {
			return IDiagramFiltersValidator.EMPTY_EXPRESSION;
		}
		// Any whitespace inside the expression rejects it; "show ports matching a b" reports "a
		// b".
		if (expression.matches(".*\\s.*")) {
			return IDiagramFiltersValidator.INVALID_FILTER_EXPRESSION_TEMPLATE + expression;
		}
		// A path before the last '/' and the name after it are both regular expressions.
		String name = expression.substring(expression.lastIndexOf('/') + 1);
		String path = expression.substring(0, expression.lastIndexOf('/') + 1);
		try {
			Pattern.compile(name);
			Pattern.compile(path);
		} catch (PatternSyntaxException e) {
			return IDiagramFiltersValidator.INVALID_REGEX_TEMPLATE + expression;
		}
		// The trimmed text after "using", such as "red", must be accepted by getRGB.
		if (using >= 0 && IDiagramFilterSet.getRGB(lower.substring(using + "using".length()).trim(), expression) == null) {
			return IDiagramFiltersValidator.INVALID_COLOR_STRING;
		}
		return null;
	}

	/**
	 * Hands the proposal provider the line under the cursor, and the cursor position in it.
	 */
	private static final class LineContentAdapter implements IControlContentAdapter {

		/**
		 * The adapter is only attached to filterText, so the cast holds.
		 */
		private static StyledText text(Control control) {
			return (StyledText) control;
		}

		private static int lineStart(StyledText text) {
			// Offset of the first character on the caret's line.
			return text.getOffsetAtLine(text.getLineAtOffset(text.getCaretOffset()));
		}

		@Override
		public String getControlContents(Control control) {
			StyledText text = text(control);
			return text.getLine(text.getLineAtOffset(text.getCaretOffset()));
		}

		@Override
		public void setControlContents(Control control, String contents, int cursorPosition) {
			StyledText text = text(control);
			int start = lineStart(text);
			// Replaces the whole caret line with the proposal and puts the caret cursorPosition
			// characters into it.
			int length = getControlContents(control).length();
			text.replaceTextRange(start, length, contents);
			text.setCaretOffset(start + cursorPosition);
		}

		@Override
		public void insertControlContents(Control control, String contents, int cursorPosition) {
			StyledText text = text(control);
			int caret = text.getCaretOffset();
			// cursorPosition counts from the caret offset read before the insert.
			text.insert(contents);
			text.setCaretOffset(caret + cursorPosition);
		}

		@Override
		public int getCursorPosition(Control control) {
			StyledText text = text(control);
			// A caret at offset 25 on a line starting at 20 gives 5.
			return text.getCaretOffset() - lineStart(text);
		}

		@Override
		public Rectangle getInsertionBounds(Control control) {
			StyledText text = text(control);
			Point caret = text.getLocationAtOffset(text.getCaretOffset());
			// A 1-pixel-wide, one-line-tall rectangle at the caret, where the proposal popup is
			// anchored.
			return new Rectangle(caret.x, caret.y, 1, text.getLineHeight());
		}

		@Override
		public void setCursorPosition(Control control, int index) {
			StyledText text = text(control);
			// Reverses getCursorPosition: a position within the line becomes an offset in the
			// whole text.
			text.setCaretOffset(lineStart(text) + index);
		}
	}
}
