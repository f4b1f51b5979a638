/*
 * Lets JFace field assist work on a StyledText: ContentAssistCommandAdapter reads the text, caret
 * and selection through it and inserts accepted proposals. Every method casts the given control to
 * StyledText, so it must only be used with that widget.
 */
package ro.evvono.dvt.launch.ui;

import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.jface.fieldassist.IControlContentAdapter2;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

/**
 * Lets content assist read and change the text of a {@link StyledText}.
 */
public class StyledTextContentAdapter implements IControlContentAdapter, IControlContentAdapter2 {

	@Override
	public String getControlContents(Control control) {
		return ((StyledText) control).getText();
	}

	@Override
	public void setControlContents(Control control, String contents, int cursorPosition) {
		StyledText text = (StyledText) control;
		text.setText(contents);
		// Collapses the selection to the given offset, leaving the caret there.
		text.setSelection(cursorPosition, cursorPosition);
	}

	@Override
	public void insertControlContents(Control control, String contents, int cursorPosition) {
		StyledText text = (StyledText) control;
		Point selection = text.getSelection();
		text.insert(contents);
		// The insert replaced the old selection, so the caret is measured from its start. The
		// offset is capped at the inserted length: selection at 10, "name}" inserted with
		// cursorPosition 5 gives caret 15.
		int caret = selection.x + Math.min(cursorPosition, contents.length());
		text.setSelection(caret, caret);
	}

	@Override
	public int getCursorPosition(Control control) {
		return ((StyledText) control).getCaretOffset();
	}

	@Override
	public Rectangle getInsertionBounds(Control control) {
		StyledText text = (StyledText) control;
		Point location = text.getLocationAtOffset(text.getCaretOffset());
		// A one-pixel-wide box, one line high at the caret, which the proposal popup is placed
		// against.
		return new Rectangle(location.x, location.y, 1, text.getLineHeight());
	}

	@Override
	public void setCursorPosition(Control control, int index) {
		((StyledText) control).setSelection(index, index);
	}

	@Override
	public Point getSelection(Control control) {
		return ((StyledText) control).getSelection();
	}

	@Override
	public void setSelection(Control control, Point range) {
		((StyledText) control).setSelection(range.x, range.y);
	}
}
