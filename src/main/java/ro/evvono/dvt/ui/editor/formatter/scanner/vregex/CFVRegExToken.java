/*
 * Holds the named groups one regex matched on a line and pads whitespace before chosen groups so
 * they start at a shared column. Group offsets stay those of the unpadded line, while fAdjustment
 * counts the spaces inserted so far; the adjusted getters add it, so an adjusted offset is right
 * once every group aligned earlier lies to its left.
 */
package ro.evvono.dvt.ui.editor.formatter.scanner.vregex;

import java.util.List;

import ro.evvono.dvt.ui.editor.formatter.model.CFAction;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVScope;
import ro.evvono.dvt.ui.editor.formatter.util.CFUtils;

public class CFVRegExToken {	
	
	/**
	 * Length of the line's chunk content when the token is made, before any padding.
	 */
	private int fInitialLineLength;
	
	private CFLineInfo fLineInfo;
	private List<CFVRegExGroup> fGroups;
	private CFVScope fVScope;
	private CFVRegExGroup fPrevAlignedGroup;
	
	/**
	 * Spaces inserted on this line by alignGroup so far.
	 */
	private int fAdjustment;
	
	public CFVRegExToken(CFLineInfo lineInfo, CFVScope vScope, List<CFVRegExGroup> groups) {
		fLineInfo = lineInfo;
		fVScope = vScope;
		fGroups = groups;
		
		// lineInfo must not be null here.
		fInitialLineLength = fLineInfo.getChunksContent().length();
	}
	
	public CFVScope getVScope() {
		return fVScope;
	}

	public CFVRegExGroup getGroup(String groupName) {
		if (groupName == null || fGroups == null) {
			return null;
		}
		
		for (CFVRegExGroup group : fGroups) {
			if (group == null) {
				continue;
			}
			
			if (groupName.equals(group.getName())) {
				return group;
			}
		}
		
		return null;
	}
	
	public CFVRegExGroup getPrevAlignedGroup() {
		return fPrevAlignedGroup;
	}

	public void setPrevAlignedGroup(CFVRegExGroup prevAlignedGroup) {
		this.fPrevAlignedGroup = prevAlignedGroup;
	}
	
	public int getAdjustedStartOffsetInLine(CFVRegExGroup group) {
		if (group == null) {
			return -1;
		}
		
		return fAdjustment + group.getStartOffsetInLine();
	}

	public int getAdjustedEndOffsetInLine(CFVRegExGroup group) {
		if (group == null) {
			return -1;
		}
		
		return fAdjustment + group.getEndOffsetInLine();
	}

	/**
	 * With a wrap threshold of -1 any shift fits. Example: initial length 70, adjustment 4,
	 * adjusted start 24 and target 30 give 6 spaces and a length of 80, which fits a threshold of
	 * 79 because the limit is threshold plus one.
	 */
	public boolean fitsThreshold(CFVRegExGroup group, int toAdjustedOffsetInLine, int wrapThreshold) {
		
		if (group == null) {
			return true;
		}		
		
		int adjustedStartOffsetInLine = getAdjustedStartOffsetInLine(group);		
		
		if (adjustedStartOffsetInLine == toAdjustedOffsetInLine) {
			return true;
		}
		
		int nofWSCharsToInsert = toAdjustedOffsetInLine - adjustedStartOffsetInLine;						
		
		if (wrapThreshold != -1) {			
			if (fInitialLineLength + fAdjustment + nofWSCharsToInsert > wrapThreshold + 1) {				
				return false;
			} 
		}				
		
		return true;
	}

	public void alignGroup(CFVRegExGroup group, int toAdjustedOffsetInLine) {
		
		// The line is marked even when no space is added.
		fLineInfo.setIsVerticalAlignedByRegex();
		
		if (group == null) {
			return;
		}		
		
		int adjustedStartOffsetInLine = getAdjustedStartOffsetInLine(group);		
		
		if (adjustedStartOffsetInLine == toAdjustedOffsetInLine) {
			return;
		}
		
		int nofWSCharsToInsert = toAdjustedOffsetInLine - adjustedStartOffsetInLine;						
		
		int startOffsetInLine = group.getStartOffsetInLine();
		
		// The chunk and the offset within it use the unadjusted offset.
		CFChunk chunk = fLineInfo.getChunkAtOffset(startOffsetInLine);		
		if (chunk == null) {
			return;
		}
		
		int offsetInChunk = startOffsetInLine - chunk.getStartOffsetInLine();
		
		boolean done = false;
		
		// At a chunk start the shared helper may place the whitespace; otherwise an insert action
		// adds it at the offset.
		if (0 == offsetInChunk) {
			done = CFUtils.getInstance().tryAddWhitespaceBeforeNonCodePartition(
					chunk, nofWSCharsToInsert, "regex vertical align");
		}
		
		if (!done) {
			chunk.addAction(new CFAction(offsetInChunk, 0, CFUtils.getInstance().getWhitespace(nofWSCharsToInsert),
					"regex vertical align"));
		}
		
		fAdjustment += nofWSCharsToInsert;
	}
	
	public int getLineNo() {
		if (null != fLineInfo) {
			return fLineInfo.getLineNo();
		}
		
		return -1;
	}	
	
	public CFLineInfo getEnclosingLineInfo(){
		return fLineInfo;
	}
}
