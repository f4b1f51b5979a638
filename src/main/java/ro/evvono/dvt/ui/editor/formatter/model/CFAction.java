/*
 * Models one pending text edit inside a formatter chunk: replace a number of characters at an
 * offset in the chunk with new text, tagged with a cause string for tracing. CFChunk collects
 * these actions, sorts them in reverse of compareTo and calls apply on each against one shared
 * StringBuilder holding the chunk text. apply edits that buffer, reports the document offset and
 * length change to the editor's apply-action listener when one is configured, and accumulates the
 * same delta into the start and end position references. Applying from the highest offset down
 * keeps the offsets of actions not yet applied valid.
 */
package ro.evvono.dvt.ui.editor.formatter.model;

import java.util.List;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.IApplyActionListener;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.util.CFSyso;

public class CFAction implements Comparable<CFAction> {
	/**
	 * Tie-breaker between actions at the same chunk offset; the four-argument constructor uses -1.
	 */
	private int fPriority;
	private int fOffsetInChunk; // offset in chunk where change happens
	private int fNofCharsToDelete;
	/**
	 * Must be non-null: apply reads its length outside the try block.
	 */
	private String fCharsToInsert;
	private int fLineNo; // line number of the action (this is not part of the action itself, but it's useful for logging/traces) 
	/**
	 * Holds one of the CFC_ strings below; CFChunk compares it with equals to pick the tab actions
	 * that still run when the formatter is off.
	 */
	protected String fCausedBy; 

	// action causes
	public final static String CFC_UNKNOWN 							= "unknown";
	public final static String CFC_CAPITALIZE 							= "capitalize";
	public final static String CFC_REPLACE_TABS_WITH_SPACES				= "replace tabs with spaces";
	public final static String CFC_TRIM_EMPTY_LINE 						= "trim empty line";
	public final static String CFC_TRIM_LAST_EMPTY_LINE					= "trim last no nl empty line";
	public final static String CFC_TRIM_END_OF_LINE 					= "trim end of line whitespace";
	public final static String CFC_COMPACT_WHITESPACE 					= "compact whitespace";
	public final static String CFC_COMPACT_CONSECUTIVE_EMPTY_LINES 		= "compact consecutive empty lines";
	public final static String CFC_ADD_WHITESPACE_BEFORE 				= "add whitespace before";
	public final static String CFC_ADD_WHITESPACE_AFTER 				= "add whitespace after";
	public final static String CFC_REMOVE_NL_BEFORE 					= "remove nl before";
	public final static String CFC_REMOVE_NL_AFTER 						= "remove nl after";
	public final static String CFC_INDENT 								= "indent";
	public final static String CFC_INDENT_SL_COMMENT 					= "indent sl comment";
	public final static String CFC_INDENT_ML_COMMENT 					= "ml comment indent";
	public final static String CFC_INDENT_USING_TABS 					= "indent using tabs";
	public final static String CFC_INDENT_PREPROC 						= "indent preproc";
	
	public final static String CFC_BEGIN_NEW_LINE 						= "begin new line";
	public final static String CFC_BEGIN_SAME_LINE 						= "begin same line";
	public final static String CFC_NEW_LINE_AFTER_BEGIN_AND_BEFORE_END 	= "add new line after begin and before end";
	public final static String CFC_NEW_LINE_AFTER_END					= "add new line after end";
	public final static String CFC_ELSE_NEW_LINE 						= "else new line";
	public final static String CFC_ELSE_SAME_LINE 						= "else same line";
	public final static String CFC_PARAM_SAME_LINE 						= "param same line";
	public final static String CFC_PARAM_NEW_LINE_OPEN_PAREN_NEXT_LINE 	= "param new line open paren next line";
	public final static String CFC_PARAM_NEW_LINE_OPEN_PAREN_SAME_LINE 	= "param new line open paren same line";
	public final static String CFC_PARAM_MORE_PER_LINE_IF_LESS_THAN 	= "param more per line if less than";
	public final static String CFC_PARAM_NEW_LINE_OPEN_PAREN_SAME_LINE_EMPTY_PARAMS_LIST 	= "param new line open paren same line empty params list";
	public final static String CFC_PARAM_SAME_LINE_COMPACT_WHITESPACE 	= "param same line compact whitespace";

	

	public final static String CFC_WRAP_BREAK_LINE 						= "wrap line";
	
	public final static String CFC_WRAP_MERGE_LINE 						= "wrap merge line";
	public final static String CFC_WRAP_TRIM_END_OF_LINE 				= "wrap trim end of line";

	public final static String CFC_WRAP_PARAM_PAREN_OPEN 				= "wrap param (";
	public final static String CFC_WRAP_PARAM_PAREN_CLOSE 				= "wrap param )";
	public final static String CFC_WRAP_PARAM_COMMA 					= "wrap param ,";	
	public final static String CFC_WRAP_PARAM_MERGE 					= "wrap param merge";	
	
	public final static String CFC_WRAP_STANDALONE_SL_COMMENT 			= "standalone sl comment wrap";
	public final static String CFC_WRAP_SL_COMMENT_ABOVE 				= "sl comment wrap above";
	public final static String CFC_WRAP_STANDALONE_ML_COMMENT 			= "standalone ml comment wrap";
	public final static String CFC_WRAP_PRE_ML_COMMENT 					= "pre ml comment wrap";
	public final static String CFC_WRAP_POST_ML_COMMENT 				= "post ml comment wrap";

	public final static String CFC_VERTICAL_ALIGN 						= "vertical align";
	public final static String CFC_REGEX_VERTICAL_ALIGN 				= "regex vertical align";
	public final static String CFC_PAREN_VERTICAL_ALIGN 				= "paren vertical align";
		
	public CFAction (int priority, int offsetInChunk, int nofCharsToDelete, String charsToInsert, String causedBy) {
		fPriority = priority;
		fOffsetInChunk = offsetInChunk;
		fNofCharsToDelete = nofCharsToDelete;
		fCharsToInsert = charsToInsert;
		fCausedBy = causedBy;
		fLineNo = 0;
		
		StringBuilder sb = new StringBuilder();
		sb.append("new action [by: ")
		  .append(fCausedBy)
		  .append("]:")
		  .append(" line:")
		  .append(fLineNo)
		  ;		
		CFSyso.println("CREATE_ACTION", sb);

		sb = new StringBuilder();
		sb.append("offset:")
		  .append(fOffsetInChunk)
		  .append(" delete:")
		  .append(fNofCharsToDelete)
		  .append(" insert: '")
		  .append(charsToInsert)
		  .append("'");		
		CFSyso.println("CREATE_ACTION", sb);
	}
	
	/**
	 * Gives the action priority -1, so at an equal offset it sorts before any action with a higher
	 * priority.
	 */
	public CFAction (int offsetInChunk, int nofCharsToDelete, String charsToInsert, String causedBy) {
		this(-1, offsetInChunk, nofCharsToDelete, charsToInsert, causedBy);
	}
	
	// apply the action, replace chars and notifies the listener 
	public void apply(DVTBaseFormattingStrategy strategy, StringBuilder chunkBuffer, List<CFPositionReference> startPositionReferences, List<CFPositionReference> endPositionReferences, int chunkOffsetInDocument) {

		// With no strategy, configuration or listener, only the chunk buffer and position
		// references change.
		IApplyActionListener acl = null;
		if (strategy != null) {
			DVTSourceViewerConfiguration svc = strategy.getSourceViewerConfiguration();
			if (svc != null) {
				acl = svc.getApplyActionListener();
			}
		}
		
		// Example: chunk at document offset 100 and action offset 5 gives 105; inserting two
		// spaces over one deleted char gives a delta of +1.
		int changeOffsetInDocument = chunkOffsetInDocument + fOffsetInChunk;	
		int changeDelta = (fCharsToInsert.length() - fNofCharsToDelete);
		
		StringBuilder sb = new StringBuilder();
		sb.append("apply action [by: ")
		  .append(fCausedBy)
		  .append("]:")
		  .append(" line:")
		  .append(fLineNo)
		  .append(" offsetInChunk:")
		  .append(fOffsetInChunk)
		  .append(" offsetInDoc:")
		  .append(changeOffsetInDocument)
		  ;
		CFSyso.println("APPLY_ACTION", sb);

		sb = new StringBuilder();
		sb.append("delete:")
		  .append(fNofCharsToDelete)
		  .append(" insert: '")
		  .append(fCharsToInsert)
		  .append("'")
		  .append("len:")
		  .append(fCharsToInsert.length());
		CFSyso.println("APPLY_ACTION", sb);

		try {
			// apply the action to the chunk
			chunkBuffer.replace(fOffsetInChunk, fOffsetInChunk + fNofCharsToDelete, fCharsToInsert);
			
			// notify document
			if (acl != null) {
				acl.replace(changeOffsetInDocument, changeDelta);
			}
			
			// update all affected start position references			
			for (CFPositionReference pr : startPositionReferences) {
				// Example at change offset 105: an empty reference at 105 gives 105 > 105, false,
				// so it keeps its place; a non-empty one at 105 gives 106 > 105 and moves by the
				// delta.
				if (pr.fNewOffset + (pr.getLength() == 0 ? 0 : 1) > changeOffsetInDocument) {	// '+ (pr.getLength() == 0 ? 0 : 1)' means that a non-empty reference is also shifted when the change starts exactly at its offset
					pr.fNewOffsetDelta += changeDelta;
				}
			}
			
			// update all affected end position references
			for (CFPositionReference pr : endPositionReferences) {
				// Example: a reference at 100 with length 10 and a change at 105 gives 101 <= 105
				// and 110 > 105, so its length grows by the delta.
				if (pr.fNewOffset + (pr.getLength() == 0 ? 0 : 1) <= changeOffsetInDocument &&	// the reference begins "before" the change
					pr.fNewOffset + pr.fNewLength > changeOffsetInDocument ) {				// the reference ends after the change begins
					pr.fNewLengthDelta += changeDelta;
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
	}
	
	// allow sorting so that actions can be applied from the end of the line to the beginning
	public int compareTo(CFAction other) {
		if(other.fOffsetInChunk == fOffsetInChunk) {
			if (other.fPriority == fPriority) {
				return 0;
			} else if(other.fPriority < fPriority) {
				return 1;
			} else {
				return -1;
			}
		}
		if(other.fOffsetInChunk < fOffsetInChunk) {
			return 1;
		}
		return -1;
	}
	
	/**
	 * Used only in the apply trace output.
	 */
	public void setLineNo(int lineNo) {
		fLineNo = lineNo;
	}
	
	public String getCausedBy() {
		return fCausedBy;
	}	
	
}
