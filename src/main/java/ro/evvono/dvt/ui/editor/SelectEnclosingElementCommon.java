package ro.evvono.dvt.ui.editor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.ResourceBundle;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;

@SuppressWarnings("restriction")
/**
 * Abstract class encapsulating the logic of the "Select Enclosing Element" feature.
 * Starting from the current selection, the enclosing element is searched in a specific order:
 * the whole file, the word under the cursor, a literal, brackets/parenthesis/braces,
 * the current line and finally the folding regions. The first element found is returned.
 */
public abstract class SelectEnclosingElementCommon extends TextEditorAction
{

    protected SelectEnclosingElementCommon(final ResourceBundle bundle, final String prefix, final ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	/**
	 * Check if the enclosing element is the whole file.
	 * 
	 * @param cursorLine     			information about the line where the cursor is standing
	 * @param document 					the document of latest text edit
	 * @param initialSelection   		selection information
	 * @return
	 */
	private EnclosingElementRange selectWholeFile(final IRegion cursorLine, final IDocument document, final Point initialSelection)
	{
		
		// Applies only when the selection length equals the length of the cursor line.
		if (initialSelection.y != cursorLine.getLength())
			return null;

		// Only applies when the cursor is on the first or on the last line
		final int cursorLineNumber = getCursorLineNumber();
		// Line numbers from getCursorLineNumber are treated here as 1-based: 1 is the first line
		// and getNumberOfLines() the last.
		if (cursorLineNumber != document.getNumberOfLines() && cursorLineNumber != 1)
			return null;

		// Look for a folding region covering the whole file
		final Position[] foldingPositions = getFoldingPositions();
		for (final Position position : foldingPositions) {
			if (position.getOffset() == 0 && position.getLength() == document.getLength())
				return new EnclosingElementRange(0, position.getLength());
		}
		
		return null;
		
	}

	/**
	 * Select the whole literal on which cursor is standing via the following steps:
	 *	-   grab the current document's partitioning
	 *	-   get the literal content type of the document's language (for example: "__vlog_literal")
	 *	-   make sure the text around the current selection is a literal
	 *	-   select the entire literal
	 * 
	 * @param document	            	the document of latest text edit
	 * @param initialSelection   		selection information
	 * @return
	 */
	private EnclosingElementRange selectLiteral(final IDocument document, final Point initialSelection)
	{
		try {
			// initialize the code partitioning for select literal
			final String documentPartitioning = DVTFileUtils.getInstance().getPartitioning((IDocumentExtension3) document);

			// initialize the literal type for the current highlighted selection
			String literalType = null;
			// Only these partitionings have a literal content type; any other language skips
			// literal selection.
			if("__vlog_partitioning".equals(documentPartitioning)) {
				// if we are on a SystemVerilog or Verilog file
				literalType = "__vlog_literal";
			} else if ("__vhdl_partitioning".equals(documentPartitioning)) { 
				// if we are on a VHDL file
				literalType = "__vhdl_literal";
			} else if("__e_partitioning".equals(documentPartitioning)) { 
				// if we are on an e file
				literalType = "__e_string";
			} else if ("__pss_partitioning".equals(documentPartitioning)) { 
				// if we are on PSS file
				literalType = "__pss_literal";
			} else if ("__msdl_partitioning".equals(documentPartitioning)) { 
				// if we are on MSDL file
				literalType = "__msdl_literal";
			}
			
			if(literalType == null) {
				return null;
			}
			
			// extend the inspected area by one character on each side, within the document bounds
			int initialAndCurrentCursorOffset = initialSelection.x;
			// Stepping one left and, when room remains, one right lets a cursor on a literal's
			// edge still count as inside it; offset 0 and the document end are not widened.
			if (initialAndCurrentCursorOffset != 0)
				initialAndCurrentCursorOffset -= 1;

			int potentialSelectionArrayLength = initialSelection.y;
			if (initialAndCurrentCursorOffset + potentialSelectionArrayLength < document.getLength())
				potentialSelectionArrayLength += 1;
			
			// get the content types at both ends of the inspected area
			final String currentContentType = ((IDocumentExtension3) document)
					.getContentType(documentPartitioning, initialAndCurrentCursorOffset, false);
			final String potentialSelectionContentType = ((IDocumentExtension3) document).getContentType(documentPartitioning,
					initialAndCurrentCursorOffset + potentialSelectionArrayLength, false);
			if (currentContentType == null || potentialSelectionContentType == null) {
				return null;
			}

			// if the highlighted content type is not a literal then return null
			// so that the rest of the select enclosing element features can kick in
			if (!currentContentType.equals(literalType) && !potentialSelectionContentType.equals(literalType))
				return null;
			
			return selectLiteralByLanguage(document, documentPartitioning, literalType);
		} catch (BadLocationException | BadPartitioningException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
	
	/**
	 * Grows outward from the cursor while positions keep the literal content type, giving the
	 * maximal literal run.
	 */
	private EnclosingElementRange selectLiteralByLanguage(final IDocument document, final String documentPartitioning, final String literalType) {
		try {
			// initialize the potential selected offset for the right side of the highlighted area 
			int forwardCursor = getCursor();
			
			// initialize the current selected offset for the left side of the highlighted area
			int backwardCursor = getCursor() - 1;

			// forwardCursor may reach the document length, which getContentType accepts for the
			// end position.
			while (forwardCursor <= document.getLength()) {
				// get the right side content type for the current position
				final String contentTypeForward = ((IDocumentExtension3) document).getContentType(documentPartitioning,
						forwardCursor, false);
				if (contentTypeForward == null)
					return null;
				
				// increase the selection length and continue searching the literal as long as 
				// the current position is inside the existing literal. Stop if the selection moves
				// out of the literal
				if (contentTypeForward.equals(literalType)) forwardCursor++;
				else break;
			}
			
			while (backwardCursor >= 0) {
				final String contentTypeBackward = ((IDocumentExtension3) document).getContentType(documentPartitioning,
						backwardCursor, false);
				if (contentTypeBackward == null)
					return null;
				
				if (contentTypeBackward.equals(literalType))
					backwardCursor--;
				else break;
			}
			
			// if the difference is 1 return null since there is no need to update the current selection
			if (forwardCursor - backwardCursor == 1) 
				return null;
			
			// Both cursors stop one past the literal: backward 4 and forward 12 give offset 5,
			// length 7.
			return new EnclosingElementRange(backwardCursor + 1, forwardCursor - backwardCursor - 1);
			
		} catch (final BadLocationException | BadPartitioningException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return null;
	}

	/**
	 * Check if the enclosing element is an annotation.
	 * 
	 * @param initialSelection   	selection information
	 * @param line 					information about the line where the cursor is standing
	 * @return
	 */
	private EnclosingElementRange selectAnnotation(final Point initialSelection,
			final IRegion line)
	{
		final Position[] foldingPositions = getFoldingPositions();
		
		if (foldingPositions == null)
			return null;
		
		Position minLenPosition = null;
		for (final Position position : foldingPositions) 
		{
			
			// A full-line selection starting exactly at a folding region that is longer jumps
			// straight to that region.
			if (initialSelection.y == line.getLength()
					&& position.getOffset() == initialSelection.x
					&& position.getLength() > initialSelection.y) 
			{
				minLenPosition = position;
				break;
			}
			
			// Otherwise the strictly enclosing region starting latest, the innermost one, wins.
			if (position.getOffset() < initialSelection.x
					&& initialSelection.x + initialSelection.y <= position.getOffset() + position.getLength()) 
				{
					// choose the region closest to the cursor
					if (minLenPosition == null || position.getOffset() > minLenPosition.getOffset()) 
					{
						minLenPosition = position;
						
					}
				}
		}
		if(minLenPosition != null)
		{
			return new EnclosingElementRange(minLenPosition.getOffset(), minLenPosition.getLength()); 
		}
		return null;
	}

	/**
	 * Check if the enclosing element is a line.
	 * 
	 * @param line     used to take the information about the line where the cursor is standing
	 * @param document the document of latest text edit
	 * @return
	 */
	private EnclosingElementRange selectLine(final IRegion line, final IDocument document)
	{
			try {
				final Point inspectSelection = getPeekSelection();
				
				final int selectionBeginLine = document.getLineOfOffset(inspectSelection.x);
				// The last selected character decides the end line; an empty selection uses the
				// character before it.
				final int selecitonEndLine = document.getLineOfOffset(inspectSelection.x + inspectSelection.y - 1);
				if(selectionBeginLine != selecitonEndLine) {
					return null;
				}
				
				// A selection already equal in length to the line gives nothing new, so later
				// steps may expand further.
				if(inspectSelection.y != line.getLength()) {
					return new EnclosingElementRange(line.getOffset(), line.getLength()); 
				}
				
			} catch (BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);
			}
			
			return null;
	}
	
	/**
	 * Check if the enclosing element is a bracket/parenthesis/braces. 
	 * If the content of the bracket pair is already selected, expand over the bracket pair
	 * and look for the next enclosing one.
	 * 
	 * @param line     					information about the line where the cursor is standing
	 * @param potentialSelection		current selection
	 * @return
	 */
	private EnclosingElementRange selectBracket(final IRegion line, final Point potentialSelection)
	{
		final BracketDetails bracketDetails = bracketOffsetsAndLength(potentialSelection.x);

		// prepare the select bracket details class
		if (bracketDetails != null && bracketDetails.exists()) {
			// if the bracket detectted is on the current line then check if the 2 brackets at the same time are on the same line
			boolean isDetectedBracketOnTheSameLine = (bracketDetails.getBeginOffset() > line.getOffset()
					&& bracketDetails.getEndOffset() < ((line.getOffset())
							+ line.getLength() - 1));
			// this variable check is on the same line is the endinging part of the detected bracket
			isDetectedBracketOnTheSameLine |= ((bracketDetails.getEndOffset() > line.getOffset()
					&& (bracketDetails.getEndOffset() < ((line.getOffset())
							+ line.getLength() - 1))));
			// this variable check is on the same line is the starting part of the detected bracket
			isDetectedBracketOnTheSameLine |= ((bracketDetails.getBeginOffset() > line.getOffset()
					&& (bracketDetails.getBeginOffset() < ((line.getOffset())
							+ line.getLength() - 1))));
			// this variable check if the highlighted area is higher than the parenthesis both sides
			isDetectedBracketOnTheSameLine |= (bracketDetails.getBeginOffset() < line.getOffset()
					&& bracketDetails.getEndOffset() > (potentialSelection.x
							+ potentialSelection.y - 1));
			
			if (!isDetectedBracketOnTheSameLine) {
				return null;
			}
			
			final int bracketArrayOffset = bracketDetails.getBeginOffset() + 1;
			// The range covers only the contents, excluding both bracket characters; empty pairs
			// yield nothing.
			final int bracketArrayLength = bracketDetails.getLength() - 2;
			
			
			if (bracketArrayLength <= 0) {
				return null;
			}
			
			// Current selection is the same as the previous one, we need to give it a boost
			// in order to select the upper bracket
			if (potentialSelection.x == bracketArrayOffset && potentialSelection.y == bracketArrayLength) {
				return selectBracket(line, 
						new Point(potentialSelection.x - 1, potentialSelection.y + 2));
			}
			
			return new EnclosingElementRange(bracketArrayOffset, bracketArrayLength);
		}
		
		return null;
	}
	
	/**
	 * Simple select the word on which is standing if is nothing else selected
	 * 
	 * @param word
	 * @param potentialSelection
	 * @return
	 */
	private EnclosingElementRange selectWord(final IRegion word, final Point potentialSelection) {
		
			// Words are selected only from an empty selection, otherwise the step would keep
			// reselecting the same word.
			if(potentialSelection.y != 0) {
				return null;
			}
			
			if(word.getLength() > 0) {		
				return new EnclosingElementRange(word.getOffset(), word.getLength());
			}
	        
	        return null;
		}
	
	/**
	 * Find the bracket offsets and length
	 * 
	 * @param cursor 	offset of current selection
	 * @return
	 */
	public BracketDetails bracketOffsetsAndLength(final int cursor) {
		
		try {
			final IDocument document = getDocument();
			
			if (document == null) {
				return null;
			}
			
			// Scans right from the cursor in default-content partitions only, so brackets in
			// comments and literals are ignored.
			int offsetBackward = cursor - 1;

			int offsetForward = -1;

			final Deque<Character> bracketStack = new ArrayDeque<>();

			final String partition = DVTFileUtils.getInstance().getPartitioning((IDocumentExtension3) document);

			if(partition == null) {
				return null;
			}

			while (offsetBackward < document.getLength() - 1) {

				offsetBackward++;

				final String contentType = ((IDocumentExtension3) document).getContentType(partition, offsetBackward, false);
				if (!IDocument.DEFAULT_CONTENT_TYPE.equals(contentType)) {
					continue;
				}
				
				final char charAt = document.getChar(offsetBackward);
				if (DVTDocumentUtils.isOpenBracket(charAt)) {
					bracketStack.push(charAt);
					continue;
				}
				
				// A closing bracket with no pending opener is the end of the pair enclosing the
				// cursor.
				if (DVTDocumentUtils.isClosedBracket(charAt)) {
					if (!bracketStack.isEmpty()) {
						bracketStack.pop();
						continue;
					}
					offsetForward = offsetBackward;
					break;
				}
			}
			
			if(offsetForward < 0) {
				return null;
			}
			
			// The matching opener is found by the subclass; a negative result means none.
			final int offsetForwardBegin = getBeginOffset(offsetForward, document);
			
			if(offsetForwardBegin < 0) {
				return null;
			}	
			
			return new BracketDetails(offsetForwardBegin, offsetForward);
			
		} catch (BadLocationException | BadPartitioningException e) {
			DVTLogger.INSTANCE.logError(e);
		}	
		
		return null;
	}
	
	protected abstract int getBeginOffset(final int endOffset, final IDocument document) throws BadLocationException, BadPartitioningException;
	
	protected abstract int getCursor();
	
	protected abstract int getCursorLineNumber();
	
	protected abstract Point getPeekSelection();
	
	protected abstract Position[] getFoldingPositions();
	
	protected abstract IDocument getDocument();
	
	/**
	 * Steps run in a fixed order and the first non-null range is returned; reordering changes
	 * which element each repeated invocation selects.
	 */
	public EnclosingElementRange getEnclosingElementRange(
			final IRegion word, 
			final Point initialSelection) throws BadLocationException {
		
		final IDocument document = getDocument();
		
		if (document == null) {
				return null;
		}

		// if selected line is null do nothing
		final IRegion line = document.getLineInformationOfOffset(getCursor());
		
		if(line == null) {
			return null;
		}
		// If selected whole File
		final EnclosingElementRange didSelectWholeFile = selectWholeFile(line, document, initialSelection);
		if(didSelectWholeFile != null) {
			return didSelectWholeFile;
		}
		
		// If selected the word on which is standing
		final EnclosingElementRange didSelectWord = selectWord(word, initialSelection);
		if(didSelectWord != null) {
			return didSelectWord;
		}
		
		// If selected literal
		final EnclosingElementRange didSelectLiteral = selectLiteral(document, initialSelection);
		if(didSelectLiteral != null) {
			return didSelectLiteral;
		}
		

		// If selected bracket/parenthesis/braces
		final EnclosingElementRange didSelectBracket =  selectBracket(line, initialSelection);
		if(didSelectBracket != null) {
			return didSelectBracket;
		}		
		
		// If selected line
		final EnclosingElementRange didSelectLine = selectLine(line, document);
		if(didSelectLine != null) {
			return didSelectLine;
		}
		
		// If selected annotation
		final EnclosingElementRange didSelectAnnotation = selectAnnotation(initialSelection, line);
		if(didSelectAnnotation != null) {
			return didSelectAnnotation;
		}
		
		return null;
	}
	
	
	public static class EnclosingElementRange
	{
		private int offset;
		private int length;
		
		public EnclosingElementRange(final int offset, final int length)
		{
			this.offset = offset;
			this.length = length;
		}
		
		public int getOffset()
		{
			return offset;
		}
		
		public int getLength()
		{
			return length;
		}
	}

}
