package ro.evvono.dvt.ui.editor.formatter.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import ro.evvono.dvt.ui.editor.formatter.model.CFAction;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFPartition;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;

public abstract class CFUtilsCommon {
	//pattern for whitespace
    private static final Pattern WS_PATTERN = Pattern.compile("\\s+");
	
	/**
	 * Splits input String in multiple lines which are arranged so that they may 
	 * fit within wrapThreshold
	 * 
	 * Assumes the input String is a comment, so it does not reposition NL characters into
	 * the next line.
	 *  
	 * @param slComment
	 * 			input string containing the comment to be wrapped
	 * @param isSLComment 
	 * 			marks if this is a single line comment or a multi line comment
	 * @param slStartOffset
	 * 			offset in column of where this comment starts
	 * @param slIndent
	 * 			indentation to be used when comment gets wrapped
	 * @param wrapThreshold
	 * 			wrapping column
	 * @return
	 * 		list of strings to be used as lines in the comment
	 */
	public List<String> splitComment(String slComment, boolean isSLComment, int slStartOffset, int slIndent, 
			int wrapThreshold) {
		ArrayList<String> result = new ArrayList<>();
		
		String wcCommentValue = slComment;
		boolean gotNWSChar = false;
		int 
			mostRecentWSOffset = -1,
			nofStartingWSCharsAfterSplit = -1;
		
		// For a single-line comment, the first two characters are skipped only on the first line.
		// After a split, scanning restarts at index 0.
		for (int charIndex = (isSLComment ? 2 : 0); charIndex < wcCommentValue.length(); ) {
			char currChar = wcCommentValue.charAt(charIndex);
			
			//set most recent WS offset if we already got a non-WS character and the current char is 
			//the first WS in a group
			if (gotNWSChar && currChar == ' ' && (charIndex == 0 || wcCommentValue.charAt(charIndex - 1) != ' ')) {
				// The split point is the first space of the latest run of spaces after visible
				// text. The remainder keeps that leading space.
				mostRecentWSOffset = charIndex;
			}
			
			if (currChar != ' ') {
				gotNWSChar = true;
			}
			
			//count the number of whitespaces found after we already split the comment
			if (!gotNWSChar && nofStartingWSCharsAfterSplit != -1) {
				if (currChar == ' ') {
					nofStartingWSCharsAfterSplit++;
				}
			}
			
			//if we are going beyond the wrap threshold, try splitting
			if (slStartOffset + charIndex + 1 - (isSLComment ? 0 : Math.max(nofStartingWSCharsAfterSplit, 0)) > wrapThreshold) {
				//split off the first part from wcCommentValue. Recalculate offsets accordingly
				if (mostRecentWSOffset != -1) {
					String slCommentWrapString = wcCommentValue.substring(0, mostRecentWSOffset);
					result.add(slCommentWrapString);
					wcCommentValue = wcCommentValue.substring(mostRecentWSOffset);
					
					//recalculate offsets
					slStartOffset = slIndent + (isSLComment ? 2 : 0);
					charIndex = 0;
					gotNWSChar = false;
					nofStartingWSCharsAfterSplit = 0;
					mostRecentWSOffset = -1;
				} else {
					//could not split in order to fit within the wrapping theshold. Just continue the parse.
					charIndex++;
				}
			} else {
				charIndex++;
			}
		}
		
		// Empty input gives an empty list.
		if (wcCommentValue.length() > 0) {
			result.add(wcCommentValue);
		}
	
		return result;
	}
	
	public void indentLine(CFLineInfo lineInfo, int lineIndent, boolean indentFirstLine, String causedBy) {
		if (lineInfo == null) {
			return;
		}

		//do not modify first line if indentFirstLine is not true
		if (lineInfo.getLineNo() == 1 && !indentFirstLine) {
			return;
		}
		
		CFChunk indentableChunk = lineInfo.getIndentableChunk();
		if (indentableChunk == null) {
			return;
		}
		
		int lineStartWSLength = lineInfo.getLineStartWSLength();
		if (lineIndent != lineStartWSLength) {
			
			boolean done = false;
			
			//ATTEMPT SPECIAL CASE handling for non-code partition chunk
			CFPartition partition = indentableChunk.getEnclosingPartition();
			// This applies when the line starts with a chunk whose type is not CODE_CHUNK and which
			// opens its partition. The spaces are placed before the partition rather than inside it.
			if (
					partition != null 
					&& partition.isFirstChunk(indentableChunk) 
					&& indentableChunk.getType() != CFChunk.CODE_CHUNK 
					&& indentableChunk.getStartOffsetInLine() == 0
				) {
				
				// handle special case only when <line start whitespace> 
				// is followed by non whitespace chunk, non-code partition 
			
				done = tryAddWhitespaceBeforeNonCodePartition(indentableChunk, lineIndent, causedBy);
			}
			
			//if SPECIAL CASE did not happen, indent the entire line
			if (!done) {
				// Replaces the whole leading whitespace, lineStartWSLength characters, with
				// lineIndent spaces.
				indentableChunk.addAction(new CFAction(
					0,					//offset in chunk
					lineStartWSLength,	//old length
					getWhitespace(lineIndent), 	//replace with correct indentation
					causedBy
				));
			}
		}
	}
	
	/**
	 * Helper function to get a String of length spaces
	 * 
	 * @param length
	 * @return
	 */
	public String getWhitespace(int length) {
		StringBuilder str = new StringBuilder();
		for (int i = 0; i < length; i ++) {
			str.append(' ');
		}
		return str.toString();
	}
	
	/**
	 * Tries to add nofWSChars spaces before a non-code partition's WS chunk. If the partition has no WS chunk
	 * before then a new code chunk is created just before the first successive non-blank chunk in this partition.
	 * 
	 * @param chunk
	 * @param nofWSChars
	 * @param causedBy
	 * @return false if the chunk is missing, is a whitespace chunk or has no line or partition, true otherwise
	 */
	public boolean tryAddWhitespaceBeforeNonCodePartition(CFChunk chunk, int nofWSChars, String causedBy) {
		// Returns true even when no code chunk could be created, in which case no action is added.
		if (chunk == null) {
			return false;
		}
		
		if (chunk.getType() == CFChunk.CODE_CHUNK) {
			return false;
		}
	
		CFLineInfo lineInfo = chunk.getEnclosingLineInfo();
		if (lineInfo == null) {
			return false;
		}
		
		CFChunk prevChunk = lineInfo.getChunkBefore(chunk);
		// If a CODE_CHUNK chunk comes just before, the spaces are appended at its end instead of
		// creating a chunk.
		if (prevChunk != null && prevChunk.getType() == CFChunk.CODE_CHUNK) {
	
			//append action to the end of prev chunk
			prevChunk.addAction(new CFAction(
					prevChunk.getLength(), //off in chunk
					0, 		//old length
					getWhitespace(nofWSChars),		//replace with correct indentation
					causedBy
			));
		} else {
			CFPartition partition = chunk.getEnclosingPartition();
			if (partition == null) {
				return false;
			}
			CFChunk codeChunk = partition.createCodeChunkBeforeSubPartitions();
			if (codeChunk != null) {
				codeChunk.addAction(new CFAction(
						0, 
						0,
						getWhitespace(nofWSChars),
						causedBy
					));	
			}
		}
		return true;
	}
	
	/**
	 * Adds a line break followed by lineBreakIndent spaces before a non-code partition chunk,
	 * either at the end of the preceding whitespace chunk or in a code chunk created before
	 * the partition's sub-partitions.
	 * 
	 * @param chunk
	 * @param lineDelimiter
	 * @param lineBreakIndent
	 * @param causedBy
	 * @return
	 */
	public boolean tryAddLineBreakBeforeNonCodePartition(CFChunk chunk, String lineDelimiter, int lineBreakIndent, 
			String causedBy) {
		
		if (chunk == null) {
			return false;
		}
		
		if (chunk.getType() == CFChunk.CODE_CHUNK) {
			return false;
		}
	
		CFLineInfo lineInfo = chunk.getEnclosingLineInfo();
		if (lineInfo == null) {
			return false;
		}
		
		CFChunk prevChunk = lineInfo.getChunkBefore(chunk);
		if (prevChunk != null && prevChunk.getType() == CFChunk.CODE_CHUNK) {
	
			//add CFAction at the end of this whitespace chunk
			prevChunk.addAction(new CFAction(
					prevChunk.getLength(), //off in chunk
					0, 		//old length
					lineDelimiter + getWhitespace(lineBreakIndent),		//replace with correct indentation
					causedBy
			));
			
			
		} else {
			//add linebreak before firstNWSChunk
			//check to see if the NWS word is a part of a larger partition
			CFPartition partition = chunk.getEnclosingPartition();
			// If there is no partition, or no chunk could be created, nothing is added, but the
			// method still returns true.
			if (partition != null) {
				CFChunk codeChunk = partition.createCodeChunkBeforeSubPartitions();
				if (codeChunk != null) {
					codeChunk.addAction(new CFAction(
							0,
							0,
							lineDelimiter + getWhitespace(lineBreakIndent),
							causedBy
					));	
				}
			}
		}
		return true;
	}

	
	/**
	 * This functions returns true if the first colon of the current chunkValue delimits a label. 
	 * result true for following cases: 
	 *	- <noun> : <VALID_KEYWORD>
	 *	- <VALID_KEYWORD> : <noun>
	 *	- <VALID_KEYWORD> : <VALID_KEYWORD>
	 *
	 *	where a valid keyword has keyword type OPEN_KEYWORD, CLOSE_KEYWORD or SPECIAL_KEYWORD
	 * 	
	 * @param chunkValue WS 
	 * @param fDVTFormattingStrategy 
	 * @return true if the colon is a part of a label.
	 */
	public boolean colonDelimitsLabel(String chunkValue, DVTBaseFormattingStrategy fDVTFormattingStrategy) {
		
		// if the left or right sides are keywords the current colon delimits a label.
		if (!isColonPrecededByKeyword(chunkValue, fDVTFormattingStrategy) && 
			!isColonFollowedByKeyword(chunkValue, fDVTFormattingStrategy)) {
			
			// A label needs an OPEN_KEYWORD, CLOSE_KEYWORD or SPECIAL_KEYWORD on at least one side
			// of the first colon.
			return false;
		}
		return true;
	}
	
	
	/**
	 * This function returns true if the text before the first colon in the string is a valid keyword
	 * @param chunkValue
	 * @param fDVTFormattingStrategy
	 * @return 
	 */
	private boolean isColonPrecededByKeyword(String chunkValue,
			DVTBaseFormattingStrategy fDVTFormattingStrategy) {
		
		String wordBeforeColon = getWordBeforeColon(chunkValue);
		if (wordBeforeColon == null) {
			return false;
		}
		
		// "default" before a colon never delimits a label
		if ("default".equals(wordBeforeColon)) {
			return false;
		}
		
		// this covers the case for groupName : coverPoint case.
		if (isKeyword(wordBeforeColon, fDVTFormattingStrategy)) {
			return true;
		}		
		return false;
	}
	
	/**
	 * return true if the text after the first colon in the string is a valid keyword
	 * @param chunkValue
	 * @param fDVTFormattingStrategy
	 * @return 
	 */
	private boolean isColonFollowedByKeyword(String chunkValue,
			DVTBaseFormattingStrategy fDVTFormattingStrategy) {
		
		String wordAfterColon = getWordAfterColon(chunkValue);
		if (wordAfterColon == null) {
			return false;
		}
		
		// this covers the case for groupName : coverPoint case.
		if (isKeyword(wordAfterColon, fDVTFormattingStrategy)) {
			return true;
		}		
		return false;
		
	}



	/**
	 * 
	 * @param chunkValue
	 * @return returns a string which represents the word after the first colon in the chunkValue
	 */
	private String getWordAfterColon(String chunkValue) {
		int colonIndex = chunkValue.indexOf(":");
		if (colonIndex == -1) {
			return null;
		}
		
		if (chunkValue.length() <= colonIndex) {
			return null;
		}
		
		// it needs the first word after the colon.
		String afterColon = chunkValue.substring(colonIndex+1);
		
        // String.split on an empty string returns one empty element. Text with nothing after the
        // colon therefore yields "", not null.
        afterColon = afterColon.trim();
        
        //split afterColon on whitespaces
        String[] afterColonWords = WS_PATTERN.split(afterColon);
        
        if (afterColonWords.length == 0) {
        	return null;
        }
        
		return afterColonWords[0];
	}


	/**
	 * 
	 * @param chunkValue 
	 * @return the word before the first colon in the chunkValue, 
	 * for example: draftClause:right -- getWordBeforeColon(draftClause:right); returns draftClause;
	 */
	private String getWordBeforeColon(String chunkValue) {
		int colonIndex = chunkValue.indexOf(":");
		if (colonIndex == -1) {
			return null;
		}
		
		// it needs the last word before the colon.			
		String beforeColon = chunkValue.substring(0, colonIndex);
		
        // Trimming first keeps leading whitespace from producing an empty first element. The last
        // element is the word nearest the colon.
        beforeColon = beforeColon.trim();
        
        //split beforeColon on whitespaces
        String[] beforeColonWords = WS_PATTERN.split(beforeColon);
        
        if (beforeColonWords.length == 0) {
        	return null;
        }
        
		return beforeColonWords[beforeColonWords.length-1];
	}
	
	
	/**
	 * Checks whether the keyword type the strategy reports for the word is OPEN_KEYWORD,
	 * CLOSE_KEYWORD or SPECIAL_KEYWORD.
	 * 
	 * @param wordBeforeColon 
	 * @return true if wordBeforeColon is a keyword of one of those types
	 */
	private boolean isKeyword(String wordBeforeColon, DVTBaseFormattingStrategy fDVTFormattingStrategy) {
		int kType = fDVTFormattingStrategy.getKeywordType(wordBeforeColon);
		// Any other value returned by the strategy means "not a keyword" here.
		if (kType == DVTBaseFormattingStrategy.OPEN_KEYWORD 
				|| kType == DVTBaseFormattingStrategy.CLOSE_KEYWORD 
				|| kType == DVTBaseFormattingStrategy.SPECIAL_KEYWORD) {
			return true;
		}
		return false;
	}

}
