package ro.evvono.dvt.ui.custompragma;

import ro.evvono.dvt.ui.editor.DVTPosition;

/**
 * The region of a document between the start and the end line of a custom pragma.
 */
public class CustomPragmaPosition extends DVTPosition {

	private final boolean fReadOnly;

	private final String fPragmaName;

	public CustomPragmaPosition(int offset, int length, boolean readOnly, String pragmaName) {
		super(offset, length);
		fReadOnly = readOnly;
		fPragmaName = pragmaName;
	}

	public boolean isReadOnly() {
		return fReadOnly;
	}

	/**
	 * @return the name of the pragma ({@link CustomPragma#getName()})
	 */
	public String getPragmaName() {
		return fPragmaName;
	}
}
