package ro.evvono.dvt.ui.buildconfig.editor;

import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DefaultPositionUpdater;
import org.eclipse.jface.text.DocumentEvent;

/**
 * Unlike the default updater, any edit touching a macro position removes it from the document
 * instead of shrinking or shifting it.
 */
public class MacroPositionUpdater extends DefaultPositionUpdater{

	public MacroPositionUpdater(String category) {
		super(category);
	}

	@Override
	protected boolean notDeleted() {
		// the position is dropped when the change touches it:
		// [0] the change overlaps the start of the position
		// [1] the change lies strictly inside the position
		// [2] the change overlaps the end of the position
		// [3] the change covers the whole position
		int eventStart = fOffset;
		// Example: a position at 10 of length 5 spans 10 to 15; an edit at 12 of length 1 lies
		// inside it [1], so the position is removed.
		int eventEnd = fOffset + fLength;
		int positionStart = fPosition.offset;
		int positionEnd = fPosition.offset + fPosition.length;
		
		if (
			// [0]
			 (eventStart <= positionStart && eventEnd > positionStart && eventEnd <= positionEnd)
			// [1]	
			|| (eventStart > positionStart && eventEnd < positionEnd)
			// [2]
			|| (eventStart >= positionStart && eventStart < positionEnd && eventEnd >= positionEnd)
			// [3]
			|| (eventStart <= positionStart && eventEnd >= positionEnd)) {
			
			// mark the position deleted
			fPosition.delete();
			// after that remove it.
			try {
				// Removal during update is accepted by the document; a missing category is ignored
				// because the position is already marked deleted.
				fDocument.removePosition(getCategory(), fPosition);
			} catch (BadPositionCategoryException e) {
			}		
			return false;
		}
		
		return true;
	}

	@Override
	public void update(DocumentEvent event) {
		super.update(event);
	}

}
