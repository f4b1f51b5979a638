package ro.evvono.dvt.ui.editor.contentasisst;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.custom.StyledText;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Computes content assist proposals out of the UI thread while the proposal popup shows a busy
 * entry, then puts the proposals in the popup still open at the same place.
 */
public abstract class NonUiProposalsJob extends Job {

	protected final ContentAssistant fContentAssistant;

	protected final ITextViewer fViewer;

	protected final int fOffset;

	protected final IPreferenceStore fPreferenceStore;

	public NonUiProposalsJob(ContentAssistant contentAssistant, ITextViewer viewer, int offset, IPreferenceStore preferenceStore) {
		super("Computing content assist proposals"); //$NON-NLS-1$
		fContentAssistant = contentAssistant;
		fViewer = viewer;
		fOffset = offset;
		fPreferenceStore = preferenceStore;
		// A system job, so it is not listed in the progress views.
		setSystem(true);
	}

	/**
	 * Computes the proposals; called out of the UI thread (or in it, when proposals are computed
	 * at once).
	 */
	public abstract ICompletionProposal[] getProposals(IProgressMonitor monitor);

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		final ICompletionProposal[] proposals = getProposals(monitor);
		// A canceled computation shows nothing, even when it returned proposals.
		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}
		StyledText widget = fViewer.getTextWidget();
		if (widget == null || widget.isDisposed()) {
			return Status.CANCEL_STATUS;
		}
		// The popup may only be changed in the UI thread. The checks run again there because
		// cancelation or disposal can happen before the runnable runs.
		widget.getDisplay().asyncExec(() -> {
			if (!monitor.isCanceled() && !widget.isDisposed()) {
				showProposals(proposals);
			}
		});
		return Status.OK_STATUS;
	}

	/**
	 * Replaces the busy entry of the open proposal popup with the proposals. The assistant has no
	 * public way to take proposals computed elsewhere, so its popup is reached by reflection.
	 */
	private void showProposals(ICompletionProposal[] proposals) {
		if (fContentAssistant == null) {
			return;
		}
		try {
			// These are private members of the assistant and its popup. If any is not found, or a
			// call fails, the error is logged and the popup is left as it is.
			Field popupField = ContentAssistant.class.getDeclaredField("fProposalPopup"); //$NON-NLS-1$
			popupField.setAccessible(true);
			Object popup = popupField.get(fContentAssistant);
			if (popup == null) {
				return;
			}
			Method isActive = popup.getClass().getDeclaredMethod("isActive"); //$NON-NLS-1$
			isActive.setAccessible(true);
			// A popup closed in the meantime gets no proposals.
			if (!Boolean.TRUE.equals(isActive.invoke(popup))) {
				return;
			}
			// A null result is shown as an empty list.
			List<ICompletionProposal> list = proposals == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(proposals));
			Field computed = popup.getClass().getDeclaredField("fComputedProposals"); //$NON-NLS-1$
			computed.setAccessible(true);
			// The same list is stored as the computed proposals and then shown, so the two agree.
			computed.set(popup, list);
			Method setProposals = popup.getClass().getDeclaredMethod("setProposals", List.class, boolean.class); //$NON-NLS-1$
			setProposals.setAccessible(true);
			setProposals.invoke(popup, list, Boolean.FALSE);
		} catch (ReflectiveOperationException | RuntimeException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
