/*
 * Computes quick assist proposals in a fixed order: init fills the protected viewer, document,
 * editor, cursor, file and project fields, then validate and makeProposals run. A false result
 * from either step yields an empty array. Before returning, the list is filtered through each
 * proposal's error check. Any exception is logged and also yields an empty array, so callers
 * always get a non-null array.
 */
package ro.evvono.dvt.ui.editor.quickassist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * @see {@link IQuickCompletion}
 *
 */
public abstract class DVTAbstractQuickAssistProcessorCommon implements IQuickCompletion {
    protected ITextViewer fViewer;
    protected IDocument fDocument;
    protected IFile fFile;
    protected DVTEditor fEditor;
    protected int fCursorOffset;
    /**
     * -1 is the "no tooltip position" marker that init checks for.
     */
    protected int fTooltipCursorOffset = -1;
    protected IProject fProject;

    public void setTooltipOffset(int tooltipOffset) {
        fTooltipCursorOffset = tooltipOffset;
    }

    public DVTAbstractQuickAssistProposal[] getProposals(boolean tooltipTriggered) {
        try {
            if (!init()) {
                return new DVTAbstractQuickAssistProposal[0];
            }

            if (!validate()) {
                return new DVTAbstractQuickAssistProposal[0];
            }

            List<DVTAbstractQuickAssistProposal> proposals = makeProposals();
            List<DVTAbstractQuickAssistProposal> result = new ArrayList<DVTAbstractQuickAssistProposal>(proposals.size());
            // When the request comes from a tooltip, hasError first computes the display string,
            // so proposals whose labels fail are dropped before they are shown.
            proposals.forEach(p -> {
            	if (!p.hasError(tooltipTriggered)) {
            		result.add(p);
            	}
            });

            return result.toArray(new DVTAbstractQuickAssistProposal[result.size()]);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return new DVTAbstractQuickAssistProposal[0];
        }
    }

    abstract public boolean initRfProject();
    abstract public boolean validate();
    abstract public List<DVTAbstractQuickAssistProposal> makeProposals();
    abstract protected boolean init();
}
