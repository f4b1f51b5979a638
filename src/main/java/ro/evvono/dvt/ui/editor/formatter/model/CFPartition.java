package ro.evvono.dvt.ui.editor.formatter.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.TypedPosition;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.scanner.ICFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.util.CFNLSplitter;
import ro.evvono.dvt.ui.editor.formatter.util.CFSyso;
import ro.evvono.dvt.ui.editor.formatter.util.CFUtils;

/**
 * <pre>
 * Represents a partition in the document.
 * </pre>
 */
public class CFPartition {

	private final static String FORMATTER_OFF_PRAGMA = "@formatter:off";
	private final static String FORMATTER_ON_PRAGMA = "@formatter:on";
	private final static String FORMATTER_SKIP_PRAGMA = "@formatter:skip";

	/**
	 * The encryption markers come in three open/close pairs. The plain pair is searched in
	 * SL_COMMENT_CHUNK chunks, the backtick pairs in CODE_CHUNK chunks.
	 */
	private final static String BEGIN_ENCRYPTED_PRAGMA = "pragma protect begin_protected";
	private final static String END_ENCRYPTED_PRAGMA = "pragma protect end_protected";
	private final static String OPEN_PROTECTED_ENCRYPTED_PRAGMA = "`protected";
	private final static String CLOSE_PROTECTED_ENCRYPTED_PRAGMA = "`endprotected";
	private final static String BEGIN_PROTECTED_ENCRYPTED_PRAGMA = "`pragma protect begin_protected";
	private final static String END_PROTECTED_ENCRYPTED_PRAGMA = "`pragma protect end_protected";

	/**
	 * The position in the original document represented by this partition.
	 */
	private TypedPosition fTypedPosition;
	
	/**
	 * The formatting strategy for this partition.
	 */
	private DVTBaseFormattingStrategy fFormattingStrategy;

	/**
	 * The initial content of this partition.
	 */
	private String fInitialContent;
	
	/**
	 * All the chunks in this partition.
	 */
	private List<CFChunk> fChunks;
	
	/**
	 * The list of subpartitions. By default this list is null.
	 */
	private List<CFPartition> fSubPartitions;
	
	//================================================================================================
	//============================== - CONSTRUCTORS - ================================================
	//================================================================================================
	/**
	 * The method constructs a Partition object.
	 * @param  formattingStrategy The formatting strategy of this partition
	 * @param  typedPosition The position in the original document represented by this partition
	 * @param  initialContent The initial content of this partition
	 */
	public CFPartition(DVTBaseFormattingStrategy formattingStrategy, TypedPosition typedPosition, String initialContent) {
		// initialize the formatting strategy
		fFormattingStrategy = formattingStrategy;
		// initialize the position
		fTypedPosition = typedPosition;
		// set the initial content
		fInitialContent = initialContent;
		// initialize the chunks
		fChunks = new ArrayList<CFChunk>();
	}

	//================================================================================================
	//============================== - PUBLIC METHODS - ==============================================
	//================================================================================================
	/**
	 * The method returns the typed position of the partition.
	 * @return  The typed position
	 */
	public TypedPosition getTypedPosition() {
		return fTypedPosition;
	}

	/**
	 * The method returns the formatting strategy of the partition.
	 * @return  The formatting strategy
	 */
	public DVTBaseFormattingStrategy getFormattingStrategy() {
		return fFormattingStrategy;
	}

	/**
	 * The method adds a new chunk to the partition.
	 * @param  chunk The new chunk
	 */
	public void addChunk(CFChunk chunk) {
		// fChunks is set in the constructor and never reassigned to null in this class, so this
		// guard only matters if a null list is shared in through
		// createCodeChunkBeforeSubPartitions.
		if(fChunks != null) {
			fChunks.add(chunk);
		}
	}
	
	/**
	 * The method returs <code>true</code> if the chunk is the first chunk in the partition.
	 * @param  chunk The chunk
	 * @return  <code>true</code> if the chunk is the first chunk in the partition <code>false</code>, otherwise
	 */
	public boolean isFirstChunk(CFChunk chunk) {
		if(fChunks == null || fChunks.isEmpty()) {
			return false;
		}

		// Chunks are compared by identity, not equals, so an equal-valued chunk from another
		// partition does not count as first.
		if(chunk == fChunks.get(0)) {
			return true;
		}

		return false;
	}

	/**
	 * The method returns <code>true</code> if the chunk is the last chunk in the partition.
	 * @param  chunk The chunk
	 * @return  <code>true</code> if the chunk is the last chunk in the partition <code>false</code>, otherwise
	 */
	public boolean isLastChunk(CFChunk chunk) {
		if(fChunks == null || fChunks.isEmpty()) {
			return false;
		}

		// Same identity rule as isFirstChunk, applied to the last element.
		if(chunk == fChunks.get(fChunks.size() - 1)) {
			return true;
		}

		return false;
	}

	/**
	 * The method creates the chunks of the partition. If the partition has already some chunks
	 * these will be discarded.
	 * @param  model The model to get and change the current line information
	 */
	public void createChunks(CFModel model) {
		// if the partition has subpartitions delegate the call to these subpartitions - empty
		// partitions must be also created, because they are used later
		if(fSubPartitions != null) {
			// Subpartitions replace this partition's own chunk list for chunk creation; the
			// parent's fChunks are left untouched in this branch.
			for(CFPartition partition : fSubPartitions) {
				if(partition != null) {
					// create the chunks of the subpartition
					partition.createChunks(model);
				}
			}
		} else {
			// if the partition has initial content use this
			// else use the current content of the chunks
			final String currentContent = fInitialContent != null ? fFormattingStrategy.filterInitialPartitionContent(fInitialContent) : getContent();
			
			// clear the existing chunks
			fChunks.clear();
			
			// create the chunks of this partition
			createChunks(currentContent, model);
		}
		
		// don't hold a reference to the initial content of the partition when
		// it is not necessary anymore
		fInitialContent = null;
	}
	
	/**
	 * The method creates the chunks of the partition. If the partition has already some chunks
	 * these will be discarded.
	 * @param  partitionContent The content of the partition
	 * @param  model The model to get and change the current line information
	 */
	private void createChunks(String partitionContent, CFModel model) {
		// return if the model was not set
		if(model == null) {
			return;
		}
		
		// check if the partition has content
		if(partitionContent == null || partitionContent.isEmpty()) {
			return;
		}
		
		// the partition must have a valid formatting strategy
		if(fFormattingStrategy == null) {
			return;
		}
		
		// get the current line from the model
		int currentLineNo = model.getCurrentLineNo();
		
		// the offset of the chunk in the partition
		int cursor = 0;
		
		// The loop body runs once even with no newline, so content without a line delimiter still
		// becomes a single chunk.
		boolean hasNewLine = false;
		
		// initialize the last new line start with a large value
		int nextLineStartOffset = partitionContent.length();
		// Overwritten on the first iteration; the initial values only matter if find() is never
		// called.
		int nextLineEndOffset = 0;
		String nextLineContent = "";
		
		// split the partition content on newlines
		// the new line itself will be included at the end of the chunk
		final CFNLSplitter nlSplitter = new CFNLSplitter(partitionContent);
		boolean isFirstChunk = true;
		
		// Each chunk is one line segment plus its newline. For "ab\ncd" this gives "ab\n" at
		// cursor 0, then "cd" at cursor 3.
		do {
			// get the next newline occurrence
			hasNewLine = nlSplitter.find();
			
			// compute the chunk length, including the newline
			if(hasNewLine) {
				nextLineStartOffset = nlSplitter.getNLStartOffset();
				nextLineEndOffset = nlSplitter.getNLEndOffset();
				nextLineContent = nlSplitter.getNLGroup();
			} else {
				// With no newline left, the chunk runs to the end of the content and carries an
				// empty newline group.
				nextLineStartOffset = partitionContent.length();
				nextLineEndOffset = partitionContent.length();
				nextLineContent = "";
			}
			
			// compute the chunk value, including the new line
			String chunkValue = partitionContent.substring(cursor, nextLineStartOffset) + nextLineContent;
			
			// don't create empty chunks
			if( ! chunkValue.isEmpty()) {
				// check if this chunk starts a new line
				CFLineInfo lineInfo = model.getLineInfo(currentLineNo);
				boolean isFirstChunkOnLine = false;
				boolean shouldIndent = false;
				
				// A missing line info means no earlier chunk, from this or a preceding partition,
				// has opened this line, so this chunk starts it.
				if(lineInfo == null) {
					isFirstChunkOnLine = true;
					
					shouldIndent = fFormattingStrategy.isCodeMarkerInExpansion(chunkValue);
					
					int lineStartWS = 0;
					// Continuation lines of a literal partition keep no leading-space count
					// unless the strategy reports a code marker in an expansion.
					if( ! shouldIndent && fFormattingStrategy.getChunkType() == CFChunk.LITERAL_CHUNK && ! isFirstChunk) {
						lineStartWS = 0;
					} else {
						int nofWS = 0;
						
						// Only spaces are counted, not tabs. For "   x" at the cursor this gives
						// 3.
						for(int wsIndex = cursor; wsIndex < partitionContent.length(); wsIndex++) {
							if(partitionContent.charAt(wsIndex) == ' ') {
								nofWS++;
							} else {
								break;
							}
						}
						
						lineStartWS = nofWS;
					}
					
					// create the line info
					lineInfo = new CFLineInfo(currentLineNo, lineStartWS);
					
					// update the model
					model.setLineInfo(lineInfo);
				}
				
				// create a chunk
				CFChunk chunk = new CFChunk(this,
											lineInfo,
											model.getCurrentChunkOffsetInDocument(),
											fFormattingStrategy.getChunkType(),
											chunkValue,
											isFirstChunkOnLine,
											nextLineContent);
				
				// The marker string lets later stages recognise chunks that need indenting as code
				// markers inside an expansion.
				if(shouldIndent) {
					chunk.setInfo("codeMarkerInExpansion");
				}
				
				// add the chunk to the current line info
				lineInfo.putChunk(chunk);
				
				// add the chunk to the partition
				addChunk(chunk);
				
				// increment the current offset in document for the model
				model.setCurrentChunkOffsetInDocument(model.getCurrentChunkOffsetInDocument() + chunkValue.length());
				
				// this is a continuation fragment of a multiline literal
				if(fFormattingStrategy.getChunkType() == CFChunk.LITERAL_CHUNK && ! isFirstChunk) {
					chunk.setLiteralFragment();
				}
				
				// pragma protected handling
				if(chunk.getType() == CFChunk.CODE_CHUNK) {
					// Both backtick forms are checked on code chunks because either pair can open
					// or close an encrypted region.
					ignoreEncryptedPragmas(model, chunkValue, currentLineNo, OPEN_PROTECTED_ENCRYPTED_PRAGMA, CLOSE_PROTECTED_ENCRYPTED_PRAGMA);
					ignoreEncryptedPragmas(model, chunkValue, currentLineNo, BEGIN_PROTECTED_ENCRYPTED_PRAGMA, END_PROTECTED_ENCRYPTED_PRAGMA);
				}
				
				if(chunk.getType() == CFChunk.SL_COMMENT_CHUNK) {
					ignoreEncryptedPragmas(model, chunkValue, currentLineNo, BEGIN_ENCRYPTED_PRAGMA, END_ENCRYPTED_PRAGMA);
				}
				
				// parse the format pragmas
				if(chunk.getType() == CFChunk.SL_COMMENT_CHUNK || chunk.getType() == CFChunk.ML_COMMENT_CHUNK) {
					disableFormattingForFormatPragmas(model, chunkValue, currentLineNo);
				}
				
				// compute the ignore line
				if(isFirstChunkOnLine) {
					// Only the first chunk decides whether the line is ignored. Later chunks on
					// the same line cannot change it, while the formatter-on flag below is
					// refreshed for every chunk.
					lineInfo.setIgnoreLine(fFormattingStrategy.ignoreLine(chunkValue) || model.ignoreLine(currentLineNo));
				}

				lineInfo.setFormatterOn(model.isFormatterOn(currentLineNo));
				
				// determine if the next chunk will be at a different line
				if(model.getLineInfo(currentLineNo) == null
				|| model.getLineInfo(currentLineNo).getLastChunk().endsWithNL()) {
					// if the created chunk has an end-of-line then the next chunks
					// will start a new line
					currentLineNo++;
				}
				
				// Only set for non-empty chunks. An empty chunk can only occur on the final pass,
				// when a newline ends the content.
				isFirstChunk = false;
				
				// increment the cursor in the partition content for the next round
				cursor = nextLineEndOffset;
			}
		} while(hasNewLine);

		// update the model with the latest current line
		model.setCurrentLineNo(currentLineNo);
	} // end of method

	private void disableFormattingForFormatPragmas(CFModel model, String chunkValue, int currentLineNo) {		
		int onIndex = -1;
		int offIndex = -1;
		int startFrom = 0;
		do {
			onIndex = chunkValue.indexOf(FORMATTER_ON_PRAGMA, startFrom);
			offIndex = chunkValue.indexOf(FORMATTER_OFF_PRAGMA, startFrom);
			if(onIndex != -1 && (offIndex == -1 || onIndex < offIndex)) {
				model.setFormatterOn(true, currentLineNo + 1);
				startFrom = onIndex + FORMATTER_ON_PRAGMA.length();
			} else if(offIndex != -1 && (onIndex == -1 || offIndex < onIndex)) {
				model.setFormatterOn(false, currentLineNo);
				startFrom = offIndex + FORMATTER_OFF_PRAGMA.length();
			}
		} while(onIndex != -1 || offIndex != -1);
		
		// Skip is a simple presence test, marking only the current line, however many times it
		// appears.
		if (chunkValue.contains(FORMATTER_SKIP_PRAGMA)){
			model.setFormatterSkip(currentLineNo);
		}
	}

	/**
	 * Mirrors disableFormattingForFormatPragmas. An open keyword starts ignoring from the current
	 * line, and a close keyword stops it from the next line.
	 */
	private void ignoreEncryptedPragmas(CFModel model, String chunkValue, int currentLineNo, String openKeyword, String closeKeyword) {
		
		int onIndex = -1;
		int offIndex = -1;
		int startFrom = 0;
		do {
			// The close keyword is searched first so that, when both appear, the earlier one wins
			// by index.
			onIndex = chunkValue.indexOf(closeKeyword, startFrom);
			offIndex = chunkValue.indexOf(openKeyword, startFrom);
			if(onIndex != -1 && (offIndex == -1 || onIndex < offIndex)) {
				model.setIgnoreEncryptedCode(false, currentLineNo + 1);
				startFrom = onIndex + closeKeyword.length();
			} else if(offIndex != -1 && (onIndex == -1 || offIndex < onIndex)) {
				model.setIgnoreEncryptedCode(true, currentLineNo);
				startFrom = offIndex + openKeyword.length();
			} 
			
		} while(onIndex != -1 || offIndex != -1);
		
	}
	
	/**
	 * The method scans the chunks in order, filling the tokens.
	 * @param  tokenScanner The token scanner
	 */
	public void scanTokensInOrder(ICFTokenScanner tokenScanner) {
		if(fSubPartitions != null) {
			// delegate the call to subpartitions
			for(CFPartition partition : fSubPartitions) {
				if(partition != null) {
					partition.scanTokensInOrder(tokenScanner);
				}
			}
			return;
		}
		
		if(fChunks == null || fFormattingStrategy == null || 
		   tokenScanner == null) {
			return;
		} 

		// the tokenScanner must handle a new partition - activate the scanner
		tokenScanner.startPartition(fFormattingStrategy);
		
		// scan all the chunks
		for(CFChunk chunk : fChunks) {
			if(chunk != null) {
				fFormattingStrategy.scanTokensInOrder(tokenScanner, chunk);
			}
		}
	}

	/**
	 * The method scans the chunks in order and inserts the tabs for first chunk on a visual line.
	 * @param  offset The current offset
	 * @return  The offset of the partition after spreading the tab characters
	 */
	public int replaceTabsWithSpaces(int offset) {
		// All non-null subpartitions are processed in order, threading the offset through them.
		// This partition's own chunks are not visited in that case.
		if(fSubPartitions != null) {
			// delegate the call to all non-null subpartitions
			for(CFPartition partition : fSubPartitions) {
				if(partition != null) {
					offset = partition.replaceTabsWithSpaces(offset);
				}
			}
			return offset;
		}
		
		if(fChunks == null || fFormattingStrategy == null) {
			// Returns 0, not the incoming offset, when there is nothing to process.
			return 0;
		}
		
		// scan all the chunks
		for(CFChunk chunk : fChunks) {
			if(chunk != null) {
				// The offset is threaded through the chunks in order, each call returning the
				// offset after its chunk.
				offset = fFormattingStrategy.replaceTabsWithSpaces(chunk, offset);
			}
		}
		
		return offset;
	}

	/**
	 * The method removes all the whitespace characters in the empty lines.
	 */
	public void trimEmptyLines() {
		if(fSubPartitions != null) {
			// delegate the call to subpartitions
			for(CFPartition partition : fSubPartitions) {
				if(partition != null) {
					// trim the empty lines
					partition.trimEmptyLines();
				}
			}
			return;
		}
		
		if(fChunks == null || fFormattingStrategy == null) {
			return;
		}
		
		// scan all the chunks
		for(CFChunk chunk : fChunks) {
			if(chunk != null) {
				fFormattingStrategy.trimEmptyLines(chunk);
			}
		}
	}
	
	/**
	 * The method removes all the consecutive blank lines.
	 * @param  model The model to get information
	 * @param  isLastPartition <code>true</code> if this is the last partition in the file
	 */
	public void compactConsecutiveEmptyLines(CFModel model, boolean isLastPartition) {
		// Without any non-whitespace line in the model there is nothing to compact, and the
		// strategy counter reset at the end is also skipped.
		final CFLineInfo lastNWLine = model.getLastNonWhitespaceLine();
		if(lastNWLine == null) {
			return;
		}
		
		if(fSubPartitions != null) {
			// delegate the call to subpartitions
			for(CFPartition partition : fSubPartitions) {
				if(partition != null) {
					// compact the empty lines
					partition.compactConsecutiveEmptyLines(model, isLastPartition);
				}
			}
		} else {
			if(fChunks == null || fFormattingStrategy == null) {
				return;
			}
			
			// scan all the chunks
			for(CFChunk chunk : fChunks) {
				if(chunk != null) {
					final CFLineInfo lineInfo = chunk.getEnclosingLineInfo();
					if(lineInfo == null) {
						continue;
					}
					// Once in the last partition a chunk reaches the last non-whitespace line, it
					// is compacted in trailing mode and the remaining chunks are skipped.
					if(isLastPartition && lineInfo.getLineNo() >= lastNWLine.getLineNo()) {
						// this is the last partition - the last whitespace characters
						// must be removed
						fFormattingStrategy.compactConsecutiveEmptyLines(chunk, model, true);
						
						break;
					} else {
						fFormattingStrategy.compactConsecutiveEmptyLines(chunk, model, false);
					}
				}
			}
		}
		
		// reset here the empty lines
		fFormattingStrategy.resetNofConsecutiveEmptyLines();
	}
	
	/**
	 * The method indents standalone comments preceding the code.
	 * @param  model The model 
	 */
	public void indentStandaloneComments(CFModel model) {
		if(fSubPartitions != null) {
			// delegate the call to subpartitions in reverse order because
			// sl comment wrap above will add new partitions to this list
			for(int i = fSubPartitions.size() - 1; i >= 0; i-- ) {
				final CFPartition partition = fSubPartitions.get(i);
				if(partition != null) {
					partition.indentStandaloneComments(model);
				}
			}
		} else {
			if(fChunks == null || fFormattingStrategy == null) {
				return;
			}
			
			// scan all the chunks - the list is scanned from the last chunk 
			// because if a new partition is created it is more efficient if
			// only the first partition is scanned again and again
			for(int i = fChunks.size() - 1; i >= 0; i--) {
				final CFChunk chunk = fChunks.get(i);
				if(chunk != null) {
					fFormattingStrategy.indentStandaloneComments(model, chunk);
				}
			}
		}
	}

	/**
	 * The method applies the formatting actions to the current partition.
	 * @param  positionReferences The list of position references in the document
	 */
	public void applyFormattingActions(List<CFPositionReference> positionReferences) {
		// Subpartitions and chunks are processed last to first, so edits to later offsets are
		// applied before earlier ones.
		if(fSubPartitions != null) {
			// call this method for all subpartitions
			for(int i = fSubPartitions.size() - 1; i >= 0; i-- ) {
				final CFPartition partition = fSubPartitions.get(i);
				if(partition != null) {
					partition.applyFormattingActions(positionReferences);
				}
			}
		} else {
			if(fChunks == null || fChunks.isEmpty()) {
				return;
			}

			// check if there are some actions to be applied in the current partition
			int nofActionsToApply = 0;
			for(CFChunk chunk : fChunks) {
				if(chunk != null) {
					nofActionsToApply += chunk.getNofActions();
				}
			}

			// The position scan is skipped when no chunk has actions.
			if(nofActionsToApply > 0) {
				final long timestamp = System.currentTimeMillis();
				
				
				// so there are some actions to be applied in the current partition
				final List<CFPositionReference> affectedStartPositionReferences = new ArrayList<CFPositionReference>();
				final List<CFPositionReference> affectedEndPositionReferences = new ArrayList<CFPositionReference>();

				final CFChunk firstChunk = fChunks.get(0);
				final CFChunk lastChunk = fChunks.get(fChunks.size() - 1);

				final int startPartitionOffset = firstChunk.getOffsetInDocument();
				final int endPartitionOffset = lastChunk.getOffsetInDocument() + lastChunk.getLength();
				
				CFSyso.println("POSITIONS_AFFECTED", "PARTITION START: " + startPartitionOffset);
				CFSyso.println("POSITIONS_AFFECTED", "PARTITION END: " + endPartitionOffset);
				CFSyso.println("POSITIONS_AFFECTED", "ACTIONS: " + nofActionsToApply);
				
				// compute the affected positions for this partition
				for(CFPositionReference pr : positionReferences) {
					// Every reference at or after the partition start is included, even those past
					// its end, because edits here shift all later offsets.
					if(pr.fNewOffset >= startPartitionOffset) {
						affectedStartPositionReferences.add(pr);
					}

					// End references are those overlapping the partition, with both ends
					// inclusive. Length-1 "REFLECTION" references are left out of this list.
					if((pr.fNewOffset + pr.fNewLength >= startPartitionOffset)
					&& (pr.fNewOffset <= endPartitionOffset)) {
						if(pr.fNewLength == 1 && "REFLECTION".equals(pr.getCategory())) {
							continue;
						}
						
						affectedEndPositionReferences.add(pr);
					}
				}

				CFSyso.println("POSITIONS_AFFECTED", "AFFECTED POSITIONS START: " + affectedStartPositionReferences.size() + "/" + positionReferences.size());
				CFSyso.println("POSITIONS_AFFECTED", "AFFECTED POSITIONS END: " + affectedEndPositionReferences.size() + "/" + positionReferences.size());
				
				// apply the actions to all the chunks in the partition
				for(int i = fChunks.size() - 1; i >= 0; i--) {
					final CFChunk chunk = fChunks.get(i);
					if(chunk != null) {
						chunk.applyActions(affectedStartPositionReferences, affectedEndPositionReferences);
					}
				}
				
				final long duration = System.currentTimeMillis() - timestamp;
				CFSyso.println("POSITIONS_AFFECTED", "DURATION: " + duration + " ms");
			}
		}
	}
	
	/**
	 * The method returns the chunk content, concatenated in one big string.
	 * @return  The block content
	 */
	public String getContent() {
		// Before chunk creation the raw initial content is returned unfiltered; after it, the
		// content is rebuilt from subpartitions or chunks.
		if(fInitialContent != null) {
			return fInitialContent;
		}
		
		final StringBuilder result = new StringBuilder();

		if(fSubPartitions != null) {
			// return all subpartitions
			for(CFPartition partition : fSubPartitions) {
				if(partition != null) {
					result.append(partition.getContent());
				}
			}
		} else {
			if(fChunks == null) {
				return result.toString();
			}
			for(CFChunk chunk : fChunks) {
				if(chunk != null) {
					result.append(chunk.getValue());
				}
			}
		}
		
		return result.toString();
	}

	/**
	 * The method creates subpartitions of the current partition, so that
	 * the sl comment wrap above can be applied.
	 * @param  slCommentWrapStrings The split of the line comment
	 * @param  slCommentPrefix The prefix used for the comment
	 * @param  indent The indent to be applied to the comment partition
	 * @param  beforeChunk This chunk will be the starting chunk for the new
	 *                     subpartition created
	 */
	public void createSLCommentAboveSubPartitions(	List<String> slCommentWrapStrings,
													String slCommentPrefix,
													int indent, 
													CFChunk beforeChunk) {
		// A null beforeChunk is not checked here; it is dereferenced once there is at least one
		// wrap string.
		if(slCommentWrapStrings == null) {
			return;
		}
		
		final DVTSourceViewerConfiguration sourceViewerConfiguration = fFormattingStrategy.getSourceViewerConfiguration();
		if(sourceViewerConfiguration == null) {
			return;
		}
		
		// get the slcomment formatting strategy - that is the
		// one that will be used for the comment partition that will be inserted 
		// above the initial partition
		final DVTBaseFormattingStrategy slCommentFormattingStrategy = sourceViewerConfiguration.getSLCommentFormattingStrategy();
		if(slCommentFormattingStrategy == null) {
			return;
		}

		// create the new list of partitions of the partition
		fSubPartitions = new ArrayList<CFPartition>();

		final CFPartition prevCodePartition = new CFPartition(  fFormattingStrategy, 
														 	   	null, null);
		// add the previous code part to the list of subpartitions
		fSubPartitions.add(prevCodePartition);

		// add all the sl comment parts splitted
		for(int i = 0; i < slCommentWrapStrings.size(); i++) {
			// add an empty part before each comment part
			
			// create a new partition, add this partition to the list of subpartitions
			final CFPartition newCodePartition = new CFPartition(fFormattingStrategy, null, null);
			fSubPartitions.add(newCodePartition);

			// create a chunk for the new code partition
			final CFChunk newCodeChunk = new CFChunk(this,
					                                 beforeChunk.getEnclosingLineInfo(),
					                                 beforeChunk.getOffsetInDocument(),
					                                 CFChunk.CODE_CHUNK,
					                                 "",
					                                 true,
					                                 "");
			
			// add the new chunk to the new partition - it will contain the indent
			newCodePartition.addChunk(newCodeChunk);

			// create an action for indenting the comment
			newCodeChunk.addAction(new CFAction(	0, 0,
													CFUtils.getInstance().getWhitespace(indent), 
													"sl comment wrap above"));
			
			// create a partition of comment type and set the partition value
			final CFPartition newCommentPartition = new CFPartition(slCommentFormattingStrategy, null, null);
			fSubPartitions.add(newCommentPartition);

			// concatenate the slcomment prefix with the comment content
			final StringBuilder slCommentPartitionContent = new StringBuilder();
			// The prefix is added only from the second piece on, so the first piece must already
			// carry its own prefix.
			if(i != 0) {
				slCommentPartitionContent.append(slCommentPrefix);
			}
			slCommentPartitionContent.append(slCommentWrapStrings.get(i));
			slCommentPartitionContent.append(sourceViewerConfiguration.getLineDelimiter());
			
			// create a chunk for the new comment partition
			final CFChunk newCommentChunk = new CFChunk(this,
					beforeChunk.getEnclosingLineInfo(),
					beforeChunk.getOffsetInDocument(),
					CFChunk.SL_COMMENT_CHUNK,
					"",
					false,
					"");

			// add the new chunk to the comment partition
			newCommentPartition.addChunk(newCommentChunk);

			// add the corresponding action to the chunk, including the NL
			newCommentChunk.addAction(new CFAction(	0, 0, 
													slCommentPartitionContent.toString(), 
													"sl comment wrap above"));
		}
		
		// the next code partition
		final CFPartition nextCodePartition = new CFPartition( fFormattingStrategy, 
														  	   null, null);
		
		fSubPartitions.add(nextCodePartition);
		
		boolean foundBeforeChunk = false;
		
		// Chunks before beforeChunk go to the previous partition; beforeChunk and everything after
		// it go to the next one. If beforeChunk is not present, all chunks go to the previous
		// partition.
		for(CFChunk chunk : fChunks) {
			if(chunk == beforeChunk) {
				// from now on the chunks shall be added to the next code partition
				foundBeforeChunk = true;
			}
			
			if( ! foundBeforeChunk) {
				prevCodePartition.addChunk(chunk);
			} else {
				nextCodePartition.addChunk(chunk);
			}
		}
	} // end of method

	/**
	 * The method creates an new code chunk before the sub partitions.<br>
	 * <br>
	 * @return The newly created chunk
	 */
	public CFChunk createCodeChunkBeforeSubPartitions() {
		final DVTSourceViewerConfiguration sourceViewerConfiguration = fFormattingStrategy.getSourceViewerConfiguration();
		if(sourceViewerConfiguration == null) {
			return null;
		}
		
		final DVTBaseFormattingStrategy codeFormattingStrategy = sourceViewerConfiguration.getCodeFormattingStrategy();
		if(codeFormattingStrategy == null) {
			return null;
		}
		
		// create the new list of partitions of the partition
		fSubPartitions = new ArrayList<CFPartition>();
		
		// get the first line info
		if(fChunks == null || fChunks.isEmpty()) {
			return null;
		}
		
		final CFChunk firstChunk = fChunks.get(0);
		if(firstChunk == null) {
			return null;
		}
		
		final CFLineInfo firstChunkLineInfo = firstChunk.getEnclosingLineInfo();
		if(firstChunkLineInfo == null) {
			return null;
		}
		
		// create the new chunk on the specified line
		final CFChunk codeChunk = new CFChunk(	this,
				                        firstChunkLineInfo,
				                        firstChunk.getOffsetInDocument(),
				                        CFChunk.CODE_CHUNK,
				                        "",
				                        firstChunk.isFirstOnLine(),
										"");
		
		// create the new partitions - one is empty, and the other one
		// is actually the current partition
		final CFPartition prevCodePartition = new CFPartition(codeFormattingStrategy, null, null);
		
		// an first chunk will contain the code chunk which must be added "before" the
		// firstChunk
		prevCodePartition.addChunk(codeChunk);
		
		// add the chunk in the first partition
		fSubPartitions.add(prevCodePartition);
		
		final CFPartition currPartition = new CFPartition(fFormattingStrategy, null, null);
		// The chunk list is shared, not copied, so this partition and the subpartition refer to
		// the same list object.
		currPartition.fChunks = fChunks;
		
		// add the rest of the current partition to the list of partitions
		fSubPartitions.add(currPartition);
		
		// The new chunk is empty. Text is expected to be added to it through actions, at the first
		// chunk's offset.
		return codeChunk;
	} // end of method
	
	
} // end of class
