/*
 * Declares two shared placeholder proposals that callers can place in a proposal list instead of a
 * real fix. Both have empty apply methods and return a null selection, so choosing either one
 * leaves the document untouched.
 */
package ro.evvono.dvt.ui.editor.quickfix.util;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.ui.DVTImages;

public interface IDVTQuickFixUtil {
	/**
	 * Shown without an icon and with no additional info, because both of those methods return
	 * null.
	 */
	static final ICompletionProposal NO_SUGGESTION_AVAILABLE = new ICompletionProposal() {

		@Override
		public void apply(IDocument document) {
			
		}
		
		@Override
		public Point getSelection(IDocument document) {
			return null;
		}
		
		@Override
		public Image getImage() {
			return null;
		}
		
		@Override
		public String getDisplayString() {
			return "No suggestion available";
		}
		
		@Override
		public IContextInformation getContextInformation() {
			return null;
		}
		
		@Override
		public String getAdditionalProposalInfo() {
			return null;
		}
	};

	/**
	 * Unlike NO_SUGGESTION_AVAILABLE, it shows the information icon taken from the shared image
	 * cache.
	 */
	public static final ICompletionProposal QUICK_FIX_TOOLTIP_CANCELLED = new ICompletionProposal() {
	
		@Override
		public void apply(IDocument document) {
		}
		
		@Override
		public Point getSelection(IDocument document) {
			return null;
		}
		
		@Override
		public Image getImage() {
			return DVTImages.imageCache.getImage(DVTImages.INFORMATION);
		}
		
		@Override
		public String getDisplayString() {
			return "To see the Quick Fix proposals place the editor cursor on the problem's line and press Ctrl + 1";
		}
		
		@Override
		public IContextInformation getContextInformation() {
			return null;
		}
		
		
		@Override
		public String getAdditionalProposalInfo() {
			return null;
		}
	};

}
