/*
 * Formats an editor's whole text, or its non-empty selection, by running an external command in a
 * background user job. The job reads the selection on the UI thread, writes the text to a
 * temporary file and puts that file's path in place of each "%f" in the command. It then runs the
 * command, reads the same file back as the result and replaces the original range on the UI
 * thread, reselecting the new text when there was a selection. A write failure, a launch failure
 * or a nonzero exit ends the job with an ERROR status and leaves the document unchanged.
 */
package ro.evvono.dvt.ui.editor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

import lombok.SneakyThrows;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTProcessRunner;

/**
 * This class can be used to format a {@link ITextEditor} using external
 * command-line tools.
 * 
 */
public class DVTExternalToolFormatter {

	private static final String JOB_NAME = "Format Using External Program";

	/**
	 * Runs a format command on the selected document. The command should take
	 * the "%f" template to represent the file path. The editor text will be
	 * exported in a temporary file under the OS temporary folder, the format is
	 * then applied and the formatted text is inserted.
	 * 
	 * @param editor
	 *            Editor to be formatted
	 * @param command
	 *            Command to format the file
	 */
	public static void format(final ITextEditor editor, final String command) {
		// The job runs off the UI thread, so selection and document changes go through the
		// syncExec helpers below.
		Job formatJob = new Job(JOB_NAME) {
			@Override
			@SneakyThrows
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(JOB_NAME, IProgressMonitor.UNKNOWN);

				IDocument document = DVTFileUtils.getInstance().getDocument(editor);
				if (document == null) {
					return new Status(IStatus.ERROR, "ro.evvono.dvt",
							JOB_NAME + ": Internal error occurred.");
				}

				//take only the selected text if necessary
				String textToFormat = document.get();
				int offset = 0;
				int length = document.getLength();
				boolean keepSelection = false;

				// A non-text selection or an empty one (only a caret) formats the whole document
				// from offset 0. A selection at offset 10 with length 5 instead replaces only
				// characters 10 to 15.
				ITextSelection selection = getTextSelection(editor);
				if (selection != null) {
					textToFormat = selection.getText();
					if (!textToFormat.isEmpty()) {
						keepSelection = true;
						offset = selection.getOffset();
						length = selection.getLength();
					} else {
						textToFormat = document.get();
					}
				}

				//write to a temporary file
				File tempFile;
				try {
					// With a null suffix Java uses ".tmp"; deleteOnExit removes the file only when
					// the JVM exits, not after this job.
					tempFile = File.createTempFile("DvtFormatSource", null);
					tempFile.deleteOnExit();
					try (BufferedWriter out = new BufferedWriter(new FileWriter(tempFile))) {
						out.write(textToFormat);
					}
				} catch (IOException e1) {
					return new Status(IStatus.ERROR, "ro.evvono.dvt", JOB_NAME + ": " + e1.getMessage());
				}

				//run process
				DVTProcessRunner processRunner = new DVTProcessRunner(command.replace("%f",
						tempFile.getAbsolutePath()));

				// A launch failure reports the command line that could not be run.
				try {
					processRunner.run(monitor);
				} catch (IOException e) {
					return new Status(IStatus.ERROR, "ro.evvono.dvt", "Could not execute: "
							+ processRunner.getCommandLine());
				}

				// A nonzero exit reports the tool's error output, and the document is not touched.
				if (processRunner.getExitValue() != 0) {
					return new Status(IStatus.ERROR, "ro.evvono.dvt", "External program terminated with error: "
							+ processRunner.getErrorOutput());
				}

				//read result
				final String formatted = DVTFileUtils.getInstance().readFileContent(tempFile);

				//replace text
				replaceInDocument(document, offset, length, formatted);

				//restore selection if necessary
				if (keepSelection) {
					// Uses the formatted length, since the tool may grow or shrink the text, so
					// the new selection covers exactly the replaced text.
					setSelectionInDocument(editor, offset, formatted.length());
				}

				return Status.OK_STATUS;
			}

		};

		// A user job shows its progress to the user.
		formatJob.setUser(true);
		formatJob.schedule();
	}

	/**
	 * Replaces the range on the UI thread; the cast requires the document to implement
	 * IDocumentExtension4, and bad offsets are only logged.
	 */
	private static void replaceInDocument(final IDocument document, final int offset, final int length,
			final String text) {

		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {
				try {
					IDocumentExtension4 ext = (IDocumentExtension4) document;
					// The sequential rewrite session lets document listeners treat the replacement
					// as one bulk change.
					DocumentRewriteSession session = ext.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
					document.replace(offset, length, text);
					ext.stopRewriteSession(session);
				} catch (BadLocationException e) {
					DVTLogger.INSTANCE.logError(e);
				}

			}
		});

	}

	/**
	 * The one-element array carries the selection out of the UI-thread runnable; null means no
	 * text selection.
	 */
	private static ITextSelection getTextSelection(final ITextEditor editor) {
		final ISelection[] selection = new ISelection[1];
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {
				ISelectionProvider selectionProvider = editor.getSelectionProvider();
				selection[0] = selectionProvider.getSelection();
			}
		});

		if (selection[0] instanceof ITextSelection) {
			return (ITextSelection) selection[0];
		}
		return null;
	}

	/**
	 * Runs on the UI thread because the selection provider is backed by the editor's widget.
	 */
	private static void setSelectionInDocument(final ITextEditor editor, final int offset, final int length) {
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {
				editor.getSelectionProvider().setSelection(new TextSelection(offset, length));
			}
		});
	}

}
