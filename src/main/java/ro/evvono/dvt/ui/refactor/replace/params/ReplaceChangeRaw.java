package ro.evvono.dvt.ui.refactor.replace.params;

/**
 * A user-provided replacement in a file: the lines from startLine to endLine (1-based, inclusive,
 * line ends excluded) become newText.
 */
public class ReplaceChangeRaw {

	private final int startLine;

	private final int endLine;

	private final String newText;

	public ReplaceChangeRaw(int startLine, int endLine, String newText) {
		this.startLine = startLine;
		this.endLine = endLine;
		this.newText = newText;
	}

	public int getStartLine() {
		return startLine;
	}

	public int getEndLine() {
		return endLine;
	}

	public String getNewText() {
		return newText;
	}
}
