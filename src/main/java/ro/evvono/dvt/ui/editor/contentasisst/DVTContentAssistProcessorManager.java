package ro.evvono.dvt.ui.editor.contentasisst;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.widgets.Shell;

import ro.evvono.dvt.ui.Utils;

/**
 * Content assist front end that cycles through several processors and computes proposals in a
 * background job while a busy proposal is shown.
 */
public abstract class DVTContentAssistProcessorManager implements DVTContentAssistProcessorManagerCommon, ICompletionListener
{

	/**
	 * Keep the previous offset so we can switch information types if completion is pressed in a row on the same position
	 */
	private int fPrevOffset;

	/**
	 * Shows if the session has been started by completion request or auto-activation.
	 */
	private boolean fStarted;

	/**
	 * Signals ContentAssistEnded to CompletionProcessors
	 * 
	 * @param event
	 *            ContentAssistEvent's event
	 */
	public void assistSessionEnded(ContentAssistEvent event)
	{
		// Reset to the first page so the next session starts on processor 0 again.
		fCrtContentAssistPage = 0;
		// -1 never equals a real offset, so the next request is never taken as a repeated one.
		fPrevOffset = -1;
		fStarted = true;
	}

	/**
	 * Signals AssistSessionStarted to CompletionProcessors
	 * 
	 * @param event
	 *            ContentAssistEvent's event
	 */
	public void assistSessionStarted(ContentAssistEvent event)
	{
		// Clearing the previous offset keeps a new session from advancing the page on its first
		// request.
		fPrevOffset = -1;
		fStarted = true;
	}

	
	private int fCrtContentAssistPage = 0;
	/**
	 * @return the crtContentAssistPage
	 */
	public int getCrtContentAssistPage() {
		return fCrtContentAssistPage;
	}

	/**
	 * @return the prevOffset
	 */
	public int getPrevOffset() {
		return fPrevOffset;
	}

	/**
	 * @param offset the prevOffset to set
	 */
	public void setPrevOffset(int offset) {
		this.fPrevOffset = offset;
	}

	/*********
	 * lazy loading content assist proposal
	 ********/
	public final ICompletionProposal[] computeCompletionProposals(final ITextViewer viewer, final int offset)
	{
		try
		{
			// Asking for completion again at the same offset moves to the next processor page;
			// with 3 processors the pages go 0, 1, 2, 0.
			if (offset == fPrevOffset)
			{
				fCrtContentAssistPage = (fCrtContentAssistPage + 1) % getNofProcessors();
			}

			// Only one proposals job is kept; a newer request cancels the older one.
			if (null != fProposalsJob)
			{
				/* Cancel old job if any */
				fProposalsJob.cancel();
			}

			try
			{
				// fStarted is true only for the first request after a session start or end; later
				// requests check the text before the caret.
				if (!fStarted)
				{
					final IDocument document = viewer.getDocument();
					// Digits just before the caret are skipped backwards, so the check sees the
					// first non-digit character before them.
					char ch = document.getChar(Math.max(0, offset - 1));
					// The loop stops at a non-digit or at document start; ch ends up holding the
					// character that decides whether proposals show.
					for (int i = Math.max(0, offset - 2); Character.isDigit(ch) && i >= 0; ch = document.getChar(i), i--);
					// A repeated request at the same offset skips the identifier check, so paging
					// still works.
					if (offset != fPrevOffset)
					{
						if (!Character.isJavaIdentifierStart(ch))
						{
							/*
							 * Do not display auto-activation triggered proposals
							 */
							return null;
						}
					}
				}
			} catch (final BadLocationException ble)
			{
			}
			// Later requests in the same session go through the identifier filter above.
			fStarted = false;
			fProposalsJob = new NonUiProposalsJob(getContentAssistant(), viewer, offset, getPreferenceStore())
			{

				/**
				 * The non-ui thread method implementation which computes the proposals
				 * 
				 * @param monitor
				 *            the progress monitor to monitor the progress
				 * @return ICompletionProposal[]
				 */
				public ICompletionProposal[] getProposals(final IProgressMonitor monitor)
				{
					try
					{
						// The monitor is exposed through fProgressMonitor for isCanceled while the
						// computation runs, and is cleared afterwards.
						fProgressMonitor = monitor;
						return nonUiComputeCompletionProposals(viewer, offset);
					} finally
					{
						fProgressMonitor = null;
					}
				}
			};

			/*
			 * Try to compute the proposals in this thread
			 */
			if (Boolean.parseBoolean(System.getenv("DVT_DISABLE_LAZY_PROPOSAL_DISPLAY")))
			{
				return fProposalsJob.getProposals(new NullProgressMonitor());
			}

			/* Start new job */
			fProposalsJob.schedule();
			
			/* Show busy proposals in the UI thread */
			return new ICompletionProposal[] { getBusyProposal(viewer, offset) };
		} catch (final Exception e)
		{
			return new ICompletionProposal[] { getNoProposal(viewer, offset) };
		} finally
		{
			// Set in finally so every path, including early returns and failures, records the
			// offset for page cycling.
			fPrevOffset = offset;
		}
	}

	/**
	 * For the test cases: computes the proposals synchronously, in the calling thread
	 * 
	 * @param viewer
	 *            the text viewer
	 * @param offset
	 *            offset into text in the viewer
	 * @return the content assist proposal
	 */
	public final ICompletionProposal[] testComputeCompletionProposals(final ITextViewer viewer, final int offset)
	{
		try
		{
			if (null != fProposalsJob)
			{
				/* Cancel old job if any */
				fProposalsJob.cancel();
			}

			fProposalsJob = new NonUiProposalsJob(getContentAssistant(), viewer, offset, getPreferenceStore())
			{

				/**
				 * The non-ui thread method implementation which computes the proposals
				 * 
				 * @param monitor
				 *            the progress monitor to monitor the progress
				 * @return ICompletionProposal[]
				 */
				public ICompletionProposal[] getProposals(final IProgressMonitor monitor)
				{
					try
					{
						fProgressMonitor = monitor;
						return nonUiComputeCompletionProposals(viewer, offset);
					} finally
					{
						fProgressMonitor = null;
					}
				}
			};

			/*
			 * Try to compute the proposals in this thread
			 */
			return fProposalsJob.getProposals(new NullProgressMonitor());
		} catch (final Exception e)
		{
			return new ICompletionProposal[] { getNoProposal(viewer, offset) };
		}
	}

	/**
	 * Return the number of processors
	 * 
	 * @return the number of content assist processors
	 */
	public abstract int getNofProcessors();

	/**
	 * Checks if the current job is canceled
	 * 
	 * @return true if the current job is canceled
	 */
	public boolean isCanceled()
	{
		// Called from inside the computation to find out if it should stop.
		final Job thisJob = Job.getJobManager().currentJob();
		if (null == thisJob) return false;
		// A running job other than the current proposals job has been replaced, so its work counts
		// as canceled.
		if (thisJob != fProposalsJob) return true;
		// No monitor means no computation is running right now, so there is nothing to cancel.
		if (null == fProgressMonitor) return false;
		return fProgressMonitor.isCanceled();
	}

	/** The job that runs the proposal calculation */
	private NonUiProposalsJob fProposalsJob;
	/** The current IProgressMonitor */
	private IProgressMonitor fProgressMonitor;

	/**
	 * Set a status message in UI thread
	 * 
	 * @param message
	 *            the message to be set
	 */
	protected void nonUiSetStatusMessage(final String message)
	{
		final Shell shell = Utils.getActiveShell();
		// The status message is set asynchronously, so the caller does not wait for the UI thread.
		shell.getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				getContentAssistant().setStatusMessage(message);
			}
		});
	}

	/**
	 * Get the selection object in UI thread
	 * 
	 * @param viewer
	 * @return the selection of the active editor
	 */
	public ITextSelection nonUiGetSelection(final ITextViewer viewer)
	{
		final ITextSelection[] selection = new ITextSelection[1];
		final Shell shell = Utils.getActiveShell();
		// syncExec blocks the calling thread until the UI thread has read the selection.
		shell.getDisplay().syncExec(new Runnable()
		{
			public void run()
			{
				selection[0] = (ITextSelection)viewer.getSelectionProvider().getSelection();
			}
		});
		// The one-element array carries the result out of the Runnable.
		return selection[0];
	}

	/**
	 * Get the busy proposal
	 * 
	 * @param viewer
	 *            the viewer of the current content
	 * @param offset
	 *            the offset where auto-completion was triggered
	 * @return the busy proposal
	 */
	protected abstract ICompletionProposal getBusyProposal(final ITextViewer viewer, final int offset);

	/**
	 * Get the content assistant
	 * 
	 * @return the content assistant
	 */
	protected abstract ContentAssistant getContentAssistant();

	/**
	 * Code assist implementation to be executed from the non-UI thread
	 * 
	 * @param viewer
	 *            the viewer of the current content
	 * @param offset
	 *            the offset where auto-completion was triggered
	 * @return the list of computed completion proposals
	 */
	protected abstract ICompletionProposal[] nonUiComputeCompletionProposals(ITextViewer viewer, int offset);
	
	/**
	 * Selects the processor page used for the next proposals.
	 */
	public void showContentAssistPage(int pageIndex)
	{
		this.fCrtContentAssistPage = pageIndex;
	}
}
