package ro.evvono.dvt.ui.editor;

import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DefaultPositionUpdater;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.Position;

/**
 * This is simpler version of {@link DefaultPositionUpdater} with an extra check
 * for large files. Update of positions can be time consuming when there are too
 * many such updates.
 */
public class DVTPositionUpdater extends DefaultPositionUpdater {
	private final String fCategory;

	/**
	 * Creates an updater for the given category.
	 * 
	 * @param category
	 *            the category
	 */
	public DVTPositionUpdater(String category) {
		super(category);
		fCategory = category;
	}

	/**
	 * Skips the update during a rewrite session on large documents because adjusting the
	 * positions takes much longer than actually setting the text
	 */
	public void update(DocumentEvent event) {
		IDocument document = event.getDocument();
		if (document instanceof IDocumentExtension4) {
			DocumentRewriteSession activeRewriteSession = ((IDocumentExtension4) document)
					.getActiveRewriteSession();
			// Positions are left stale during a rewrite session on documents over 15000 lines.
			if (activeRewriteSession != null
					&& document.getNumberOfLines() > 15000)
				/*
				 * this check is for large files: adjusting the positions takes much longer than
				 * actually setting the text
				 */
				return;
		}
		fDocument = document;
		try {
			fOffset = event.getOffset();
			fLength = event.getLength();
			// A null text means a pure deletion, so the replacement length is 0.
			fReplaceLength = event.getText() == null ? 0 : event.getText().length();

			Position[] category = fDocument.getPositions(fCategory);
			for (int i = 0; i < category.length; i++) {
				fPosition = category[i];
				/*
				 * Store the original position state.
				 */
				fOriginalPosition.offset = fPosition.offset;
				fOriginalPosition.length = fPosition.length;
				/*
				 * Extend, shrink, move or delete the position depending on how the event
				 * overlaps it.
				 */
				int adjustedLength = fPosition.length - 1;
				// The edit lies wholly inside the position, so only its length changes by the net
				// size change.
				if (fPosition.offset <= fOffset && fPosition.offset < (fOffset + fLength)
						&& (fOffset + fLength) < (fPosition.offset + adjustedLength)) // adjustedLength
				// is
				// not
				// an
				// offset
				{
					// extend
					fPosition.length += (fReplaceLength - fLength);
				} else if (fPosition.offset <= fOffset && fOffset < (fPosition.offset + adjustedLength)
						&& (fOffset + fLength) > (fPosition.offset + adjustedLength)) { // adjustedLength
					// is
					// not
					// an
					// offset
					if (fOffset + fReplaceLength < fPosition.offset + adjustedLength) {
						// The edit runs past the end, so the position is cut back to where the
						// replacement text ends.
						fPosition.length = (fOffset + fReplaceLength) - fPosition.offset;
					}
				} else if (fOffset < fPosition.offset && fPosition.offset < (fOffset + fLength)
						&& (fOffset + fLength) < (fPosition.offset + adjustedLength)){ // adjustedLength
					// is
					// not
					// an
					// offset
					if (fOffset + fReplaceLength < fPosition.offset) {
						// The replacement ends before the position's start, so the position no
						// longer has text and is removed.
						fPosition.delete();
						try {
							fDocument.removePosition(fCategory, fPosition);
						} catch (BadPositionCategoryException e) {
						}
					} else {
						fPosition.length += (fReplaceLength - fLength);
					}

				} else if (fOffset <= fPosition.offset && (fOffset + fLength) <= fPosition.offset) {
					// adjust only the offset
					fPosition.offset += (fReplaceLength - fLength);

				} else if (fOffset < fPosition.offset && (fPosition.offset + adjustedLength) < (fOffset + fLength)){ // adjustedLength is not an offset
					if (fPosition.offset < (fOffset + fReplaceLength)
							&& (fOffset + fReplaceLength) < (fPosition.offset + adjustedLength)) // adjustedLength is
																	// not an offset
					{
						fPosition.length = (fOffset + fReplaceLength) - fPosition.offset;
					} else if (fOffset + fReplaceLength < fPosition.offset) {
						fPosition.delete();
						try {
							fDocument.removePosition(fCategory, fPosition);
						} catch (BadPositionCategoryException e) {
						} // Ignore.
					}
				}
			}
		} catch (BadPositionCategoryException x) {
			// Ignore. Will not happen.
		} finally {
			// The document reference is cleared even on an early error so the updater holds no
			// document between events.
			fDocument = null;
		}
	}

}
