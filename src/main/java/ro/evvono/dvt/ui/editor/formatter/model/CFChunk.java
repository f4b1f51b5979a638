package ro.evvono.dvt.ui.editor.formatter.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;

/**
 * A piece of one line of source with its own type and value. Formatting edits are queued as
 * actions and applied together.
 */
public class CFChunk {
	// types 
	public final static int CODE_CHUNK = 1;
	public final static int LITERAL_CHUNK = 2;
	public final static int SL_COMMENT_CHUNK = 3;
	public final static int ML_COMMENT_CHUNK = 4;
	
	public final static String CODE_MARKER_IN_EXPANSION = "codeMarkerInExpansion";
	
	private int fType;
	private CFPartition fEnclosingPartition;
	private final CFLineInfo fEnclosingLineInfo;
	private final boolean fIsFirstOnLine;
	private int fOffsetInDocument;
	private String fValue;
	/**
	 * For example, a value "x;\r\n" has fNLLength 2, so getNLOffset returns 2.
	 */
	private int fNLLength;	// 0 if the value does not end with a nl; otherwise the length of the nl (the value might end with the inline comment and a nl)
	private List<CFAction> fActions;
	private boolean fLiteralFragment; // true if a literal was broken into multiple LITERAL_CHUNKs
	private Set<String> fInfos;
	
	public CFChunk(CFPartition enclosingPartition,
				   CFLineInfo enclosingLineInfo, 
				   int offsetInDocument, 
				   int type, 
				   String value,
				   boolean isFirstOnLine,
				   String nlContent) {		
		fType = type;
		fEnclosingPartition = enclosingPartition;
		fEnclosingLineInfo = enclosingLineInfo;
		fIsFirstOnLine = isFirstOnLine;
		fValue = value;
		if (nlContent != null) {
			fNLLength = nlContent.length();
		} else {
			fNLLength = 0;
		}
		fOffsetInDocument = offsetInDocument;
		fActions = new ArrayList<CFAction>();
	}
	
	public String toString() {
		return fValue;
	}
	
	public int getType() {
		return fType;
	}
	
	public void setType(int type) {
		fType = type;
	}
	
	public CFPartition getEnclosingPartition() {
		return fEnclosingPartition;
	}	
	
	public CFLineInfo getEnclosingLineInfo() {
		return fEnclosingLineInfo;
	}

	public int getLineNo() {
		return fEnclosingLineInfo.getLineNo();
	}

	// computes starting offset for the current chunk starting with the beginning of the line
	public int getStartOffsetInLine() {
		// This depends on the line info summing the lengths of the chunks before this one. The
		// result therefore changes once earlier chunks apply their actions.
		return fEnclosingLineInfo.getPrevChunksLength(this);
	}

	// computes starting offset for the current chunk starting with the first non WS character on the line
	public int getStartOffsetInLineAfterWS() {
		// This is negative for chunks that lie inside the leading whitespace.
		return getStartOffsetInLine() - fEnclosingLineInfo.getLineStartWSLength();
	}
	
	public boolean isFirstOnLine() {
		return fIsFirstOnLine;
	}
	
	public int getOffsetInDocument() {
		return fOffsetInDocument;
	}

	public String getValue() {
		return fValue;
	}
	
	public int getLength() {
		return fValue.length();
	}

	public boolean endsWithNL() {
		if (fNLLength != 0) {
			return true;
		} else {
			return false;
		}
	}

	public int getNLLength() {
		return fNLLength;
	}
	
	public int getNLOffset() {
		return fValue.length() - fNLLength;
	}
	
	public boolean isLiteralFragment() {
		return fLiteralFragment;
	}
	
	public void setLiteralFragment() {
		fLiteralFragment = true;
	}
	
	public int getNofActions() {
		if (fActions == null) {
			return 0;
		} else {
			return fActions.size();
		}
	}

	/**
	 * The action takes the line number here, so its traces show the chunk's line.
	 */
	public void addAction(CFAction action) {
		action.setLineNo(getLineNo());		
		fActions.add(action);
	}
	
	// apply all actions in sorted order
	public void applyActions(List<CFPositionReference> startPositionReferences, List<CFPositionReference> endPositionReferences) {
		// This path needs a partition. Unlike CFAction.apply, a null strategy is fine here.
		DVTBaseFormattingStrategy strategy = fEnclosingPartition.getFormattingStrategy(); 
		
		List<CFAction> sortedActions = new ArrayList<CFAction>(fActions);
		// Actions are applied from the highest offset to the lowest. At the same offset, the
		// higher priority goes first. Each edit then leaves the offsets of the ones still pending
		// unchanged.
		Collections.sort(sortedActions, Collections.reverseOrder());
		StringBuilder chunkBuffer = new StringBuilder(fValue);
		
		for (int i = 0; i < sortedActions.size(); i++) {
			CFAction action = sortedActions.get(i);
			// If there is no line info, no action is applied, but the queue is still cleared
			// below.
			if (fEnclosingLineInfo != null &&
				(fEnclosingLineInfo.isFormatterOn() ||			// when the formatter is off only tab related actions are applied
				CFAction.CFC_INDENT_USING_TABS.equals(action.getCausedBy()) ||
				CFAction.CFC_REPLACE_TABS_WITH_SPACES.equals(action.getCausedBy()))) {
				action.apply(strategy, chunkBuffer, startPositionReferences, endPositionReferences, fOffsetInDocument);
			}
		}
		// Actions that were skipped while the formatter was off are dropped, not kept for later.
		// fValue is replaced only after every edit has gone through the buffer.
		fActions.clear();
		fValue = chunkBuffer.toString();
	}

	/**
	 * The set is created lazily, so chunks without infos carry no set. Adding a duplicate has no
	 * effect.
	 */
	public void setInfo(String info) {
		if (fInfos == null) {
			fInfos = new HashSet<String>();
		}
		fInfos.add(info);
	}
	
	public boolean hasInfo(String info) {
		if (fInfos == null) {
			return false;
		}
		return fInfos.contains(info);
	}
}
