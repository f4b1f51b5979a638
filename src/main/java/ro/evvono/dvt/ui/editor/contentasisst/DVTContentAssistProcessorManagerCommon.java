package ro.evvono.dvt.ui.editor.contentasisst;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Operations shared by content assist managers that the validators and proposal code rely on.
 */
public interface DVTContentAssistProcessorManagerCommon extends IDVTContentAssistProcessorManager
{
	/**
	 * Passed to each proposals job when it is created.
	 */
	public IPreferenceStore getPreferenceStore();
	
	/**
	 * Get the no completion proposal
	 * 	 
	 * @param viewer
	 *            the viewer of the current content
	 * @param offset
	 *            the offset where auto-completion was triggered
	 * @return the no completion proposal
	 */
	public ICompletionProposal getNoProposal(final ITextViewer viewer, final int offset);

	/**
	 * Get the context type of the plug-in
	 * 
	 * @return the context type
	 */
	public String getContextType();
	
	/**
	 * Get the selection object in UI thread
	 * 
	 * @param viewer
	 * @return the selection of the active editor
	 */
	public ITextSelection nonUiGetSelection(final ITextViewer viewer);
}
