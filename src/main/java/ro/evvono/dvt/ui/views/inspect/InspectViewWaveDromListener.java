package ro.evvono.dvt.ui.views.inspect;

import java.util.Set;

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
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.AbstractTextEditor;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;

/**
 * Enum singleton that feeds WaveDrom text to the Inspect view from open text editors, through a
 * delayed, restartable job.
 */
public enum InspectViewWaveDromListener {
	INSTANCE;

	private static final boolean	INSPECT_DISABLED		= (System.getenv("DISABLE_INSPECT_VIEW") != null);	//$NON-NLS-1$ 

	private static final long		TRIGGER_JOB_DELAY		= 300L;

	private TriggerInspectUpdateJob	fTriggerWaveDromViewer	= new TriggerInspectUpdateJob();

	public void init() {
		// Only the page active at startup is watched here; other windows are covered by the window
		// listener below.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().addPartListener(fPartListener);
		// listen for windows as well
		PlatformUI.getWorkbench().addWindowListener(new IWindowListener() {

			@Override
			public void windowOpened(IWorkbenchWindow window) {
				window.getActivePage().addPartListener(fPartListener);
			}

			@Override
			public void windowDeactivated(IWorkbenchWindow window) {
				// do nothing
			}

			@Override
			public void windowClosed(IWorkbenchWindow window) {
				window.getActivePage().removePartListener(fPartListener);
			}

			@Override
			public void windowActivated(IWorkbenchWindow window) {
				// do nothing
			}

		});

		// Editors already open before init() would never get a partOpened event, so they are
		// hooked up directly; getEditor(false) does not restore editors that are not yet loaded
		// and may return null, which installListeners rejects.
		for (IEditorReference editorReference : Utils.getCurrentlyOpenEditorReferences()) {
			IEditorPart editor = editorReference.getEditor(false);
			installListeners(editor);
		}

	}

	/**
	 * Attaches the modify and undo listeners to non-DVT text editors whose file has a WaveDrom
	 * extension. DVT editors are handled on activation through their comment partitions instead.
	 */
	private void installListeners(IEditorPart editor) {

		if (!(editor instanceof AbstractTextEditor)) {
			return;
		}

		if (editor instanceof DVTEditor) {
			return;
		}

		IFile file = editor.getEditorInput().getAdapter(IFile.class);
		if (file == null) {
			return;
		}

		// accept only files with one of the WaveDrom file extensions
		if (!checkValidExtension(file)) {
			return;
		}

		// only StyledText-based editors are supported
		Control control = ((AbstractTextEditor) editor).getAdapter(Control.class);
		if (!(control instanceof StyledText)) {
			return;
		}

		StyledText styledText = (StyledText) control;
		styledText.addModifyListener(fModifyListener);

		ITextOperationTarget adapter = editor.getAdapter(ITextOperationTarget.class);
		if (!(adapter instanceof ITextViewer)) {
			return;
		}
		IDocument document = ((ITextViewer) adapter).getDocument();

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
	 * This method checks whether the file has one of the WaveDrom file extensions configured for
	 * its project.
	 * 
	 * @param file
	 *            chosen file
	 * @return true if the file name ends with one of the WaveDrom file extensions
	 */
	private boolean checkValidExtension(IFile file) {
		// get the WaveDrom file extensions of the project
		Set<String> wavedromFileExtensions = BuildConfigManager.getWavedromFileExtensions(file.getProject());

		// search to see if the chosen file ends with one of the extensions
		for (String ext : wavedromFileExtensions) {
			// The dot is prepended so that an extension such as "json" does not match a name that
			// merely ends in those letters.
			if (file.getName().endsWith('.' + ext)) {
				return true;
			}
		}

		return false;
	}

	private ModifyListener	fModifyListener	= new ModifyListener() {

										@Override
										public void modifyText(ModifyEvent event) {
											Object source = event.getSource();
											if (!(source instanceof StyledText)) {
												return;
											}

											StyledTextContent styledText = ((StyledText) source).getContent();

											if (styledText == null || styledText.getCharCount() == 0) {
												return;
											}

											// Only the first waveform-maximum-length characters
											// are sent, so large files do not flood the view.
											triggerInspectViewJob(styledText.getTextRange(
													0,
													Math.min(PrefConst.getWaveformMaxLength(),
															styledText.getCharCount())));
										};
									};

	private IDocumentUndoListener	fDocumentUndoListener	= new IDocumentUndoListener() {
																@Override
																public void documentUndoNotification(
																		DocumentUndoEvent event) {
																	try {
																		// Undo and redo change the document without a
																		// StyledText modify event reaching this path, so the
																		// document text is sent again here.
																		triggerInspectViewJob(event
																				.getDocument()
																				.get(0,
																						Math.min(
																								PrefConst
																										.getWaveformMaxLength(),
																								event.getDocument()
																										.getLength())));
																	} catch (BadLocationException e) {
																		DVTLogger.INSTANCE.logError(e);
																	}
																}
															};

	private IPartListener			fPartListener			= new IPartListener() {

																@Override
																public void partOpened(IWorkbenchPart part) {
																	if (!(part instanceof IEditorPart)) {
																		return;
																	}
																	installListeners((IEditorPart) part);
																}

																@Override
																public void partDeactivated(
																		IWorkbenchPart part) {
																}

																@Override
																public void partClosed(IWorkbenchPart part) {

																	// The listeners are removed from the closing part's
																	// control, but the undo listener is removed from the
																	// document of the page's active editor, which need
																	// not be the part being closed.
																	if (!(part instanceof AbstractTextEditor)) {
																		return;
																	}

																	IEditorPart editor = part.getSite().getPage()
																			.getActiveEditor();

																	if (editor == null || (editor instanceof DVTEditor)) {
																		return;
																	}

																	Control control = ((AbstractTextEditor) part)
																			.getAdapter(Control.class);
																	if (!(control instanceof StyledText)) {
																		return;
																	}

																	StyledText styledText = (StyledText) control;
																	if (styledText.isListening(SWT.Modify)) {
																		styledText.removeModifyListener(fModifyListener);
																	}

																	ITextOperationTarget adapter = editor
																			.getAdapter(ITextOperationTarget.class);
																	if (!(adapter instanceof ITextViewer)) {
																		return;
																	}

																	IDocument document = ((ITextViewer) adapter)
																			.getDocument();
																	if (document == null) {
																		return;
																	}

																	IDocumentUndoManager documentUndoManager = DocumentUndoManagerRegistry
																			.getDocumentUndoManager(document);
																	if (documentUndoManager == null) {
																		return;
																	}

																	documentUndoManager
																			.removeDocumentUndoListener(fDocumentUndoListener);

																}

																@Override
																public void partBroughtToTop(IWorkbenchPart part) {
																}

																@Override
																public void partActivated(IWorkbenchPart part) {
																	try {
																		if (!(part instanceof AbstractTextEditor)) {
																			return;
																		}
	
																		Control control = ((AbstractTextEditor) part)
																				.getAdapter(Control.class);
																		if (!(control instanceof StyledText)) {
																			return;
																		}
	
																		IEditorPart editorPart = part.getSite().getPage()
																				.getActiveEditor();
																		if (editorPart == null) {
																			return;
																		}
	
																		IFile file = editorPart.getEditorInput()
																				.getAdapter(IFile.class);
																		if (file == null) {
																			return;
																		}
	
																		ITextOperationTarget adapter = editorPart
																				.getAdapter(ITextOperationTarget.class);
																		if (!(adapter instanceof ITextViewer)) {
																			return;
																		}
	
																		IDocument document = ((ITextViewer) adapter)
																				.getDocument();
	
																		if (document == null) {
																			return;
																		}
	
																		if (editorPart instanceof DVTEditor) {
	
																			if (((DVTEditor) editorPart)
																					.getCodePartition().isEmpty()) {
																				return;
																			}
	
																			String currentPartition = ((IDocumentExtension3) document)
																					.getContentType(
																							((DVTEditor) editorPart)
																									.getCodePartition(),
																							((DVTEditor) editorPart)
																									.getCursor(), false);
	
																			if (!isCommentPartition(currentPartition)) {
																				return;
																			}
	
																			String waveform = getWaveform(
																					document,
																					((DVTEditor) editorPart).getCursor(),
																					((DVTEditor) editorPart)
																							.getCodePartition(),
																					currentPartition);
	
																			if (waveform.isEmpty()) {
																				return;
																			}
																			triggerInspectViewJob(waveform);
																		} else {
	
																			if (!checkValidExtension(file)) {
																				return;
																			}
	
																			// isListening checks only whether some modify
																			// listener exists, not this one, so the listener is
																			// added only when the control has none.
																			if (!((StyledText) control)
																					.isListening(SWT.Modify)) {
																				((StyledText) control)
																						.addModifyListener(fModifyListener);
																			}
																			IDocumentUndoManager documentUndoManager = DocumentUndoManagerRegistry
																					.getDocumentUndoManager(document);
																			if (documentUndoManager != null) {
																				documentUndoManager
																						.addDocumentUndoListener(fDocumentUndoListener);
																				// Activation immediately renders the whole file
																				// (capped) so the view matches the editor that came
																				// to the front.
																				triggerInspectViewJob(document
																						.get(0,
																								Math.min(PrefConst
																										.getWaveformMaxLength(),
																										document.getLength())));
																			}
																		}
																	} catch (Exception e) {
															
																		DVTLogger.INSTANCE.logError(e);
	
																	}
																}
															};
	/**
	 * true when the WaveDrom view is visible
	 */
	private volatile boolean		fWavedromVisible		= true;

	/**
	 * Sets whether the WaveDrom view is visible.
	 */
	public void setWavedromVisibility(boolean visible) {
		this.fWavedromVisible = visible;
	}

	public boolean wavedromIsVisible() {
		return fWavedromVisible;
	}

	/**
	 * This method returns the name of the partition at the given offset. If it cannot be
	 * determined, an empty string is returned.
	 * 
	 * @param document
	 * @param partition
	 * @param offset
	 * @return the name of the partition
	 */
	private String getCurrentPartition(IDocument document, String partition, int offset) {
		String contentType = "";

		try {
			contentType = ((IDocumentExtension3) document).getContentType(partition, offset, false);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return contentType;
	}

	public String getWaveform(IDocument document, int offset, String partition, String currentPartition) {

		StringBuilder wavedromTextFirstHalf = new StringBuilder();
		StringBuilder wavedromTextSecondHalf = new StringBuilder();

		// for waveform surrounded by @WAVEDROM_START and @WAVEDROM_END pragmas

		int textFirstHalf;
		int textSecondHalf = Integer.MAX_VALUE;

		// The scanner starts at the cursor and reads forward first; the same scanner is later
		// reversed from the same offset, so the two halves meet at the cursor without overlap.
		DVTCharacterScanner scanner = new DVTCharacterScanner(100, document, offset, true);

		// Scan the text to find the second half of the waveform

		boolean partialToken = false;
		StringBuilder partialWAVEDROM_END_token = new StringBuilder();

		char ch;
		// the scanner's end of input reads as the maximum char value
		while ((ch = (char) scanner.read()) != '\uffff'
				&& scanner.getOffset() < offset + PrefConst.getWaveformMaxLength()) {

			// The scanner offset has already advanced past ch, so the character just read sits at
			// offset - 1; the backward loop uses getOffset() directly because a backward read
			// leaves the offset on the character.
			String contentType = getCurrentPartition(document, partition, scanner.getOffset() - 1);
			// Whitespace in the default partition is accepted so a waveform may span consecutive
			// single-line comments separated by line breaks; any other partition change ends the
			// scan.
			if (contentType.equals(currentPartition)
					|| ((contentType.equals(IDocument.DEFAULT_CONTENT_TYPE)) && (Character.isWhitespace(ch)))) {
				wavedromTextSecondHalf.append(ch);
			} else {
				break;
			}

			// Every '@' restarts token collection, so "@@WAVEDROM_END" still matches on the second
			// '@'.
			if (ch == '@') {
				partialToken = true;
				partialWAVEDROM_END_token.setLength(0);
			}

			if (partialToken) {
				partialWAVEDROM_END_token.append(ch);
			}
			boolean stopScanner = false;
			// At 13 characters the collected token is either @WAVEDROM_END or discarded; because
			// it is cleared on mismatch, the 15-character @WAVEDROM_START check below can only be
			// reached when the first 13 characters are not @WAVEDROM_END.
			if (partialWAVEDROM_END_token.length() == "@WAVEDROM_END".length()) {
				if (partialWAVEDROM_END_token.toString().equals("@WAVEDROM_END")) {
					// Offset of the '@' of @WAVEDROM_END; it serves only as a found flag, the tag
					// itself is kept in the text and removed later in formatWaveform.
					textSecondHalf = scanner.getOffset() - partialWAVEDROM_END_token.length();
					stopScanner = true;
				} else {
					partialWAVEDROM_END_token.setLength(0);
					partialToken = false;
				}
			}

			// abort the scanner if a @WAVEDROM_START pragma is found
			if (partialWAVEDROM_END_token.length() == "@WAVEDROM_START".length()) {
				if (partialWAVEDROM_END_token.toString().equals("@WAVEDROM_START")) {
					return "";
				}
			}

			if (stopScanner) {

				break;
			}
		}

		if (textSecondHalf == Integer.MAX_VALUE) { // @WAVEDROM_END not found
			return ""; // no valid waveform tags found
		}

		// Number of characters used by the forward scan; the backward scan gets only the remaining
		// budget, so both halves together stay within the waveform maximum length. Example:
		// maximum 1000, forward scan used 300, backward scan may go down to offset - 700.
		textFirstHalf = scanner.getOffset() - offset;
		int textStart = Integer.MAX_VALUE;

		// Scan backwards to find the first half of the waveform
		scanner.setOffset(offset);
		scanner.setBackwardDirection();

		// The remaining of text inside the scanned text limit
		partialWAVEDROM_END_token.setLength(0);
		partialToken = false;

		while ((ch = (char) scanner.read()) != '\uffff'
				&& scanner.getOffset() > offset - (PrefConst.getWaveformMaxLength() - textFirstHalf)) {

			String contentType = getCurrentPartition(document, partition, scanner.getOffset());
			if (contentType.equals(currentPartition)
					|| ((contentType.equals(IDocument.DEFAULT_CONTENT_TYPE)) && (Character.isWhitespace(ch)))) {
				wavedromTextFirstHalf.append(ch);
			} else {
				break;
			}

			// Characters are appended in reverse reading order, so the builder holds the text
			// backwards until reversed.
			partialWAVEDROM_END_token.append(ch);

			// look for WAVEDROM_END inside the first half
			// TODO: first half to be surely before the @WAVEDROM_START which is looked for
			if (ch == '@' && partialWAVEDROM_END_token.length() >= "@WAVEDROM_END".length()) {
				// reverse the partial string
				StringBuilder tmp = partialWAVEDROM_END_token.reverse();
				/* find first index of the delim string that is reversed */

				boolean stopScanner = false;
				// abort search
				if (tmp.indexOf("@WAVEDROM_END") != -1) {
					stopScanner = true;
				} else if ((partialWAVEDROM_END_token.length() >= "@WAVEDROM_START".length())
						&& (tmp.indexOf("@WAVEDROM_START") != -1)) {
					textStart = scanner.getOffset() + "@WAVEDROM_START".length();

					stopScanner = true;

					// The first half was collected backwards and is put back into reading order
					// only on success; no other path uses it.
					wavedromTextFirstHalf.reverse();
				} else {
					// The builder keeps growing between '@' characters and is cleared only when
					// the text up to an '@' holds neither tag.
					partialWAVEDROM_END_token.setLength(0);
				}

				if (stopScanner) {
					break;
				}
			}

		}

		if (textStart == Integer.MAX_VALUE) {
			return "";
		}

		String wavedromText = wavedromTextFirstHalf.append(wavedromTextSecondHalf).toString();
		return formatWaveform(wavedromText, currentPartition, partition);
	}

	private String formatWaveform(String wavedromText, String currentPartition, String partition) {
		String message = "";

		if ((wavedromText != null) && (!wavedromText.isEmpty())) {
			wavedromText = wavedromText.replace("@WAVEDROM_START", "");
			wavedromText = wavedromText.replace("@WAVEDROM_END", "");

			// Only these partitionings have their comment prefixes removed; for any other
			// partitioning the result is an empty string even when tags were found.
			if ("__vlog_partitioning".equals(partition)
					|| "__pss_partitioning".equals(partition)
					|| "__msdl_partitioning".equals(partition)) {
				if (isSingleLineComment(currentPartition)) {
					// Removes the line break together with the leading "//" of the next line, so a
					// waveform split over several single-line comments is joined into one line.
					message = wavedromText.replaceAll("(\n|\r\n?)\\s*[/]{2,}", ""); // remove comment prefixes
				} else {
					// FIXME: better replace "[*]*\n" with "\n"
					message = wavedromText.replaceAll("(\n|\r\n?)\\s*[*]*", ""); // remove multiline comment prefixes
				}
			} else if ("__vhdl_partitioning".equals(partition)) {
				if (isSingleLineComment(currentPartition)) {
					message = wavedromText.replaceAll("(\n|\r\n?)\\s*[-]{2,}", ""); // remove comment prefixes
				} else {
					// FIXME: better replace "[*]*\n" with "\n"
					message = wavedromText.replaceAll("(\n|\r\n?)\\s*[*]*", ""); // remove multiline comment prefixes
				}
			} else if ("__e_partitioning".equals(partition)) {
				if (isSingleLineComment(currentPartition)) {
					// This partitioning allows both "--" and "//" single-line comments, so both
					// prefixes are removed one after the other.
					message = wavedromText.replaceAll("(\n|\r\n?)\\s*[-]{2,}", ""); // remove prefixes
					message = message.replaceAll("(\n|\r\n?)\\s*[/]{2,}", ""); // remove prefixes
				} else {
					// FIXME: better replace "[*]*\n" with "\n"
					message = wavedromText.replaceAll("(\n|\r\n?)\\s*[*]*", ""); // remove multiline comment prefixes
				}
			}
		}

		return message;
	}

	/**
	 * Is not mean that is a Waveform comment, but only a comment partition. A comment can be a
	 * mnemonic or some waveform in a commented region
	 * 
	 * @param part
	 * @return true if this is a comment partition, otherwise false
	 */
	public boolean isCommentPartition(String part) {
		if ("__vlog_sl_comment".equals(part)) {
			return true;
		}
		if ("__vlog_ml_comment".equals(part)) {
			return true;
		}
		if ("__vhdl_sl_comment".equals(part)) {
			return true;
		}
		if ("__vhdl_ml_comment".equals(part)) {
			return true;
		}
		if ("__e_sl_comment".equals(part)) {
		 	return true;
		}
		if ("__e_ml_comment".equals(part)) {
		 	return true;
		}
		if ("__e_sv_ml_comment".equals(part)) {
		 	return true;
		}
		if ("__pss_sl_comment".equals(part)) {
			return true;
		}
		if ("__pss_ml_comment".equals(part)) {
			return true;
		}
		if ("__msdl_sl_comment".equals(part)) {
			return true;
		}
		if("__msdl_ml_comment".equals(part)){
			return true;
		}

		return false;
	}

	private boolean isSingleLineComment(String part) {
		if ("__e_sl_comment".equals(part)) {
			return true;
		}
		if ("__vlog_sl_comment".equals(part)) {
			return true;
		}
		if ("__vhdl_sl_comment".equals(part)) {
			return true;
		}
		if ("__pss_sl_comment".equals(part)) {
			return true;
		}
		if ("__msdl_sl_comment".equals(part)) {
			return true;
		}	

		return false;
	}

	/**
	 * Schedules a job to run inspect view update with the @param message. The job will be executed
	 * immediately.
	 */
	public void runInspectViewJob(String message) {
		triggerInspectViewJobInternal(message, 0L);
	}

	/**
	 * Schedules a job to run inspect view update with the @param message. The job will be executed
	 * only after a short delay.
	 */
	public void triggerInspectViewJob(String message) {
		triggerInspectViewJobInternal(message, TRIGGER_JOB_DELAY);
	}

	/**
	 * Method internally used to cancel the last waiting running WaveDrom job and reschedule another
	 * one with the supplied parameters.
	 */
	private void triggerInspectViewJobInternal(String message, long delay) {
		// Set once from the environment at class load; when set, no job is ever scheduled.
		if (INSPECT_DISABLED) {
			return; // don't do anything when disabled.
		}

		// Cancel before rescheduling so a burst of edits results in a single render of the latest
		// text, run only after the delay has passed without another edit.
		fTriggerWaveDromViewer.cancel();
		fTriggerWaveDromViewer.setContent(message);
		fTriggerWaveDromViewer.schedule(delay);
	}

	/**
	 * A reusable job used to schedule WaveDrom view content reload / update
	 */
	private class TriggerInspectUpdateJob extends Job {
		private String	fContent		= null;
		private String	fLastContent	= null;

		public TriggerInspectUpdateJob() {
			super("Trigger WaveDrom Update Job");
		}

		/**
		 * Sets content which needs rendering in InspectView. If content has changed from a previous
		 * {@link #run(IProgressMonitor)} method invocation it will trigger content re-rendering in
		 * InspectView.
		 */
		void setContent(String content) {
			this.fContent = content;
		}

		@Override
		public IStatus run(IProgressMonitor monitor) {
			Shell activeWorkbenchShell = DVTUiUtils.getActiveWorkbenchShell();
			if (activeWorkbenchShell == null) {
				return returnCancel();
			}

			// don't do anything if the panel is not active
			if (!InspectView.isActive()) {
				return returnCancel();
			}

			// avoid unnecessary content re-rendering
			if (fLastContent != null && fLastContent.equals(fContent) && fWavedromVisible) {
				return returnCancel();
			}

			// last rendered content
			fLastContent = fContent;

			if (!monitor.isCanceled()) {
				InspectView.getInstance().update(new InspectViewUpdateEvent(fContent));
			}

			// allow garbage collection of old content
			fContent = null;
			return Status.OK_STATUS;
		}

		/**
		 * Clears the pending content so a cancelled run holds no reference to it; the next trigger
		 * always sets it again.
		 */
		private IStatus returnCancel() {
			fContent = null;
			return Status.CANCEL_STATUS;
		}
	}

}
