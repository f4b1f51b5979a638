/*
 * Applies a code action from the AI host to the workbench: it inserts the content over the active
 * editor's selection, optionally followed by a compare editor, or copies the content to the
 * clipboard. replaceSelection looks up the editor, document and selection provider on the calling
 * thread, then makes the edit on the UI thread through asyncExec.
 */
package ro.evvono.dvt.ai;

import org.eclipse.compare.CompareUI;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.params.ExecuteCodeActionHostParams;
import ro.evvono.dvt.ai.model.params.LogParams;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.compare.CompareInput;
import ro.evvono.dvt.ui.compare.FileCompareInputPart;
import ro.evvono.dvt.ui.compare.TextCompareInputPart;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.Utils;

public enum CodeActionExecutor {
	// enum singleton instance
	INSTANCE;
	
	/**
	 * Chooses the action by its type string; any other value is ignored without logging.
	 */
	void executeCodeAction(ExecuteCodeActionHostParams params) {
		switch(params.actionType) {
		case "insert-at-cursor":
			replaceSelection(params);
			break;
		case "insert-at-cursor-and-compare":
			replaceSelection(params, true);
			break;
		case "copy-to-clipboard":
			// The content goes to both the system clipboard and the selection clipboard, on the
			// display thread.
			Display.getDefault().syncExec(() -> Utils.copyToClipboard(params.content, DND.CLIPBOARD | DND.SELECTION_CLIPBOARD));
			break;
		default:
			break;
		}
	}

	void replaceSelection(ExecuteCodeActionHostParams params) {
		replaceSelection(params, false);
	}

	/**
	 * If the active editor is not a text editor, the error goes to the AI console through the host
	 * instead of being thrown. Otherwise params.content replaces the selection: a selection at
	 * offset 10 with length 5 has those 5 characters replaced, and an empty selection just inserts
	 * at the cursor.
	 */
	void replaceSelection(ExecuteCodeActionHostParams params, boolean showDiff) {
		// this requires on of the editors to be selected
		IEditorPart activeEditor = DVTUiUtils.getActivePage().getActiveEditor();
		if(!(activeEditor instanceof ITextEditor)) {
			AIManager.getInstance().thenAccept(aiManager -> {
				aiManager.getHost().log(new LogParams(LogTarget.AI_CONSOLE, "Active editor could not be found!", LogSeverity.ERROR, "Active editor could not be found!"));
			}).exceptionally(ex -> {
				DVTLogger.INSTANCE.logError(ex);
				return null;
			});
			return;
		}
		final ITextEditor activeTextEditor = (ITextEditor)activeEditor;
		

		final IDocument activeEditorDocument = DVTFileUtils.getInstance().getDocument(activeTextEditor);
		if(activeEditorDocument == null) {
			return;
		}
		
		// The text is saved before the asynchronous edit so that the diff can show it as it was
		// before the insert.
		final String initialContent = activeEditorDocument.get();
		
		final ISelectionProvider selectionProvider = activeTextEditor.getSelectionProvider();
		if(selectionProvider == null) {
			return;
		}
		
		// The selection is read inside the UI runnable, so it is the selection at the moment the
		// edit runs, not when the action arrived.
		Display.getDefault().asyncExec(() -> {
			try {
				ISelection selection = selectionProvider.getSelection();
				if(!(selection instanceof ITextSelection)) {
					return;
				}
					
				final ITextSelection textSelection = (ITextSelection) selection;
				activeEditorDocument.replace(textSelection.getOffset(), textSelection.getLength(), params.content);
				
				if(!showDiff) {
					return;
				}
				
				// The left side is the editor's file and the right side is the saved text;
				// EditorManager looks for this file part on either side when it stops a generation
				// from a compare editor.
				final FileCompareInputPart left = new FileCompareInputPart(
						DVTFileUtils.getInstance().getEditorFile(activeEditor));
				// The right side uses the left side's type so both are compared as the same kind
				// of content.
				final TextCompareInputPart right = new TextCompareInputPart(left.getType(), initialContent);
				final CompareInput input = new CompareInput(left, right);
				
				CompareUI.openCompareEditor(input);
			} catch (BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		});
	}
}
