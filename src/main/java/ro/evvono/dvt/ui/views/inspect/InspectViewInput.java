package ro.evvono.dvt.ui.views.inspect;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Position;
import org.eclipse.swt.graphics.Point;

/**
 * Input details for the information view. The information is indexed based on
 * positions for further access.
 * 
 */
public class InspectViewInput {

	/** Content for the information view. */
	private StringBuilder fContent;

	/**
	 * Line number text shown beside the Inspect View content.
	 * */
	private StringBuilder fLineNumberContent;

	/** List of positions for the file names - used for hyperlinking. */
	private List<Position> fFileNamePositions;

	/** List of positions for the content - used for highlighting. */
	private List<Position> fContentPositions;

	/** List of positions for the hyperlinks. */
	private List<InspectViewPosition> fHyperlinkPositions;

	/** Index of the content position returned by the next getNextContentPositionOffset call. */
	private int fSelectedContentIndex;

	/** Number of the max digits required to represent a line number. */
	private int fLineNumberMaxDigits;

	/** Line delimiter used by the document. */
	private String lineDelimiter;

	private static final String NEW_LINE = "\n";
	
	/** Whether this input has context lines. */
	private boolean fHasContextLines;
	
	private String sectionTitle;

	/**
	 * Constructor for initializing the content.
	 * 
	 * @param content
	 *            Default content for the input.
	 */
	public InspectViewInput(String content) {
		fContent = new StringBuilder(content != null ? content : "");
		fLineNumberContent = new StringBuilder();
		fFileNamePositions = new ArrayList<>();
		fContentPositions = new ArrayList<>();
		fHyperlinkPositions = new ArrayList<>();
		fSelectedContentIndex = 0;
		fHasContextLines = false;
	}
	
	public InspectViewInput(String content, String lineDelimiter) {
		this(content);
		setLineDelimiter(lineDelimiter);
	}

	/**
	 * Appends the input of an element to the current input.
	 * 
	 * @param elementInput
	 */
	public void appendInput(InspectViewInput elementInput) {
		if (elementInput == null) {
			return;
		}
		StringBuilder newContent = new StringBuilder(elementInput.getContent());
		int infoContentResultLines = countLines(elementInput.getContent());
		/**
		 * For inputs with context lines, pad the content and the line numbers
		 * with new lines up to twice the context lines plus two.
		 */
		fLineNumberContent.append(elementInput.getLineNumbers(0));
		// Pads a block with context lines to 2*N+2 lines, N being the context line count; with N=3
		// a 5-line block gets 3 blank lines to reach 8, so blocks line up.
		while (elementInput.hasContextLines() && infoContentResultLines++ < 2 * DVTInspectViewUtils.getInstance().getInspectContextLines() + 2) {
			fLineNumberContent.append(NEW_LINE);
			newContent.append(NEW_LINE);
		}

		fContent.append(newContent);
		addFileNamePositions(elementInput.getFileNamePositions());
		addHyperlinkPositions(elementInput.getHyperlinkPositions());
		setMaxDigitsNumber(Math.max(fLineNumberMaxDigits, elementInput.getMaxDigits()));
		if (elementInput.getContentPositions() != null) {
			addContentPositions(elementInput.getContentPositions());
		}
		// separate this element from the next one
		fContent.append(lineDelimiter);
		// Two line-number newlines match the single delimiter plus the padding line of the content
		// column.
		fLineNumberContent.append(NEW_LINE);
		fLineNumberContent.append(NEW_LINE);
	}
	
	/**
	 * Appends an Inspect input to current InspectViewInput.
	 * Also adjusts the given input's positions before adding them to the current ones.
	 * */
	public void appendPositionAdjustedInput(InspectViewInput input) {
		if (input == null) {
			return;
		}

		// No separator before the first input, so content never starts with a blank line.
		if (getContentLength() > 0) {
			// Only add new lines if there is other content
			fContent.append(lineDelimiter);
			fLineNumberContent.append(lineDelimiter).append(lineDelimiter);
		}
		
		// Must run before the content is appended, because the shift is the current content
		// length; appending first would offset every position by the input's length too.
		adjustPositions(input);

		fContent.append(input.fContent);
		fLineNumberContent.append(input.fLineNumberContent);
		
		addContentPositions(input.fContentPositions);
		addFileNamePositions(input.fFileNamePositions);
		addHyperlinkPositions(input.fHyperlinkPositions);
		
		setMaxDigitsNumber(Math.max(fLineNumberMaxDigits, input.fLineNumberMaxDigits));
	}
	
	/**
	 * Shifts the given input's positions by the current content length,
	 * so that they stay valid once the input is appended to the current one.
	 * */
	private void adjustPositions(InspectViewInput input) {
		if (input == null) {
			return;
		}
		
		// Mutates the given input's Position objects in place, so the same input must not be
		// appended twice.
		int padding = getContentLength();
		if (padding == 0) {
			return;
		}
		
		List<Position> fileNamePositions = input.getFileNamePositions();
		if (fileNamePositions != null) fileNamePositions.forEach(p -> p.offset += padding);
		
		List<Position> contentPositions = input.getContentPositions();
		if (contentPositions != null) contentPositions.forEach(p -> p.offset += padding);
		
		List<InspectViewPosition> hyperlinkPositions = input.getHyperlinkPositions();
		if (hyperlinkPositions != null) hyperlinkPositions.forEach(p -> p.offset += padding);
	}

	/**
	 * Returns the document's content.
	 * 
	 * @return The content.
	 */
	public String getContent() {
		return fContent.toString();
	}

	/**
	 * Adds a new position to the list of file name positions.
	 * 
	 * @param p
	 *            Position to add.
	 */
	public void addFileNamePosition(Position p) {
		if (fFileNamePositions == null) {
			fFileNamePositions = new ArrayList<>();
		}
		fFileNamePositions.add(p);
	}

	/**
	 * Adds the positions in the list to the list of file name positions.
	 * 
	 * @param fileNamePositions
	 *            List of positions to be added.
	 */
	public void addFileNamePositions(List<Position> fileNamePositions) {
		// Fails with a NullPointerException on a null list; callers pass the other input's lists
		// directly.
		for (Position p : fileNamePositions) {
			addFileNamePosition(p);
		}
	}

	/**
	 * Adds a new position to the list of content positions.
	 * 
	 * @param p
	 *            Position to add.
	 */
	public void addContentPosition(Position p) {
		if (fContentPositions == null) {
			fContentPositions = new ArrayList<>();
		}
		fContentPositions.add(p);
	}

	/**
	 * Adds the positions in the list to the list of content positions.
	 * 
	 * @param contentPositions
	 *            List of positions to be added.
	 */
	public void addContentPositions(List<Position> contentPositions) {
		for (Position p : contentPositions) {
			addContentPosition(p);
		}
	}

	/**
	 * Adds a new position to the list of hyperlink positions.
	 * 
	 * @param p
	 *            Position to add.
	 */
	public void addHyperlinkPosition(InspectViewPosition p) {
		if (fHyperlinkPositions == null) {
			fHyperlinkPositions = new ArrayList<>();
		}
		fHyperlinkPositions.add(p);
	}

	/**
	 * Adds the positions in the list to the list of hyperlink positions.
	 * 
	 * @param hyperlinkPositions
	 *            List of positions to be added.
	 */
	public void addHyperlinkPositions(List<InspectViewPosition> hyperlinkPositions) {
		for (InspectViewPosition p : hyperlinkPositions) {
			addHyperlinkPosition(p);
		}
	}

	/**
	 * Getter for the position list for the file names.
	 * 
	 * @return List of positions.
	 */
	public List<Position> getFileNamePositions() {
		return fFileNamePositions;
	}

	/**
	 * Getter for the position list for the content.
	 * 
	 * @return List of positions.
	 */
	public List<Position> getContentPositions() {
		return fContentPositions;
	}

	/**
	 * Getter for the position list for the hyperlinks.
	 * 
	 * @return List of positions.
	 */
	public List<InspectViewPosition> getHyperlinkPositions() {
		return fHyperlinkPositions;
	}

	/**
	 * Gets the number of max digits needed to print the line numbers.
	 * 
	 * @return The max digits needed.
	 */
	public int getMaxDigits() {
		return fLineNumberMaxDigits;
	}

	/**
	 * Sets the number of max digits needed to print the line numbers.
	 * 
	 * @param maxDigits
	 *            : number of maximum digits
	 */
	public void setMaxDigitsNumber(int maxDigits) {
		this.fLineNumberMaxDigits = maxDigits;
	}

	/**
	 * Gets the line number content to be displayed.
	 * 
	 * @param extendContentLines
	 *            Requests from parameter to extend line number content.
	 * @return Content for the line numbers bar.
	 */
	public String getLineNumbers(int extendContentLines) {
		// Null only if set externally; setLineNumberContent never stores null.
		if (fLineNumberContent == null) {
			return "";
		}
		StringBuilder localLineNumberStringBuilder = new StringBuilder(fLineNumberContent);
		if (extendContentLines > 0) {
			for (int i = 0; i < extendContentLines; i++) {
				localLineNumberStringBuilder.append(NEW_LINE);
			}
		}
		return localLineNumberStringBuilder.toString();
	}

	/**
	 * Sets the line number content.
	 * 
	 * @param lineNumberContent
	 *            Content to be set.
	 */
	public void setLineNumberContent(String lineNumberContent) {
		fLineNumberContent = new StringBuilder(lineNumberContent == null ? "" : lineNumberContent);
	}

	/**
	 * Sets the content.
	 * 
	 * @param content
	 *            Content to be set.
	 */
	public void setContent(String content) {
		// Unlike the constructor, a null content is not replaced by an empty string here.
		fContent = new StringBuilder(content);
	}

	public void setLineDelimiter(String lineDelimiter) {
		this.lineDelimiter = lineDelimiter;
	}

	/**
	 * On each call, the "next" position will be returned. The "next" content
	 * position is indexed based on last call of the method
	 * "getNextContentPositionOffset".
	 * 
	 * @return The found position.
	 */
	public Point getNextContentPositionOffset() {
		// Cycles through the content positions, wrapping to the first after the last; throws if
		// the list is empty.
		Position result = fContentPositions.get(fSelectedContentIndex);
		// With 3 positions the index goes 0, 1, 2, 0, ...
		fSelectedContentIndex = fSelectedContentIndex == fContentPositions.size() - 1 ? 0 : fSelectedContentIndex + 1;
		return new Point(result.getOffset(), result.getOffset() + result.getLength());
	}

	public boolean hasContextLines() {
		return fHasContextLines;
	}

	public void setHasContextLines(boolean hasContextLines) {
		this.fHasContextLines = hasContextLines;
	}

	/**
	 * Counts the '\n' characters in the given content.
	 */
	private static int countLines(String content) {
		// Counts newlines, not lines: "a\nb" gives 1 and a trailing line without a newline is not
		// counted.
		if (content == null || content.isEmpty()) {
			return 0;
		}
		int lines = 0;
		for (int i = 0; i < content.length(); i++) {
			lines += content.charAt(i) == '\n' ? 1 : 0;
		}
		return lines;
	}
	
	public int getContentLength() {
		return getContent().length(); 
	}
	
	public String getSectionTitle() {
		return sectionTitle;
	}
	
	public void setSectionTitle(String title) {
		this.sectionTitle = title;
	}
}
