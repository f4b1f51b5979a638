package ro.evvono.dvt.ui.buildconfig.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.ui.editor.IToggleCommentAction;

/**
 * Comments the selected lines of a build config file with the first non-empty default prefix of
 * the source viewer configuration ("//"), or uncomments them when every selected line that is not
 * blank already starts with a prefix.
 */
public class ToggleCommentAction extends TextEditorAction implements IToggleCommentAction {

	private ITextOperationTarget fOperationTarget;

	private String[] fPrefixes;

	public ToggleCommentAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	@Override
	public void configure(ISourceViewer viewer, SourceViewerConfiguration configuration) {
		// Cleared first so that a configuration with no content types leaves the action disabled.
		fPrefixes = null;
		String[] types = configuration.getConfiguredContentTypes(viewer);
		if (types.length > 0) {
			// Only the prefixes of the first configured content type are used.
			fPrefixes = configuration.getDefaultPrefixes(viewer, types[0]);
		}
		update();
	}

	@Override
	public void update() {
		super.update();
		if (!canModifyEditor()) {
			setEnabled(false);
			return;
		}
		ITextEditor editor = getTextEditor();
		// Looked up again on every update; run uses the target from the last update.
		fOperationTarget = editor == null ? null : editor.getAdapter(ITextOperationTarget.class);
		setEnabled(fOperationTarget != null && fPrefixes != null && fPrefixes.length > 0
				&& fOperationTarget.canDoOperation(ITextOperationTarget.PREFIX)
				&& fOperationTarget.canDoOperation(ITextOperationTarget.STRIP_PREFIX));
	}

	@Override
	public void run() {
		if (fOperationTarget == null || fPrefixes == null) {
			return;
		}
		ITextEditor editor = getTextEditor();
		// A false result means the input may not be changed, for example because the user declined
		// to make it writable.
		if (editor == null || !validateEditorInputState()) {
			return;
		}
		// Decided before the operation runs, because the operation changes the lines being
		// checked.
		final int operation = isSelectionCommented(editor) ? ITextOperationTarget.STRIP_PREFIX
				: ITextOperationTarget.PREFIX;
		Display display = editor.getSite() == null ? null : editor.getSite().getShell().getDisplay();
		Runnable runnable = () -> fOperationTarget.doOperation(operation);
		if (display != null) {
			BusyIndicator.showWhile(display, runnable);
		} else {
			runnable.run();
		}
	}

	/**
	 * True when every line of the selection, blank lines aside, starts with a comment prefix
	 * (after leading white space), and at least one line does.
	 */
	private boolean isSelectionCommented(ITextEditor editor) {
		ISelection selection = editor.getSelectionProvider().getSelection();
		if (!(selection instanceof ITextSelection)) {
			return false;
		}
		ITextSelection textSelection = (ITextSelection) selection;
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		if (document == null || textSelection.getStartLine() < 0) {
			return false;
		}
		int endLine = textSelection.getEndLine();
		try {
			// a selection ending at the start of a line does not take that line in
			if (endLine > textSelection.getStartLine()
					&& document.getLineOffset(endLine) == textSelection.getOffset() + textSelection.getLength()) {
				endLine--;
			}
			boolean commentedLineFound = false;
			for (int line = textSelection.getStartLine(); line <= endLine; line++) {
				IRegion region = document.getLineInformation(line);
				// Trimming lets indented comment lines count as commented.
				String text = document.get(region.getOffset(), region.getLength()).trim();
				if (text.isEmpty()) {
					continue;
				}
				if (!startsWithPrefix(text)) {
					return false;
				}
				commentedLineFound = true;
			}
			// A selection of blank lines only is not commented, so toggling comments it.
			return commentedLineFound;
		} catch (BadLocationException e) {
			return false;
		}
	}

	private boolean startsWithPrefix(String text) {
		for (String prefix : fPrefixes) {
			// Empty prefixes are skipped because every string starts with "".
			if (!prefix.isEmpty() && text.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}
}
