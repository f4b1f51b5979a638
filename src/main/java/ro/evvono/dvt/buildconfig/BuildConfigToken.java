package ro.evvono.dvt.buildconfig;

import java.io.Serializable;

import antlr.Token;

/**
 * A token of a build configuration file: its text and type, the file, line and character range
 * it was read from, and the token whose text it was expanded from (null for text read directly
 * from a file). Tokens are kept as attributes of build configuration properties, so they are
 * serializable with all their fields.
 */
public class BuildConfigToken extends Token implements Serializable {

	/**
	 * Serialized tokens are read back only with this id; changing it makes tokens stored earlier
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private int fType;

	private String fText;

	private int fLine;

	private int fColumn;

	private String fFilename;

	private int fOffset;

	private int fLength;

	private Token fParentToken;

	/**
	 * Leaves the type 0, the text null, every position 0 and the parent null.
	 */
	public BuildConfigToken() {
	}

	public BuildConfigToken(int type, String text) {
		fType = type;
		fText = text;
	}

	@Override
	public int getType() {
		return fType;
	}

	@Override
	public void setType(int type) {
		fType = type;
	}

	@Override
	public String getText() {
		return fText;
	}

	@Override
	public void setText(String text) {
		fText = text;
	}

	@Override
	public int getLine() {
		return fLine;
	}

	@Override
	public void setLine(int line) {
		fLine = line;
	}

	@Override
	public int getColumn() {
		return fColumn;
	}

	@Override
	public void setColumn(int column) {
		fColumn = column;
	}

	@Override
	public String getFilename() {
		return fFilename;
	}

	@Override
	public void setFilename(String filename) {
		fFilename = filename;
	}

	/**
	 * Offset of the first character of the token in its file.
	 */
	public int getOffset() {
		return fOffset;
	}

	public void setOffset(int offset) {
		fOffset = offset;
	}

	/**
	 * Number of characters the token spans in its file, quotes and escapes included.
	 */
	public int getLength() {
		return fLength;
	}

	/**
	 * offset + length is the index just past the token, e.g. offset 40 and length 5 end before 45.
	 */
	public void setLength(int length) {
		fLength = length;
	}

	public Token getParentToken() {
		return fParentToken;
	}

	/**
	 * The parent must itself be serializable (a BuildConfigToken) for the token to be stored.
	 */
	public void setParentToken(Token parentToken) {
		fParentToken = parentToken;
	}

	@Override
	public String toString() {
		// Debug text, e.g. ["foo",<5>,line=3,offset=40]; the file, column, length and parent are
		// left out.
		return "[\"" + fText + "\",<" + fType + ">,line=" + fLine + ",offset=" + fOffset + "]";
	}
}
