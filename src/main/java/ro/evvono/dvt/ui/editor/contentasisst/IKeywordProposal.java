package ro.evvono.dvt.ui.editor.contentasisst;

/**
 * Identifies a proposal which is a keyword inside a file
 *
 */
public interface IKeywordProposal {
	
}
