package ro.evvono.dvt.ui.editor;

import org.eclipse.jface.text.Position;

/**
 * The position type the DVT editors, consoles and views put in documents; a plain JFace
 * {@link Position} that the folding, highlighting and hyperlink positions extend.
 */
public class DVTPosition extends Position {

	protected DVTPosition() {
		super();
	}

	/**
	 * A position of length zero at the given offset.
	 */
	public DVTPosition(int offset) {
		super(offset);
	}

	public DVTPosition(int offset, int length) {
		super(offset, length);
	}
}
