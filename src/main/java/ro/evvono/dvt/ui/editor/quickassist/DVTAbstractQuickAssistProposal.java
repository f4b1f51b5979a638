package ro.evvono.dvt.ui.editor.quickassist;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickassist.util.CreateChangeStatus;
import ro.evvono.dvt.ui.editor.quickassist.util.DVTQuickAssistUtil;
import ro.evvono.dvt.ui.editor.textchanges.DVTFileModificationValidator;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;

public abstract class DVTAbstractQuickAssistProposal implements ICompletionProposal, IQuickCompletion {
    /**
     * Null until getDisplayString() has run once, so "no error yet" and "not computed yet" look
     * the same unless the caller forces computation.
     */
    private AtomicBoolean errorFlag;

    protected DVTEditor editor;
    protected IFile file;
    protected IDocument document;

    protected DVTTextFileChange textFileChange;
    protected CompositeChange compositeChange;

    private String vscodeRefactorKind = "refactor"; // default proposal kind. Subclasses can override this

    public boolean hasError(boolean tooltipTriggered) {
    	// Tooltip requests may never render the display string, so it is computed here to learn
    	// whether an error occurred.
    	if (errorFlag == null && tooltipTriggered) {
    		this.getDisplayString();
    	}
        if (errorFlag == null) {
            return false;
        }
        return errorFlag.get();
    }

    @Override
    public void apply(IDocument document) {
        try {
            preApplyQuickAssist(document);

            // create the change if needed and check for errors
            CreateChangeStatus status = createQuickAssistChanges();
            // Only CANCEL and ERROR stop the application; any other status continues to the file
            // checks.
            switch (status) {
            case CANCEL:
                return;

            case ERROR:
                DVTQuickAssistUtil.popSomethingWentWrong(getDisplayString());
                return;
            }

            // ask for confirmation from the user if other files will be modified
            IFile[] affectedFiles = getAffectedFiles();

            // A null array is treated as a failure and goes through the error popup in the catch
            // block below.
            if (affectedFiles == null)
                throw new Exception();

            // This may throw a CoreException carrying CANCEL_STATUS if the user declines editing
            // the files; that is handled silently below.
            DVTFileModificationValidator.validateEdit(null, affectedFiles);

            // apply the quick assist action and return
            applyQuickAssist(document);
        } catch (Exception e) {
            if (e instanceof CoreException) {
                IStatus eclipseStatus = ((CoreException) e).getStatus();
                // Identity comparison against the shared cancel status: a user cancellation ends
                // quietly with no popup or log.
                if (eclipseStatus == Status.CANCEL_STATUS) {
                    return;
                }
            }

            DVTQuickAssistUtil.popSomethingWentWrong(getDisplayString());
            DVTLogger.INSTANCE.logError(e);
        }
    }

    @Override
    public String getAdditionalProposalInfo() {
        if (hasError(false)) {
            String message = "An internal error has occured while computing the quick assist proposal. <br><br> Please send an issue report from menu <b>Help > DVT Quick Help > Report an issue.</b>"; //$NON-NLS-1$
            
            return message;
        }

        return null;
    }

    @Override
    public Point getSelection(IDocument document) {
        return null;
    }

    @Override
    public IContextInformation getContextInformation() {
        return null;
    }

    @Override
    public String getDisplayString() {
        // The flag is created before the internal call so that hasError reports false, not
        // "unknown", after a successful computation.
        if (errorFlag == null) {
            errorFlag = new AtomicBoolean();
        }

        String result = null;
        try {
            result = getDisplayStringInternal();
        } catch (Exception e) {
            errorFlag.set(true);
            DVTLogger.INSTANCE.logError(e);
            // A fallback label is returned instead of throwing so the proposal list can still
            // render; the flag marks it for removal.
            result = getProposalName() + " - " + "Internal error occured";
        }
        return result;
    }

    /**
     * Classes intending to use this class should override this method instead of
     * {@link #getDisplayString()}.
     */
    protected abstract String getDisplayStringInternal() throws Exception;

    /**
     * Functionality that is to be run before applying the quick assist proposal.
     */
    protected void preApplyQuickAssist(IDocument document) throws Exception {
    }

    /**
     * Create all the changes needed for the {@link Change} returned by
     * {@link #getChange()}. If anything goes wrong during the execution of this
     * method or the status is {@link CreateChangeStatus#ERROR}, the result will be
     * reported to the user.
     */
    protected abstract CreateChangeStatus createQuickAssistChanges() throws Exception;

    /**
     * Returns the name of the proposal that will be used in error report messages
     */
    protected abstract String getProposalName();

    /**
     * Get all the files that will be changed by this change. If anything goes wrong
     * this method will return null, and the quick assist proposal will NOT be
     * applied and errors will be reported.
     */
    protected abstract IFile[] getAffectedFiles() throws Exception;

    /**
     * Functionality that is to be run when quick assist proposal is applied. If
     * anything goes wrong during the execution of this method, it WILL be reported
     */
    protected abstract void applyQuickAssist(IDocument document) throws Exception;

    public String getVscodeRefactorKind() {
    	return vscodeRefactorKind;
    }
    
    public void setVscodeRefactorKind(String vscodeRefactorKind) {
    	this.vscodeRefactorKind = vscodeRefactorKind;
    }

    /**
     * Computes the changes if none exist yet, applies them and returns the
     * resulting change, or null if there is none.
     */
    public Change getChange() {
        try {
            // Changes are recomputed only when neither change holds any edits, so repeated calls
            // reuse what is already computed.
            if ((textFileChange == null || textFileChange.getEdit() == null
                    || textFileChange.getEdit().getChildren().length == 0)
                    && (compositeChange == null || compositeChange.getChildren().length == 0)) {
                // compute the changes
                preApplyQuickAssist(document);
                CreateChangeStatus status = createQuickAssistChanges();
                if (status == CreateChangeStatus.ERROR || status == CreateChangeStatus.CANCEL) {
                    return null;
                }
            }
            if (textFileChange == null && compositeChange == null) {
                return null;
            }
            // The computed change is applied to the trigger document before being returned, so
            // calling this has side effects on the document.
            applyQuickAssist(document);
            // When both exist, the text file change takes precedence.
            return textFileChange != null ? textFileChange : compositeChange;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return null;
    }

    public IDocument getTriggerDocument() {
        return document;
    }

    public void setTriggerDocument(IDocument document) {
        this.document = document;
    }
}
