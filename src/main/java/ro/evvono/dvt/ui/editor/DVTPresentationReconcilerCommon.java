package ro.evvono.dvt.ui.editor;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTFoldingPosition.SubType;
import ro.evvono.dvt.ui.editor.DVTFoldingPosition.Type;

/**
 * Abstract presentation reconciler which computes the folding regions
 *  from the folding positions registered in the document
 */
public abstract class DVTPresentationReconcilerCommon extends PresentationReconciler
{
	/** Property for disabling automatic folding */
	@Deprecated
	public static final String DISABLE_FOLDING_PROPERTY = "ro.evvono.dvt.ui.editor.disableFolding"; //$NON-NLS-1$

	public static final String FOLDING_POSITION = "__dvt_folding_position"; //$NON-NLS-1$

	public static final String MACRO_POSITION = "__dvt_macro_position"; //$NON-NLS-1$
	
	protected int fNofLinesFolding = 10000;
	
	public void setNofLinesFolding(int nofLines) {
		this.fNofLinesFolding = nofLines;
	}

	
	public void computeFoldingRegions(IDocument document, ProjectionAnnotationModel model)
	{
		if (document == null)
			return;
		
		int documentLength = document.getLength();
		
		// Positions are unstable during a rewrite session, so folding is skipped until the session
		// ends.
		if (document instanceof IDocumentExtension4) {
			if (((IDocumentExtension4) document).getActiveRewriteSession() != null)
				return;
		}
		
		// Documents with fNofLinesFolding lines or more get no folding update at all; existing
		// annotations are left as they are.
		if (document.getNumberOfLines() >= this.fNofLinesFolding)
			return;

		try
		{	
			// if there are no positions no point in computing folding
			if (document.containsPositionCategory(FOLDING_POSITION) == false)	return;
	
			// Existing annotation positions are passed in so unchanged regions can be kept instead
			// of recreated.
			FoldingStack fs = new FoldingStack(document, getAnnotationsPosition(model));
			
			// process all the folding positions in the document; only the
			// dvt folding positions that are not deleted are interpreted
			for (Position p : document.getPositions(FOLDING_POSITION)) {
				// Positions at or past the end of the document cannot be mapped to a line and are
				// skipped.
				if (p instanceof DVTFoldingPosition && p.isDeleted == false && documentLength > p.getOffset()) {
					DVTFoldingPosition dp = (DVTFoldingPosition) p;
											
					fs.process(dp);
				}
			}

			updateFoldingStructure(fs.getDeletions(), fs.getInsertions(), model);
		}
		catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns the folding positions of the projection annotations in the model, each one
	 * linked to its annotation.
	 * @param model
	 */
	protected List<DVTFoldingPosition> getAnnotationsPosition(ProjectionAnnotationModel model)
	{
		List<DVTFoldingPosition> positions = new ArrayList<DVTFoldingPosition>();
		
		if (model == null) {
			return positions;
		}
		
		@SuppressWarnings("rawtypes")
		Iterator e = model.getAnnotationIterator();

		while (e.hasNext())
		{
			Object annotation = e.next();
			
			if (annotation instanceof ProjectionAnnotation) 
			{
				Position position = model.getPosition((ProjectionAnnotation) annotation);
				
				// Links each position to its annotation so a later deletion can hand the same
				// annotation back to the model.
				if (position instanceof DVTFoldingPosition) 
				{
					((DVTFoldingPosition) position).setAnnotation((ProjectionAnnotation) annotation);
					
					positions.add((DVTFoldingPosition) position);
				}
				
			}
		}
		
		return positions;
	}
	
	
	/**
	 * Matches start and end folding positions and collects the resulting
	 * folding regions to be inserted and the existing ones to be deleted.
	 */
	private class FoldingStack
	{
		/** A map containing a stack for every fold type */
		private Map<Type, Stack<Integer>> foldingStack = new EnumMap<Type, Stack<Integer>>(Type.class);
		
		/** A map containing the folding positions accessed by their end line */
		private HashMap<Integer, DVTFoldingPosition> resultByEndLine = new HashMap<Integer, DVTFoldingPosition>();

		/** A map containing the folding positions accessed by their start line */
		private HashMap<Integer, DVTFoldingPosition> resultByStartLine = new HashMap<Integer, DVTFoldingPosition>();

		/** All the folding positions sorted by folding type */
		private Map<Type, List<DVTFoldingPosition>> resultByType = new EnumMap<Type, List<DVTFoldingPosition>>(Type.class);
		
		/** The positions to be added to the annotation */
		private LinkedHashSet<DVTFoldingPosition> insertions = new LinkedHashSet<DVTFoldingPosition>();

		private IDocument document;

		/** Initial existing annotations */
		private LinkedHashSet<DVTFoldingPosition> existingPositions;

		/** To store the existing annotations removed so far */
		private LinkedHashSet<DVTFoldingPosition> deletions;

		/**
		 * Counts open CASE starts; WHEN starts are only paired while it is above zero.
		 */
		private int nestedCases = 0;

		boolean isFirstWhen;

		public FoldingStack(IDocument document, List<DVTFoldingPosition> existingPositions)
		{
			this.document = document;
			// Starts with every existing position marked for deletion; each one recomputed in
			// process is taken off this set.
			this.existingPositions = new LinkedHashSet<DVTFoldingPosition>(existingPositions);
			this.deletions = new LinkedHashSet<DVTFoldingPosition>(existingPositions);
		}

		public void process(DVTFoldingPosition currentPosition) throws BadLocationException
		{
			// get the current stack from the global stack mapping for folding
			Stack<Integer> stack = foldingStack.get(currentPosition.getType());
			// if no stack found create a new stack for that particular folding type
			if (stack == null)
			{
				stack = new Stack<Integer>();
				foldingStack.put(currentPosition.getType(), stack);
			}
			// get the line where that offset starts
			if (currentPosition.getSubType() == SubType.START)
			{
				// check for case-when fold regions
				if (currentPosition.getType() == Type.CASE)
				{
					// if a case subtype was encountered then flag the presence
					// of a case statement
					nestedCases++;
					isFirstWhen = true;
				}
				else if (currentPosition.getType() == Type.WHEN)
				{
					// process only if there is any case present at current level
					if (nestedCases > 0)
					{
						if (isFirstWhen)
						{
							isFirstWhen = false;
						}
						else
						{
							// if a start when is found then pop the start when
							// offset and register the when region
							if (!stack.isEmpty())
							{
								// A later WHEN start closes the previous WHEN region on the line
								// just before it; the first WHEN after a CASE start has no earlier
								// sibling, so it only sets the flag off.
								this.createResult(Type.WHEN, stack.pop(), document.getLineOfOffset(currentPosition.getOffset()) - 1);
							}
						}
					}
				}
				// put value to the proper stack
				stack.push(document.getLineOfOffset(currentPosition.getOffset() + 1));
			}
			else if (currentPosition.getSubType() == SubType.END)
			{
				// check for case when
				if (!stack.isEmpty())
				{
					if (currentPosition.getType() == Type.CASE)
					{
						// if an end subtype was encountered then flag the
						// presence
						// of a case statement and close the last when statement
						Stack<Integer> whenStack = foldingStack.get(Type.WHEN);
						// same logic as above, except the pop of the start
						// offset is done
						nestedCases--;
						// An unbalanced CASE end must not drive the counter negative, or later
						// WHEN starts would never be treated as inside a case.
						if (nestedCases < 0)
							nestedCases = 0;
						if (whenStack != null && !whenStack.isEmpty())
							this.createResult(Type.WHEN, whenStack.pop(), document.getLineOfOffset(currentPosition.getOffset()) - 1);
					}
					// register the region started by the popped value
					this.createResult(currentPosition.getType(), stack.pop(), document.getLineOfOffset(currentPosition.getOffset() + 1));
				}
			}
		}

		/**
		 * This method performs method checks to determine if a new annotation is viable or not
		 * @param type
		 * @param startLine
		 * @param endLine
		 * @throws BadLocationException
		 */
		private void createResult(Type type, int startLine, int endLine) throws BadLocationException
		{
			// first check is the simple case where we must ignore a region with no lines folded
			if (startLine == endLine)
				return;
			
			// expand the annotation to the begin of the first line and end of the last
			int startOffset = document.getLineOffset(startLine);
			// The region runs to the end of endLine including its delimiter, so a region on lines
			// 3..5 covers from the offset of line 3 to the end of line 5.
			int endOffset = document.getLineOffset(endLine) + document.getLineLength(endLine);
			DVTFoldingPosition resultPosition = new DVTFoldingPosition(startOffset, endOffset - startOffset, type, null);
			
			// Check if this new annotation crosses any user defined region
			if ((type != Type.USERDEF_BRACKET) && (resultByType.get(Type.USERDEF_BRACKET) != null))
			{
				for (DVTFoldingPosition p : resultByType.get(Type.USERDEF_BRACKET))
					if (DVTPresentationReconcilerCommon.this.positionsCross(p, resultPosition))
					{
						return;
					}
			}
			
			// Check if this new annotation crosses any user defined region
			if ((type != Type.USERDEF_REGION) && (resultByType.get(Type.USERDEF_REGION) != null))
			{
				for (DVTFoldingPosition p : resultByType.get(Type.USERDEF_REGION))
					if (DVTPresentationReconcilerCommon.this.positionsCross(p, resultPosition))
					{
						return;
					}
			}

			// check first if there is any annotation described at the same position
			DVTFoldingPosition existingPosition = resultByStartLine.get(startLine);
			// Only one region may start on a line. An existing PAREN region there gives way to a
			// new one that ends on the same line or later; any other type, or a longer PAREN,
			// keeps the line and the new region is dropped.
			if (existingPosition != null)
			{
				// check if the new match is a parent paren
				if (existingPosition.getType() != Type.PAREN)
					return;
				// The end line of an existing result is taken from the last character it covers,
				// since its end offset lies after the delimiter of its last line.
				int existingPositionEndLine = document.getLineOfOffset(existingPosition.length + existingPosition.offset - 1);
				if (existingPositionEndLine > endLine)
					return;
				resultByEndLine.remove(Integer.valueOf(existingPositionEndLine));
				insertions.remove(existingPosition);
			}
			// if there is already one position that ends at the line
			// where the new one starts, shorten it
			if (resultByEndLine.containsKey(Integer.valueOf(startLine)))
			{
				// make the old annotation end on the line before the new one starts
				DVTFoldingPosition overlap = resultByEndLine.remove(Integer.valueOf(startLine));
				insertions.remove(overlap);
				// Removing the length of startLine is an approximation of cutting the old region
				// back to startLine - 1; a negative result is clamped to 1 so the position keeps a
				// non-zero length.
				int newLength = overlap.getLength() - document.getLineLength(startLine);
				if (newLength < 0)
					newLength = 1;
				overlap.setLength(newLength);
				this.addResult(overlap, document.getLineOfOffset(overlap.offset), startLine - 1);
			}

			// add final result
			this.addResult(resultPosition, startLine, endLine);
		}

		/**
		 * Add the result into the maps from where they will later on be processed
		 *  It also ensures that results stay singular throughout the stack
		 * @param newPosition
		 * @param startLine
		 * @param endLine
		 */
		private void addResult(DVTFoldingPosition newPosition, int startLine, int endLine)
		{
			// register the position into the structure
			resultByStartLine.put(Integer.valueOf(startLine), newPosition);
			// Each result found among the model's current annotations is kept rather than deleted;
			// equality here depends on DVTFoldingPosition's own equals, so a matching recomputed
			// region is neither inserted nor removed.
			deletions.remove(newPosition);
			if (!existingPositions.contains(newPosition))
				insertions.add(newPosition);
			resultByEndLine.put(Integer.valueOf(endLine), newPosition);
			List<DVTFoldingPosition> positionsByType = resultByType.get(newPosition.getType());
			if (positionsByType == null)
			{
				positionsByType = new ArrayList<DVTFoldingPosition>();
				resultByType.put(newPosition.getType(), positionsByType);
			}
			positionsByType.add(newPosition);
		}

		public List<DVTFoldingPosition> getInsertions()
		{
			// Copies are returned so callers cannot change the stack's own sets.
			return new ArrayList<DVTFoldingPosition>(insertions);
		}

		public List<DVTFoldingPosition> getDeletions()
		{
			return new ArrayList<DVTFoldingPosition>(deletions);
		}
	}

	/**
	 * True only when the ranges partly overlap; nesting, where one range holds the other, and
	 * ranges that merely touch do not count as crossing. Positions 0..10 and 5..20 cross, while
	 * 0..20 and 5..10 do not.
	 */
	private boolean positionsCross(DVTFoldingPosition p1, DVTFoldingPosition p2)
	{
		int p1Start = p1.getOffset();
		int p1End = p1Start + p1.getLength();
		int p2Start = p2.getOffset();
		int p2End = p2Start + p2.getLength();
		if ( (p1Start <= p2Start && p1End > p2Start && p1End <= p2End) || 
				  (p1Start >= p2Start && p1Start < p2End && p1End >= p2End))
			return true;
		return false;
	}
	
	private void updateFoldingStructure(List<DVTFoldingPosition> remove, List<DVTFoldingPosition> insert, ProjectionAnnotationModel model)
	{
		ProjectionAnnotation[] deletions = null;
		HashMap<ProjectionAnnotation, DVTFoldingPosition> aditions = null;
		int removeSize = remove.size();
		int insertSize = insert.size();
		
		if (removeSize > 0)
			deletions = new ProjectionAnnotation[removeSize];
		
		if (insertSize > 0)
			aditions = new HashMap<ProjectionAnnotation, DVTFoldingPosition>(insertSize);
		// Fills both arrays in one pass; each bound check keeps the shorter list from being read
		// past its end.
		int maximumSize = Math.max(removeSize, insertSize);
		for (int i = 0; i < maximumSize; i++)
		{
			if (deletions != null && i < remove.size())
				deletions[i] = (ProjectionAnnotation) remove.get(i).getAnnotation();

			if (aditions != null && i < insert.size())
				aditions.put(new ProjectionAnnotation(), insert.get(i));
		}
		// Either argument is null when its list is empty.
		updateAnnotations(model, deletions, aditions);
	}
	
	protected abstract void updateAnnotations(ProjectionAnnotationModel model, ProjectionAnnotation[] deletions, HashMap<ProjectionAnnotation, DVTFoldingPosition> additions);

}
