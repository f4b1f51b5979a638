// Stand-in for antlr.Token of the ANTLR 2.7.7 runtime variant that this plug-in and its language plug-ins
// share: the served antlr 2.7.7 (lib/antlr.jar) has no token offsets; this class keeps its public members
// and adds the offset and length of the token in its document. It shadows the jar's antlr.Token.
package antlr;

public class Token implements Cloneable {

	public static final int MIN_USER_TYPE = 4;
	public static final int NULL_TREE_LOOKAHEAD = 3;
	public static final int INVALID_TYPE = 0;
	public static final int EOF_TYPE = 1;
	public static final int SKIP = -1;

	public static Token badToken = new Token(INVALID_TYPE, "<no text>");

	protected int type = INVALID_TYPE;

	private int offset;
	private int length;

	public Token() {
	}

	public Token(int type) {
		this.type = type;
	}

	public Token(int type, String text) {
		this.type = type;
		setText(text);
	}

	public int getColumn() {
		return 0;
	}

	public int getLine() {
		return 0;
	}

	public String getFilename() {
		return null;
	}

	public void setFilename(String name) {
	}

	public String getText() {
		return "<no text>";
	}

	public void setText(String text) {
	}

	public void setColumn(int column) {
	}

	public void setLine(int line) {
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** Offset of the token's first character in its document. */
	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/** Number of characters the token spans in its document. */
	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	@Override
	public String toString() {
		return "[\"" + getText() + "\",<" + type + ">]";
	}
}
