/*
 * Mutable settings object that tells the linked-mode exit policy where to put the caret when Enter
 * ends editing. One constructor sets up search mode, which looks for a character from an offset.
 * The other sets up return-to-offset mode. The editors and the LinkedModeModel are not set by
 * either constructor; DVTLinkedPositionProvider.enterLinkedMode fills them in before the policy is
 * created. Line mode is turned on only through setReturnToLine and setLine.
 */
package ro.evvono.dvt.ui.refactor.linkedpositions;

import org.eclipse.jface.text.link.LinkedModeModel;

import ro.evvono.dvt.ui.editor.DVTEditor;

public class DVTExitPolicyConfig {

	private DVTEditor fTargetEditor;
	private DVTEditor fTriggerEditor;
	private LinkedModeModel fLinkedModeModel;
	/**
	 * When true, this flag wins over both return flags in the exit policy. Only the characters ')'
	 * and ';' then produce a caret position.
	 */
	private boolean fSearch;
	private boolean fReturnToOffset;
	private boolean fReturnToLine;
	private char fCharacter;
	/**
	 * Holds the search start in search mode, or the exact exit offset in return-to-offset mode.
	 */
	private int fOffset;
	/**
	 * Read only when fReturnToLine is set. It is passed to IDocument.getLineOffset, which takes a
	 * zero-based line index.
	 */
	private int fLine;
	private String fPartitioning;

	/**
	 * Both return flags stay false, so only the search branch can pick the exit position.
	 */
	public DVTExitPolicyConfig(boolean search, char character, int offset, String partitioning) {
		this.fSearch = search;
		this.fCharacter = character;
		this.fOffset = offset;
		this.fPartitioning = partitioning;
	}

	/**
	 * Search stays false, so the return-to-offset flag decides whether configOffset is used.
	 */
	public DVTExitPolicyConfig(boolean returnToOffset, int offset, String partitioning) {
		this.fReturnToOffset = returnToOffset;
		this.fOffset = offset;
		this.fPartitioning = partitioning;
	}

	public DVTEditor getTargetEditor() {
		return fTargetEditor;
	}

	public void setTargetEditor(DVTEditor fTargetEditor) {
		this.fTargetEditor = fTargetEditor;
	}

	public DVTEditor getTriggerEditor() {
		return fTriggerEditor;
	}

	public void setTriggerEditor(DVTEditor fTriggerEditor) {
		this.fTriggerEditor = fTriggerEditor;
	}

	public LinkedModeModel getLinkedModeModel() {
		return fLinkedModeModel;
	}

	public void setLinkedModeModel(LinkedModeModel fLinkedModeModel) {
		this.fLinkedModeModel = fLinkedModeModel;
	}

	public boolean isSearch() {
		return fSearch;
	}

	public void setSearch(boolean fSearch) {
		this.fSearch = fSearch;
	}

	public char getCharacter() {
		return fCharacter;
	}

	public void setCharacter(char fCharacter) {
		this.fCharacter = fCharacter;
	}

	public String getPartitioning() {
		return fPartitioning;
	}

	public void setPartitioning(String fPartitioning) {
		this.fPartitioning = fPartitioning;
	}
	
	public boolean isReturnToOffset() {
		return fReturnToOffset;
	}

	public void setReturnToOffset(boolean returnToOffset) {
		this.fReturnToOffset = returnToOffset;
	}
	
	public int getOffset() {
		return fOffset;
	}

	public void setOffset(int fOffset) {
		this.fOffset = fOffset;
	}

	public boolean isReturnToLine() {
		return fReturnToLine;
	}

	public void setReturnToLine(boolean returnToLine) {
		this.fReturnToLine = returnToLine;		
	}

	public void setLine(int line) {
		this.fLine = line;
	}

	public int getLine() {
		return this.fLine;
	}

	
}
