/*
 * Fills the processor's shared fields from a DVT projection viewer and returns false at the first
 * piece it cannot get. Any other viewer type is rejected.
 */
package ro.evvono.dvt.ui.editor.quickassist;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.ui.editor.DVTProjectionViewer;

public abstract class DVTAbstractQuickAssistProcessor extends DVTAbstractQuickAssistProcessorCommon {
	@Override
	protected boolean init() {
        if (!(fViewer instanceof DVTProjectionViewer)) {
            return false;
        }

        DVTProjectionViewer dvtViewer = (DVTProjectionViewer) fViewer;
        fDocument = dvtViewer.getDocument();
        if (fDocument == null) {
            return false;
        }

        fEditor = dvtViewer.getEditor();
        if (fEditor == null) {
            return false;
        }
         
        // A negative tooltip offset, the default -1, means the request came from the editor, so
        // its cursor is used. After setTooltipOffset(42), proposals are computed at offset 42
        // instead.
        if (fTooltipCursorOffset < 0) {
            fCursorOffset = fEditor.getCursor();
        } else {
            fCursorOffset = fTooltipCursorOffset;
        }
        
        // If the adapter returns a resource that is not a file, the cast throws, and getProposals
        // logs it and returns no proposals.
        fFile = (IFile) fEditor.getAdapter(IResource.class);
        if (fFile == null) {
            return false;
        }

        fProject = fFile.getProject();
        if (fProject == null) {
            return false;
        }

        // Runs last because it can rely on the file and project being set.
        if (!initRfProject()) {
            return false;
        }

        return true;
    }
}
