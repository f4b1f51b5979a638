/*
 * Workbench implementation of the build-configuration quick-fix helper, obtained through
 * getInstance. It computes proposals on a background Job while a delayed busy indicator is shown.
 * It picks each proposal's icon from the editor registered for the file's language. It also asks
 * the user, through a warning dialog, whether to rebuild the project. The proposal logic comes
 * from BCQuickFixUtilCommon.
 */
package ro.evvono.dvt.ui.editor.quickfix;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTBuildUtils;

public class BCQuickFixUtil extends BCQuickFixUtilCommon {

	/**
	 * Shared instance that getInstance creates on first use.
	 */
	private static BCQuickFixUtil INSTANCE;
	private static final Object SYNC_OBJECT = new Object();

	public static BCQuickFixUtil getInstance() {
		if (INSTANCE == null) {
			synchronized (SYNC_OBJECT) {
				INSTANCE = new BCQuickFixUtil();
			}
		}
		return INSTANCE;
	}

	@Override
	protected Image getImageDescriptor(String elementName, IMarker marker, Path filePath, String languageSyntaxId) {
		try {
			IBuildConfigParserConstants.LanguageSyntax langSyntax = IBuildConfigParserConstants.LanguageSyntax.from(languageSyntaxId);
			IEditorRegistry editorRegistry = PlatformUI.getWorkbench().getEditorRegistry();
			IEditorDescriptor defaultEditor = IDE.getEditorDescriptor(filePath.getFileName().toString());
			String editorId = (langSyntax != null && langSyntax.languageKind != null) ? langSyntax.languageKind.EDITOR_ID : defaultEditor.getId();
			IEditorDescriptor editorDescriptor = editorRegistry.findEditor(editorId);
			ImageDescriptor imageDescriptor = editorDescriptor == null ? null : editorDescriptor.getImageDescriptor();
			// Null when no editor or image descriptor is found; otherwise the image comes from the
			// shared DVTImages cache.
			return imageDescriptor == null ? null : DVTImages.imageCache.getImage(imageDescriptor);
		} catch (PartInitException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Runs getProposalsByKindInternal on a Job and returns the list that the job fills. The job
	 * adds all its proposals in one step, and only if its monitor was not cancelled.
	 */
	@Override
	public List<ICompletionProposal> getProposalsByKind(int quickFixKind, boolean isHierarchical, IMarker marker, ITextViewer viewer, IRfScopeElement scope,
			int offset, Position position, String elementName, List<ICompletionProposal> proposals) {

		List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
		final AtomicBoolean done = new AtomicBoolean(false);

		Job computingQuickFixProposalJob = new Job("Compute Quick Fix Proposals Job") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				final List<ICompletionProposal> proposalsByKindInternal = getProposalsByKindInternal(quickFixKind, isHierarchical, marker, viewer, offset, position,
						elementName, proposals, monitor);

				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				result.addAll(proposalsByKindInternal);

				// Tells the busy-indicator helper that the proposals are ready.
				done.set(true);

				return Status.OK_STATUS;
			}
		};
		computingQuickFixProposalJob.schedule();

		long busyIndicatorTimeout = System.currentTimeMillis() + 1500L;

		DVTUiUtils.showBusyIndAndProgressMonitorAfterTImeout(computingQuickFixProposalJob, done, "Computing quick fix proposals...",
				busyIndicatorTimeout);

		return result;
	}

	@Override
	public CompletableFuture<Boolean> doProposeRebuild(IProject project, org.eclipse.core.runtime.Path filePath) throws CoreException {
		int doBuild = new MessageDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				null, null,
				new StringBuilder("The error you are trying to fix might be obsolete. This file already exists:\n\n ")
						.append(filePath.toOSString())
						.append("\n\n")
						.append("It is recommended to rebuild the project.")
						.toString(),
				MessageDialog.WARNING,
				new String[] { "Build Now", "Cancel" },
				0).open(); // 0 is index of build button

		// Button index 0 is "Build Now"; "Cancel" or closing the dialog gives another value, so no
		// build runs and the future holds false.
		if (doBuild == 0) {
			DVTBuildUtils.buildWithProgressDialog(project);
		}

		return CompletableFuture.completedFuture(doBuild == 0);
	}

}
