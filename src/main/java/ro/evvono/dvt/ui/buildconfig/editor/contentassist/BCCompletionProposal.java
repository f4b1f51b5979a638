/*
 * Replaces a span of the document, starting at the replacement offset, with the proposal text and
 * then puts the caret at that offset plus the cursor position. The viewer form of apply first
 * widens the span to take in characters typed since the proposals were computed, then hands over
 * to the document form. Meanwhile validate keeps the proposal listed only while the text from the
 * replacement offset to the caret is a prefix of the replacement. The replacement length is the
 * only state that changes after construction.
 */
package ro.evvono.dvt.ui.buildconfig.editor.contentassist;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * A build config completion proposal: replaces the word typed before the caret
 * (replacementOffset, replacementLength) with the proposed text. While the user keeps typing, the
 * proposal stays in the list as long as the typed text is a prefix of the replacement.
 */
public class BCCompletionProposal implements ICompletionProposal, ICompletionProposalExtension2 {

	private final ITextViewer fViewer;
	private final String fReplacementString;
	private final int fReplacementOffset;
	/**
	 * Not final because apply(ITextViewer, char, int, int) widens it before the replace, and the
	 * widened value stays for any later call.
	 */
	private int fReplacementLength;
	private final int fCursorPosition;
	private final Image fImage;
	private final String fDisplayString;
	private final IContextInformation fContextInformation;
	private final String fAdditionalProposalInfo;

	public BCCompletionProposal(ITextViewer viewer, String replacementString, int replacementOffset,
			int replacementLength, int cursorPosition) {
		// Image, display string, context information and additional info are all null, so the list
		// shows the replacement text itself.
		this(viewer, replacementString, replacementOffset, replacementLength, cursorPosition, null, null, null, null);
	}

	public BCCompletionProposal(ITextViewer viewer, String replacementString, int replacementOffset,
			int replacementLength, int cursorPosition, Image image, String displayString,
			IContextInformation contextInformation, String additionalProposalInfo) {
		fViewer = viewer;
		fReplacementString = replacementString;
		fReplacementOffset = replacementOffset;
		fReplacementLength = replacementLength;
		fCursorPosition = cursorPosition;
		fImage = image;
		fDisplayString = displayString;
		fContextInformation = contextInformation;
		fAdditionalProposalInfo = additionalProposalInfo;
	}

	@Override
	public void apply(IDocument document) {
		try {
			// A bad offset or length is logged rather than thrown, so applying the proposal then
			// leaves no text inserted.
			document.replace(fReplacementOffset, fReplacementLength, fReplacementString);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void apply(ITextViewer viewer, char trigger, int stateMask, int offset) {
		// The user may have typed more characters since the proposals were computed: they are
		// replaced too.
		fReplacementLength = Math.max(fReplacementLength, offset - fReplacementOffset);
		// A null viewer falls back to the viewer given at construction.
		apply((viewer != null ? viewer : fViewer).getDocument());
	}

	@Override
	public Point getSelection(IDocument document) {
		// A zero-length selection, i.e. only the caret; the cursor position is relative to the
		// replacement offset, so offset 10 and position 4 put it at 14.
		return new Point(fReplacementOffset + fCursorPosition, 0);
	}

	@Override
	public String getAdditionalProposalInfo() {
		return fAdditionalProposalInfo;
	}

	@Override
	public String getDisplayString() {
		return fDisplayString != null ? fDisplayString : fReplacementString;
	}

	@Override
	public Image getImage() {
		return fImage;
	}

	@Override
	public IContextInformation getContextInformation() {
		return fContextInformation;
	}

	@Override
	public void selected(ITextViewer viewer, boolean smartToggle) {
	}

	@Override
	public void unselected(ITextViewer viewer) {
	}

	@Override
	public boolean validate(IDocument document, int offset, DocumentEvent event) {
		// The caret moved before the start of the word (for example by deleting it), so the
		// proposal is dropped.
		if (offset < fReplacementOffset) {
			return false;
		}
		try {
			// Example: replacement "include", offset 20, caret 23: typed is "inc" and the proposal
			// stays; "inx" drops it; with the caret at 20 typed is empty and it stays.
			String typed = document.get(fReplacementOffset, offset - fReplacementOffset);
			return fReplacementString.startsWith(typed);
		} catch (BadLocationException e) {
			return false;
		}
	}
}
