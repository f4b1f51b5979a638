/*
 * Watches text editors on files whose WaveDrom extension is valid for their project, and feeds
 * their leading text to the Inspect view. init adds a part listener to the active page and to
 * pages of windows opened later. It then installs a ModifyListener on the StyledText and an undo
 * listener on the document of each editor already open; partOpened and partActivated install them
 * on later editors. Each edit, undo notification or activation builds a payload capped at
 * PrefConst.getWaveformMaxLength() characters and passes it to one shared job, which is cancelled,
 * given the new content and rescheduled, so a burst of edits ends in one update. For an active
 * DVTEditor, activation instead parses the comment partition at the cursor and sends that diagram.
 */
package ro.evvono.dvt.ui.views.inspect;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.text.undo.DocumentUndoEvent;
import org.eclipse.text.undo.DocumentUndoManagerRegistry;
import org.eclipse.text.undo.IDocumentUndoListener;
import org.eclipse.text.undo.IDocumentUndoManager;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.AbstractTextEditor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramCommentParser;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramPayload;
import ro.evvono.dvt.diagrams.wavedrom.WaveDromManager;
import ro.evvono.dvt.diagrams.wavedrom.WavedromPayload;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;

public enum WaveDromListener {

	INSTANCE;

	/**
	 * Only the presence of the environment variable matters, read once when the enum loads;
	 * together with WAVEDROM_IS_DISABLED it blocks both init and every trigger.
	 */
	private static final boolean INSPECT_DISABLED = (System.getenv("DISABLE_INSPECT_VIEW")) != null;

	/**
	 * Delay in milliseconds passed to Job.schedule; a new trigger inside this window cancels the
	 * pending run, so only the newest content is shown.
	 */
	private static final long TRIGGER_JOB_DELAY = 300;
	
	/**
	 * One job for all editors, so that cancelling and rescheduling it always replaces any earlier
	 * content.
	 */
	private TriggerInspectUpdateJob fTriggerWaveDromViewer = new TriggerInspectUpdateJob();
	
	private class TriggerInspectUpdateJob extends Job {

		/**
		 * Set by setContent on the calling thread just before schedule, and read by run on a job
		 * worker thread.
		 */
		private JavascriptDiagramPayload fContent = null;

		public TriggerInspectUpdateJob() {
			super("Trigger WaveDrom Update Job");
		}

		void setContent(final JavascriptDiagramPayload content) {
			fContent = content;
		}

		/**
		 * Returns CANCEL_STATUS without touching the view when the plugin check fails, there is no
		 * active workbench shell or the Inspect view is not active; otherwise it returns
		 * OK_STATUS.
		 */
		@Override
		public IStatus run(final IProgressMonitor monitor) {

			if (!DVTPlugin.getDefault().collect().c()) {
				return Status.CANCEL_STATUS;
			}

			Shell shell = DVTUiUtils.getActiveWorkbenchShell();
			if (shell == null) {
				return Status.CANCEL_STATUS;
			}

			if (!InspectView.isActive()) {
				return Status.CANCEL_STATUS;
			}
			
			// A cancel can arrive after the checks above, when a newer trigger replaces the
			// content; this skips the update for the older payload.
			if (!monitor.isCanceled()) {
				InspectView.getInstance().update(new InspectViewUpdateEvent(fContent));
			}

			return Status.OK_STATUS;
		}

	}
	
	/**
	 * Needs an active workbench window and page; an exception there, such as a null window, is
	 * logged and skips the rest of the setup, including the already-open editors.
	 */
	public void init() {
		if (INSPECT_DISABLED || WaveDromManager.WAVEDROM_IS_DISABLED) {
			return;
		}
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().addPartListener(fPartListener);
			PlatformUI.getWorkbench().addWindowListener(new IWindowListener() {

				@Override
				public void windowOpened(IWorkbenchWindow window) {
					IWorkbenchPage page = window.getActivePage();
					if (page != null) {
						page.addPartListener(fPartListener);
					}
				}

				@Override
				public void windowDeactivated(IWorkbenchWindow window) {
				}

				@Override
				public void windowClosed(IWorkbenchWindow window) {

					IWorkbenchPage page = window.getActivePage();
					if (page != null) {
						page.removePartListener(fPartListener);
					}
				}

				@Override
				public void windowActivated(IWorkbenchWindow window) {
				}
			});

			// getEditor(false) does not restore editors that are not yet materialized, so it may
			// give null, which installListeners drops through its instanceof check.
			for (IEditorReference reference : Utils.getCurrentlyOpenEditorReferences()) {
				IEditorPart editor = reference.getEditor(false);
				installListeners(editor);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Checks run in order and each failed check returns. The modify listener is added before the
	 * document checks, so an editor without an ITextViewer still sends edits but no undo
	 * notifications.
	 */
	private void installListeners(final IEditorPart editor) {
		if (!(editor instanceof AbstractTextEditor)) {
			return;
		}

		if (editor instanceof DVTEditor) {
			// do not add listeners for embedded editors.
			return;
		}
		IFile file = editor.getEditorInput().getAdapter(IFile.class);
		if (file == null) {
			return;
		}
		if (!WaveDromManager.getInstance().hasValidExtension(file.getProject(), file.getName())) {
			return;
		}

		Control control = ((AbstractTextEditor) editor).getAdapter(Control.class);
		if (!(control instanceof StyledText)) {
			return;
		}

		((StyledText) control).addModifyListener(fModifyListener);

		ITextOperationTarget textOperationTarget = editor.getAdapter(ITextOperationTarget.class);
		if (!(textOperationTarget instanceof ITextViewer)) {
			return;
		}

		IDocument document = ((ITextViewer) textOperationTarget).getDocument();
		if (document == null) {
			return;
		}

		IDocumentUndoManager documentUndoManager = DocumentUndoManagerRegistry.getDocumentUndoManager(document);
		if (documentUndoManager == null) {
			return;
		}

		documentUndoManager.addDocumentUndoListener(fDocumentUndoListener);
	}

	/**
	 * Reads the widget text from offset 0; with a maximum of 1000 and 250 characters, the range is
	 * (0, 250). Empty content sends nothing, so the last diagram stays on screen.
	 */
	private ModifyListener fModifyListener = new ModifyListener() {

		@Override
		public void modifyText(final ModifyEvent e) {
			Object source = e.getSource();

			if (!(source instanceof StyledText)) {
				return;
			}

			StyledTextContent content = ((StyledText) source).getContent();
			if ((content == null) || (content.getCharCount() == 0)) {
				return;
			}
			WavedromPayload taskItem = new WavedromPayload(
					content.getTextRange(0, Math.min(PrefConst.getWaveformMaxLength(), content.getCharCount())));
			triggerInspectViewJob(taskItem);
		}
	};

	/**
	 * Undo and redo go through the document's undo manager; this sends the same capped prefix,
	 * read from the IDocument, where BadLocationException is only logged.
	 */
	private IDocumentUndoListener fDocumentUndoListener = new IDocumentUndoListener() {
		@Override
		public void documentUndoNotification(final DocumentUndoEvent event) {
			try {
				WavedromPayload taskItem = new WavedromPayload(event.getDocument().get(0,
						Math.min(PrefConst.getWaveformMaxLength(), event.getDocument().getLength())));
				triggerInspectViewJob(taskItem);
			} catch (BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
	};

	/**
	 * One listener instance, shared by every page it is added to, so add and remove calls refer to
	 * the same object.
	 */
	private IPartListener fPartListener = new IPartListener() {

		@Override
		public void partOpened(final IWorkbenchPart part) {
			if (!(part instanceof IEditorPart)) {
				return;
			}
			installListeners((IEditorPart) part);
		}

		@Override
		public void partDeactivated(final IWorkbenchPart part) {
		}

		// The widget comes from the closing part, but the document whose undo listener is removed
		// comes from the page's active editor, and nothing is removed when there is no active
		// editor or it is a DVTEditor.
		@Override
		public void partClosed(final IWorkbenchPart part) {
			if (!(part instanceof AbstractTextEditor)) {
				return;
			}

			IEditorPart editor = part.getSite().getPage().getActiveEditor();
			if ((editor == null) || (editor instanceof DVTEditor)) {
				return;
			}
			Control control = ((AbstractTextEditor) part).getAdapter(Control.class);
			if (!(control instanceof StyledText)) {
				return;
			}

			// isListening reports any Modify listener on the widget, not only fModifyListener.
			if (((StyledText) control).isListening(SWT.Modify)) {
				((StyledText) control).removeModifyListener(fModifyListener);
			}

			ITextOperationTarget textOperationTarget = editor
					.getAdapter(ITextOperationTarget.class);
			if (!(textOperationTarget instanceof ITextViewer)) {
				return;
			}

			IDocument document = ((ITextViewer) textOperationTarget).getDocument();
			if (document == null) {
				return;
			}

			IDocumentUndoManager documentUndoManager = DocumentUndoManagerRegistry.getDocumentUndoManager(document);
			if (documentUndoManager == null) {
				return;
			}

			documentUndoManager.removeDocumentUndoListener(fDocumentUndoListener);
		}

		@Override
		public void partBroughtToTop(final IWorkbenchPart part) {
		}

		// Every failure, including a failed cast or a parser exception, is caught and logged, so
		// activation never throws back into the workbench.
		@Override
		public void partActivated(final IWorkbenchPart part) {
			try {
				if (!(part instanceof AbstractTextEditor)) {
					return;
				}

				Control control = ((AbstractTextEditor) part).getAdapter(Control.class);
				if (!(control instanceof StyledText)) {
					return;
				}

				IEditorPart editor = part.getSite().getPage().getActiveEditor();
				if (editor == null) {
					return;
				}

				IFile file = editor.getEditorInput().getAdapter(IFile.class);
				if (file == null) {
					return;
				}

				ITextOperationTarget textOperationTarget = editor.getAdapter(ITextOperationTarget.class);
				if (!(textOperationTarget instanceof ITextViewer)) {
					return;
				}

				IDocument document = ((ITextViewer) textOperationTarget).getDocument();
				if (document == null) {
					return;
				}

			    // if DVT editor embedded, update the Inspect view accordingly
				if (editor instanceof DVTEditor) {

					// An empty code partition means there is no partition to ask for a content
					// type.
					if (((DVTEditor) editor).getCodePartition().isEmpty()) {
						return;
					}

					String contentType = ((IDocumentExtension3) document)
							.getContentType(((DVTEditor)editor).getCodePartition(), ((DVTEditor)editor).getCursor(), false);
					if (!DVTEditor.isCommentPartition(contentType)) {
					   return;
					}

					// The parser works on the comment partition under the cursor, and a failed
					// parse leaves the view unchanged.
					JavascriptDiagramCommentParser.ParserResult<JavascriptDiagramPayload> result = JavascriptDiagramCommentParser.parseCommentDiagramText(document,
							file, ((DVTEditor) editor).getCursor(), ((DVTEditor) editor).getCodePartition(), contentType,
							JavascriptDiagramCommentParser.JavascriptDiagramTrigger.INSPECT);
					if (result.isSuccess() == false) {
						return;
					}

					triggerInspectViewJob(result.content());
					return;
				}

				// only files with a WaveDrom extension valid for the project
				if (!WaveDromManager.getInstance().hasValidExtension(file.getProject(), file.getName())) {
					return;
				}

				// The isListening guard keeps a second activation of the same editor from adding
				// the modify listener twice.
				if (!((StyledText) control).isListening(SWT.Modify)) {
					((StyledText) control).addModifyListener(fModifyListener);
				}

				IDocumentUndoManager documentUndoManager = DocumentUndoManagerRegistry.getDocumentUndoManager(document);
				if (documentUndoManager != null) {
					documentUndoManager.addDocumentUndoListener(fDocumentUndoListener);

					WavedromPayload taskItem = new WavedromPayload(document.get(0,
							Math.min(PrefConst.getWaveformMaxLength(), document.getLength())));

					// Activation sends the current text at once, so switching editors refreshes
					// the view without an edit; this happens only when an undo manager exists.
					triggerInspectViewJobInternal(taskItem, TRIGGER_JOB_DELAY);
				}
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
	};

	/**
	 * Zero delay, for callers that want the view updated now rather than after the edit pause.
	 */
	public void runInspectViewJob(final JavascriptDiagramPayload content) {
		triggerInspectViewJobInternal(content, 0);
	}
	
	public void triggerInspectViewJob(final JavascriptDiagramPayload content) {
		triggerInspectViewJobInternal(content, TRIGGER_JOB_DELAY);
	}

	/**
	 * Content is replaced before schedule, so the next run sees the newest payload; scheduling a
	 * job that is already running makes Eclipse run it again once it finishes.
	 */
	private void triggerInspectViewJobInternal(final JavascriptDiagramPayload content, final long delay) {
		if (INSPECT_DISABLED || WaveDromManager.WAVEDROM_IS_DISABLED) {
			return;
		}
		fTriggerWaveDromViewer.cancel();
		fTriggerWaveDromViewer.setContent(content);
		fTriggerWaveDromViewer.schedule(delay);
	}
}
