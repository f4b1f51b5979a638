/*
 * Fills tooltip content for a hover by running the hover participants in turn inside a background
 * job and waiting a bounded time for it. The caller and the job share one DVTTooltipContent
 * object. After the wait, the caller marks the content as still computing if the job has not
 * finished or a Mermaid diagram is present. When the job ends and finds that flag set, it clears
 * the flag (unless a diagram is present) and pushes the content to the open tooltip.
 */
package ro.evvono.dvt.ui.editor.hover;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.debug.ui.editor.hover.ITextHoverParticipant;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTProjectionViewer;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent.TooltipContent;
import ro.evvono.dvt.utils.CommentUtils;

public interface IDVTHover extends ITextHoverExtension {
	/**
	 * Wait limit in milliseconds for makeInfo: 200 normally, and 50000 in test mode or when the
	 * old tooltip is in use, so that there the job almost always finishes before the content is
	 * returned.
	 */
	public static final int MAKE_INFO_TIMEOUT = (TestHelper.isTestMode() || CommentUtils.getInstance().shouldUseOldTooltip()) ? 50000 : 200;

	/**
	 * Computes required information components, starting from the currently selected region
	 * in the text viewer
	 * 
	 * @param textViewer			Text view from which hover was triggered
	 * @param region				Region around which hover was selected
	 * @param hoverParticipants		List of text hover participants
	 * @return						Object to be displayed in the tooltip window
	 */
	public default DVTTooltipContent makeInfo(ITextViewer textViewer, IRegion region,  List<ITextHoverParticipant> hoverParticipants) {
		DVTTooltipContent tooltipContent = new DVTTooltipContent();

		if (region == null) {
			return tooltipContent;
		}

		// The job name reads, for example, "Computing tooltip content for: top.sv@120". The file
		// name and the PROJECT entry are only added when the viewer is a DVTProjectionViewer whose
		// editor has a current file.
		StringBuilder jobName = new StringBuilder("Computing tooltip content for: ");

		if (textViewer instanceof DVTProjectionViewer) {
			DVTEditor editor = ((DVTProjectionViewer) textViewer).getEditor();
			if (editor != null) {
				IFile currentFile = editor.getCurrentFile();
				if(currentFile != null) {
					jobName.append(currentFile.getName());
					tooltipContent.set(TooltipContent.PROJECT, currentFile.getProject());
				}
			}
		}

		jobName.append(new StringBuilder("@").append(region.getOffset()).toString());
		
		Job job = new Job(jobName.toString()) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				try {

					for (ITextHoverParticipant textHoverParticipant : hoverParticipants) {
						textHoverParticipant.makeInfo(textViewer, region, tooltipContent);
					}

					// The computing flag is how the job learns that the caller returned early. A
					// late result is therefore sent to the already visible tooltip through
					// updateCurrentTooltip rather than being lost.
					if (tooltipContent.isComputing()) {
						if (!tooltipContent.has(TooltipContent.MERMAID_DIAGRAM)) {
							tooltipContent.setComputingStatus(false);
						}
						DVTTooltipInformationControl.updateCurrentTooltip(tooltipContent);
					}

					return Status.OK_STATUS;

				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
					return Status.CANCEL_STATUS;
				}
			}

		};

		try {
			job.schedule();

			// join returns false if the job is still running when the timeout ends. The partial
			// content is then returned flagged as computing. An interrupted wait returns the
			// content as it stands, without a flag.
			if (!job.join(MAKE_INFO_TIMEOUT, new NullProgressMonitor())
					|| tooltipContent.has(TooltipContent.MERMAID_DIAGRAM)) {
				tooltipContent.setComputingStatus(true);
			}
		} catch (InterruptedException e) {

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return tooltipContent;
	}
}
